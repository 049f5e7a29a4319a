/*
 * Fetches a named report over HTTP and turns its XML into output rows. execute validates the
 * inputs and builds a query string from the date fields and the allowed parameter names. It then
 * sends the request with error handling and logging, and parses the same body twice. loadTitleRows
 * works out the cell-column count and emits one title row, then loadRows emits one row per data
 * row using that count.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class ReportFetcher extends AbstractApiCommand implements EndpointHandler, Command {

    public ReportFetcher() {
    }

    @Override
    public String getPath() {
        return "";
    }

    @Override
    public void execute(CommandContext context) throws CommandException {
        initialize(context);

        ArrayList params = new ArrayList();
        // Make sure resource is set.
        if (Strings.isEmpty(resource)) {
            throw ExceptionFactory.wrap(new ApiException("Resource must be set."));
        }

        String endPoint = "https://api.xero.com/api.xro/2.0/Reports/" + resource;

        ApiClient apiClient = context.getApiClient();
        apiClient.setInputs(context.getInputs());

        // Profit-and-loss requests get the extra date checks in validateParams. The balance-sheet
        // check below covers only periods and timeframe, and there an empty value counts as
        // absent.
        if (Strings.equalsIgnoreCase(resource, "ProfitAndLoss")) {
            validateParams(apiClient);
        }
        
        if (Strings.equalsIgnoreCase(resource, "BalanceSheet")) {
            boolean hasPeriods = !Strings.isEmpty(apiClient.getValue("periods"));
            boolean hasTimeFrame = !Strings.isEmpty(apiClient.getValue("timeframe"));
            if (hasPeriods && !hasTimeFrame || hasTimeFrame && !hasPeriods) {
                throw ExceptionFactory.wrap(buildRequiredColumnsError("Periods and Timeframe must be provided together.", new String[] {"Periods, TimeFrame"}, new boolean[] {hasPeriods, hasTimeFrame} ));
            }
        }

        // Each date input is parsed and rewritten as yyyy-MM-dd before URL encoding, so any form
        // DateUtils.parse accepts is sent in one format.
        if (!Strings.isEmpty(context.getInput("Date"))) {
            params.add("Date=" + Strings.urlEncode(DateUtils.parse(apiClient.getValue("Date"), false, true).format("yyyy-MM-dd")));
        }

        if (!Strings.isEmpty(apiClient.getValue("fromDate"))) {
            params.add("fromDate=" + Strings.urlEncode(DateUtils.parse(apiClient.getValue("fromDate"), false, true).format("yyyy-MM-dd")));
        }

        if (!Strings.isEmpty(apiClient.getValue("toDate"))) {
            params.add("toDate=" + Strings.urlEncode(DateUtils.parse(apiClient.getValue("toDate"), false, true).format("yyyy-MM-dd")));
        }

        // Date, fromDate and toDate are skipped here, ignoring case, because they were already
        // added in date form. Every other listed name that has a value is added as URL-encoded
        // text.
        for (String param : paramNames) {
            String paramUpperCase = param.toUpperCase();
            if (!paramUpperCase.equals("DATE") && !paramUpperCase.equals("FROMDATE") && !paramUpperCase.equals("TODATE") && !Strings.isEmpty(apiClient.getValue(param))) {
                params.add(param + "=" + Strings.urlEncode(apiClient.getValue(param)));
            }
        }

        // Construct the search parameters
        if (params.size() > 0) {
            // Puts a single '?' before the first param and '&' between the rest; for example
            // ["periods=3", "timeframe=MONTH"] gives ?periods=3&timeframe=MONTH. With no params
            // the endpoint has no query.
            endPoint += "?";

            // Add the existing params
            for (int i = 0; i < params.size(); i++) {
                if (i > 0) {
                    endPoint += "&";
                }

                endPoint += (String) params.get(i);
            }
        }
        
        prepareClient(apiClient);

        HttpRequest httpRequest = new HttpRequest(apiClient, AuthProvider.getCredentials(context));
        httpRequest.setUrl(endPoint);
        httpRequest.setContentType("application/xml");
        httpRequest.setConnectionSettings(getConnectionSettings());
        this.configureRequest(httpRequest, resource, true);
        HttpExecutor executor = new HttpExecutor(httpRequest);
        HttpResponse response = new HttpResponse();
        executor.setResponse(response);
        // A failed call sets failed and goes to handleError. The finally block logs the executor
        // result and closes it either way. If handleError returns instead of throwing, the body
        // below is still parsed.
        try {
            executor.execute();
        } catch (CommandException e) {
            failed = true;
            this.handleError(context, e, response, executor.getResult());

        } finally {
            ResponseLogger.log(context, executor.getResult());
            executor.close();
        }
        
        // loadTitleRows must run first, because it sets the columnCount that setColumnValues in
        // loadRows reads.
        String body = response.getBody();
        loadTitleRows(body, context);
        loadRows(body, context);
    }

    @Override
    public void processBatch(ArrayList<ApiClient> clientPool) throws CommandException {
    }

    /**
     * With custom paging, nextPage becomes pageOffset + 1 when pageOffset is positive (2 gives
     * "3"). It is overwritten with the last row's JournalNumber when journalOffset is zero or
     * more. Both offsets start at -1, so by default neither output is set.
     */
    @Override
    public void nextPage(CommandContext context) throws CommandException {
        if (defaultPaging) {
            super.nextPage(context);
        } else {
            pageCount++;

            if (pageOffset > 0) {
                context.setOutput("nextPage", Strings.valueOf(pageOffset + 1));
            }

            if (journalOffset >= 0) {
                context.setOutput("nextPage", context.getLastRow().getValue("JournalNumber"));
            }

            context.emitRow();
        }
    }

    private void loadTitleRows(String body, CommandContext commandContext) throws CommandException {
        String elementName = Strings.defaultIfNull(commandContext.getInput("TitleRepeatElement"), "");
        XmlResponseParser parser = new XmlResponseParser(commandContext);
        parser.setHandler(this);
        Hashtable attributes = null;
        parser.parse(body, attributes, elementName, true);
        ArrayList apiClients = parser.getRows();

        // -1 means the count is not yet known; it is computed from the first parsed row, whatever
        // that row's type. If the body has no rows, it stays -1 and setColumnValues copies
        // nothing.
        this.columnCount = -1;
        for (int i = 0; i < apiClients.size(); i++) {
            ApiClient apiClient = (ApiClient) apiClients.get(i);
            if (this.columnCount == -1) {
                computeColumnCount(apiClient);
            }

            String rowType = apiClient.getValue("rowtype");
            if (!Strings.equalsIgnoreCase(rowType, "Header")) {
                continue;
            }

            // Only the first Header row is used: its cells are copied, it is emitted, and the loop
            // stops.
            setColumnValues(apiClient);
            commandContext.setOutput("rowtype", "TitleData");
            // pushRow is set only when SkipReportHeader equals "false", ignoring case; an absent
            // input leaves it unset.
            if (Strings.equalsIgnoreCase(commandContext.getInput("SkipReportHeader"), "false")) {
                commandContext.setOutput("pushRow", "true");
            }

            // When CopyInputColumn names an input, its value is echoed into an output of the same
            // name; loadRows does the same for every row.
            String copyColumn = commandContext.getInput("CopyInputColumn");
            if (!Strings.isEmpty(copyColumn)) {
                commandContext.setOutput(copyColumn, commandContext.getInput(copyColumn));
            }
            commandContext.emitRow();
            break;
        }
    }

    private void loadRows(String body, CommandContext commandContext) throws CommandException {
        String elementName = Strings.defaultIfNull(commandContext.getInput("RowsRepeatElement"), "");
        XmlResponseParser parser = new XmlResponseParser(commandContext);
        parser.setHandler(this);
        Hashtable attributes = null;
        parser.parse(body, attributes, elementName, true);
        ArrayList apiClients = parser.getRows();

        for (int i = 0; i < apiClients.size(); i++) {
            ApiClient apiClient = (ApiClient) apiClients.get(i);

            // Every parsed row is emitted, with pushRow always "true" and rowtype copied from the
            // row.
            setColumnValues(apiClient);
            commandContext.setOutput("attribute_id", apiClient.getValue("cells_cell_attributes_attribute_id"));
            commandContext.setOutput("attribute_value", apiClient.getValue("cells_cell_attributes_attribute_value"));
            commandContext.setOutput("rowtype", apiClient.getValue("rowtype"));
            commandContext.setOutput("pushRow", "true");

            String copyColumn = commandContext.getInput("CopyInputColumn");
            if (!Strings.isEmpty(copyColumn)) {
                commandContext.setOutput(copyColumn, commandContext.getInput(copyColumn));
            }

            commandContext.emitRow();
        }
    }

    // Cell column names are generated. Get the highest numeric index from the cells_cell_*_value names.
    private void computeColumnCount(ApiClient apiClient) throws CommandException {
        // For a name such as cells_cell_3_value, the text between the 11-character prefix
        // "cells_cell_" and the last underscore is "3". A part that fails to parse leaves highest
        // unchanged.
        String[] columnNames = apiClient.getNames("cells_cell_*_value");
        int highest = 0;

        for (int i = 0; i < columnNames.length; i++) {
            String columnSubName = columnNames[i].substring(11, columnNames[i].lastIndexOf('_'));
            try {
                int value = Strings.parseInt(columnSubName, 0);
                if (value > highest) {
                    highest = value;
                }
            } catch (CommandException ex) {
            }
        }
        // The unsuffixed cells_cell_value is column 0, so a highest suffix of 3 gives 4 columns,
        // and no suffixed names give 1.
        this.columnCount = highest + 1;
    }

    private void setColumnValues(ApiClient apiClient) throws CommandException {
        for (int i = 0; i < columnCount; i++) {
            String column = i == 0 ? "cells_cell_value" : "cells_cell_" + i + "_value";
            String value = apiClient.getValue(column);
            this.columns.setValue("column_value", value, i);
        }
    }

    /**
     * Here presence means non-null, so an empty string counts as given, unlike the isEmpty tests
     * in execute.
     */
    private void validateParams(ApiClient apiClient) throws CommandException {
        String fromDate = apiClient.getValue("fromDate");
        String toDate = apiClient.getValue("toDate");
        String retPeriods = apiClient.getValue("periods");
        String timeFrame = apiClient.getValue("timeframe");

        boolean hasFromDate = fromDate != null;
        boolean hasToDate = toDate != null;
        boolean hasPeriods = retPeriods != null;
        boolean hasTimeFrame = timeFrame != null;

        if (hasPeriods && !hasTimeFrame || hasTimeFrame && !hasPeriods) {
            throw ExceptionFactory.wrap(buildRequiredColumnsError("Periods and Timeframe must be provided together.", new String[] {"Periods, TimeFrame"}, new boolean[] {hasPeriods, hasTimeFrame} ));
        }

        //if using ToDate, FromDate must be provided too
        if (!hasFromDate && hasToDate && !hasPeriods) {
            // A set periods value lifts this requirement.
            throw ExceptionFactory.wrap(buildRequiredColumnsError("When using ToDate, FromDate must be provided too", new String[] {"ToDate, FromDate"}, new boolean[] {hasFromDate, hasToDate} ));
        }
    }

    /**
     * Joins the names whose isSet flag is true with commas, trims the trailing comma and attaches
     * the result as exception.required_columns. isSet must be at least as long as params.
     */
    private ApiException buildRequiredColumnsError(String msg, String[] params, boolean[] isSet) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < params.length; i++) {
            if (isSet[i]) {
                builder.append(params[i]);
                builder.append(",");                
            }
        }
        return new ApiException.Builder().category(ErrorCode.SQL).code(393218).message(msg).param("exception.required_columns", Strings.trimEnd(builder.toString(), ',')).build();
    }

    protected int pageCount = 0;
    protected int pageOffset = -1;
    protected int journalOffset = -1;

    protected int columnCount;

    /**
     * These query parameters are copied from the inputs when non-empty; the three date names among
     * them are handled separately.
     */
    public static final String[] paramNames = {
        "Date", "fromDate", "toDate", "PaymentsOnly",
        "contactId", "bankAccountId",
        "periods", "timeframe", "standardlayout",
        "trackingOptionID", "trackingOptionID1", "trackingOptionID2",
        "trackingCategoryID", "trackingCategoryID2"};
}
