/*
 * Entry command that picks a handler from the lower-cased Operation input, checks access where the
 * operation needs it, configures the API client and runs the handler with itself as callback.
 * Authorisation operations get the connection configured differently and receive OAuth setup. A
 * supplied TenantId is validated and copied onto the client. finish runs the prepare hook and
 * completes the context stored by execute, so execute must run first.
 */
package BeldeRen;

public class XeroOperation implements CommandCallback, Command
{
	//##--------------------------------------------------------------------------------------------##
	// XeroOperation
	//##--------------------------------------------------------------------------------------------##
	protected CommandContext context;
	protected String operationName;
	protected Command operationHandler;

	@Override
	public String getName()
	{
		return "";
	}

	//** Execute **
	@Override
	public void execute(CommandContext context) throws CommandException
	{
		operationName = "";
		this.context = context;
		ApiClient apiClient = context.getApiClient();

    Strings.applySettings(context.getSettings(), apiClient, true);

    // Initialise for this request
		boolean authRequest = false;
		boolean endingServiceSession = false;
    // Matching uses the lower-cased name, so any letter case of the Operation input selects the
    // same handler.
    operationName = context.getInput("Operation").toLowerCase();
		if (operationName.equals("xeroauth"))
		{
			// Only xeroauth and xerogetuserauthorizationurl are marked as authorisation requests.
			operationHandler = new XeroAuthenticator();
			authRequest = true;
		}
		else if (operationName.equals("xerogetuserauthorizationurl"))
		{
			operationHandler = new OAuthAuthorizationStep();
			authRequest = true;
		}
		else if (operationName.equals("xeroreceivedata"))
		{
			operationHandler = new XeroEndpoint();
		}
		else if (operationName.equals("xerorevoketenant"))
		{
			// Revoking marks the session as ending, which skips TenantId validation below, and
			// stores the tenant under revoketenantid instead.
			endingServiceSession = true;
			// Access checks throw before the handler runs. Only revoke, post attachment, allocate,
			// files upload and send invoice email are checked.
			OperationAccess.check(context, "RevokeTenant", "delete");
			apiClient.set("revoketenantid", context.getInput("TenantId"));
			operationHandler = new RevokeTenantCommand();
		}
		else if (operationName.equals("xeroreceivejsondata"))
		{
			operationHandler = new XeroRequest2();
		}
    else if (operationName.equals("xerolistattach"))
    {
			operationHandler = new AttachmentListCommand();
    }
    else if (operationName.equals("xerogetattach"))
    {
			operationHandler = new AttachmentDownloadCommand();
    }
    else if (operationName.equals("xerogetpdf"))
    {
			operationHandler = new PdfDownloadCommand();
    }
		else if (operationName.equals("xeropostattach"))
		{
			operationHandler = new AttachmentUploadOperation();
			OperationAccess.check(context, "UploadAttachment", "insert");
		}
    else if (operationName.equals("xerocreatereport"))
    {
			operationHandler = new ProfitAndLossSchema();
    }
    else if (operationName.equals("xeroallocate"))
    {
			operationHandler = new InvoiceAllocationHandler();
			OperationAccess.check(context, "CreateAllocation", "update");
    }
		else if (operationName.equals("xerofilesupload"))
		{
			OperationAccess.check(context, "UploadFile", "insert");
			operationHandler = new FileUploadProcedure();
		}
    else if (operationName.equals("xerofilesdownload"))
    {
			operationHandler = new FileDownloadCommand();
    }
    else if (operationName.equals("xerosendinvoiceemail"))
    {
			operationHandler = new InvoiceEmailSender();
			OperationAccess.check(context, "SendInvoiceEmail", "insert");
    }
    else if (operationName.equals("xerogetlimitinfo"))
    {
			operationHandler = new LimitInfoCommand();
    }
    else
    {
			// An unmapped name fails here, before the connection is configured or the tenant is
			// checked.
			throw ExceptionFactory.wrap(new ApiException(ErrorCode.DATA_SOURCE, 0, "The operation [" + operationName + "] has not been mapped."));
		}

    // Configure the connection
    XeroConnectionConfigurer.configure(context, apiClient, !authRequest);

    // Validate the TenantId if provided (unless a tenant is being revoked)
    String tenantId = context.getInput("TenantId");
    // A non-empty TenantId must pass isGuid or equal "ignore" in any case; rejected values raise
    // an error, and accepted ones are copied to the client as TenantId.
    if (!endingServiceSession && !Strings.isEmpty(tenantId))
    {
    	if (!XeroConnectionConfigurer.isGuid(tenantId) && !Strings.equalsIgnoreCase(tenantId, "ignore"))
    	{
    		throw ExceptionFactory.wrap(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Provided TenantId value '" + tenantId + "' is not valid, check the Tenants view."));
    	}
    	else
    	{
        apiClient.set("TenantId", tenantId);
      }
    }

		// The result is not used
		Strings.toBoolean(apiClient.get("IsCDataOAuth"), false);

		if (authRequest)
		{
			// OAuth setup applies only to authorisation requests, whose connection was configured
			// with the flag false.
			OAuthSetup.apply(apiClient);
		}

    // Run configure method to enable derived classes to configure the apiClient
		configure(apiClient);

		// Run the operation
		context.run(operationHandler, apiClient, this);
	}

	@Override
	public void finish(ApiClient apiClient) throws CommandException
	{
		// Configure finish
		prepare(apiClient);
		context.complete();
  }

  /**
   * configure runs in execute just before the handler starts; prepare runs in finish before the
   * context completes.
   */
  protected void prepare(ApiClient apiClient) throws CommandException {}
  protected void configure(ApiClient apiClient) throws CommandException {}

}
