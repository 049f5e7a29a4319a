/*
 * Issues an HTTP DELETE for one resource of the remote API, building the endpoint from the
 * inherited resource and apiType and the ResourceId parameter. Association and project resources
 * expect ResourceId as two ids joined by a slash; any other count returns without sending anything
 * or setting properties. Failures go to handleError, and the executor log is recorded and the
 * executor released in every case.
 */
package BeldeRen;

public class XeroDeleteCommand extends AbstractApiCommand implements Command
{
  @Override
  public String getNamespace()
  {
    return "";
  }

  @Override
  public void execute(CommandContext context) throws CommandException
  {
    validate(context);
    String resourceId = context.getParameter("ResourceId");

    if (Strings.isEmpty(resource)) {
      throw ExceptionFactory.create(new ApiException("Resource must be set."));
    }

    if (Strings.isEmpty(resourceId)) {
      throw ExceptionFactory.create(new ApiException("ResourceId must be set."));
    }

    String url;

    // Checked before apiType, so an Associations resource takes this path under any schema; 'x/y'
    // puts x before the Associations segment and y after it.
    if (resource.equals("Associations")) {
      String[] parts = Strings.split(resourceId, "/");
      if (parts.length != 2) {
        return;
      }
      checkId(parts[0]);
      checkId(parts[1]);
      url = "https://api.xero.com/files.xro/1.0/Files/" + parts[0] +
          "/Associations/" + parts[1];
    }
    else if (apiType == ApiType.FILES) {
      checkId(resourceId);
      url = "https://api.xero.com/files.xro/1.0/" + resource +
        "/" + resourceId;
    }
    else if (apiType == ApiType.PROJECTS) {
      String[] parts = Strings.split(resourceId, '/');
      if (parts.length != 2) {
        return;
      }
      checkId(parts[0]);
      checkId(parts[1]);
      url = "https://api.xero.com/projects.xro/2.0/projects/" +
        parts[0] + "/" + resource + "/" + parts[1];
    }
    else {
      throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220,
          "DELETE is not allowed on the " + apiType + " schema"));
    }

    // Build the request
    ApiClient apiClient = context.getApiClient();
    // The tenant id is set on the shared client before configure runs and before the request is
    // built from it.
    apiClient.setTenantId(context.getTenantId());
    configure(apiClient);
    HttpRequest request = new HttpRequest(apiClient, AuthProvider.fromContext(context));
    request.setUrl(url);
    request.setUserAgent(getUserAgent());

    applyParams(request, resource, true);

    //execute the request
    HttpExecutor httpExecutor = new HttpExecutor(request);
    HttpResponse xeroResponse = new HttpResponse();
    httpExecutor.setResponse(xeroResponse);

    try{
    httpExecutor.delete();
    }
    catch (CommandException e) {
      succeeded = false;
      handleError(context, e, xeroResponse, httpExecutor.getLog());
      context.setProperty("CaughtNotFound", "true");
    }
    finally {
      ResponseLogger.log(context, httpExecutor.getLog());
      httpExecutor.release();
    }

    // Also reached after the catch when handleError returns normally, carrying the body of
    // whatever response was captured.
    context.setProperty("success", "true");
    context.setProperty("responseXml", xeroResponse.getBody());

    context.flush();
  }
}
