/*
 * Stored procedure that uploads a single file as multipart form data to the remote Files API and
 * returns the created file's details as rows. The content comes from the first available source: a
 * local file named by Filename, then a stream attribute, then the FileData parameter. A missing
 * Name is taken from the file name in the first case and is required in the others. ContentType
 * falls back to a type guessed from the Name's extension. The JSON response is parsed with a fixed
 * path-to-column mapping, and this object receives each parsed item.
 */
package BeldeRen;

import java.io.InputStream;
import java.util.Date;
import java.util.Hashtable;

public class FileUploadProcedure extends AbstractApiCommand implements ItemHandler, Command {
  @Override
  public String getDescription() {
    return "";
  }
  
  @Override
  public void execute(CommandContext ctx) throws CommandException {
    // Must run first, since it sets apiType, which the next check reads.
    prepare(ctx);
    if (this.apiType != AbstractApiCommand.ApiType.FILES)
      throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 327683, "File uploading is only supported in the Files API.")); 
    String name = Strings.orDefault(ctx.getParameter("Name"), "");
    String contentType = Strings.orDefault(ctx.getParameter("ContentType"), "");
    MultipartBody formData = new MultipartBody();
    InputStream input = null;
    MultipartBody.Part fp = null;
    String fileName = Strings.orDefault(ctx.getParameter("Filename"), "");
    if (!Strings.isNullOrEmpty(fileName)) {
      Connection2 client = (Connection2)ctx.getAttribute("connection");
      client.logAccess("diskio", "UploadFile");
      // The opened stream becomes the body part; the local file's name supplies Name only when
      // Name was not given.
      input = FileWriter.openInput(ctx, fileName, 2);
      if (Strings.isNullOrEmpty(name))
        try {
          name = Strings.getFileName(fileName);
        } catch (Exception e) {
          throw ExceptionFactory.wrap(e, new ApiException("Could not get value for Name parameter"));
        }  
      fp = formData.addPart(input);
    } else if (ctx.getAttribute("stream:FileStream") != null) {
      input = (InputStream)ctx.getAttribute("stream:FileStream");
      if (Strings.isNullOrEmpty(name))
        throw ExceptionFactory.create((new ApiException.Builder()).errorCode(ErrorCode.SQL).errorNumber(393219).message("Name must be set when using FileStream to provide data.").detail("exception.required_columns", "Name").build()); 
      fp = formData.addPart(input);
    } else {
      // Last source: FileData is decoded to bytes, and an empty value ends the call with an error
      // that lists all three accepted sources.
      String data = Strings.orDefault(ctx.getParameter("FileData"), "");
      if (Strings.isNullOrEmpty(data)) {
        throw ExceptionFactory.create((new ApiException.Builder()).errorCode(ErrorCode.SQL).errorNumber(393219).message("One of the following parameters must be set to execute UploadFile procedure: FileData, FileName, or FileStream").detail("exception.required_columns", "FileData,FileName,FileStream").build());
      } 
      byte[] binData;
      if (Strings.isNullOrEmpty(data)) {
        binData = new byte[0];
      } else {
        binData = Strings.decodeBytes(data);
      } 
      if (Strings.isNullOrEmpty(name))
        throw ExceptionFactory.create((new ApiException.Builder()).errorCode(ErrorCode.SQL).errorNumber(393219).message("Name must be set when using FileStream to provide data.").detail("exception.required_columns", "Name").build()); 
      fp = formData.addPart(binData);
    } 
    // Guessed from the Name's lowercase extension, e.g. a name ending in .PDF gives
    // application/pdf, and an unknown or empty extension gives application/octet-stream.
    if (Strings.isNullOrEmpty(contentType))
      contentType = getMimeType(Strings.getExtension(name).toLowerCase()); 
    if (fp != null)
      fp.addHeader("Content-Disposition: form-data; name=Xero; filename=\"" + name + "\"").addHeader("Content-Type: " + contentType); 
    String cmdUrl = "https://api.xero.com/files.xro/1.0/Files";
    DataItem apiClient = ctx.createItem();
    // The request item starts as a copy of the input item, then the command's settings are applied
    // on top.
    apiClient.copyFrom(ctx.getInputItem());
    applySettings(apiClient);
    HttpRequest req = new HttpRequest(apiClient, AuthProvider.forContext(ctx));
    req.setUrl(cmdUrl);
    req.setOptions(getRequestOptions());
    prepareRequest(req, "UploadFile", true);
    String delim = ctx.getParameter("FixedMimeDelimiter");
    // Without a fixed delimiter, the boundary embeds the current time in milliseconds, so it
    // differs between calls made at different moments.
    if (Strings.isNullOrEmpty(delim))
      delim = "CData.Xero" + (new Date()).getTime() + ".CData.Xero"; 
    req.setContentType("multipart/form-data;boundary=" + delim);
    formData.writeTo(req);
    HttpExecutor executor = new HttpExecutor(req);
    HttpResponse httpResponse = new HttpResponse();
    executor.setResponse(httpResponse);
    // On a CommandException the error flag is set and handleError runs. The finally block logs the
    // trace and closes the executor on every path.
    try {
      executor.run();
    } catch (CommandException cmdEx) {
      this.errorOccurred = true;
      handleError(ctx, cmdEx, httpResponse, executor.getTrace());
    } finally {
      ResponseLogger.log(ctx, executor.getTrace());
      executor.close();
    } 
    JsonStreamParser jsonParser = new JsonStreamParser(ctx);
    // Maps JSON paths in the response to output column names, e.g. /User/Id becomes User_Id and
    // /CreatedDateUtc becomes Created.
    Hashtable fieldMapping = new Hashtable();
    fieldMapping.put("/Id", "FileId");
    fieldMapping.put("/Name", "Name");
    fieldMapping.put("/FolderId", "FolderId");
    fieldMapping.put("/MimeType", "MimeType");
    fieldMapping.put("/Size", "Size");
    fieldMapping.put("/User/Id", "User_Id");
    fieldMapping.put("/User/Name", "User_Name");
    fieldMapping.put("/User/FirstName", "User_FirstName");
    fieldMapping.put("/User/LastName", "User_LastName");
    fieldMapping.put("/User/FullName", "User_FullName");
    fieldMapping.put("/UpdatedDateUtc", "Updated");
    fieldMapping.put("/CreatedDateUtc", "Created");
    jsonParser.setPathMappings(fieldMapping);
    jsonParser.setItemHandler(this);
    jsonParser.parseFromPath(httpResponse.getBody());
  }
  
  @Override
  public void returnSuccess(CommandContext ctx) throws CommandException {
    DataItem conn = ctx.getOutputItem();
    conn.getColumns().put("success", conn.getColumns().size());
    conn.getValues().add("true");
    ctx.flushOutput();
  }
  
  /**
   * Exact, case-sensitive comparisons against lowercase extensions that include the leading dot;
   * null or empty input and any unlisted extension give application/octet-stream.
   */
  private String getMimeType(String extension) {
    if (Strings.isNullOrEmpty(extension))
      return "application/octet-stream"; 
    if (extension.equals(".bmp"))
      return "image/bmp"; 
    if (extension.equals(".csv"))
      return "text/csv"; 
    if (extension.equals(".doc"))
      return "application/msword"; 
    if (extension.equals(".docx"))
      return "application/vnd.openxmlformats-officedocument.wordprocessingml.document"; 
    if (extension.equals(".eml"))
      return "message/rfc822"; 
    if (extension.equals(".gif"))
      return "image/gif"; 
    if (extension.equals(".jpeg") || extension.equals(".jpg"))
      return "image/jpeg"; 
    if (extension.equals(".keynote"))
      return "application/x-iwork-keynote-sffkey"; 
    if (extension.equals(".msg"))
      return "application/vnd.ms-outlook"; 
    if (extension.equals(".numbers"))
      return "application/x-iwork-numbers-sffnumbers"; 
    if (extension.equals(".odf"))
      return "application/vnd.oasis.opendocument.formula"; 
    if (extension.equals(".ods"))
      return "application/vnd.oasis.opendocument.spreadsheet"; 
    if (extension.equals(".odt"))
      return "application/vnd.oasis.opendocument.text"; 
    if (extension.equals(".pages"))
      return "application/x-iwork-pages-sffpages"; 
    if (extension.equals(".pdf"))
      return "application/pdf"; 
    if (extension.equals(".png"))
      return "image/png"; 
    if (extension.equals(".ppt"))
      return "application/vnd.ms-powerpoint"; 
    if (extension.equals(".pptx"))
      return "application/vnd.openxmlformats-officedocument.presentationml.presentation"; 
    if (extension.equals(".rar"))
      return "application/x-rar-compressed"; 
    if (extension.equals(".rtf"))
      return "application/rtf"; 
    if (extension.equals(".tif") || extension.equals(".tiff"))
      return "image/tiff"; 
    if (extension.equals(".txt"))
      return "text/plain"; 
    if (extension.equals(".xls"))
      return "application/vnd.ms-excel"; 
    if (extension.equals(".xlsx"))
      return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"; 
    if (extension.equals(".zip"))
      return "application/zip"; 
    return "application/octet-stream";
  }
}
