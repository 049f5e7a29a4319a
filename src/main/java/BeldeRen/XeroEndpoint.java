package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Builds the request URL and query string from the context, parses the XML response, and commits
 * each row through handleRow.
 */
public class XeroEndpoint extends AbstractApiCommand implements ItemHandler, Command
{
	protected int callCount = 0;
	protected int pageNumber = -1;
	protected int journalOffset = -1;

	@Override
	public String getSuffix()
	{
		return "";
	}

	protected String buildUrl(CommandContext ctx, String resourceId, ArrayList<String> queryParamList) throws CommandException
	{
		if (Strings.isNullOrEmpty(resource))
			throw ExceptionFactory.wrap(new ApiException("Resource must be set."));

		String url = "https://api.xero.com/";
		boolean isCISSettings = false;

		// CISSettings is a sub-resource of the contact given by the resource id.
		if (apiType == ApiType.ACCOUNTING && resource.equals("CISSettings"))
		{
			validateId(resourceId);
			url += "api.xro/2.0/Contacts/" + resourceId + "/CISSettings";
			isCISSettings = true;
		}
		else
		{
			// Any other API type gets only the base URL plus the resource id, if one is set.
			if (apiType == ApiType.PAYROLLAUS)
			{
				url += "payroll.xro/1.0/" + resource;
			}
			else if (apiType == ApiType.ACCOUNTING)
			{
				url += "api.xro/2.0/" + resource;
			}
		}

		// Append the resource id to the URL, if set, unless the CISSettings
		// URL above already contains it.
		if (!Strings.isNullOrEmpty(resourceId) && !isCISSettings)
		{
			validateId(resourceId);
			url += "/" + resourceId;
		}
		if (!Strings.isNullOrEmpty(ctx.getValue("where")))
			queryParamList.add("where=" + Strings.urlEncode(ctx.getValue("where")));

		if (!Strings.isNullOrEmpty(ctx.getValue("order")))
			queryParamList.add("order=" + Strings.urlEncode(ctx.getValue("order")));

		// pageSize is sent only together with a page, and only when it differs from 100. For
		// example, PageSize 50 adds pageSize=50, while an empty PageSize adds nothing.
		if (!Strings.isNullOrEmpty(ctx.getValue("page")))
		{
			queryParamList.add("page=" + Strings.urlEncode(ctx.getValue("page")));
			if (Strings.toInt(ctx.getValue("PageSize"), 100) != 100)
				queryParamList.add("pageSize=" + Strings.urlEncode(Strings.defaultIfEmpty(ctx.getValue("PageSize"), "100")));
		}

		// The offset is sent only when it is positive. journalOffset is set from it in execute
		// only for Journals, so an offset of 0 adds nothing.
		if (!Strings.isNullOrEmpty(ctx.getValue("offset")) && journalOffset > 0)
			queryParamList.add("offset=" + Strings.urlEncode(ctx.getValue("offset")));

		// includeArchived is sent as a lowercase boolean. A value that is not recognised as true
		// is sent as false.
		if (!Strings.isNullOrEmpty(ctx.getValue("includeArchived")))
			queryParamList.add("includeArchived=" + Strings.urlEncode(Strings.booleanToString(Strings.toBoolean(ctx.getValue("includeArchived"), false)).toLowerCase()));

		// unitdp is sent only when it is not 2.
		if (!Strings.isNullOrEmpty(ctx.getValue("unitdp")) && Strings.toInt(ctx.getValue("unitdp"), 2) != 2)
			queryParamList.add("unitdp=" + Strings.urlEncode(ctx.getValue("unitdp")));

		// The resource-specific filter parameters below are skipped when isOrClause is set.
		if (!Strings.toBoolean(ctx.getValue("isOrClause"), false))
		{
			String res = resource.toLowerCase();
			if (res.equals("invoices"))
			{
				if (!Strings.isNullOrEmpty(ctx.getValue("statusValue")))
					queryParamList.add("Statuses=" + Strings.urlEncode(ctx.getValue("statusValue")));
				if (!Strings.isNullOrEmpty(ctx.getValue("contact.contactidValue")))
					queryParamList.add("ContactIDs=" + Strings.urlEncode(ctx.getValue("contact.contactidValue")));
				if (!Strings.isNullOrEmpty(ctx.getValue("invoicenumberValue")))
					queryParamList.add("InvoiceNumbers=" + Strings.urlEncode(ctx.getValue("invoicenumberValue")));
				if (!Strings.isNullOrEmpty(ctx.getValue("invoiceidValue")))
					queryParamList.add("IDs=" + Strings.urlEncode(ctx.getValue("invoiceidValue")));
			}
			else if (res.equals("purchaseorders"))
			{
				if (!Strings.isNullOrEmpty(ctx.getValue("statusValue")))
					queryParamList.add("status=" + Strings.urlEncode(ctx.getValue("statusValue")));
				// The same DateValue is sent as both datefrom and dateto.
				if (!Strings.isNullOrEmpty(ctx.getValue("DateValue")))
					queryParamList.add("datefrom=" + Strings.urlEncode( ctx.getValue("DateValue")));
				if (!Strings.isNullOrEmpty(ctx.getValue("DateValue")))
					queryParamList.add("dateto=" + Strings.urlEncode(ctx.getValue("DateValue")));
			}
			else if (res.equals("contacts"))
			{
				if (!Strings.isNullOrEmpty(ctx.getValue("contactidValue")))
					queryParamList.add("IDs=" + Strings.urlEncode(ctx.getValue("contactidValue")));
			}
			else if (res.equals("quotes"))
			{
				if (!Strings.isNullOrEmpty(ctx.getValue("statusValue")))
					queryParamList.add("Status=" + Strings.urlEncode(ctx.getValue("statusValue")));
				if (!Strings.isNullOrEmpty(ctx.getValue("contact.contactidValue")))
					queryParamList.add("ContactID=" + Strings.urlEncode(ctx.getValue("contact.contactidValue")));
				if (!Strings.isNullOrEmpty(ctx.getValue("QuoteNumberValue")))
					queryParamList.add("QuoteNumber=" + Strings.urlEncode(ctx.getValue("QuoteNumberValue")));
			}
			else if (res.equals("journals"))
			{
				if (!Strings.isNullOrEmpty(ctx.getValue("PaymentsOnly")))
					queryParamList.add("paymentsOnly=" + Strings.urlEncode(ctx.getValue("PaymentsOnly")));
			}
			else if (res.equals("budgets"))
			{
				if (!Strings.isNullOrEmpty(ctx.getValue("datefromvalue")))
					queryParamList.add("DateFrom=" + Strings.urlEncode(ctx.getValue("datefromvalue")));
				if (!Strings.isNullOrEmpty(ctx.getValue("datetovalue")))
					queryParamList.add("DateTo=" + Strings.urlEncode(ctx.getValue("datetovalue")));
			}
		}
		return url;
	}

	protected void prepare(CommandContext ctx) throws CommandException
	{
	}
	
	@Override
	public void execute(CommandContext ctx) throws CommandException
	{
		initialize(ctx);
		
		// A responseXML value in the context is parsed directly, and then no request is made.
		String xmlResponse = Strings.defaultIfEmpty(ctx.getValue("responseXML"), "");
		String lastUpdatedUTC = "";
		
		// Journals are read from an offset and filtered by "modifiedafter",
		// falling back to "createddateutc".
		if (Strings.textEquals(ctx.getValue("Resource"), "Journals"))
		{
			journalOffset = Strings.toInt(ctx.getValue("offset"), 0);
			lastUpdatedUTC = Strings.defaultIfEmpty(ctx.getValue("modifiedafter"), Strings.defaultIfEmpty(ctx.getValue("createddateutc"), ""));
		}
		else
			lastUpdatedUTC = Strings.defaultIfEmpty(ctx.getValue("updateddateutc"), "");
		
		boolean lastUpdatedDateIsUTC = Strings.toBoolean(ctx.getValue("ModifiedAfterIsGMT"), false);
		
		// Page parameter, if used
		pageNumber = Strings.toInt(ctx.getValue("Page"), -1);

		String resourceId = Strings.defaultIfEmpty(ctx.getValue("ResourceId"), "");

	    String contentType = "text/xml";
		
		if (Strings.isNullOrEmpty(xmlResponse))
		{
			ArrayList<String> qsArray = new ArrayList<>();
			String url = buildUrl(ctx, resourceId, qsArray);

			// Parameters are joined with & after a single ?, in the order buildUrl added them.
			if (qsArray.size() > 0)
			{
				url += "?";
				for (int x = 0; x < qsArray.size(); x++)
					url += (x > 0 ? "&" : "") + qsArray.get(x);
			}

			ApiClient client = ctx.getClient();
			client.setConnectionInfo(ctx.getConnectionInfo());
			configure(client);

			HttpRequest r = new HttpRequest(client, AuthProvider.forContext(ctx));
			r.setUrl(url);
			r.setHttpMethod(getHttpMethod());
			r.setAuthType("apikey");
			r.setAuthenticated(true);
			r.setAccept("application/xml");

			if (!Strings.isNullOrEmpty(lastUpdatedUTC))
				r.addHeader("If-Modified-Since", DateUtils.parse(lastUpdatedUTC, lastUpdatedDateIsUTC, true).format("yyyy-MM-dd'T'HH:mm:ss", true));

			prepareRequest(r, resource, true);
			final HttpExecutor httpExec = new HttpExecutor(r);

			HttpResponse response = new HttpResponse();
			httpExec.setResponse(response);

			try
			{
				// This will throw an exception if there is an HTTP error
				httpExec.execute();
			}
			catch (CommandException cex)
			{
				// On an HTTP error the failure is recorded and handled and nothing is parsed. The
				// finally block still logs the trace and closes the executor.
				lastRequestSucceeded = false;
				handleError(ctx, cex, response, httpExec.getTrace());
				return;
			}
			finally
			{
				ResponseLogger.log(ctx, httpExec.getTrace());
				httpExec.close();
			}

			// The content type is replaced only after a request. Given XML keeps text/xml.
			xmlResponse = response.getBody();
			contentType = httpExec.getContentType();
		}

		String res = Strings.defaultIfEmpty(ctx.getValue("RepeatElement"), "");
		// For a single record, that is a resource id outside UPDATE, the singular element names
		// replace the plural ones when they are set.
		if (!Strings.isNullOrEmpty(resourceId) && !Strings.textEquals(ctx.getValue("operation"), "UPDATE"))
			res = Strings.defaultIfEmpty(ctx.getValue("SingularRepeatElement"), res);

		Hashtable<String, String> pathAttrs = new Hashtable<String, String>();
		Hashtable<String, String> arrAttrs = new Hashtable<String, String>();
		Hashtable<String, String> gPaths = new Hashtable<String, String>();

		// Paths and attribute names are paired by position, so both lists must have the same
		// length.
		if (ctx.getCount("xmlResponsePath") != ctx.getCount("xmlResponseAttrName"))
			throw ExceptionFactory.wrap(new ApiException("You must specify an xmlResponsePath for each xmlResponseAttrName, and vice versa."));

		// Hashtable rejects null keys and values, so every path and name must be set. A repeated
		// path keeps its last attribute name.
		for (int x = 0; x < ctx.getCount("xmlResponsePath"); x++)
		{
			pathAttrs.put(ctx.getValueAt("xmlResponsePath", x), ctx.getValueAt("xmlResponseAttrName", x));

			// Aggregate paths stay in pathAttrs as well.
			if (!Strings.isNullOrEmpty(ctx.getValueAt("valueFormat", x)) && ctx.getValueAt("valueFormat", x).equals("aggregate"))
				gPaths.put(ctx.getValueAt("xmlResponsePath", x), ctx.getValueAt("xmlResponseAttrName", x));
		}

		if (ctx.getCount("xmlArrayResponsePath") != ctx.getCount("xmlarrayResponseAttrName"))
			throw ExceptionFactory.wrap(new ApiException("You must specify an xmlArrayResponsePath for each xmlArrayResponseAttrName, and vice versa."));

		for (int x = 0; x < ctx.getCount("xmlArrayResponsePath"); x++)
			arrAttrs.put(ctx.getValueAt("xmlArrayResponsePath", x), ctx.getValueAt("xmlArrayResponseAttrName", x));

		XmlResponseParser xp = new XmlResponseParser(ctx);
		xp.setContentType(contentType);
		xp.setHandler(this);
		xp.setArrayPaths(arrAttrs);
		xp.setAggregatePaths(gPaths);
	    xp.setMultipleRows(true);
	    
	    // Payslips from the AUS payroll API are parsed without header data
	    if (apiType == ApiType.PAYROLLAUS && Strings.textEquals(resource, "PaySlip"))
	    	xp.setIncludeHeaders(false);
	    	
		if (!Strings.isNullOrEmpty(ctx.getValue("SubRepeatElement")))
		{
			String subRepeatElement = ctx.getValue("SubRepeatElement");
			
			if (!Strings.isNullOrEmpty(resourceId) && !Strings.textEquals(ctx.getValue("operation"), "UPDATE"))
			{
				subRepeatElement = Strings.defaultIfEmpty(ctx.getValue("SingularSubRepeatElement"), subRepeatElement);
			}
			xp.setSubRepeatElement(subRepeatElement);
			// a view of another resource's lines (LeaveBalances of Employees) has no row for a record without lines
			xp.setParentRows(Strings.textEquals(resource, ctx.getCommandName()));
		}

		try
		{
			xp.parse(xmlResponse, pathAttrs, res, false);
		}
		catch (CommandException ce)
		{
			// A parse that fails on an unbalanced tag ends the call without error. Any other parse
			// error is rethrown.
			if (Strings.messageOf(ce).contains("Unbalanced element tag"))
				return;	// just stop here
			else
				throw ce;
		}
	}

	@Override
	public void onRows(ArrayList<ApiClient> apiClients) throws CommandException
	{
	}
	
	@Override
	public void handleRow(CommandContext ctx) throws CommandException
	{
		// In pass-through mode the row goes to the superclass unchanged.
		if (passThrough)
		{
			super.handleRow(ctx);
		}
		else
		{
			callCount++;
			
			this.prepare(ctx);
						
			String copyResource = ctx.getValue("CopyResource");

			if (!Strings.isNullOrEmpty(copyResource))
				ctx.setValue(copyResource, ctx.getValue("ResourceId"));

			// nextPage is the following page number. For example, Page 3 gives nextPage 4.
			if (pageNumber > 0)
				ctx.setValue("nextPage", Strings.intToString(pageNumber + 1));
			
			// For Journals, pass on the JournalNumber of the current record
			// as the offset for the next request.
			if (journalOffset >= 0)
				ctx.setValue("journalOffset", ctx.getCurrentRecord().get("JournalNumber"));
			
			// Committed last, so the copied id, nextPage and journalOffset are part of the row.
			ctx.commit();
		}
	}
}
