/*
 * Sends an insert or update to the remote accounting or payroll API as XML and records the reply.
 * execute builds the URL, either from fixed resource paths or through buildUrl, which also
 * collects query parameters. Unless raw PostData is given, the request body is assembled from
 * paired path/value lists, with contact persons renumbered first. The HTTP request is then
 * configured and executed, and the reply is returned either as raw XML or parsed through response
 * path mappings.
 */
package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;

public class XeroRequest3 extends AbstractApiCommand implements Command {
    @Override
    public String getContentPrefix() {
        return "";
    }

    protected String buildUrl(CommandContext cmdContext, ArrayList<String> params) throws CommandException {
        String sUrl;

        if (Strings.isNullOrEmpty(resource)) {
            throw ExceptionFactory.wrap(new ApiException("Resource must be set."));
        }

        // The API version path is appended only for the payroll and accounting types; any other
        // type leaves just the base address plus nothing of the resource.
        sUrl = "https://api.xero.com/";

        if (apiType == ApiType.PAYROLLAUS) {
            sUrl += "payroll.xro/1.0/" + resource;
        } else if (apiType == ApiType.ACCOUNTING) {
            sUrl += "api.xro/2.0/" + resource;
        }

        if (!Strings.isNullOrEmpty(cmdContext.getValue("unitdp"))) {
            // unitdp is sent only when it converts to a number other than 2; for example "4" adds
            // "unitdp=4", while "2" adds nothing.
            if (Strings.toInt(cmdContext.getValue("unitdp"), 2) != 2) {
                params.add("unitdp=" + Strings.encodeParam(cmdContext.getValue("unitdp")));
            }
        }

        return sUrl;
    }

    private void addXmlRequestPaths(ArrayList<String> aXmlPaths, ArrayList<String> aXmlValues) throws CommandException {

        // A path and its value are added together or skipped together, so both lists stay aligned
        // index by index; entries with an empty path are dropped along with their value.
        for (int i = 0; i < context.getCount("xmlRequestPath"); i++) {
            if (!(Strings.isNullOrEmpty(context.getIndexedValue("xmlRequestPath", i)))) {
                aXmlPaths.add(context.getIndexedValue("xmlRequestPath", i));
                aXmlValues.add(context.getIndexedValue("xmlRequestPathValue", i));
            }
        }
    }

    private void normalizeContactPersons(ArrayList<String> aXmlPaths, ArrayList<String> aXmlValues) throws CommandException {
        int         i;
        int         iRealPosition = 0;
        boolean     bHasUsedCP;
        String      sXpathUseCp, sXpathUseCpNew;
        int         iIndexFirstName, iIndexLastName, iIndexEmailAddress, iIndexIncludeEmails;

        if (!resource.equals("Contacts")) {
            return;
        }

        // Only the first 4 contact persons are handled.
        for (i = 0; i < 4; i++) {
            // Each person slot 0 to 3 is examined in turn, and iRealPosition counts how many used
            // slots came before.
            sXpathUseCp = "/Contacts/Contact/ContactPersons/ContactPerson["+i+"]";
            // check if the Contact Person has FirstName or LastName or EmailAddress, and if not, remove its IncludeInEmails field.
            bHasUsedCP = aXmlPaths.contains(sXpathUseCp + "/FirstName") || aXmlPaths.contains(sXpathUseCp + "/LastName") || aXmlPaths.contains(sXpathUseCp + "/EmailAddress");
            iIndexIncludeEmails = aXmlPaths.indexOf(sXpathUseCp + "/IncludeInEmails");
            // Removing from both lists at the same index keeps each remaining path paired with its
            // value.
            if (!bHasUsedCP && iIndexIncludeEmails != -1) {
                // remove entry from xmlpaths and xmlvalues
                aXmlPaths.remove(iIndexIncludeEmails);
                aXmlValues.remove(iIndexIncludeEmails);
            }
            else if (bHasUsedCP) {
                // Used slots are renumbered to close gaps: if slot 0 holds only IncludeInEmails
                // and slot 1 holds FirstName, slot 0's entry is removed and
                // ContactPerson[1]/FirstName becomes ContactPerson[0]/FirstName.
                if (iRealPosition != i) {
                    // we need to shift to a new position
                    sXpathUseCpNew = "/Contacts/Contact/ContactPersons/ContactPerson["+iRealPosition+"]";

                    iIndexFirstName = aXmlPaths.indexOf(sXpathUseCp + "/FirstName");
                    if (iIndexFirstName != -1) {
                        // Only the path text changes; the value stays at the same index, so the
                        // pairing holds.
                        aXmlPaths.set(iIndexFirstName, sXpathUseCpNew + "/FirstName");
                    }

                    iIndexLastName = aXmlPaths.indexOf(sXpathUseCp + "/LastName");
                    if (iIndexLastName != -1) {
                        aXmlPaths.set(iIndexLastName, sXpathUseCpNew + "/LastName");
                    }

                    iIndexEmailAddress = aXmlPaths.indexOf(sXpathUseCp + "/EmailAddress");
                    if (iIndexEmailAddress != -1) {
                        aXmlPaths.set(iIndexEmailAddress, sXpathUseCpNew + "/EmailAddress");
                    }

                    if (iIndexIncludeEmails != -1) {
                        aXmlPaths.set(iIndexIncludeEmails, sXpathUseCpNew + "/IncludeInEmails");
                    }
                }

                // update for next iteration
                iRealPosition++;
            }
        }
    }

    @Override
    public void execute(CommandContext cmdContext) throws CommandException {

        ArrayList<String>   aParams = new ArrayList<String>();
        ArrayList<String>   aXmlPaths;
        ArrayList<String>   aXmlValues;
        XmlBuilder          xmlBuilder;
        HttpRequest         httpRequest;
        HttpExecutor        httpExecutor;
        HttpResponse        httpResponse;
        int                 iX = 0;
        String              sUrl, sPaySlipId;
        String              sPostData, sCPrefix, sXpathEntry, sXmlValue;


        initialize(cmdContext);

        if (Strings.isNullOrEmpty(resource)) {
            throw ExceptionFactory.wrap(new ApiException("Resource must be set."));
        }

        // ResourceId is also used as the group id for the contact-group URLs, not only for pay
        // slips.
        sPaySlipId = cmdContext.getValue("ResourceId");
        // We need to generate this, as some commands have to do things differently.
        if (resource.equals("ContactGroup#Contacts")) {
            // The Contacts of a ContactGroup.
            sUrl = "https://api.xero.com/api.xro/2.0/ContactGroups/" + Strings.encodePath(sPaySlipId) + "/Contacts";

            // Continue with the ContactGroups resource.
            resource = "ContactGroups";
        } else if (apiType == ApiType.ACCOUNTING && resource.equals("ContactGroups") && !Strings.isNullOrEmpty(sPaySlipId)) {
            // A single contact group is addressed directly by id; without an id, the general URL
            // from buildUrl is used.
            sUrl = "https://api.xero.com/api.xro/2.0/ContactGroups/" + Strings.encodePath(sPaySlipId);
        } else if (apiType == ApiType.PAYROLLAUS && resource.equals("PaySlip") && !Strings.isNullOrEmpty(sPaySlipId)) {
            sUrl = "https://api.xero.com/payroll.xro/1.0/PaySlip/" + Strings.encodePath(sPaySlipId);
        } else {
            // Only this branch can fill aParams with unitdp; the fixed URLs above carry no such
            // parameter.
            sUrl = buildUrl(cmdContext, aParams);
        }

        if (Strings.isNullOrEmpty(cmdContext.getValue("PostData"))) {
            xmlBuilder = new XmlBuilder();
            xmlBuilder.setIndent(false);

            // The counts must match before pairing, since each path is later taken with the value
            // at the same index.
            if (cmdContext.getCount("xmlRequestPath") != cmdContext.getCount("xmlRequestPathValue")) {
                throw ExceptionFactory.wrap(new ApiException("You must specify an xmlRequestPath for each xmlRequestPathValue, and vice versa."));
            }

            aXmlPaths = new ArrayList<String>();
            aXmlValues = new ArrayList<String>();
            addXmlRequestPaths(aXmlPaths, aXmlValues);

            if (resource.equals("Contacts")) {
                normalizeContactPersons(aXmlPaths, aXmlValues);
            }

            // Aggregate entries are added to the builder before the single-value paths.
            for (iX = 0; iX < cmdContext.getCount("xmlRequestAggregatePath"); iX += 1) {
                sXpathEntry = cmdContext.getIndexedValue("xmlRequestAggregatePath", iX);
                if (Strings.isNullOrEmpty(sXpathEntry) == false) {
                    xmlBuilder.addAggregate(sXpathEntry, cmdContext.getIndexedValue("xmlRequestAggregateValue", iX), false);
                }
            }

            for (iX = 0; iX < aXmlPaths.size(); iX += 1) {
                sXpathEntry = aXmlPaths.get(iX);
                // Paths copied from a response are made relative; for resource Contacts,
                // "/Response/Contacts/Contacts/Contact/Name" becomes "/Contacts/Contact/Name".
                sCPrefix = "/Response/" + resource;
                if (sXpathEntry.startsWith(sCPrefix)) {
                    sXpathEntry = sXpathEntry.substring(sCPrefix.length());
                }

                sXmlValue = aXmlValues.get(iX);
                // A quote's LineAmountTypes value of exactly "NONE" is sent as "NOTAX"; any other
                // value passes through unchanged.
                if (Strings.isEqual(sXpathEntry,"/Quotes/Quote/LineAmountTypes") && Strings.isEqual(aXmlValues.get(iX), "NONE")) {
                    sXmlValue = "NOTAX";
                }

                xmlBuilder.setValue(sXpathEntry, sXmlValue);
            }

            sPostData = xmlBuilder.toString();
        } else {
            sPostData = cmdContext.getValue("PostData");
            // When raw PostData is supplied, the body is sent as given and summarizeErrors=false
            // is added to the query.
            aParams.add("summarizeErrors=false");
        }

        if (aParams.size() > 0) {
            // Parameters are joined in order; for example unitdp=4 and summarizeErrors=false give
            // "?unitdp=4&summarizeErrors=false".
            sUrl += "?";
            for (iX = 0; iX < aParams.size(); iX += 1) {
                if (iX > 0) {
                    sUrl += "&";
                }
                sUrl += aParams.get(iX);
            }
        }

        ApiClient httpClient = cmdContext.getClient();

        httpClient.configure(cmdContext.getConnectionInfo());
        prepareClient(httpClient);
        httpRequest = new HttpRequest(httpClient, AuthProvider.forContext(cmdContext));
        httpRequest.setUrl(sUrl);
        httpRequest.setContentType("application/xml");
        httpRequest.setAccept("application/xml");
        httpRequest.setCharset("UTF-8");

        String sOperation = cmdContext.getValue("Operation");

        if (Strings.isNullOrEmpty(sOperation)) {
            throw ExceptionFactory.wrap(new ApiException("Operation must be set"));
        }

        // Payroll requests take the update path whatever the operation; otherwise only UPDATE and
        // INSERT are accepted, and anything else fails here before any request is sent.
        if (apiType == ApiType.PAYROLLAUS || sOperation.equalsIgnoreCase("UPDATE")) {
            httpRequest.setMethod(getHttpMethod());
        } else if (sOperation.equalsIgnoreCase("INSERT")) {
            httpRequest.setMethod(getHttpMethod());
        } else {
            throw ExceptionFactory.wrap(new ApiException("Invalid operation type specified."));
        }

        prepareRequest(httpRequest, resource, true);

        httpExecutor = new HttpExecutor(httpRequest);
        // The body is trimmed of surrounding whitespace before sending.
        httpExecutor.setBody(sPostData.trim());
        httpResponse = new HttpResponse();
        httpExecutor.setResponse(httpResponse);

        try {
            if (apiType == ApiType.PAYROLLAUS || sOperation.equalsIgnoreCase("UPDATE")) {
                httpExecutor.executeUpdate();
            } else if (sOperation.equalsIgnoreCase("INSERT")) {
                httpExecutor.executeInsert();
            }
        } catch (CommandException ex) {
            // writeOperation is set before handleError so that the handler sees whether the failed
            // call was a write.
            writeOperation = sOperation.equalsIgnoreCase("UPDATE") || sOperation.equalsIgnoreCase("INSERT");
            handleError(cmdContext, ex, httpResponse, httpExecutor.getTrace());
        } finally {
            // The trace is logged and the executor closed whether the call succeeded or failed.
            ResponseLogger.log(cmdContext, httpExecutor.getTrace());
            httpExecutor.close();
        }

        // Built-from-paths requests yield one output row holding a success flag and the raw
        // response XML, with no parsing.
        if (Strings.isNullOrEmpty(cmdContext.getValue("PostData"))) {
            cmdContext.setOutput("success", "true");
            cmdContext.setOutput("responseXml", httpResponse.getBody());
            cmdContext.addOutputRow();
            return;
        }

        String sRepeatElement = Strings.orDefault(cmdContext.getValue("RepeatElement"), "");

        Hashtable<String, String> xPaths = new Hashtable<String, String>();
        for (iX = 0; iX < cmdContext.getCount("xmlResponsePath"); iX += 1) {
            // Keys are response paths and values are attribute names; a repeated path keeps only
            // its last name.
            xPaths.put(cmdContext.getIndexedValue("xmlResponsePath", iX), cmdContext.getIndexedValue("xmlResponseAttrName", iX));
        }

        XmlResponseParser rParser = new XmlResponseParser(cmdContext);
        rParser.setResponseInfo(httpExecutor.getResponseInfo());
        rParser.setParseAll(true);

        // A sub-repeat element is passed to the parser only when one is set.
        if (!(Strings.isNullOrEmpty(cmdContext.getValue("SubRepeatElement")))) {
            rParser.setSubRepeatElement(cmdContext.getValue("SubRepeatElement"));
        }

        rParser.parse(httpResponse.getBody(), xPaths, sRepeatElement, false);
    }
}
