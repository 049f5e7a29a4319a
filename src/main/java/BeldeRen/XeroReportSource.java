/*
 * Runs a report fetch and turns the rows it reports into output rows. configure prepares the
 * ApiClient from the query and connection (tenant, report parameters, contact id, slice column,
 * header option) and passes itself with a ReportFetcher to context.execute. processRow turns each
 * call whose pushRow parameter is true into an output row. State persists between processRow
 * calls: rowCount numbers emitted rows from 1, and inTitleData, set by a TitleData row of the
 * aged-by-contact reports, switches later rows to a fixed column mapping.
 */
package BeldeRen;

public class XeroReportSource implements Source, Command {

   protected CommandContext context;
   protected String sliceColumn;
   private String tenantId;
   protected String sliceValue;
   /**
    * True for the AgedPayablesByContact and AgedReceivablesByContact resources; enables contact id
    * extraction and TitleData handling.
    */
   protected boolean agedContacts;
   /**
    * Next row number; starts at 1 and grows only when a row is emitted.
    */
   protected int rowCount;
   /**
    * Set by the latest TitleData row and kept for all following rows; configure resets it.
    */
   protected boolean inTitleData;

   public XeroReportSource() {
      super();
      this.rowCount = 1;
      this.sliceColumn = null;
      this.sliceValue = null;
      this.agedContacts = false;
      this.inTitleData = false;
   }

   @Override
   public String describe() {
      final StringBuffer sb = new StringBuffer();
      sb.append("<rsb:info                     desc='Performs the desired stored procedure, setting up the connection first.'>");
      sb.append("<input name='*'               desc='Inputs may vary for various operations.' />");
      sb.append("<output name='id'             desc='Id of the returned entity.' />");
      sb.append("<output name='*'              desc='Entities may be returned with many values.' />");
      sb.append("</rsb:info>");
      return sb.toString();
   }

   @Override
   public void configure(final CommandContext context) throws CommandException {
      this.context = context;
      final ApiClient client = context.getApiClient();
      Strings.checkParams(context.getCommandName(), client, true);
      XeroConnectionConfigurer.configure(context, client, true);
      final String resourceName = client.getParam("Resource");
      final XeroConnection resolver = (XeroConnection)context.getAttribute("connection");
      final ExpressionHolder holder = (ExpressionHolder)context.getAttribute("query");
      this.agedContacts = (resourceName.equals("AgedPayablesByContact") || resourceName.equals("AgedReceivablesByContact"));
      this.inTitleData = false;
      // A TenantId from the query takes priority over the connection's parameter; the value
      // "ignore", in any case, skips both the GUID check and the parameter write.
      this.tenantId = AuthProvider.extractString(holder.getContainer().getRoot(), "TenantId");
      if (Strings.isNullOrEmpty(this.tenantId)) {
         this.tenantId = client.getParam("TenantId");
      }
      if (!Strings.isNullOrEmpty(this.tenantId) && !Strings.equalsIgnoreCase(this.tenantId, "ignore")) {
         if (!XeroConnectionConfigurer.isGuid(this.tenantId)) {
            throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Provided TenantId value '" + this.tenantId + "' is not valid, check the Tenants view."));
         }
         client.setParam("TenantId", this.tenantId);
      }
      String paramName;
      // Each parameter named in ReportFetcher.paramNames that the query supplies overrides the
      // client value; empty values keep the existing setting.
      for (int paramCount = (ReportFetcher.paramNames).length, i = 0; i < paramCount; ++i) {
         paramName = (ReportFetcher.paramNames)[i];
         final String value = AuthProvider.extractString(holder.getContainer().getRoot(), paramName);
         if (!Strings.isNullOrEmpty(value)) {
            client.setParam(paramName, value);
         }
      }
      if (this.agedContacts) {
         final String id = AuthProvider.extractString(holder.getContainer().getRoot(), "ID");
         if (!Strings.isNullOrEmpty(id) && Strings.isNullOrEmpty(client.getParam("contactId"))) {
            // ID needs at least two "|"-separated parts and the second becomes contactId, e.g.
            // "3|abc" gives "abc"; an explicit contactId parameter takes precedence.
            if (Strings.split(id, "|").length < 2) {
               throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 393220, "Improperly formatted value for ID column: Should be of the form '<lineItemIndex>|<contactId>'."));
            }
            client.setParam("contactId", Strings.split(id, "|")[1]);
         }
      }
      final Attributes attrs = AuthProvider.fetchAttributes(resolver, null, null, resourceName, true, true);
      // When the resource attributes name a slice column, that parameter's current value is kept
      // for row ids and the column is passed on as CopyInputColumn.
      if (!Strings.isNullOrEmpty(attrs.get("other:sliceColumn"))) {
         this.sliceColumn = attrs.get("other:sliceColumn");
         this.sliceValue = client.getParam(this.sliceColumn);
         client.setParam("CopyInputColumn", this.sliceColumn);
      }
      // skipreportheader defaults to "false" when unset.
      if (Strings.isNullOrEmpty(client.getParam("skipreportheader"))) {
         client.setParam("skipreportheader", "false");
      }
      context.execute(new ReportFetcher(), client, this);
   }

   /**
    * Rows without pushRow=true emit nothing, except that a TitleData row of an aged-by-contact
    * report turns title mode on when it has more than 8 column values and off otherwise.
    */
   @Override
   public void processRow(final ApiClient client) throws CommandException {
      if (Strings.parseBoolean(client.getParam("pushRow"), false)) {
         if (this.sliceColumn != null) {
            // With a slice column, ids take the form rowCount|sliceValue, e.g. the second emitted
            // row with slice value Q1 gets "2|Q1".
            this.context.addOutput("id", this.rowCount + "|" + this.sliceValue);
            this.context.addOutput(this.sliceColumn, client.getParam(this.sliceColumn));
         }
         else {
            this.context.addOutput("id", this.rowCount + "");
         }
         if (!Strings.isNullOrEmpty(this.tenantId)) {
            this.context.addOutput("TenantId", this.tenantId);
         }
         this.context.addOutput("rowtype", client.getParam("rowtype"));
         this.context.addOutput("AttributeId", client.getParam("attribute_id"));
         this.context.addOutput("AttributeValue", client.getParam("attribute_value"));
         if (this.inTitleData) {
            // Positional remap for title rows: indexes 0-4 go to ColumnValue1-5, 5 to
            // ColumnValue10, 6 to ColumnValue6, and 8, 10 and 12 to ColumnValue7-9, while the null
            // slots 7, 9 and 11 are dropped.
            final String[] columnNames = { "ColumnValue1", "ColumnValue2", "ColumnValue3", "ColumnValue4", "ColumnValue5", "ColumnValue10", "ColumnValue6", null, "ColumnValue7", null, "ColumnValue8", null, "ColumnValue9" };
            for (int i = 0; i < columnNames.length; ++i) {
               if (columnNames[i] != null) {
                  this.context.addOutput(columnNames[i], client.getParam("column_value", i));
               }
            }
         }
         else {
            for (int i = 0; i < client.countParams("column_value"); ++i) {
               this.context.addOutput("ColumnValue" + (i + 1), client.getParam("column_value", i));
            }
            // Aged-by-contact rows also emit the value at index 7 under ColumnValue9.
            if (this.agedContacts) {
               this.context.addOutput("ColumnValue9", client.getParam("column_value", 7));
            }
         }
         ++this.rowCount;
         this.context.emitRow();
      }
      else if (this.agedContacts && Strings.equalsIgnoreCase("TitleData", client.getParam("rowtype"))) {
         this.inTitleData = (client.countParams("column_value") > 8);
      }
   }
}
