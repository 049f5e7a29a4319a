/*
 * Builds a JSON body from path/value pairs in the command context and sends it as an insert,
 * update or patch to the Files, Assets or Projects API, chosen by apiType. execute() sets the base
 * URL from apiType and resource, then walks the pairs. The pair whose path equals idName supplies
 * the resource id, and the other pairs become JSON fields. The id is appended to the URL, the verb
 * may be overridden for Assets and for project status changes, and the response content and a
 * success flag are committed to the context.
 */
package BeldeRen;

import java.util.ArrayList;

/**
 * Sends insert, update and patch requests to the Xero Files, Assets and
 * Projects APIs.
 */
public class XeroRequestBuilder extends AbstractApiCommand implements Command
{
	/**
	 * Returns Empty
	 */
	@Override
	public String getName()
	{
		return "";
	}

	/**
	 * Pairs with an empty path are skipped, and the value at the same index goes with each kept
	 * path. The caller checks beforehand that the two counts are equal.
	 */
	private void collectXmlPaths( ArrayList<String> allXmlRequestPath, ArrayList<String> allXmlRequestPathValue ) throws CommandException
	{
		for( int i = 0; i < context.getCount( "xmlRequestPath" ); i++ )
		{
			if( Strings.isEmpty( context.getValue( "xmlRequestPath", i ) ) )
				continue;
			allXmlRequestPath.add( context.getValue( "xmlRequestPath", i ) );
			allXmlRequestPathValue.add( context.getValue( "xmlRequestPathValue", i ) );
		}
	}

	/**
	 * Executes the command
	 */
	@Override
	public void execute( CommandContext context ) throws CommandException
	{
		initialize( context );

		if( Strings.isEmpty( resource ) )
		{
			throw ExceptionFactory.create( new ApiException( "Resource must be set." ) );
		}

		String idName = null;

		// Associations are sent to the Files base URL, with the file id and "/Associations"
		// appended later.
		boolean isAssociations = apiType == ApiType.FILES && resource.equals( "Associations" );
		String urlString = null;

		if( isAssociations )
		{
			urlString = "https://api.xero.com/files.xro/1.0/Files";
		}
		else if( apiType == ApiType.FILES )
		{
			urlString = "https://api.xero.com/files.xro/1.0/" + resource;
		}
		else if( apiType == ApiType.ASSETS )
		{
			urlString = "https://api.xero.com/assets.xro/1.0/" + resource;
		}
		else if( apiType == ApiType.PROJECTS )
		{
			// The Projects URL does not depend on resource; tasks and time extend it later.
			urlString = "https://api.xero.com/projects.xro/2.0/projects";
		}

		JsonBuilder jsonBuilder = new JsonBuilder();

		// collect all xmlRequestPath and all xmlRequestPathValue into lists
		if( context.getCount( "xmlRequestPath" ) != context.getCount( "xmlRequestPathValue" ) )
		{
			throw ExceptionFactory.create( new ApiException( "You must specify an xmlRequestPath for each xmlRequestPathValue, and vice versa." ) );
		}

		ArrayList<String> allXmlRequestPath = new ArrayList<String>();
		ArrayList<String> allXmlRequestPathValue = new ArrayList<String>();

		collectXmlPaths( allXmlRequestPath, allXmlRequestPathValue );

		String resourceId = "";
		String operation = context.getString( "Operation" );

		if( Strings.isEmpty( operation ) )
		{
			throw ExceptionFactory.create( new ApiException( "Operation must be set" ) );
		}

		String upperOperation = operation.toUpperCase();

		if( isAssociations )
		{
			idName = "/FileId";
		}
		else if( apiType == ApiType.FILES )
		{
			idName = "/Id";
		}
		else if( apiType == ApiType.PROJECTS )
		{
			// for the projects endpoint the id parameter differ depending on the resource
			if( resource.equals( "projects" ) )
			{
				idName = "/projectId";
			}
			else if( resource.equals( "tasks" ) || resource.equals( "time" ) )
			{
				// For an insert the project id comes from a path "projectId", so Projects path
				// "items/projectId" matches after the namespace is stripped. Updates take
				// "projectId/itemId" from the ResourceId property instead.
				if( upperOperation.equals( "INSERT" ) )
				{
					idName = "projectId";
				}
				else
				{
					resourceId = context.getString( "ResourceId" );
				}
			}
		}

		String nameSpace = "";

		if( apiType == ApiType.FILES )
		{
			nameSpace = "/Items/";
		}
		else if( apiType == ApiType.ASSETS )
		{
			nameSpace = "items/";
		}
		else if( apiType == ApiType.PROJECTS )
		{
			nameSpace = "items/";
		}

		boolean isProjectUpdate = false;

		for( int i = 0; i < allXmlRequestPath.size(); i++ )
		{
			String currentPath = allXmlRequestPath.get( i );
			// With the Projects namespace "items/", the path "items/name" becomes "name" and is
			// written to "/json/name".
			if( currentPath.startsWith( nameSpace ) )
				currentPath = currentPath.substring( nameSpace.length() );

			// Checked for every apiType and before the id match, but used below only for the
			// projects resource.
			if( currentPath.endsWith( "status" ) && upperOperation.equals( "UPDATE" ) )
			{
				isProjectUpdate = true;
			}

			// The id pair sets resourceId and is kept out of the JSON body.
			if( currentPath.equals( idName ) )
			{
				resourceId = allXmlRequestPathValue.get( i );
			}
			else if( apiType == ApiType.PROJECTS && resource.equals( "projects" ) && ( currentPath.equals( "estimate/value" ) || currentPath.equals( "/estimate/value" ) ) )
			{
				// Sent as a number under estimateAmount; every other field is sent as a string.
				jsonBuilder.put( "/json/estimateAmount", allXmlRequestPathValue.get( i ), JsonType.NUMBER );
			}
			else
			{
				jsonBuilder.put( "/json/" + currentPath, allXmlRequestPathValue.get( i ), JsonType.STRING );
			}
		}

		if( apiType == ApiType.FILES && upperOperation.equals( "UPDATE" ) )
		{
			validateId( resourceId );
			urlString = urlString + "/" + resourceId;
		}
		else if( apiType == ApiType.PROJECTS )
		{
			if( resource.equals( "projects" ) && upperOperation.equals( "UPDATE" ) )
			{
				validateId( resourceId );
				urlString = urlString + "/" + resourceId;
			}
			else if( resource.equals( "tasks" ) || resource.equals( "time" ) )
			{
				if( upperOperation.equals( "INSERT" ) )
				{
					urlString = urlString + "/" + resourceId + "/" + resource;
				}
				else if( upperOperation.equals( "UPDATE" ) )
				{
					// ResourceId "p1/t9" gives projects/p1/tasks/t9; any count of parts other than
					// two is rejected.
					String[] parts = Strings.split( resourceId, '/' );

					if( parts.length != 2 )
					{
						throw ExceptionFactory.create( new ApiException( "ResourceId must be in the form projectId/itemId." ) );
					}

					validateId( parts[ 0 ] );
					validateId( parts[ 1 ] );
					urlString = urlString + "/" + parts[ 0 ] + "/" + resource + "/" + parts[ 1 ];
				}
			}
		}
		else if( isAssociations )
		{
			validateId( resourceId );
			urlString += "/" + resourceId + "/" + "Associations";
		}

		// Assets are always sent as an insert, so even an Operation such as "DELETE" passes the
		// verb check below.
		if( apiType == ApiType.ASSETS )
			upperOperation = "INSERT";

		if( apiType == ApiType.PROJECTS && resource.equals( "projects" ) && isProjectUpdate )
		{
			upperOperation = "PATCH";
		}

		String jsonData = jsonBuilder.toString();

		ApiClient apiClient = context.getApiClient();
		apiClient.setSettings( context.getSettings() );
		applySettings( apiClient );
		HttpRequest httpRequest = new HttpRequest( apiClient, AuthProvider.getAuthenticator( context ) );
		httpRequest.setUrl( urlString );
		httpRequest.setContentType( "application/json" );
		httpRequest.setCharset( "UTF-8" );

		if( !upperOperation.equals( "UPDATE" ) && !upperOperation.equals( "INSERT" ) && !upperOperation.equals( "PATCH" ) )
			throw ExceptionFactory.create( new ApiException( "Invalid operation type specified." ) );

		httpRequest.setTimeout( getTimeout() );
		prepareRequest( httpRequest, resource, true );
		HttpExecutor httpExecute = new HttpExecutor( httpRequest );
		httpExecute.setBody( jsonData.trim() );

		HttpResponse httpResponse = new HttpResponse();
		httpExecute.setResponse( httpResponse );

		// On failure, inserting records whether the verb was INSERT before handleError runs. The
		// response info is logged and the executor closed in every case.
		try
		{
			if( upperOperation.equals( "UPDATE" ) )
				httpExecute.executeUpdate();
			else if( upperOperation.equals( "INSERT" ) )
				httpExecute.executeInsert();
			else if( upperOperation.equals( "PATCH" ) )
				httpExecute.executePatch();

		}
		catch( CommandException e )
		{
			// find out if it was an inserting operation
			if( upperOperation.equalsIgnoreCase( "INSERT" ) )
				inserting = true;
			else
				inserting = false;
			handleError( context, e, httpResponse, httpExecute.getResponseInfo() );
		}
		finally
		{
			ResponseLogger.log( context, httpExecute.getResponseInfo() );
			httpExecute.close();
		}

		// Reached only when neither execution nor handleError threw.
		context.setResult( "success", "true" );
		context.setResult( "responseXml", httpResponse.getContent() );

		context.commit(); // commits the prepared values to the context
	}

}
