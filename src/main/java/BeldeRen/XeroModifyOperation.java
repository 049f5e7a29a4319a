/*
 * Removes one resource instance through the remote accounting API, identified by the resource and
 * ResourceId from the command context. Accounts, Items, LinkedTransactions and group members are
 * removed by HTTP DELETE; payment-type resources are instead posted with their status path set to
 * DELETED. Any other resource, a missing resource or id, and the payroll API type are rejected
 * before a request is sent. The response body and success flag are written as outputs and the
 * context is completed.
 */
package BeldeRen;

public class XeroModifyOperation extends AbstractApiCommand implements Command {
	/**
	 * Resources marked deleted through an UPDATE post rather than removed by DELETE.
	 */
	private static String[] paymentResources = new String[] { "Payments", "BatchPayments", "BankTransactions" };

	@Override
	public String getName() {
		return "";
	}

	@Override
	public void execute(CommandContext context) throws CommandException {
		initialize(context);

		String uri;
		String operation = "";
		String resourceId = context.getString("ResourceId");
		if (Strings.isNullOrEmpty(resource)) {
			throw ExceptionFactory.create(new ApiException("Resource must be set."));
		}

		if (apiType == ApiType.PAYROLLAUS) {
			throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "DELETEs are not supported with the Payroll API."));
		}

		// Group membership uses a nested path: ResourceId names the group and DeleteContactId the
		// contact, so group g1 and contact c2 give .../ContactGroups/g1/Contacts/c2.
		if (resource.equals("ContactGroups#Contacts")) {
			String deleteContact = context.getString("DeleteContactId");
			if (Strings.isNullOrEmpty(deleteContact)) {
				throw ExceptionFactory.create(new ApiException.Builder().code(ErrorCode.SQL).number(393218).message("ContactId must be set when deleting ContactGroup member.").detail("exception.required_columns", "ContactId").build());
			}

			uri = "https://api.xero.com/api.xro/2.0/ContactGroups/" + resourceId + "/Contacts/" + deleteContact;
		} else {
			uri = "https://api.xero.com/api.xro/2.0/" + resource;
		}

		XmlBuilder request = new XmlBuilder();
		request.setFormatted(false);

		// xmlRequestPath and xmlRequestPathValue must come in equal numbers.
		if (context.getCount("xmlRequestPath") != context.getCount("xmlRequestPathValue")) {
			throw ExceptionFactory.create(new ApiException("You must specify an xmlRequestPath for each xmlRequestPathValue, and vice versa."));
		}

		if (!Strings.isNullOrEmpty(resourceId)) {
			// The member path already ends in both ids, so only other resources get ResourceId
			// appended.
			if (!resource.equals("ContactGroups#Contacts")) {
				uri += "/" + resourceId;
			}

			if (resource.equals("Accounts") || resource.equals("Items") || resource.equals("LinkedTransactions") || resource.equals("ContactGroups#Contacts")) {
				operation = "DELETE";
			} else if (Strings.contains(paymentResources, resource, true)) {
				operation = "UPDATE";
			}

			if (Strings.isNullOrEmpty(operation)) {
				throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "DELETEs for " + resource + " not supported"));
			}

			// Only the first xmlRequestPath containing Status is used, with a leading
			// /Response/<resource> stripped: /Response/Payments/Payment/Status becomes
			// /Payment/Status. If no path matches, no value is set.
			if (operation.equalsIgnoreCase("UPDATE")) {
				// Just set the status to deleted
				for (int i = 0; i < context.getCount("xmlRequestPath"); i++) {
					if (context.getItem("xmlRequestPath", i).contains("Status")) {
						String requestPath = context.getItem("xmlRequestPath", i);
						String prefix = "/Response/" + resource;
						if (requestPath.startsWith(prefix)) {
							requestPath = requestPath.substring(prefix.length());
						}
						request.setValue(requestPath, "DELETED");
						break;
					}
				}
			}

			String requestXml = request.toString();

			ApiClient apiClient = context.getClient();
			apiClient.configure(context.getSettings());
			prepareClient(apiClient);

			// Setup the HTTP request
			HttpRequest httpRequest = new HttpRequest(apiClient, AuthProvider.getCredentials(context));
			httpRequest.setUrl(uri);
			httpRequest.setContentType("application/xml");
			httpRequest.setCharset("UTF-8");

			// Setup respective API related settings
			configureRequest(httpRequest, resource, true);

			// Check which operation to do
			if (operation.equalsIgnoreCase("DELETE") || operation.equalsIgnoreCase("UPDATE")) {
				httpRequest.setOptions(getRequestOptions());
			} else {
				throw ExceptionFactory.create(new ApiException("Invalid operation type specified."));
			}

			HttpExecutor httpExecutor = new HttpExecutor(httpRequest);
			// The XML body is sent trimmed for both DELETE and POST.
			httpExecutor.setBody(requestXml.trim());

			HttpResponse httpResponse = new HttpResponse();

			httpExecutor.setResponse(httpResponse);

			try {
				if (operation.equalsIgnoreCase("DELETE")) {
					httpExecutor.delete();
				} else if (operation.equalsIgnoreCase("UPDATE")) {
					httpExecutor.post();
				}
			} catch (CommandException ex) {
				// A failed call goes to handleError and sets CaughtNotFound; if handleError
				// returns, execution continues and success is still reported.
				found = false;

				handleError(context, ex, httpResponse, httpExecutor.getTranscript());

				context.setOutput("CaughtNotFound", "true");
			} finally {
				// The transcript is logged and the executor closed whether or not the call failed.
				ResponseLogger.log(context, httpExecutor.getTranscript());

				httpExecutor.close();
			}

			context.setOutput("success", "true");

			// responseXml holds whatever body the response captured, including one from a failed
			// call.
			context.setOutput("responseXml", httpResponse.getBody());
		} else {
			throw ExceptionFactory.create(new ApiException("ResourceId must be set."));
		}

		context.complete();
	}
}
