package BeldeRen;

/** Downloads the content of a file of the Files API (DownloadFile): GET Files/{FileId}/Content. */
public class FileDownloadCommand extends AbstractApiCommand implements Command {
   @Override
   public void execute(CommandContext context) throws CommandException {
      initialize(context);
      if (apiType != ApiType.FILES) {
         throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 327683, "File downloading is only supported in the Files API."));
      }
      download(context, "https://api.xero.com/files.xro/1.0/Files/" + normalizeId(required(context, "FileId")) + "/Content", "application/octet-stream", "DownloadFile");
   }
}
