/*
 * Builds a Xero API URL from the resource, API type and resource id, sends it unless a ready
 * response is passed in the responseXml parameter, and streams the JSON reply through a parser
 * that calls back handleRow for each item. buildUrl sets idMode and singleResource as side
 * effects, and execute and handleRow read them afterwards, so the URL has to be built before the
 * response is parsed. handleRow adds a next-page number, trims project dates to the part before
 * 'T' and builds composite ids.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Executes a request to the Xero API.
 */
public class XeroRequest2 extends AbstractApiCommand implements ItemHandler, Command
{
    /**
     * Stays at -1 when the Page parameter is missing or unparsable; handleRow writes nextPage only
     * when this is above zero.
     */
    protected int page = -1;
	/**
	 * Selects how handleRow composes the id: 0 leaves it alone, 1 joins fileid/objectid, 2 joins
	 * projectId/taskId, 3 joins projectId/timeEntryId.
	 */
	protected int idMode = 0;
	/**
	 * Set once the request or operation targets one item; it turns off paging parameters and
	 * switches to the singular repeat element.
	 */
	protected boolean singleResource = false;

    @Override
    public String getPath()
    {
        return "";
    }

    private void buildUrl(CommandContext context, StringBuilder url, String resourceId, ArrayList<String> query) throws CommandException
	{
		//
		// Construct the path.
		//
		if (Strings.isBlank(this.resource))
		{
			throw ExceptionFactory.create(new ApiException("Resource must be set."));
		}
		
		if (this.apiType == ApiType.FILES)
		{
			url.append("https://api.xero.com/").append("files.xro/1.0/");
		}
		else if (this.apiType == ApiType.ASSETS)
		{
			url.append("https://api.xero.com/").append("assets.xro/1.0/");
		}
		else if (this.apiType == ApiType.PROJECTS)
		{
			url.append("https://api.xero.com/").append("projects.xro/2.0/");
		}

		String fileId = null;
		String objectId = null;
		// For file associations the id is split on its first slash: "abc/def" gives fileId "abc"
		// (the rest is dropped), "/def" gives objectId "def", and "abc" gives fileId "abc".
		boolean associations = this.apiType == ApiType.FILES && this.resource.equals("Associations");

		if (associations)
		{
			int slash = resourceId.indexOf('/');
			if (slash == 0)
			{
				objectId = resourceId.substring(1);
			}
			else if (slash > 0)
			{
				fileId = resourceId.substring(0, slash);
			}
			else
			{
				fileId = resourceId;
			}
			
			this.idMode = 1;
		}

		// With a file id the path runs through Files/{fileId}/Associations; with an object id it
		// is Associations/{objectId}.
		if (associations && fileId != null)
		{
			url.append("Files");
		}
		else
		{
			if (this.apiType == ApiType.PROJECTS)
			{
				// Tasks and time entries are nested under a project, so the segment is "projects"
				// and the resource name follows the project id below.
				if (this.resource.equals("tasks"))
				{
					url.append("projects");
					this.idMode = 2;
				}
				else if (this.resource.equals("time"))
				{
					url.append("projects");
					this.idMode = 3;
				}
				else
				{
					url.append(this.resource.toLowerCase());
				}
			}
			else
			{
				url.append(this.resource);
			}
		}

        if (associations)
        {
            if (fileId != null)
            {
                url.append("/")
                    .append(fileId)
                    .append("/Associations");
            }
            else if (objectId != null)
            {
                url.append("/")
                    .append(objectId);
            }
            else
            {
                throw ExceptionFactory.create(new ApiException("One of the Id fields given to Associations is invalid"));
            }
		}
		else
		{
			if (this.apiType == ApiType.PROJECTS && (this.resource.equals("tasks") || this.resource.equals("time")))
			{
				String projectId = null;
				// Example: "p1/t9" gives projectId "p1" and resourceId "t9", so the path ends
				// projects/p1/tasks/t9; plain "p1" lists all tasks of that project.
				if (resourceId.contains("/"))
				{
					String[] parts = Strings.split(resourceId, '/');
					projectId = parts[0];
					resourceId = parts[1];
				}
				else
				{
					projectId = resourceId;
					resourceId = null;
				}

				validateId(projectId);

          url.append("/").append(projectId).append("/")
              .append(this.resource.toLowerCase());

          if (!Strings.isBlank(resourceId))
				{
					validateId(resourceId);
					this.singleResource = true;

            url.append("/").append(resourceId);
				}
          }
          else if ((this.apiType != ApiType.ASSETS || !this.resource.equals("AssetTypes")) &&
              (this.apiType != ApiType.PROJECTS || !this.resource.equals("projectsusers")) &&
              !Strings.isBlank(resourceId))
			{
				// AssetTypes and projectsusers never get an id segment; for any other resource a
				// non-blank id fetches a single item.
				validateId(resourceId);
				this.singleResource = true;

          url.append("/").append(resourceId);
			}
		}

		// Paging parameters are only added for collection requests.
		if (!Strings.isBlank(context.getParam("page")) && !this.singleResource)
		{
        query.add("page=" + Strings.encode(context.getParam("page")));
			
			if (!Strings.isBlank(context.getParam("pagesize")))
			{
				int maxPageSize = Strings.parseIntOr(context.getParam("MaxPageSize"), 100);
				int defaultPageSize = Strings.parseIntOr(context.getParam("DefaultPageSize"), 10);
				int pageSize = Strings.parseIntOr(context.getParam("pagesize"), 100);

				// Clamps the size: "500" with MaxPageSize unset becomes 100, which differs from
				// the default 10, so pagesize=100 is sent; "-5" falls back to 10 and, equal to the
				// default, is left out.
				if (pageSize < 0)
				{
					pageSize = defaultPageSize;
				}
				else if (pageSize > maxPageSize)
				{
					pageSize = maxPageSize;
				}

				if (pageSize != defaultPageSize)
            {
                query.add("pagesize=" + Strings.encode(Strings.intToString(pageSize)));
				}
			}
		}

		if (!Strings.isBlank(context.getParam("order")))
        query.add("order=" + Strings.encode(context.getParam("order")));

		// The status value is sent in upper case.
		if (!Strings.isBlank(context.getParam("AssetStatusValue")))
        query.add("status=" + Strings.encode(context.getParam("AssetStatusValue").toUpperCase()));
	}

    /**
     * Executes the request and parses the response.
     *
     * @param context A command context.
     * @throws CommandException An error has occurred.
     */
    @Override
    public void execute(CommandContext context) throws CommandException
    {
        this.initialize(context);
		
		// Read from "Page", while buildUrl reads "page"; this value only feeds nextPage in
		// handleRow.
		this.page = Strings.parseIntOr(context.getParam("Page"), -1);
		String resourceId = Strings.orDefault(context.getParam("ResourceId"), "");
		String operation = Strings.orDefault(context.getParam("operation"), "");
		String response = context.getParam("responseXml");
		String contentType = "application/json";

		// With a supplied response, buildUrl is skipped, so idMode keeps its current value and the
		// content type stays JSON.
		if (Strings.isBlank(response))
		{
			// Send the request.
			ArrayList<String> query = new ArrayList<String>();
			StringBuilder url = new StringBuilder();
			this.buildUrl(context, url, resourceId, query);
			
			// Marshal the API parameters.
			if (query.size() > 0)
			{
				// Parameters are joined as ?a=1&b=2, each value already URL-encoded by buildUrl.
				url.append("?");
				for (int i = 0; i < query.size(); i++)
				{
					if (i > 0)
					{
						url.append("&");
					}

					url.append(query.get(i));
				}
			}
			
			// Prepare the client.
			ApiClient client = context.getClient();
			client.setApiKey(context.getApiKey());
	        this.configureClient(client);

			// Configure the HTTP client.
			HttpRequest request = new HttpRequest(client, AuthProvider.getCredentials(context));
			request.setUrl(url.toString());
			request.setUserAgent(this.getUserAgent());
			
			this.prepareRequest(request, this.resource, true);
			
			// Read the response.
			HttpExecutor executor = new HttpExecutor(request);
			HttpResponse httpResponse = new HttpResponse();
			executor.setResponse(httpResponse);

			// On a send failure the command is marked unsuccessful and returns without parsing;
			// the finally block logs and closes the executor on both paths.
			try
			{
				executor.send();
			}
			catch (CommandException ex)
			{
				this.success = false;

				this.handleError(context, ex, httpResponse, executor.getLog());

				// An error has occurred.
				return;
			}
			finally
			{
				ResponseLogger.log(context, executor.getLog());
				executor.close();
			}

			// Get the response body.
			response = httpResponse.getBody();
			contentType = executor.getContentType();
		}

        // Inserts into projects or assets return a single resource.
        if ((this.apiType == ApiType.PROJECTS || this.apiType == ApiType.ASSETS) && operation.equalsIgnoreCase("INSERT") || operation.equalsIgnoreCase("UPDATE") && !Strings.isBlank(resourceId))
        {
            // Because && binds tighter than ||, this holds for an INSERT on projects or assets, or
            // for an UPDATE with a non-blank id on any API type.
            this.singleResource = true;
        }
		
		// Parse the response.
		String repeatElement = Strings.orDefault(context.getParam("RepeatElement"), "");
		// The singular element falls back to RepeatElement when SingularRepeatElement is not
		// given.
		if (this.singleResource)
		{
			// Use the singular repeat element.
			repeatElement = Strings.orDefault(context.getParam("SingularRepeatElement"), repeatElement);
		}

		// Map the response paths to attribute names.
		Hashtable mappings = new Hashtable();

		// Paths and attribute names are paired by index, so both lists must have the same length.
		if (context.countParams("xmlResponsePath") != context.countParams("xmlResponseAttrName"))
		{
			throw ExceptionFactory.create(new ApiException("You must specify an xmlResponsePath for each xmlResponseAttrName, and vice versa."));
		}

		for (int i = 0; i < context.countParams("xmlResponsePath"); i++)
		{
			mappings.put(context.getParamAt("xmlResponsePath", i), context.getParamAt("xmlResponseAttrName", i));
		}
		
		// Use the stream parser.
		JsonStreamParser parser = new JsonStreamParser(context);
        parser.setJsonMarkup(contentType);
		parser.setItemHandler(this);
		parser.setPathMappings(mappings);
		parser.setStripWhitespace(true);

		try
		{
            // Errors whose stack trace mentions "Unbalanced element tag" are swallowed, keeping
            // rows already handled; any other parse error is rethrown.
            parser.parseWithRoot(response, repeatElement);
		}
		catch (CommandException ex)
		{
			// Ignore "Unbalanced element tag" errors.
			if (Strings.stackTrace(ex).contains("Unbalanced element tag"))
			{
			}
			else
			{
				throw ex;
			}
		}
    }

    @Override
    public void onRows(ArrayList<ApiClient> records) throws CommandException
    {
    }

	@Override
	public void handleRow(CommandContext context) throws CommandException
	{
		// In pass-through mode the base class handles the row and none of the adjustments below
		// apply.
		if (this.passThrough)
		{
			super.handleRow(context);
			return;
		}

        ApiClient data = context.getResponseData();
		
		// Store the next page number in the response data.
		if (this.page > 0)
		{
        // Page 3 stores "4" as a string.
        data.putField("nextPage", this.page + 1 + "");
		}
		
		// Adjust date strings such that they only show the date, rather than date and time.
		if (this.apiType == ApiType.PROJECTS)
		{
			String date = data.getField("date");
			String deadline = data.getField("deadline");

			if (!Strings.isBlank(date))
			{
            // Keeps only the text before the first 'T', dropping the time part.
            data.setField("date", date.substring(0, date.indexOf('T')));
			}

			if (!Strings.isBlank(deadline))
			{
            data.setField("deadline", deadline.substring(0, deadline.indexOf('T')));
			}
		}
		
		// Build the composite key.
		if (this.idMode == 1)
		{
        // Example: fileid "f1" and objectid "o2" give id "f1/o2", matching the form buildUrl
        // splits.
        data.putField("id", data.getField("fileid") + "/" + data.getField("objectid"));
		}
		else if (this.idMode == 2)
		{
        data.putField("id", data.getField("projectId") + "/" + data.getField("taskId"));
		}
		else if (this.idMode == 3)
		{
        data.putField("id", data.getField("projectId") + "/" + data.getField("timeEntryId"));
		}
		
        // Completes the row once all fields have been adjusted.
        context.finish();
	}
}
