/*
 * Uploads one file as an attachment to a record of the accounting API and reports the attachment
 * the service returns. execute checks the API type and picks the file body from a path on disk, a
 * stream in the context, or encoded text. It then validates the table, object id, file name and
 * content type, and sends the body to a URL built from them. The XML reply is parsed with this
 * object as handler. finish writes IncludeOnline and Success to the output client and removes
 * internal entries before completing; includeOnline is the state execute leaves for it, so execute
 * must run first.
 */
package BeldeRen;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Hashtable;

public class AttachmentUploadOperation extends AbstractApiCommand implements EndpointHandler, Command
{
	//##--------------------------------------------------------------------------------------------##
	// AttachmentUploadOperation
  // Uploads an attachment to an Accounting API object
  //##--------------------------------------------------------------------------------------------##
	private boolean includeOnline = false;

	@Override
	public String getName()
	{
		return "";
	}

	@Override
	public void execute(CommandContext context) throws CommandException
	{
		init(context);

		String url = "";
		String fileName = "";
		String table = "";
		String objectId = "";

    // Check the API type is accounting, attachments only supported on Accounting API
    if (apiType != AbstractApiCommand.ApiType.ACCOUNTING)
    {
			// Thrown before any input is read, so for a non-accounting connection no file is
			// opened and no permission is checked.
			throw ExceptionFactory.wrap(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Attachments are only supported in the Accounting API." ));
    }

    // Determine if including Online invoices
    includeOnline = Strings.toBoolean(context.getInput("IncludeOnline"), false);

    // Build the url
    // Table
    table = context.getInput("Table");
    // A missing Table becomes an empty string here, so it reaches the "Table must be set" check
    // below instead of being carried as null.
    table = Strings.valueOrDefault(table, "");

    // ObjectId
    objectId = context.getInput("ObjectId");
    objectId = Strings.valueOrDefault(objectId, "");

    // Filename
    fileName = context.getInput("Filename");
    fileName = Strings.valueOrDefault(fileName, "");

    String mimeType = context.getInput("ContentType");
    // An empty ContentType means the type is looked up from the file name's extension further
    // down.
    mimeType = Strings.valueOrDefault(mimeType, "");

    InputStream is = null;

    // Body sources are tried in a fixed order and only the first one present is used: a FilePath,
    // then a stream object in the context, then the FileData input.
    String filePath = context.getInput("FilePath");
    if (!Strings.isEmpty(filePath))
    {
      ((Connection2)context.getObject("connection")).checkPermission("diskio", "UploadAttachment");
      is = FileWriter.openStream(context, filePath, 2);

      // Set filename to file name if not set already
      if (Strings.isEmpty(fileName))
      {
        try
        {
          // Only the path source can default the file name, taking it from the path; any failure
          // there is rewrapped as a command exception.
          fileName = Strings.getFileName(filePath);
        }
        catch (Exception ex)
        {
          throw ExceptionFactory.wrap((Throwable) ex);
        }
      }
    }
    else
    {
      is = (InputStream)context.getObject("stream:FileStream");
      // A stream object takes priority over FileData, but it carries no name, so Filename must be
      // given explicitly.
      if (is != null)
      {
        // FileName is now required
        if (Strings.isEmpty(fileName))
        {
          throw ExceptionFactory.wrap(new ApiException.Builder().setCategory(ErrorCode.SQL)
                        .setCode(0x00060003)
                        .setMessage("Filename must be set when using FileStream to provide data.")
                        .setDetail("exception.required_columns", "FileName").build());
        }
      }
      else
      {
        // Fetch the file data
        String fileData = context.getInput("FileData");
        fileData = Strings.valueOrDefault(fileData, "");
        // An empty FileData gives a zero-byte body rather than an error; non-empty text goes
        // through Strings.decode to get the raw bytes.
        byte[] bytes = Strings.isEmpty(fileData)
	        ? new byte[0]
	        : Strings.decode(fileData);

        is = (InputStream)new ByteArrayInputStream(bytes);

        // FileName is now required
        if (Strings.isEmpty(fileName))
        {
            throw ExceptionFactory.wrap(new ApiException.Builder().setCategory(ErrorCode.SQL)
                            .setCode(0x00060003)
                            .setMessage("Filename must be set when using FileData to provide data.")
                            .setDetail("exception.required_columns", "FileName").build());
        }
      }
    }

    // Table and ObjectId are checked only after the body is chosen, so a missing Filename for
    // stream or FileData input is reported before a missing table.
    if (Strings.isEmpty(table))
    {
        throw ExceptionFactory.wrap(new ApiException.Builder().setCategory(ErrorCode.SQL)
                        .setCode(0x00060003)
                        .setMessage("Table must be set.")
                        .setDetail("exception.required_columns", "Table").build());
    }

    if (Strings.isEmpty(objectId))
    {
        throw ExceptionFactory.wrap(new ApiException.Builder().setCategory(ErrorCode.SQL)
                        .setCode(0x00060003)
                        .setMessage("ObjectId must be set.")
                        .setDetail("exception.required_columns", "ObjectId").build());
    }

    // The extension is lower-cased because getMimeType compares case-sensitively against
    // lower-case entries that keep the leading dot; if getExtension yields ".PDF" for "Scan.PDF",
    // lowering it matches ".pdf" and gives application/pdf.
    if (Strings.isEmpty(mimeType))
    {
      // Map filename to mimetype
      String ext = Strings.getExtension(fileName);
      mimeType = getMimeType(ext.toLowerCase());
      if (Strings.isEmpty(mimeType))
      {
        throw ExceptionFactory.wrap(new ApiException.Builder().setCategory(ErrorCode.SQL)
                        .setCode(0x00060004)
                        .setMessage("Unsupported filetype.")
                        .build());
      }
    }

    // Build the url
    url = "https://api.xero.com/api.xro/2.0/";
    // The path is table, object id, the literal Attachments segment and the name passed through
    // encodePath. For example, Table "Invoices", ObjectId "abc" and Filename "a.pdf" give
    // Invoices/abc/Attachments/ followed by the encoded "a.pdf". The query string is added only
    // when includeOnline is set.
    url += table + "/" + objectId + "/Attachments/" + encodePath(fileName);
    if (includeOnline)
    {
      url += "?IncludeOnline=true";
    }

		// Set up the API request
		ApiClient apiClient = context.getApiClient();
		// Connection settings are copied onto the client before prepareClient runs, so it sees
		// them.
		apiClient.addAll(context.getSettings());
		prepareClient(apiClient);
		HttpRequest request = new HttpRequest(apiClient, AuthProvider.getCredentials(context));
		request.setUrl(url);
    request.setRequestSettings(getRequestSettings());
    request.setContentType(mimeType);
    request.setAccept("application/xml");
    // The chosen stream becomes the request body; the content type is the supplied or looked-up
    // MIME type, and the reply is requested as XML.
    request.setBody(is);

    prepareRequest(request, "PostAttachment", true);
		HttpExecutor httpExecutor = new HttpExecutor(request);

	  // Error handling setup
	  HttpResponse response = new HttpResponse();
		// The response object is attached before execution, so handleError and the parser below
		// read the same response.
		httpExecutor.setResponse(response);

		try
		{
			httpExecutor.execute();
		}
		catch (CommandException ex)
		{
      // Marks the command as failed, then hands the exception, response and exchange to
      // handleError, which decides whether to raise.
      failed = true;
      handleError(context, ex, response, httpExecutor.getExchange());
    }
		finally
		{
      // Log the exchange
      ResponseLogger.log(context, httpExecutor.getExchange());
      // Runs on both success and failure, so the exchange is logged and closed even when
      // handleError throws.
      httpExecutor.close();
    }

    // Set Success to true
    context.setOutput("Success", "true");
		XmlResponseParser responseParser = new XmlResponseParser(context);
		responseParser.setHandler(this);
    responseParser.setResponseInfo(httpExecutor.getResponseInfo());
		// Each /Response/Attachments/Attachment element of the reply is parsed with this object
		// registered as handler.
		responseParser.parse(response.getBody(), (Hashtable) null, "/Response/Attachments/Attachment", true);

	}

  /**
   * Maps a lower-case extension with its leading dot to a MIME type through a fixed chain of
   * comparisons; .jpeg and .jpg share a type, as do .tif and .tiff. Any extension not listed,
   * including an empty one, returns null. execute tests the result with Strings.isEmpty and raises
   * the unsupported filetype error.
   */
  public String getMimeType(String extension)
  {
    String mimeType = null;

    if (extension.equals(".bmp"))
    {
      mimeType = "image/bmp";
    }
    else if (extension.equals(".csv"))
    {
      mimeType = "text/csv";
    }
    else if (extension.equals(".doc"))
    {
      mimeType = "application/msword";
    }
    else if (extension.equals(".docx"))
    {
      mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
    }
    else if (extension.equals(".eml"))
    {
      mimeType = "message/rfc822";
    }
    else if (extension.equals(".gif"))
    {
      mimeType = "image/gif";
    }
    else if (extension.equals(".jpeg") || extension.equals(".jpg"))
    {
      mimeType = "image/jpeg";
    }
    else if (extension.equals(".keynote"))
    {
      mimeType = "application/x-iwork-keynote-sffkey";
    }
    else if (extension.equals(".msg"))
    {
      mimeType = "application/vnd.ms-outlook";
    }
    else if (extension.equals(".numbers"))
    {
      mimeType = "application/x-iwork-numbers-sffnumbers";
    }
    else if (extension.equals(".odf"))
    {
      mimeType = "application/vnd.oasis.opendocument.formula";
    }
    else if (extension.equals(".ods"))
    {
      mimeType = "application/vnd.oasis.opendocument.spreadsheet";
    }
    else if (extension.equals(".odt"))
    {
      mimeType = "application/vnd.oasis.opendocument.text";
    }
    else if (extension.equals(".pages"))
    {
      mimeType = "application/x-iwork-pages-sffpages";
    }
    else if (extension.equals(".pdf"))
    {
      mimeType = "application/pdf";
    }
    else if (extension.equals(".png"))
    {
      mimeType = "image/png";
    }
    else if (extension.equals(".ppt"))
    {
      mimeType = "application/vnd.ms-powerpoint";
    }
    else if (extension.equals(".pptx"))
    {
      mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
    }
    else if (extension.equals(".rar"))
    {
      mimeType = "application/x-rar-compressed";
    }
    else if (extension.equals(".rtf"))
    {
      mimeType = "application/rtf";
    }
    else if (extension.equals(".tif") || extension.equals(".tiff"))
    {
      mimeType = "image/tiff";
    }
    else if (extension.equals(".txt"))
    {
      mimeType = "text/plain";
    }
    else if (extension.equals(".xls"))
    {
      mimeType = "application/vnd.ms-excel";
    }
    else if (extension.equals(".xlsx"))
    {
      mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    }
    else if (extension.equals(".zip"))
    {
      mimeType = "application/zip";
    }
    else
    {
      mimeType = null;
    }

    return mimeType;
  }


	@Override
	public void finish(CommandContext context) throws CommandException
	{
		// With passThrough set, output is left to the base class; otherwise the output client is
		// rewritten here.
		if (passThrough)
		{
			super.finish(context);
		}
		else
		{
			ApiClient apiClient = context.getOutputApiClient();

			if (includeOnline)
			{
				apiClient.set("IncludeOnline", "True");
			}
			else
			{
				apiClient.set("IncludeOnline", "False");
			}

			apiClient.set("Success", "True");

	    // Internal entries are cleared only after Success and IncludeOnline are set, and before
	    // complete() hands the output on.
	    apiClient.remove("xml:*");
	    apiClient.remove("_*");
	    apiClient.remove("operation");

			context.complete();
		}
	}

}
