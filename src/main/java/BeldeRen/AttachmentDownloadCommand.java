package BeldeRen;

import java.io.OutputStream;

/**
 * Downloads an attachment through the Accounting API.
 */
public class AttachmentDownloadCommand extends AbstractApiCommand implements Command {


    @Override
    public String getPrefix() {
        return "";
    }


    @Override
    public void execute(CommandContext context) throws CommandException {

        prepare(context);

        String table = "";

        String objectId = "";

        String fileName = "";

        String downloadPath = "";

        OutputStream stream = null;

        // This check runs before any parameter is read, so a non-Accounting API type fails even
        // when Table, ObjectId or Filename are also missing.
        if (this.apiType != ApiType.ACCOUNTING) {
            throw ExceptionFactory.wrap(new ApiException(
                    ErrorCode.DATA_SOURCE, 0x50003,
                    "Attachments are only supported in the Accounting API."
            ));
        }

        // "Table"
        table = Strings.valueOrDefault(context.getParameter("Table"), "");

        // "ObjectId"
        objectId = Strings.valueOrDefault(context.getParameter("ObjectId"), "");

        // "Filename"
        fileName = Strings.valueOrDefault(context.getParameter("Filename"), "");

        // "DownloadPath"
        downloadPath = Strings.valueOrDefault(context.getParameter("DownloadPath"), "");

        // "stream:FileStream"
        stream = (OutputStream) context.getObject("stream:FileStream");

        // Check that the table name has been specified.
        if (Strings.isEmpty(table)) {
            throw ExceptionFactory.wrap(new ApiException.Builder()
                    .errorCode(ErrorCode.SQL).code(0x60003)
                    .message("Table must be set.")
                    .detail("exception.required_columns", "Table")
                    .build());
        }

        // Check that the object identifier has been specified
        if (Strings.isEmpty(objectId)) {
            throw ExceptionFactory.wrap(new ApiException.Builder()
                    .errorCode(ErrorCode.SQL).code(0x60003)
                    .message("ObjectId must be set.")
                    .detail("exception.required_columns", "ObjectId")
                    .build());
        }

        // Check that the file name has been specified
        if (Strings.isEmpty(fileName)) {
            throw ExceptionFactory.wrap(new ApiException.Builder()
                    .errorCode(ErrorCode.SQL).code(0x60003)
                    .message("FileName must be specified.")
                    .detail("exception.required_columns", "FileName")
                    .build());
        }

        // 0 writes the body to DownloadPath on disk, 1 streams it into the supplied OutputStream,
        // and 2 returns it Base64-style through the FileData output. A non-empty DownloadPath wins
        // over a supplied stream.
        int downloadMode = 0;
        if (Strings.isEmpty(downloadPath)) { // no download path given
            if (stream != null) {
                // Download the Attachment to 'stream'.
                downloadMode = 1;
            } else {
                // Write the attachment to 'FileData'.
                downloadMode = 2;
            }
        } else {
            // default case for downloads to files on disk.
        }

        // Writing to disk requires disk access.
        if (downloadMode == 0) {
            // Only disk writes need the "diskio" access check. Stream and FileData downloads skip
            // it.
            Connection2 connection = (Connection2) context.getObject("connection");
            connection.checkAccess("diskio", "DownloadAttachment");
        }

        // Get an API client.
        ApiClient apiClient = context.createClient();
        apiClient.applySettings(context.getSettings());
        configureClient(apiClient);

        // Construct URI
        String uri = "https://api.xero.com/api.xro/2.0/"
                + table + "/" + objectId + "/Attachments/" + encodePath(fileName);

        // Prepare the HTTP request
        HttpRequest request = new HttpRequest(apiClient, AuthProvider.forContext(context));
        request.setUrl(uri);
        request.setHeaders(getRequestHeaders());
        prepareRequest(request, "DownloadAttachment", true);
        // In mode 1 the body goes to the caller's stream, so response.getBytes() is not read
        // afterwards.
        if (downloadMode == 1) {
            // Download attachment to a stream
            request.setOutputStream(stream);
        }

        // Prepare to execute the request and response
        HttpExecutor executor = new HttpExecutor(request);
        HttpResponse response = new HttpResponse();
        executor.setResponse(response);

        logRequest(request, "DownloadAttachment", true);
        try {
            executor.execute();
            // The file write and FileData output sit inside the try, so a CommandException they
            // raise is handled like a failed request.
            if (downloadMode == 0) {
                // for file download
                FileWriter.write(context, response.getBytes(), downloadPath, FileWriter.CREATE);
            } else if (downloadMode == 2) {
                // store the content as FileData
                context.setOutput("FileData", Strings.encodeBytes(response.getBytes()));
            }
        } catch (CommandException e) {
            // failed feeds the Success output set after the finally block.
            failed = true;                         // Signal this request has failed
            handleError(context, e, response, executor.getResult());  // Handle the error response
        } finally {
            // Logging and closing run even when execute() or the write throws.
            ResponseLogger.log(context, executor.getResult());
            executor.close();
        }

        // Only a CommandException is caught, so any other exception leaves before Success is set.
        context.setOutput("Success", String.valueOf(!failed));

        context.complete();
    }
}
