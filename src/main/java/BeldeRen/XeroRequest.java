package BeldeRen;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This core is responsible for requests that are being made to the Xero Itself
 */
public class XeroRequest extends XeroCommandBase implements SourceAware, Command {

	/** the action that is being performed */
	protected String action;
	/** the command stage that will be executed*/
	protected Command handler;
	/** the key field inside of the dataset */
	protected String idField = "";
	/** the id of the resource being requested */
	protected String resourceId = "";
	/** set to a value to drive XPath statements when building the xml */
	protected String repeatElement; // value for the element that repeats inside the response
	/** set to a value to drive XPath statements when building the xml */
	protected String subRepeatElement; // values for the level below the repeat element in the response structure
	/** the column definitions of the table */
	private ColumnMetadata columnMeta;
	/** the base path where all other xpath is checked against */
	private String basePath;
	/** the tenant the request is made for */
	private String tenantId;
	/** extra information that needs to be applied to the URI string when preforming a post */
	protected String postSuffix = "";
	/** the position of the nested row that is being requested */
	protected String pageToken = "";
	/** counts the consecutive rows that share the same key value */
	protected int lineNumber = 1;
	/** the key value of the previous row */
	protected String lastId = "";
	/** the columns that map to a repeating array */
	protected ArrayList<String> arrayPaths = new ArrayList<String>();
	/** the columns that map to a repeating array inside of a repeating block */
	protected ArrayList<String> subArrayPaths = new ArrayList<String>();
	/** the columns that are required on insert */
	protected ArrayList<String> requiredColumns = new ArrayList<String>();
	/** the list of resource ids */
	protected ArrayList<String> resourceIds = new ArrayList<String>(); // ids for multiple page token handling
	/** the result rows collected for each written row */
	protected Vector<ApiClient> responses = new Vector<ApiClient>();
	/** the data source that holds the resource IDs */
	protected TempTables cursorSource;
	/** the container to query the resource IDs from */
	protected Container queryTarget;
	/** the maximum number of rows to return */
	protected int maxRows = -1;
	/** the number of rows to skip before output starts */
	protected int offset = 0;
	/** the total number of returned rows thus far */
	protected int rowsFetched = 0;
	/** the total number of rows in the query */
	protected int rowCount = 0;
	/** the total quantity of rows inserted thus far */
	protected int rowsInserted = 0;
	/** the source row where the next insert aggregate pass starts */
	private int startRow = 0;
	/** set when every source row is inserted separately with an insert aggregate */
	private boolean insertAggregateMode = false;
	/** set once a write request has been sent */
	protected boolean postPerformed = false;
	/** should retrive registered, draft and disposed */
	protected boolean assetStatusLoop = false;
	/** this denotes that the request only needs to use a flat data structure in the xml */
	protected boolean flatResource = false;
	/** this denotes that the requests has resource ids to iterate on */
	protected boolean hasResourceIds = false;
	/** this denotes that there is an insert aggregates to use */
	protected boolean aggregateInsert = false;
	/** returns individual items */
	protected boolean singleItem = false;
	/** things needed for paging */
	protected int pageSize = 100;
	/** the row offset requested by the query */
	protected int totalRecords = 0;
	/** the number of pages skipped by the row offset */
	private int pageCount = 0;
	/** the line item ids that were sent with the request */
	protected Hashtable<String, String> nestedKeys = new Hashtable<String, String>();
	/** the column that holds the line item id */
	protected String lineItemColumn;
	/** the contact columns that are not copied from the stored row */
	private HashSet<String> contactKeys;

	@Override
	public String getSource() {
		// Name under which this command identifies itself.
		return "xeroadoRequest";
	}

	/**
	 * Processes the query using the specified command context data a command exception is thrown if the execution fails
	 * 
	 * @param context
	 *             Command context
	 */
	@Override
	public void execute(CommandContext context) throws CommandException {
		initialize(context); // call the base for additional setup
		action = request.get("Action");
		repeatElement = Strings.ifEmpty(request.get("RepeatElement"), "");
		subRepeatElement = Strings.ifEmpty(request.get("SubRepeatElement"), "");
		flatResource = apiType == ApiType.FILES || apiType == ApiType.ASSETS || apiType == ApiType.PROJECTS;
		if (flatResource) {
			basePath = "/";
		} else {
			basePath = "/Response";
		}
		String resource = request.get("Resource");
		// check for pagination if needed
		if (!Strings.isEmpty(request.get("rows@next"))) {
			// rows@next has the form "rowsFetched|position", written by processRow. "250|3"
			// restores 250 fetched rows and requests page 3. For Journals the second part is an
			// offset rather than a page.
			String[] parts = Strings.split(request.get("rows@next"), "|");
			if (Strings.equalsIgnoreCase(resource, "Journals")) {
				rowsFetched = Strings.toInt(parts[0], 0);
				request.set("offset", parts[1]);
			} else {
				rowsFetched = Strings.toInt(parts[0], 0);
				request.set("page", parts[1]);
			}
		}
		// check to see if there are resource ids involved with this request
		Container retvContainer = query.getTarget();
		if (retvContainer instanceof SubqueryContainer) {
			queryTarget = ((SubqueryContainer) retvContainer).getSourceQuery();
			hasResourceIds = queryTarget != null;
			if (hasResourceIds) {
				resourceIds = new ArrayList<>();
				cursorSource = dataConnection.getResultHolder();
				// Some tables always write their rows through an insert aggregate. Invoices do so
				// only when no LineItem_ columns are written.
				aggregateInsert = Strings.containsIgnoreCase(XeroConstants.AGGREGATE_INSERT_TABLES, query.getTarget().getTableName());
				if (!aggregateInsert) {
					if (Strings.equalsIgnoreCase(resource, "Invoices")) {
						aggregateInsert = !hasLineItemColumns(retvContainer.getStatements());
					}
				}
			}
		}

		// check for orders
		if (retvContainer instanceof SelectContainer) {
			// if the query contains an order, convert it to a sort on the query
			SelectContainer selectBlock = (SelectContainer) retvContainer;
			ConditionList orderList = selectBlock.getOrderList();
			if (orderList != null) {
				StringBuilder orderBuffer = new StringBuilder();
				for (int index = 0; index < orderList.size(); index++) {
					if (index > 0) orderBuffer.append(",");
					OrderItem order = selectBlock.getOrderList().get(index);
					orderBuffer.append(order.getColumnName());
					if (order.getDirection() == SortDirection.DESC) {
						orderBuffer.append(" DESC");
					}
				}
				request.set("order", orderBuffer.toString());
			}

			// keep the row offset of the query
			if (selectBlock.getOffset() > 0) {
				totalRecords = selectBlock.getOffset();
			}
		}

		// read the column mappings
		ColumnInfo[] colMappings;
		TableReference tableRef = retvContainer.getTableReference();
		colMappings = MetadataUtil.getColumns(dataConnection, tableRef.getCatalog(), tableRef.getSchema(), tableRef.getTableName());
		columnMeta = new ColumnMetadata(colMappings);

		// find key attribute
		idField = findIdColumn();
		// collect paths to flag that walk to an array
		collectArrayColumns();
		request.set("XeroKeyAttr", idField);

		XeroConnection connection = (XeroConnection) context.getAttribute("connection");
		// determine the slice column if one was provided
		TableDefinition tableDefinition = MetadataUtil.getTableDefinition(connection, null, null, tableRef.getTableName(), true, true);

		if (retvContainer instanceof QueryContainer && !Strings.isEmpty(tableDefinition.getAttribute("other:sliceColumn"))) {
			resourceId = MetadataUtil.findExpressionValue((Expression) ((QueryCommand) context.getAttribute("query")).getContainer().getCondition(),
					tableDefinition.getAttribute("other:sliceColumn"));
		}
		// The tenant comes from the WHERE condition for reads, deletes and filtered writes. For
		// inserts it comes from the first tenantid column with a non-empty value.
		if (retvContainer instanceof QueryContainer || retvContainer instanceof DeleteContainer || retvContainer instanceof FilteredContainer) {
			tenantId = MetadataUtil.findExpressionValue((Expression) retvContainer.getCondition(), "TenantId");
		} else if (retvContainer instanceof InsertContainer) {
			ConditionList<Statement> statements = retvContainer.getStatements();
			for (Statement statement : statements) {
				if (Strings.equalsIgnoreCase(statement.getName(), "tenantid")) {
					if (statement.getValueNode() != null) {
						String eval = statement.getValueNode().evaluate().asString("");
						if (!Strings.isEmpty(eval)) {
							tenantId = eval;
							break;
						}
					}
				}
			}
		}
		// The connection's Tenant value is used only when the query names no tenant and the
		// property is not "ignore".
		if (Strings.isEmpty(tenantId)) {
			if (!Strings.equalsIgnoreCase(connection.getProperty("Tenant"), "ignore")) {
				tenantId = request.get("TenantId");
			}
		}
		// "ignore" switches off tenant handling. Any other non-empty value must be a GUID.
		if (!Strings.isEmpty(tenantId) && !Strings.equalsIgnoreCase(tenantId, "ignore")) {
			if (!XeroConnectionConfigurer.isGuid(tenantId)) {
				throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 327683, "Provided TenantId value '" + tenantId + "' is not valid, check the Tenants view."));
			} else {
				request.set("TenantId", tenantId);
			}
		}
		boolean isHistoryTable = false;
		if (apiType == ApiType.ACCOUNTING) {
			// check for the other accounting resources
			if (Strings.equalsIgnoreCase(resource, "History")) {
				isHistoryTable = true;
				resource = request.get("History");
				request.set("Resource", "History" + resource);
			}
		}
		int systemLoopCount = 1;
		if (hasResourceIds && Strings.isEmpty(resourceId)) {
			// grab the ids from the query and find them inside of the outer
			// query
			if (retvContainer.findStatements(idField, null).size() > 0) {
				// With the key column present, there is one pass per distinct non-empty key value
				// in the incoming rows.
				resourceIds = fetchResourceIds(retvContainer, cursorSource, idField, columnMeta, true);
				systemLoopCount = resourceIds.size();
			} else {
				resourceIds = fetchResourceIds(retvContainer, cursorSource, idField, columnMeta, false);
				boolean hasNestedFields = false;
				String nestedColumn = "";
				for (Statement statement : retvContainer.getStatements()) {
					if (Strings.startsWith(statement.getName(), "Line_", true) || Strings.startsWith(statement.getName(), "LineItem_", true)) {
						hasNestedFields = true;
					} else if (Strings.toBoolean(columnMeta.findColumn(statement.getName()).getAttribute("other:insertaggregate"), false) && !aggregateInsert) {
						// aggregate insert needs to perform one insert per row
						// but only when array fields aren't present
						systemLoopCount = rowCount;
						insertAggregateMode = true;
						nestedColumn = statement.getName();
					}
				}
				// One row per pass cannot be combined with nested item columns, which gather
				// several rows into one request.
				if (insertAggregateMode && hasNestedFields) {
					throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 393220, Strings.format("Cannot set insert aggregate ({0}) and nested item columns in same query.",
							new String[] { nestedColumn })));
				}
			}
		} else {
			// a single pass is made over the request
			rowCount = 1;
		}

		// store the initial system configuration
		ApiClient systemConfig = engine.createClient();
		// Snapshot of the request before the loop. Each pass starts from this copy, so values set
		// in one pass (paths, ResourceId, Operation) do not leak into the next.
		Strings.copyValues(request, systemConfig, false);

		// begin loop
		for (int loopIndex = 0; loopIndex < systemLoopCount; loopIndex++) {
			rowsInserted = 0;
			// reset the system node for each iteration
			request = engine.createClient();
			Strings.copyValues(systemConfig, request, false);

			// set the current request values
			if (hasResourceIds) {
				pageToken = "";
				action = request.get("Action");
				// resourceIds stays empty when the key column is absent, so resourceId is then not
				// taken from the list.
				if (resourceIds.size() > 0) resourceId = resourceIds.get(loopIndex);
			}
			// check to see if the filtered value was provided by the user and use it when setting the resource id
			if (Strings.isEmpty(resourceId)) {
				resourceId = XeroFilterBuilder.findFilterValue(retvContainer, "Id");
			}
			// and then check that right column as well
			if (Strings.isEmpty(resourceId)) {
				resourceId = XeroFilterBuilder.findFilterValue(retvContainer, idField);
			}
			// and then check that right column as well
			if (Strings.isEmpty(resourceId) && Strings.equalsIgnoreCase(tableRef.getTableName(), "Journals")) {
				resourceId = XeroFilterBuilder.findFilterValue(retvContainer, "JournalNumber");
			}
			// if there is no resource id then this is a table scan, otherwise
			// its a single item call
			singleItem = !Strings.isEmpty(resourceId) && !action.equals("Post");
			// associations are requested through the object id
			if (Strings.isEmpty(resourceId) && apiType == ApiType.FILES && resource.equals("Associations")) {
				resourceId = XeroFilterBuilder.findFilterValue(retvContainer, "ObjectId");
				if (!Strings.isEmpty(resourceId)) {
					// The leading slash lets the endpoint build a different request from the same
					// ResourceId.
					resourceId = "/" + resourceId; // allows the endpoint to make a different request
				}
			}
			// contact groups
			if (apiType == ApiType.ACCOUNTING && resource.equals("ContactGroups") && retvContainer instanceof InsertContainer) {
				// dont let the file go to a single contact listing
				resourceId = null;
				singleItem = true;
			}
			// paging
			pageSize = Strings.toInt(connection.getProperty("PageSize"), 100);
			if (apiType == ApiType.ACCOUNTING) {
				if (pageSize < 1) {
					pageSize = 100;
				} else if (pageSize > 1000) {
					pageSize = 1000;
				}
				request.set("pageSize", Strings.valueOf(pageSize));
				// apply managed paging
				applyPaging(request);
			}
			// xero projects
			if (apiType == ApiType.PROJECTS && !(retvContainer instanceof InsertContainer)) {
				String projectValue = XeroFilterBuilder.findFilterValue(retvContainer, "ProjectId");
				String secondaryValue = null;
				String filterKey = null;
				if (resource.equals("tasks")) {
					filterKey = "TaskId";
				} else if (resource.equals("time")) {
					filterKey = "TimeEntryId";
				}
				if (filterKey != null) {
					secondaryValue = XeroFilterBuilder.findFilterValue(retvContainer, filterKey);
					if (!Strings.isEmpty(projectValue) && !Strings.isEmpty(secondaryValue)) {
						resourceId = projectValue + "/" + secondaryValue;
					} else if (!Strings.isEmpty(projectValue) && Strings.isEmpty(resourceId)) {
						resourceId = projectValue;
					}
					// Only a combined "project/item" id is a single item. A project id alone lists
					// the project's items.
					singleItem = resourceId != null && resourceId.contains("/");
				}
			}
			// projectsusers
			if (apiType == ApiType.PROJECTS && resource.equals("projectsusers")) {
				resourceId = null; // prevent the id from being used in a single
				// query situation
				singleItem = false; // projects users never supplies a full
				// object
			}
			if (Strings.isEmpty(resourceId) && isHistoryTable && action.equals("Get")) {
				throw ExceptionFactory.create(new ApiException.Builder().category(ErrorCode.SQL).code(393218).message("A " + idField + " is required when using this history table")
						.detail("exception.required_columns", idField).build());
			}
			if (singleItem) {
				// switch to the singular element for the repeat element and the
				// sub repeat element if needed
				repeatElement = Strings.ifEmpty(request.get("SingularRepeatElement"), repeatElement);
				subRepeatElement = Strings.ifEmpty(request.get("SingularSubRepeatElement"), subRepeatElement);
			}
			// ids of nested rows carry their position in front of a '|'
			if (!Strings.isEmpty(subRepeatElement) && !Strings.isEmpty(resourceId)) {
				if (resourceId.contains("|")) {
					// Nested-row ids take the form "position|key", as synthesized in processRow.
					// "2|abc" gives pageToken "2" and resourceId "abc".
					int indexOfParts = resourceId.indexOf("|");
					pageToken = resourceId.substring(0, indexOfParts);
					resourceId = resourceId.substring(indexOfParts + 1);
				}
			} else {
				if (isHistoryTable && !Strings.isEmpty(resourceId) && resourceId.contains("/")) {
					int indexOfParts = resourceId.indexOf("/");
					// Only the text after the first '/' is kept as the resource id. "x/y" becomes
					// "y".
					resourceId = resourceId.substring(indexOfParts + 1);
				}
			}
			if (action.equals("Get")) {
				if (flatResource) {
					// the processor to use determines both the HTTP Verbe as
					// well as building the correct response
					handler = new XeroRequest2();
				} else {
					if (isHistoryTable) {
						// history tables uses a different return processor
						handler = new XeroHistoryEndpoint();
					} else {
						handler = new XeroEndpoint();
					}
				}
				// check for any extra filtering that needs to be done
				boolean supportsWhere = (apiType == ApiType.ACCOUNTING || apiType == ApiType.PAYROLLAUS)
						&& Strings.toBoolean(request.get("SupportsWhere"), false);
				boolean filterByExpression = Strings.toBoolean(request.get("HasSpecialFilter"), false);
				if (Strings.isEmpty(resourceId)) {
					// check if a filter can be used for xurrent endpoint
					if (supportsWhere) {
						// pass a blank updateddateutc value into the endpoint
						// to signal that updateddateutc will eventually be set
						request.set("updateddateutc", "");
						String statement;
						try {
							statement = filterBuilder.buildWhere(query.getSelect(), columnMeta, request);
							request.set("isOrClause", filterBuilder.hasOr() + "");
						} catch (Exception e) {
							throw ExceptionFactory.wrap(e);
						}
						if (!Strings.isEmpty(statement)) {
							request.set("where", statement);
						}
					} else if (apiType == ApiType.ACCOUNTING || apiType == ApiType.PAYROLLAUS) {
						// pass blank modifiedafter and createddateutc values into the endpoint
						request.set("modifiedafter", "");
						request.set("createddateutc", "");
						try {
							filterBuilder.buildWhere(query.getSelect(), columnMeta, request);
						} catch (Exception e) {
							throw ExceptionFactory.wrap(e);
						}
					} else if (apiType == ApiType.ASSETS && resource.equals("Assets")) {
						try {
							filterBuilder.buildWhere(query.getSelect(), columnMeta, request);
						} catch (Exception e) {
							throw ExceptionFactory.wrap(e);
						}
					}
				} else {
					request.set("ResourceId", resourceId);
					// permit parameter substitution when a resource id was
					// provided and this backend supports it
					if (filterByExpression) {
						try {
							filterBuilder.buildWhere(query.getSelect(), columnMeta, request);
						} catch (Exception e) {
							throw ExceptionFactory.wrap(e);
						}
					}
				}
				// apply the output offset if one was given
				if (!Strings.isEmpty(request.get("OutputOffset"))) {
					this.offset = Strings.toInt(request.get("OutputOffset"), -1);
				}
				// determine if an output limit is to be applied
				if (!flatResource && filterBuilder.isComplete()) {
					if (query.getSelect().getLimit() > 0) {
						maxRows = query.getSelect().getLimit();
					}
				}
				addResponsePaths(request);
				// request each asset status in turn when none was given
				if (apiType == ApiType.ASSETS && resource.equals("Assets") && Strings.isEmpty(resourceId)) {
					// Assets are requested once per status when no status filter was given.
					if (Strings.isEmpty(request.get("AssetStatusValue"))) {
						assetStatusLoop = true;
						request.set("AssetStatusValue", "Registered");
						engine.run(handler, request, this);
						request.set("AssetStatusValue", "Draft");
						engine.run(handler, request, this);
						request.set("AssetStatusValue", "Disposed");
						engine.run(handler, request, this);
						// All three statuses have been requested. Clearing the handler stops the
						// common run below from repeating the last status.
						handler = null;
					}
				}
			} else if (action.equals("Post")) {
				if (!Strings.isEmpty(resourceId)) {
					request.set(idField, resourceId);
					if (apiType == ApiType.FILES && resource.equals("Associations")) {
						request.set("ResourceId", resourceId);
						request.set("Operation", "INSERT");
					} else {
						request.set("ResourceId", resourceId);
						request.set("Operation", "UPDATE");
						action = "Merge";
					}
				} else {
					request.set("Operation", "INSERT");
				}
				Command commandStage;
				if (flatResource) {
					commandStage = new XeroRequestBuilder();
				} else {
					if (isHistoryTable) {
						commandStage = new HistoryUrlBuilder();
					} else {
						commandStage = new XeroRequest3();
					}
				}
				try {
					if (resource.equals("PaySlip") && (retvContainer instanceof FilteredContainer)) {
						buildRequestParams(request, query.getDeleteClause().getStatements());
					} else {
						buildRequestParams(request, query.getInsertClause().getStatements());
					}
				} catch (Exception e) {
					throw ExceptionFactory.wrap(e);
				}
				if (apiType == ApiType.ACCOUNTING) {
					if (resource.equals("ContactGroups")) {
						prepareContactGroupInsert(request, query.getInsertClause().getStatements());
					} else if (resource.equals("Invoices")) {
						if (!isHistoryTable) {
							buildAggregateLines(request, query.getInsertClause().getStatements(), pageToken);
						}
					}
					collectBracketPaths(request);
				}
				ApiClient[] responses = null;
				try {
					responses = engine.execute(commandStage, request);
				} catch (CommandException e) {
					if (ExceptionFactory.isFatal(e)) {
						throw e;
					} else {
						// In insert aggregate mode a non-fatal failure becomes a failed result row
						// for this pass, and the loop moves on to the next source row. In every
						// other mode the failure ends the statement.
						if (insertAggregateMode && !aggregateInsert) {
							ApiClient response = engine.createClient();
							response.set("success", "false");
							response.set("affectedrows", "0");
							response.set("ErrorStatusCode", ExceptionFactory.getStatusCode(e));
							response.set("ErrorMessage", Strings.getMessage(e));
							// The pass index identifies which source row failed.
							response.set("id", loopIndex + "");
							this.responses.add(response);
							continue;
						} else {
							throw e;
						}
					}
				}
				if (!Strings.isEmpty(responses[0].get("responseXML"))) {
					request.set("responseXML", responses[0].get("responseXML"));
				}

				addResponsePaths(request);
				// prevent additional requests and act as a flag to indicate to processRow to perform extra functions
				postPerformed = true;
				if (flatResource) {
					handler = new XeroRequest2();
				} else {
					if (isHistoryTable) {
						handler = new XeroHistoryEndpoint();
					} else {
						handler = new XeroEndpoint();
					}
				}
			} else if (action.equals("Merge")) {
				request.set("Operation", "UPDATE");
				if (!Strings.isEmpty(resourceId)) {
					request.set(idField, resourceId);
					request.set("ResourceId", resourceId);
				}
				Command commandStage;
				if (flatResource) {
					commandStage = new XeroRequestBuilder();
				} else {
					commandStage = new XeroRequest3();
				}

				try {
					buildRequestParams(request, query.getUpdateClause().getStatements());
				} catch (Exception e) {
					throw ExceptionFactory.wrap(e);
				}
				if (apiType == ApiType.ACCOUNTING) {
					if (resource.equals("Accounts")) {
						filterAccountFields(request, query.getUpdateClause().getStatements());
					} else if (resource.equals("ContactGroups")) {
						prepareContactGroupUpdate(request, query.getUpdateClause().getStatements());
						// The group update is sent only for position "1". For any other position,
						// execute returns at once, and neither the handler nor the result columns
						// are processed.
						if (!pageToken.equals("1")) {
							return;
						}
					} else if (resource.equals("Invoices")) {
						buildAggregateLines(request, query.getUpdateClause().getStatements(), pageToken);
					}
				}
				if (apiType == ApiType.PROJECTS && resource.equals("projects")) {
					filterProjectFields(request, query.getUpdateClause().getStatements());
				}
				// buildRequestParams found no stored row for the id. A row is emitted without
				// sending anything, and because rowsInserted is still zero it reports 0 affected
				// rows.
				if (Strings.equalsIgnoreCase(request.get("CaughtNotFound"), "true")) {
					ApiClient outputRow = engine.createClient();
					postPerformed = true;
					processRow(outputRow);
					return;
				}
				ApiClient[] responses = engine.execute(commandStage, request);
				if (!Strings.isEmpty(responses[0].get("responseXML"))) {
					request.set("responseXML", responses[0].get("responseXML"));
				}
				postPerformed = true; // prevent additional requests but allows for post to be performed with manual id assignment
				addResponsePaths(request);
				if (flatResource) {
					handler = new XeroRequest2();
				} else {
					handler = new XeroEndpoint();
				}
			} else if (action.equals("Delete")) {
				request.set("Operation", "DELETE");
				if (!Strings.isEmpty(resourceId)) {
					request.set(idField, resourceId);
					request.set("ResourceId", resourceId);
				}

				try {
					buildRequestParams(request, query.getDeleteClause().getStatements());
				} catch (Exception e) {
					throw ExceptionFactory.wrap(e);
				}
				// when deleting a contact from a contact group perform a lookup
				if (apiType == ApiType.ACCOUNTING && resource.equals("ContactGroups")) {
					try {
						deleteContactFromGroup(request, resourceId, pageToken);
					} catch (Exception e) {
						throw ExceptionFactory.wrapWith(e, new ApiException(ErrorCode.SQL, 393220, "Could not get contact ID for ContactGroup ID"));
					}
				}
				postPerformed = true;
				if (flatResource) {
					handler = new XeroDeleteCommand();
				} else {
					handler = new XeroModifyOperation();
				}
			} else {
				throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "Only Get, Post, Merge, and Delete are valid actions."));
			}
			if (handler != null) {
				engine.run(handler, request, this);
			}
		}

		// Writes the collected per-row results back into the incoming data. An aggregate insert
		// adds the key column; otherwise an "id" column is added.
		if (hasResourceIds) {
			// append all the input columns back into the response
			if (aggregateInsert) {
				ColumnInfo[] appendMetaColumns = new ColumnInfo[] { new ColumnInfo(idField, Types.VARCHAR, 32) };
				appendMetaColumns(appendMetaColumns, cursorSource, responses);
			} else {
				appendMetaColumns(null, cursorSource, responses);
			}
		}
	}

	/**
	 * records the line item ids that are sent with the request
	 */
	private void collectBracketPaths(ApiClient context) throws CommandException {
		String targetPath = "";
		for (int index = 0; index < columnMeta.size(); index++) {
			if (Strings.toBoolean(columnMeta.getAttribute(index, "other:xeroLineItemId"), false)) {
				targetPath = this.columnMeta.getAttribute(index, "other:xpath");
				lineItemColumn = columnMeta.getName(index);
				break;
			}
		}
		if (Strings.isEmpty(targetPath)) {
			// the table does not support line items
			return;
		}

		// find the column that needs to have this data inserted
		for (int index = 0; index < context.count("xmlRequestPath"); index++) {
			String path = context.getAt("xmlRequestPath", index);
			// check for the difference
			int startIndex = path.indexOf('[');
			if (startIndex != -1) {
				int endIndex = path.indexOf(']');
				// Only the first bracket pair is removed. "A/B[2]/C" becomes "A/B/C" before it is
				// compared with the line item xpath.
				String pathIdentifier = path.substring(0, startIndex) + path.substring(endIndex + 1);
				String nestedValue = context.getAt("xmlRequestPathValue", index);
				// the column that is being used for the line item identifier
				if (pathIdentifier.endsWith(targetPath)) {
					// Keys are the line item ids sent, so processRow can skip those lines in the
					// response.
					nestedKeys.put(nestedValue, nestedValue);
				}
			}
		}
	}

	/**
	 * prepares the contact group for a new contact to be added
	 */
	private void prepareContactGroupInsert(ApiClient context, ConditionList<Statement> statements) throws CommandException {
		int contactGroupIds = 0;
		int contactsPresent = 0;
		int otherColumns = 0;

		// check the state of the inserted statements
		for (Statement statement : statements) {
			String statementName = statement.getName().toLowerCase();
			if (statementName.equals("tenantid")) {
				continue;
			} else if (statementName.equals("contactgroupid")) {
				contactGroupIds = 1;
			} else if (statementName.startsWith("contact_contactid")) {
				contactsPresent = 1;
			} else if (statementName.startsWith("contactaggregate")) {
				contactsPresent = 1;
			} else {
				otherColumns = 1;
			}
		}

		// ensure that the contact list has one
		if (contactsPresent != 0 && contactGroupIds == 0) {
			throw ExceptionFactory.create(new ApiException.Builder().category(ErrorCode.SQL).code(393218).message("ContactGroupID must be provided when inserting contacts into a group")
					.detail("exception.required_columns", "ContactGroupID").build());
		} else if (contactsPresent != 0 && otherColumns != 0) {
			throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220,
					"Xero does does not allow contacts to be inserted with other fields. Please insert just the fields starting with [Contact_]."));
		}

		// aggregate the contact ids
		if (contactsPresent != 0) {
			// extract the contacts and building an aggregate string from them
			String contactGroupId = null;
			ArrayList<String> contactIds = new ArrayList<>();
			for (int index = 0; index < context.count("xmlRequestPath"); index++) {
				String path = context.getAt("xmlRequestPath", index);
				String value = context.getAt("xmlRequestPathValue", index);
				// get the contact group id
				if (path.endsWith("ContactGroupID")) {
					contactGroupId = value;
				} else if (path.endsWith("ContactID")) {
					contactIds.add(value);
				}
			}
			if (Strings.isEmpty(contactGroupId)) {
				throw ExceptionFactory.create(new ApiException.Builder().category(ErrorCode.SQL).code(393220).message("ContactGroupID cannot be NULL or empty when inserting contacts.")
						.detail("exception.required_columns", "ContactGroupID").build());
			}
			// clear out the original values
			context.remove("xmlRequestPath");
			context.remove("xmlRequestPathValue");

			// build the contactAggregate value to be appended
			StringBuilder sb = new StringBuilder();
			// Each contact becomes one <Contact><ContactID> element. Any aggregate value already
			// present follows after them.
			for (int index = 0; index < contactIds.size(); index++) {
				sb.append("<Contact><ContactID>");
				sb.append(Strings.escapeXml(contactIds.get(index)));
				sb.append("</ContactID></Contact>");
			}
			String orignalValue = context.get("xmlRequestAggregateValue");
			if (!Strings.isEmpty(orignalValue)) {
				sb.append(orignalValue);
			}
			context.set("xmlRequestAggregateValue", sb.toString());
			context.set("xmlRequestAggregatePath", "/Contacts");

			context.set("Operation", "INSERT");
			context.set("Resource", "ContactGroup#Contacts");
			repeatElement = "/Response"; // Xero answers with the <Contacts> added
			context.set("RepeatElement", repeatElement);
			context.set("ResourceId", contactGroupId);
		}
	}

	/**
	 * rebuilds the contact group paths for an update
	 */
	private void prepareContactGroupUpdate(ApiClient context, ConditionList<Statement> statements) throws CommandException {
		for (Statement statement : statements) {
			String statementName = statement.getName().toLowerCase();
			// Contacts in a group cannot be changed by an update.
			if (statementName.startsWith("contact_contactid")) {
				throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220,
						"Contacts already within a group cannot be updated, please delete them and re-insert them"));
			}
		}

		// extract the group values from the request
		String name = null;
		String statusValue = null;
		String contactGroupId = null;
		for (int index = 0; index < context.count("xmlRequestPath"); index++) {
			String path = context.getAt("xmlRequestPath", index);
			String value = context.getAt("xmlRequestPathValue", index);
			// get the contact group id
			if (path.endsWith("ContactGroupID")) {
				contactGroupId = value;
			} else if (path.endsWith("Name")) {
				name = value;
			} else if (path.endsWith("Status")) {
				statusValue = value;
			}
		}

		// clear out the original values
		context.remove("xmlRequestPath");
		context.remove("xmlRequestPathValue");

		// write the group values back in a fixed order
		int contactCount = 0;
		if (!Strings.isEmpty(contactGroupId)) {
			context.setAt("xmlRequestPath", "/ContactGroups/ContactGroup/ContactGroupID", contactCount);
			context.setAt("xmlRequestPathValue", contactGroupId, contactCount++);
		}
		if (!Strings.isEmpty(name)) {
			context.setAt("xmlRequestPath", "/ContactGroups/ContactGroup/Name", contactCount);
			context.setAt("xmlRequestPathValue", name, contactCount++);
		}
		if (!Strings.isEmpty(statusValue)) {
			context.setAt("xmlRequestPath", "/ContactGroups/ContactGroup/Status", contactCount);
			context.setAt("xmlRequestPathValue", statusValue, contactCount++);
		}
		context.set("ResourceId", resourceId);
	}

	/**
	 * looks up the contact of a contact group row so it can be removed from the group
	 */
	private void deleteContactFromGroup(ApiClient context, String contactId, String contactGroupId) throws Exception {
		// execute query looking for the id
		String sqlQuery = Strings.format("SELECT Contact_ContactId FROM ContactGroups WHERE Id = '{0}|{1}'",
				new String[] { escapeLiteral(contactGroupId), escapeLiteral(contactId) });
		QueryResult contactGroupQueryResult = dataConnection.getQueryEngine().prepare(dataConnection, QueryPlanner.REWRITE, sqlQuery).execute(session);
		try {
			if (contactGroupQueryResult.next()) {
				String discoveredContactId = (String) contactGroupQueryResult.getValue(0);
				if (Strings.isEmpty(discoveredContactId)) {
					// A row that exists but has no contact cannot be turned into a contact
					// removal.
					throw ExceptionFactory.create(new ApiException("ContactGroup ID '" + contactGroupId + "|" + contactId + "' does not refer to a contact"));
				}
				// the delete is converted to the manage contacts call here
				context.set("Resource", "ContactGroups#Contacts");
				context.set("ResourceId", contactId);
				context.set("DeleteContactId", discoveredContactId);
			} else {
				throw ExceptionFactory.create(new ApiException("ContactGroup ID '" + contactGroupId + "|" + contactId + "' does not exist"));
			}
		} finally {
			contactGroupQueryResult.close();
		}
	}

	/**
	 * filter the account columns down for a merge
	 */
	private void filterAccountFields(ApiClient context, ConditionList<Statement> statements) throws CommandException {
		int statusValue = 0;
		for (Statement statement : statements) {
			if (Strings.equalsIgnoreCase(statement.getName(), "Status")) {
				statusValue = 1;
			}
		}
		// Without a Status column the stored Status is not sent back. With it, only the id and
		// Status may go out.
		if (statusValue == 0) {
			for (int index = 0; index < context.count("xmlRequestPath"); index++) {
				String path = context.getAt("xmlRequestPath", index);
				if (path.endsWith("/Status")) {
					// Clearing the path instead of removing it keeps xmlRequestPath and
					// xmlRequestPathValue aligned by index.
					context.setAt("xmlRequestPath", "", index);
				}
			}
		} else {
			// Status must be the only column in the update. The id comes from the resource id, not
			// from a statement.
			if (statements.size() > 1) {
				throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "Xero does not allow Accounts.Status to be set with other fields. Please update only the Status field."));
			}
			// remove all fields except for the id and status
			for (int index = 0; index < context.count("xmlRequestPath"); index++) {
				String path = context.getAt("xmlRequestPath", index);
				if (!path.endsWith("/AccountID") && !path.endsWith("/Status")) {
					context.setAt("xmlRequestPath", "", index);
				}
			}
		}
	}

	/**
	 * filter the project columns down for a merge
	 */
	private void filterProjectFields(ApiClient context, ConditionList<Statement> statements) throws CommandException {
		int statusValue = 0;
		for (Statement statement : statements) {
			if (Strings.equalsIgnoreCase(statement.getName(), "Status")) {
				statusValue = 1;
			}
		}
		if (statusValue == 0) {
			for (int index = 0; index < context.count("xmlRequestPath"); index++) {
				String path = context.getAt("xmlRequestPath", index);
				// Project paths use lower-case element names, so the suffixes differ from the
				// Accounts ones.
				if (path.endsWith("/status")) {
					context.setAt("xmlRequestPath", "", index);
				}
			}
		} else {
			if (statements.size() > 1) {
				throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "Xero does not allow Projects.Status to be set with other fields. Please update only the Status field."));
			}
			// remove all fields except for the id and status
			for (int index = 0; index < context.count("xmlRequestPath"); index++) {
				String path = context.getAt("xmlRequestPath", index);
				if (!path.endsWith("/projectId") && !path.endsWith("/status")) {
					context.setAt("xmlRequestPath", "", index);
				}
			}
		}
	}

	/**
	 * clears the conflicting amount and discount paths of the invoice lines
	 */
	private void buildAggregateLines(ApiClient context, ConditionList<Statement> statements, String currentRow) throws CommandException {
		int loopIndex = Strings.toInt(currentRow, -1);
		boolean hasDiscountRate = false;
		boolean hasDiscountAmount = false;
		boolean hasLineAmount = false;
		int lineFields = 0;
		RowReader cursor = null;
		if (hasResourceIds) {
			try {
				cursor = cursorSource.openReader(queryTarget.getTableReference());
				// Only the first row of the incoming data is read to decide which amount column is
				// set.
				cursor.next();
			} catch (Exception e) {
				throw ExceptionFactory.wrap(e);
			}
		}
		// check the state of the inserted statements
		for (Statement statement : statements) {
			boolean valid;
			if (hasResourceIds) {
				String valueString = readColumnValue(cursor, statement.getName());
				// check if there is a value
				valid = !Strings.isEmpty(valueString);
			} else {
				valid = statement.getValueNode().evaluate().getType() != ValueType.NULL;
			}
			if (!valid) {
				continue;
			}
			if (Strings.equalsIgnoreCase(statement.getName(), "LineItem_DiscountRate")) {
				hasDiscountRate = true;
				lineFields++;
			} else if (Strings.equalsIgnoreCase(statement.getName(), "LineItem_DiscountAmount")) {
				hasDiscountAmount = true;
				lineFields++;
			} else if (Strings.equalsIgnoreCase(statement.getName(), "LineItem_LineAmount")) {
				hasLineAmount = true;
				lineFields++;
			}
		}
		// At most one of the three amount columns may carry a value, because they are alternative
		// ways of stating the same line total.
		if (lineFields > 1) {
			throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "Can only set one of LineItem_DiscountAmount, LineItem_DiscountRate or LineItem_LineAmount"));
		}
		// discover all the invoice line items
		int lineStartingIndex = 0;
		Hashtable<String, Integer> indexes = new Hashtable<>();
		// look for the line items
		String linePath = subRepeatElement.substring(9);
		for (int index = 0; index < context.count("xmlRequestPath"); index++) {
			String path = context.getAt("xmlRequestPath", index);
			if (path.startsWith(linePath + "[")) {
				int argumentStart = path.indexOf('[');
				int argumentStop = path.indexOf(']');
				int integerValue = Strings.toInt(path.substring(argumentStart + 1, argumentStop), -1);
				if (integerValue + 1 > lineStartingIndex) {
					lineStartingIndex = integerValue + 1;
				}
				// record this outter array index
				indexes.put(path, index);
			}
		}
		// loop through all the xpaths and gather the indexes
		for (int index = 0; index < lineStartingIndex; index++) {
			String lineAmount = linePath + "[" + index + "]/LineAmount";
			String discountRate = linePath + "[" + index + "]/DiscountRate";
			String discountAmount = linePath + "[" + index + "]/DiscountAmount";
			int lineAmountIndex = indexes.containsKey(lineAmount) ? indexes.get(lineAmount) : -1;
			int discountRateIndex = indexes.containsKey(discountRate) ? indexes.get(discountRate) : -1;
			int discountAmountIndex = indexes.containsKey(discountAmount) ? indexes.get(discountAmount) : -1;
			// loopIndex is the 1-based row position from the page token, so line index 1 matches
			// token "2". A non-numeric token gives -1, and then no line is treated as the current
			// one.
			if (index + 1 == loopIndex) {
				if (hasLineAmount) {
					// this is the expected one to write out
					if (discountAmountIndex > -1) {
						context.setAt("xmlRequestPath", "", discountAmountIndex);
					}
					if (discountRateIndex > -1) {
						context.setAt("xmlRequestPath", "", discountRateIndex);
					}
				} else if (hasDiscountAmount) {
					if (lineAmountIndex > -1) {
						context.setAt("xmlRequestPath", "", lineAmountIndex);
					}
					if (discountRateIndex > -1) {
						context.setAt("xmlRequestPath", "", discountRateIndex);
					}
				} else if (hasDiscountRate) {
					if (lineAmountIndex > -1) {
						context.setAt("xmlRequestPath", "", lineAmountIndex);
					}
					if (discountAmountIndex > -1) {
						context.setAt("xmlRequestPath", "", discountAmountIndex);
					}
				}
			} else {
				// set all the other paths to blanks
				if (discountAmountIndex > -1) {
					if (lineAmountIndex > -1) {
						context.setAt("xmlRequestPath", "", lineAmountIndex);
					}
					if (discountRateIndex > -1) {
						context.setAt("xmlRequestPath", "", discountRateIndex);
					}
				} else if (discountRateIndex > -1 && lineAmountIndex > -1) {
					context.setAt("xmlRequestPath", "", lineAmountIndex);
				}
			}
		}
	}

	/**
	 * evaluates the statements to see if any of them are modifying a nested item accessor
	 */
	public boolean hasLineItemColumns(ConditionList<Statement> statements) throws CommandException {
		for (Statement statement : statements) {
			if (Strings.startsWith(statement.getName(), "LineItem_", true)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * retrieves the value of the column from the defined reader
	 */
	public String readColumnValue(RowReader reader, String columnName) throws CommandException {
		// A missing reader or an unknown column yields null rather than an error.
		if (reader == null) {
			return null;
		}
		int index = reader.findColumn(columnName);
		String value = null;
		if (index > -1) {
			value = reader.getString(index);
		}
		return value;
	}

	/**
	 * Processes rows from the system API applying the prefix to the response column names and then setting them into
	 * the output
	 */
	@Override
	public void processRow(ApiClient context) throws CommandException {
		((DeviceClient) context).getDataSource().rewind();
		if (postPerformed) {
			ApiClient inputVariables = engine.createClient();
			inputVariables.setNamespace(context.getNamespace());
			Strings.copyValues(context, inputVariables, true);
			// The key is read before the output is wiped below, so it can be reported in the
			// result row.
			String id = engine.getOutput().get(idField);
			// determine if the execution really took place
			if (Strings.equalsIgnoreCase(inputVariables.get("CaughtNotFound"), "true")) {
				rowsInserted = 0;
			}
			engine.getOutput().remove("*"); // wipe all the input values out from the system namespace
			// append necessary fields back onto the system namespace
			if (hasResourceIds) {
				ApiClient row = engine.createClient();
				// this adds the row into the data set with a new row set that will
				// be appended
				if (!aggregateInsert) {
					row.set("id", id);
				} else {
					row.set(idField, id);
					// Each aggregate-inserted row counts as exactly one affected row.
					rowsInserted = 1;
				}
				row.set("AffectedRows", Strings.valueOf(rowsInserted));
				row.set("Success", "true");
				responses.add(row);
			}
			engine.setOutputValue("@affectedrows", Strings.valueOf(rowsInserted));
			engine.emitRow();
			// An aggregate insert keeps the flag set, so every row the handler returns is recorded
			// as a written row.
			if (!aggregateInsert) {
				postPerformed = false; // reset the flag
			}
			context = engine.getOutput();
			context.setNamespace(inputVariables.getNamespace());
			Strings.copyValues(inputVariables, context, true);
		}

		if (assetStatusLoop) {
			engine.getOutput().reset(false);
			// After the output is reset, the row is copied in key by key, so values from the
			// previous status request do not remain.
			for (String key : context.names()) {
				engine.setOutputValue(key, context.get(key));
			}
			context = engine.getOutput();
		}

		// An empty key means this response carried no item, and the context still holds the
		// previous values.
		if (!Strings.isEmpty(idField) && Strings.isEmpty(context.get(idField))) {
			/*
			 * Case where the result comes back as an empty JSON array from the API and therefore any values in data
			 * will still be from the previous invocation. If we have no ID value then we know we didn't receive any
			 * data for this request so we can just exit.
			 */
			return;
		}

		// check the max records
		if (maxRows < 0 || rowsFetched < maxRows + this.offset) {
			rowsFetched++;
			// flag for more pages to be retrived
			String pageValue = context.get("nextPage");
			String journalValue = context.get("journalOffset"); // handle journal paging
			if ((!Strings.isEmpty(pageValue) || !Strings.isEmpty(journalValue)) && (rowsFetched < maxRows + this.offset || maxRows < 0) && !singleItem) {
				// The next page number is converted to the count of pages already read, less the
				// pages skipped by the query offset. With pageSize 100, pageCount 0 and nextPage
				// "2", the count is 1, so rows@next is set once 100 rows are fetched.
				int currentPageCount = Strings.toInt(pageValue, 1) - 1;
				currentPageCount -= pageCount;
				// assume if any value comes back that it is because there is a
				// next value that is required to be retrived
				if (!Strings.isEmpty(journalValue)) {
					// journals are handled differently
					context.set("rows@next", rowsFetched + "|" + journalValue);
				} else {
					// support pagination with an accounting endpoint
					if (rowsFetched >= (pageSize * (currentPageCount))) {
						context.set("rows@next", rowsFetched + "|" + pageValue);
					}
				}
			}
			// ensure that the returned data has the correct Xero Tenant ID
			String targetId = tenantId;
			if (Strings.isEmpty(targetId)) {
				targetId = request.get("TenantId");
			}
			if (!Strings.isEmpty(targetId) && !Strings.equalsIgnoreCase(targetId, "ignore")) {
				context.set("TenantId", targetId);
			}
			if (!Strings.isEmpty(subRepeatElement)) {
				// syntesize an id from the first key using the line number
				String parentId = Strings.ifEmpty(context.get(idField), "");
				// Line numbers restart whenever the parent key changes. Parents A, A, B give ids
				// "1|A", "2|A" and "1|B". Rows of the same parent must therefore arrive together,
				// or numbering restarts.
				if ((parentId).equals(lastId)) {
					lineNumber++;
				} else {
					lineNumber = 1;
					lastId = parentId;
				}
				// construct the new id
				context.set("Id", lineNumber + "|" + lastId);
			}
			// if there is a line item column filter out the new dataset line from being written out
			if (!Strings.isEmpty(lineItemColumn)) {
				String currentValue = context.get(lineItemColumn);
				// Lines whose id was just sent in a write request are not written out again.
				if (currentValue != null && nestedKeys.containsKey(currentValue)) {
					// the same ID of an inner type needs to be skipped
					return;
				}
			}
			// some items need to be skipped based on the page token
			boolean outputItem = true;
			// A nested-row id requests one line. Every other line of the same parent is read for
			// counting but not emitted.
			if (action.equalsIgnoreCase("Get") && !Strings.isEmpty(pageToken) && Strings.toInt(pageToken, 1) != lineNumber) {
				outputItem = false;
			}
			// Rows up to the offset are counted but not emitted.
			if (outputItem && rowsFetched > offset) {
				engine.emitRow();
			}
		}
	}

	/**
	 * Processes the XPaths for the columns that are being returned from the endpoint
	 */
	private void addResponsePaths(ApiClient context) throws CommandException {
		for (int index = 0; index < columnMeta.size(); index++) {
			// Each column with a response path contributes one entry each to the format, path and
			// name keys. Array columns go to their own path and name keys.
			String name = Strings.ifEmpty(columnMeta.getName(index), "");
			String xPath = Strings.ifEmpty(columnMeta.getAttribute(index, "other:xPath"), "");
			String valueformat = Strings.ifEmpty(columnMeta.getAttribute(index, "other:valueformat"), "");
			if (!Strings.isEmpty(xPath)) {
				// first set the format
				context.set("valueFormat" + "#", valueformat);
				// pathed element
				if (!xPath.startsWith("/")) {
					xPath = repeatElement + "/" + xPath;
				}
				if (!arrayPaths.contains(name.toLowerCase())) {
					context.set("xmlResponsePath" + "#", xPath);
					context.set("xmlResponseAttrName" + "#", name);
				} else {
					// array handling
					context.set("xmlArrayResponsePath" + "#", xPath);
					context.set("xmlArrayResponseAttrName" + "#", name);
				}
			} else if (!Strings.equalsIgnoreCase(name, "Id")) {
				context.set("valueFormat" + "#", valueformat);
				context.set("xmlResponsePath" + "#", repeatElement + "/" + name);
				context.set("xmlResponseAttrName" + "#", name);
			}
		}
	}

	/**
	 * retrieves the column to be used for the identifier column
	 */
	private String findIdColumn() throws CommandException {
		// find key attribute
		for (int index = 0; index < columnMeta.size(); index++) {
			// A column flagged other:xeroId takes precedence over the primary key. A table with
			// neither gives "", which later disables the key checks in processRow.
			boolean xeroId = Strings.toBoolean(columnMeta.getAttribute(index, "other:xeroId"), false);
			if (xeroId) {
				return columnMeta.getName(index);
			}
		}
		// fallback on the primary key
		for (int index = 0; index < columnMeta.size(); index++) {
			boolean primaryKey = columnMeta.isPrimaryKey(index);
			if (primaryKey) {
				return columnMeta.getName(index);
			}
		}
		return "";
	}

	/**
	 * Ensure that when the contact is being updated these combinations of values match each other... I don't want the
	 * service setting the wrong name with the wrong id in the bank transactions
	 */
	private void validateContactName(ConditionList<Statement> ast) throws CommandException {
		String contactValue = null;
		String contactName = null;
		for (Statement statement : ast) {
			if (Strings.equalsIgnoreCase(statement.getName(), "Contact_ContactName")) {
				contactName = statement.getValueNode().evaluate().asString("");
			} else if (Strings.equalsIgnoreCase(statement.getName(), "Contact_ContactId")) {
				contactValue = statement.getValueNode().evaluate().asString("");
			}
		}

		// When both contact name and id are written, they must match an existing contact.
		// Otherwise the write would rename that contact.
		if (!Strings.isEmpty(contactName) && !Strings.isEmpty(contactValue)) {
			// execute query looking this up in members
			try {
				String sqlQuery = Strings.format("SELECT ContactId, Name FROM Contacts WHERE Name='{0}' AND ContactId='{1}'",
						new String[] { escapeLiteral(contactName), escapeLiteral(contactValue) });
				QueryResult contactQueryResult = dataConnection.getQueryEngine().prepare(dataConnection, QueryPlanner.REWRITE, sqlQuery).execute(session);
				if (!contactQueryResult.next()) {
					throw ExceptionFactory.create(
							new ApiException(ErrorCode.SQL, 393220, "This query will cause the Xero API to attempt to update the contact with Id '" + contactValue
									+ "' to the name '" + contactName + "'. If this is intended, please perform this update through the Contacts table directly, then retry this operation."));
				}
			} catch (Exception e) {
				throw ExceptionFactory.create(new ApiException(ErrorCode.DATA_SOURCE, 393220, "Unable to validate input ContactName and ContactId: " + Strings.getMessage(e)));
			}
		} else {
			// build up the contact keys so they can be ignored here
			contactKeys = new HashSet<>();
			if (!Strings.isEmpty(contactName)) {
				contactKeys.add("contact_contactid");
			}
			if (!Strings.isEmpty(contactValue)) {
				contactKeys.add("contact_contactname");
			}
		}
	}

	/**
	 * fills the request paths and values from the statement columns
	 */
	private void buildRequestParams(ApiClient context, ConditionList<Statement> ast) throws CommandException, Exception {
		String path = basePath;
		String idColumn = "";
		String subPath = "";

		// only post requests that do not include a page token perform the identity column page token look up
		boolean upsertMode = Strings.isEmpty(pageToken) && (action.equalsIgnoreCase("Post") || action.equalsIgnoreCase("Merge") && query.getWriteMode() == WriteMode.INSERT);

		// check to see if a suffix needs to be appended to the path
		if (apiType == ApiType.ACCOUNTING) {
			if (action.equals("Post") && !Strings.isEmpty(postSuffix)) {
				path = path + "/" + postSuffix;
			}
		}

		// sub resource path differences
		String subSuffix = "";
		// subSuffix is the nested element path relative to the base path. subRepeatElement must
		// start with a path of at least that length.
		if (!Strings.isEmpty(subRepeatElement) && !Strings.isEmpty(path)) {
			// compare
			subSuffix = subRepeatElement.substring(path.length());
		}

		// table the columns
		Hashtable<String, Integer> columnIndex = new Hashtable<String, Integer>();
		for (int index = 0; index < columnMeta.size(); index++) {
			// cache the column index
			columnIndex.put(columnMeta.getName(index).toLowerCase(), index);
		}
		for (int index = 0; index < columnMeta.size(); index++) {
			// find the xero id
			boolean xeroId = Strings.toBoolean(columnMeta.getAttribute(index, "other:xeroId"), false);
			if (xeroId) {
				idColumn = columnMeta.getName(index);
			}
		}
		ArrayList<String> xmlRequestPaths = new ArrayList<String>();
		ArrayList<String> xmlRequestValues = new ArrayList<String>();
		String aggregateValue = null;
		String aggregatePath = null;
		String id = "1";
		int statementIndex = 0;
		Object identity = null;
		String initialId = null;
		int initialIndex = 0;
		boolean isPayItem = false;
		int identityIndex = -1;
		// attempt to perform an auto lookup on the value and then posts take
		// priority and read from the POST column
		if (!Strings.isEmpty(resourceId)) {
			// the resource id takes the place of the id column and requires a
			// lookup
			subPath = Strings.isEmpty(subRepeatElement) ? "" : subRepeatElement.substring(path.length());
			String resource = context.get("resource");
			if (Strings.equalsIgnoreCase(resource, "BankTransactions")) {
				validateContactName(ast);
			}
			// In case we are working with a payslip we want to make sure we
			// query the id from the target table instead of the
			// PaySlip table.
			boolean isPayslip = Strings.equalsIgnoreCase(resource, "PaySlip");
			if (isPayslip) {
				resource = query.getTarget().getTableName();
			}
			// let payItems use the identity column
			isPayItem = Strings.equalsIgnoreCase(resource, "PayItems");
			if (isPayItem) {
				resource = query.getTarget().getTableName();
			}
			String sql;
			// Pay items are read in full. Their position among all rows becomes the index of the
			// matching item.
			if (isPayItem) {
				sql = Strings.format("SELECT * FROM {0}", new String[] { resource });
			} else {
				sql = Strings.format("SELECT * FROM {0} WHERE {1}='{2}'", new String[] { resource, idColumn, escapeLiteral(resourceId) });
			}
			// The tenant limits the lookup to the rows of the requested organisation.
			if (!Strings.isEmpty(tenantId)) {
				if (isPayItem) {
					sql += " WHERE TenantId='" + tenantId + "'";
				} else {
					sql += " AND TenantId='" + tenantId + "'";
				}
			}
			if (isPayslip && query.getTarget() instanceof FilteredContainer) {
				String string_where = XeroFilterBuilder.findFilterValue(query.getTarget(), "Id");
				// The filtered Id has the form "position|key". Its position is the row being
				// replaced and is excluded from the lookup.
				initialId = string_where.substring(0, string_where.indexOf("|"));
				sql += " AND Id!='" + escapeLiteral(string_where) + "'";
			}
			QueryResult frame = dataConnection.getQueryEngine().prepare(dataConnection, QueryPlanner.REWRITE, sql).execute(session);
			ColumnInfo[] outputMeta = frame.getColumns();
			while (frame.next()) {
				// a loop is only entered into when a value is found
				statementIndex++;

				// allow PayItems identity column to be used when necessary
				if (isPayItem) {
					id = Strings.valueOf(statementIndex);
					for (int index = 0; index < frame.getColumnCount(); index++) {
						if (Strings.equalsIgnoreCase(outputMeta[index].getName(), idColumn)) {
							Object tempIdentity = frame.getValue(index);
							if (tempIdentity != null && Strings.equalsIgnoreCase(tempIdentity.toString(), resourceId)) {
								identityIndex = statementIndex;
							}
							break;
						}
					}
				} else {
					// handle payslip id page offset
					// uses the Id column to track the incremented value and then sets that value
					for (int index = 0; index < frame.getColumnCount(); index++) {
						if (Strings.equalsIgnoreCase(outputMeta[index].getName(), "Id")) {
							String recordId = frame.getValue(index).toString();
							if (recordId.contains("|")) {
								id = recordId.substring(0, recordId.indexOf("|"));
								// check the value of the initial id
								if (initialId != null) {
									int currentInitialId = Strings.parseInt(id);
									// Rows after the excluded one move down by one. With initialId
									// 3, a stored "5|x" gets id "4", so the positions stay
									// contiguous.
									if (currentInitialId > Strings.parseInt(initialId)) {
										id = Strings.valueOf(currentInitialId - 1);
									}
								}
							}
							break;
						}
					}
				}

				for (int index = 0; index < frame.getColumnCount(); index++) {

					String name = outputMeta[index].getName();
					if (contactKeys != null && contactKeys.contains(Strings.toLower(name))) {
						continue;
					}
					Object attribute = frame.getValue(index);
					// the original status of a quote is only kept when the update sets a different one
					if (Strings.equalsIgnoreCase(query.getTarget().getTableName(), "Quotes")) {
						if (Strings.equalsIgnoreCase(name, "status")) {
							// A stored quote status is sent back only when the update sets a
							// status different from it.
							String targetValue = MetadataUtil.findStatementValue(ast, "Status");
							if (Strings.isEmpty(targetValue) || Strings.equalsIgnoreCase(targetValue, (String) attribute)) {
								continue;
							}
						}
					}
					boolean attributeUsed = false;
					if (attribute != null && !Strings.isEmpty(attribute + "")) {
						attributeUsed = true;
					}
					if (attributeUsed) {
						/** build a copy of the request so it can replace the values (if present), or included in the initial
						 * request
						 */
						if (columnIndex.containsKey(name.toLowerCase())) {
							// set the xml path value based off of the xpath and mappings if provided
							int targetIndex = columnIndex.get(name.toLowerCase());
							String xmlPath = buildXmlPath(targetIndex, path);
							// Stored values of pay items and nested elements get the row position
							// as a "#" index, so each stored row maps to its own element.
							if (isPayItem) {
								xmlRequestPaths.add(name.toLowerCase() + "#" + id);
							} else if (!Strings.isEmpty(subPath) && xmlPath.startsWith(subPath)) {
								xmlRequestPaths.add(name.toLowerCase() + "#" + id);
							} else {
								xmlRequestPaths.add(name.toLowerCase());
							}
							int targetType = columnMeta.typeOf(name);
							// construct a list of all elements that are present in the query statement
							if (targetType == Types.BOOLEAN) {
								xmlRequestValues.add(frame.getValue(index).toString().toLowerCase());
							} else if (targetType == 91 || targetType == 93) {
								xmlRequestValues.add(DateUtils.parse(frame.getValue(index).toString(), false, true).format("yyyy-MM-dd'T'HH:mm:ss"));
							} else {
								xmlRequestValues.add(frame.getValue(index) + "");
							}
						}
					}
				}

			}

			// An id that matches no stored row, outside upsert mode and with columns to write, is
			// reported as not found instead of being sent.
			if (!upsertMode && statementIndex <= 0 && !ast.isEmpty()) {
				// set a flag indicating that no data was found using the resource id
				context.set("CaughtNotFound", "true");
				return;
			}
			// For pay items the rows exist, but none carries the requested id.
			if (isPayItem && identityIndex < 0 && !upsertMode && !ast.isEmpty()) {
				// set a flag indicating that no data was found using the resource id
				context.set("CaughtNotFound", "true");
				return;
			}
			if (upsertMode) {
				if (statementIndex <= 0) {
					id = "0";
				}
				// Upsert numbering: id holds the position of the last stored row, or 0 when none
				// was found. New rows start one past it. With three stored lines, pageToken
				// becomes "4" and initialIndex 3, so a statement column "Col#1" is renumbered to
				// "Col#4" below.
				pageToken = Strings.valueOf(Strings.toInt(id, 1) + 1);
				initialIndex = Strings.toInt(id, 0);
			}
		}

		// copy the column state
		RowReader cursor = null;
		RowMapper rowProxy = null;
		if (hasResourceIds) {
			cursor = cursorSource.openReader(queryTarget.getTableReference());
			rowProxy = new RowMapper(cursor, queryTarget.getStatements(), query.getTarget().getStatements(), null, columnMeta, dataConnection, true);
		}

		// loop through
		for (int index = startRow; index < rowCount; index++) {
			if (hasResourceIds) {
				if (Strings.isEmpty(resourceId)) {
					// page token advances with every iteration of data
					pageToken = Strings.valueOf(Integer.parseInt(Strings.ifEmpty(pageToken, "0")) + 1);
					// check for next item
					if (!cursor.next()) {
						break;
					} else if (insertAggregateMode) {
						// skip processing if we are out of range of the current
						if (index == startRow + 1) {
							startRow++;
							break;
						}
						// The reader is reopened for every pass, so the rows already handled by
						// earlier passes have to be skipped again.
						for (int index2 = 0; index2 < startRow; index2++) {
							cursor.next();
						}
					}
				} else {
					if (index > 0) {
						pageToken = Strings.valueOf(Integer.parseInt(Strings.ifEmpty(pageToken, "0")) + 1);
					}
					// scan the incoming data set looking for the identifier
					if (!advanceToValue(cursor, rowProxy, resourceId, idField)) {
						// if there is no match then move on
						break;
					}
				}
			}
			// rebuild the statement using these columns
			for (int index2 = 0; index2 < ast.size(); index2++) {
				Statement statement = ast.get(index2);
				String nameColumn = statement.getName();
				String element = nameColumn;
				// the tenant id is not part of the request body
				if (Strings.equalsIgnoreCase(element, "tenantid")) {
					continue;
				}
				if (columnIndex.containsKey(element.toLowerCase())) {
					int localColumnIndex = columnIndex.get(element.toLowerCase());
					if (Strings.toBoolean(columnMeta.getAttribute(localColumnIndex, "other:insertAggregate"), false)) {
						// Insert aggregate columns never become ordinary paths. Their value is
						// read from the current row or the statement.
						if (hasResourceIds) {
							aggregateValue = readColumnValue(cursor, element);
						} else {
							aggregateValue = statement.getValue().asString(null);
						}
						String aggregatePathMeta = columnMeta.getAttribute(localColumnIndex, "other:xpath");
						// construct aggregate path when needed
						if (!Strings.isEmpty(aggregatePathMeta)) {
							// With per-row aggregates, each row gets its own indexed path below
							// the repeating element, as "<repeat>[index]/<xpath>".
							if (aggregateInsert) {
								String truncated = repeatElement.substring(path.length());
								aggregatePath = truncated + "[" + index + "]/" + columnMeta.getAttribute(localColumnIndex, "other:xpath");
								context.setAt("xmlRequestAggregatePath", aggregatePath, index);
								context.setAt("xmlRequestAggregateValue", aggregateValue, index);
								continue;
							}
							aggregatePath = aggregatePathMeta;
						}
						continue;
					}
					String xmlPath = buildXmlPath(localColumnIndex, path);
					// The pay item found by the lookup takes the index of the stored row it
					// matches.
					if (isPayItem && identityIndex > 0) {
						element += "#" + identityIndex;
					} else {
						// nested arrays, collections and insert aggregate rows are indexed by the page token
						if (subArrayPaths.contains(element.toLowerCase())
								|| (!Strings.isEmpty(subPath) && xmlPath.startsWith(subPath))
								|| (hasResourceIds && aggregateInsert)
								|| (hasResourceIds && !aggregateInsert && Strings.isEmpty(resourceId) && !Strings.isEmpty(subSuffix)
										&& xmlPath.startsWith(subSuffix))) {
							// Nested values without a page token go to the first element.
							element += "#" + Strings.ifEmpty(pageToken, "1");
						}
					}
				}
				String value;
				try {
					String name = nameColumn;
					if (name.contains("#")) {
						// splice out the page id from the statement name to use for validation
						int locationIndex = name.indexOf('#');
						name = name.substring(0, locationIndex);
						// shift the index by the rows that already exist
						if (upsertMode) {
							int nextPage = Strings.toInt(nameColumn.substring(locationIndex + 1), 0);
							// Shifts a statement index past the stored rows. "Col#2" with
							// initialIndex 3 becomes "Col#5", so inserted lines never overwrite
							// the existing ones.
							element = name + "#" + (nextPage + initialIndex);
						}
					}
					int targetType = columnMeta.typeOf(name);
					boolean isDate = targetType == Types.DATE;
					boolean actualDateOnly = Strings.toBoolean(columnMeta.getColumnAttribute(name, "other:dateasdatetime"), false);
					boolean isArray = Strings.toBoolean(columnMeta.getColumnAttribute(name, "other:isarray"), false);
					EvalResult eval = statement.getValue();
					if (eval.getType() == ValueType.NULL) {
						// there is a chance that the current row has a value
						if (hasResourceIds) {
							value = eval.asString(null);
							for (int index3 = 0; index3 < rowProxy.columns.length; index3++) {
								int pos = rowProxy.positions[index3];
								if (Strings.equalsIgnoreCase(rowProxy.columns[index3].getName(), nameColumn) && cursor.hasValue(pos)) {
									value = cursor.getString(pos);
									break;
								}
							}
						} else {
							value = null;
						}
					} else {
						// Date columns flagged other:dateasdatetime are sent as a date at
						// midnight. Other non-array dates are sent as a plain yyyy-MM-dd date.
						if (isDate && actualDateOnly) {
							String date = eval.asDate(null).format("yyyy-MM-dd");
							value = date + "T00:00:00";
						} else if (!isArray && isDate) {
							value = eval.asDate(null).format("yyyy-MM-dd");
						} else if (targetType == Types.BOOLEAN) {
							value = ValueConverter.convert(targetType, eval.asString(null));
						} else {
							value = eval.asString(null);
						}
					}
				} catch (Exception e) {
					throw ExceptionFactory.wrap(e);
				}
				// Post drops null values. Merge turns a null into an empty string for VARCHAR
				// columns and drops it for other types, but only on non-flat resources. Get and
				// Delete keep nulls, and they become "" at the end of this method.
				if (value != null || !action.equals("Post")) {
					if (value == null && action.equals("Merge")) {
						// accept any value
						boolean acceptValue = true;
						if (!flatResource) {
							for (int index3 = 0; index3 < columnMeta.size(); index3++) {
								if (columnMeta.getName(index3).toLowerCase().equals(nameColumn.toLowerCase())) {
									int targetType = columnMeta.getType(index3);
									if (targetType == Types.VARCHAR) {
										// accept the empty string
										value = "";
									} else {
										acceptValue = false;
									}
								}
							}
						}
						if (!acceptValue) {
							continue;
						}
					}
					// Stored row values are added first, so a statement value for the same path
					// replaces them here. Values written by the query win over looked-up ones.
					int collisionIndex = xmlRequestPaths.indexOf(element.toLowerCase());
					if (collisionIndex >= 0) {
						// record this value into the list
						xmlRequestValues.set(collisionIndex, value);
					} else {
						xmlRequestPaths.add(element.toLowerCase());
						xmlRequestValues.add(value);
					}
				}
			}
			// record the insert
			rowsInserted++;
		}

		// Required columns are checked only for inserts that carry neither an aggregate value nor
		// the id column. An array column counts as present when its first element ("col#1") is
		// set.
		if (action.equalsIgnoreCase("Post") && aggregateValue == null && !xmlRequestPaths.contains(idColumn.toLowerCase())) {
			// validate the insert. NOTE: Arrays need to be checked to make sure at least the first column is present.
			for (String column : requiredColumns) {
				if (!xmlRequestPaths.contains(column.toLowerCase())
						&& !xmlRequestPaths.contains(column.toLowerCase() + "#" + 1)) {
					throw ExceptionFactory.create(new ApiException.Builder().category(ErrorCode.SQL).code(393218)
							.message("Missing required column: " + column).detail("exception.required_columns", column).build());
				}
			}
		}
		// filter the xmlRequestPaths based on the getAggregatePath if needed
		boolean isAggregateColumn = !Strings.isEmpty(aggregateValue);
		if (isAggregateColumn && Strings.isEmpty(aggregatePath)) {
			if (subRepeatElement.endsWith("/")) {
				subRepeatElement = subRepeatElement.substring(0, subRepeatElement.length() - 1);
			}
			// The aggregate path defaults to the nested element's parent, relative to the base
			// path. With subRepeatElement "/Response/A/B/C" and path "/Response", it is "/A/B".
			aggregatePath = subRepeatElement.substring(path.length(), subRepeatElement.lastIndexOf('/'));
		}
		// filter out any fields that do not match the aggregate in the upsert scenario but do in POST mode
		if (!Strings.isEmpty(resourceId) && isAggregateColumn) {
			if (upsertMode) {
				// values are stripped out of xmlRequestValues and inserted into an xml fragment that is going to have the
				// aggregate value folded into it
				ArrayList<XmlBuilder> aggregate = new ArrayList<>();
				StringBuilder mixedAggregates = new StringBuilder();
				int indexOffset = 0;
				int xmlRequestPathsLength = xmlRequestPaths.size();
				// Each "#n" entry is moved into the n-th fragment, and indexOffset makes up for
				// the removed entries. Stored rows are placed before the new aggregate value.
				for (int index2 = 0; index2 < xmlRequestPathsLength; index2++) {
					String fullName = xmlRequestPaths.get(index2 + indexOffset);
					// if this column is marked as an aggregate column and if it is being used then add it to aggregate
					int aggregateIndex = fullName.indexOf("#");
					if (aggregateIndex != -1) {
						// create a new aggregate when needed
						int occurance = Strings.toInt(fullName.substring(aggregateIndex + 1), 1) - 1;
						// make space for this or any other aggregate columns
						while (aggregate.size() <= occurance) {
							aggregate.add(null);
						}
						if (aggregate.get(occurance) == null) {
							aggregate.set(occurance, new XmlBuilder());
							aggregate.get(occurance).setFormatted(false);
						}
						String columnName = fullName.substring(0, aggregateIndex);
						if (columnIndex.containsKey(columnName)) {
							int fieldIndex = columnIndex.get(columnName);
							String attributeName = buildXmlPath(fieldIndex, path).replace(aggregatePath, "");
							// make sure the path starts with a slash
							if (!attributeName.startsWith("/")) {
								attributeName = "/" + attributeName;
							}
							aggregate.get(occurance).add(attributeName, xmlRequestValues.get(index2 + indexOffset));
							// now remove this column from the list of elements to duplicate
							xmlRequestPaths.remove(index2 + indexOffset);
							xmlRequestValues.remove(index2 + indexOffset);
							indexOffset--;
						}
					}
				}
				// loop through all the aggregates and add them to the mixed aggregates
				for (XmlBuilder aggregatedItem : aggregate) {
					if (aggregatedItem != null) {
						mixedAggregates.append(aggregatedItem.toString());
					}
				}
				mixedAggregates.append(aggregateValue);
				aggregateValue = mixedAggregates.toString();
			} else {
				// removes in POST mode all the columns in sequence
				int indexOffset = 0;
				int xmlRequestPathsLength = xmlRequestPaths.size();
				for (int index2 = 0; index2 < xmlRequestPathsLength; index2++) {
					if (xmlRequestPaths.get(index2 + indexOffset).contains("#")) {
						xmlRequestPaths.remove(index2 + indexOffset);
						xmlRequestValues.remove(index2 + indexOffset);
						indexOffset--;
					}
				}
			}
		}

		// The id path is added even when it is read-only, because the target item is identified by
		// it.
		if (!isPayItem && !Strings.isEmpty(resourceId)) {
			// the id value needs to be re-included into the request
			if (columnIndex.containsKey(idField.toLowerCase())) {
				context.set("xmlRequestPath" + "#", buildXmlPath(columnIndex.get(idField.toLowerCase()), path));
				context.set("xmlRequestPathValue" + "#", resourceId);
			}
		}

		// insert the aggregate pair.
		if (isAggregateColumn) {
			// if there isn't a value in the aggregates path identify the location to make the request
			if (Strings.isEmpty(aggregatePath) || Strings.equalsIgnoreCase(query.getTarget().getTableName(), "Invoices")) {
				// extract the relative path
				if (subRepeatElement.endsWith("/")) {
					subRepeatElement = subRepeatElement.substring(0, subRepeatElement.length() - 1);
				}
				aggregatePath = subRepeatElement.substring(path.length(), subRepeatElement.lastIndexOf('/'));
			}
			// Per-row aggregates were already placed at their own indexes while the rows were
			// read.
			if (!aggregateInsert) {
				context.setAt("xmlRequestAggregatePath", aggregatePath, 0);
				context.setAt("xmlRequestAggregateValue", aggregateValue, 0);
			}
		}
		// insert into the request the xpath information necessary to construct the request xml for the server
		for (String columnName : xmlRequestPaths) {
			String xPath = columnName;
			// A null value is written as "".
			String xValue = xmlRequestValues.get(xmlRequestPaths.indexOf(columnName)) == null ? "" : xmlRequestValues.get(xmlRequestPaths.indexOf(columnName));
			// extract the page token
			int arrayIndex = 0;
			int tokenIndex = xPath.indexOf("#");
			if (tokenIndex >= 0) {
				// The "#n" index is 1-based. "#3" becomes element [2] of the nested path.
				arrayIndex = Strings.toInt(xPath.substring(tokenIndex + 1), 0);
				xPath = xPath.substring(0, tokenIndex);
			}
			if (columnIndex.containsKey(xPath.toLowerCase())) {
				int columnPosition = columnIndex.get(xPath.toLowerCase());
				int columnType = columnMeta.columnAt(columnPosition).getSqlType();
				// read only columns are skipped, except for the identity column of pay items
				if (!columnMeta.columnAt(columnPosition).isReadOnly() || (isPayItem && Strings.equalsIgnoreCase(xPath, idColumn))) {
					String newPath = buildXmlPath(columnPosition, path);
					// allow the path to be parsed for additional elements
					String inputCategory = Strings.ifEmpty(columnMeta.getAttribute(columnPosition, "other:Category"), "");
					if (!Strings.isEmpty(inputCategory)) {
						// build the new path
						String lastPath = newPath.substring(0, newPath.lastIndexOf("/"));
						// The category has the form "attribute=value", split at the last '='.
						// "a=b=c" gives attribute "a=b" and value "c", written next to the
						// column's element.
						int lastEqualsIndex = inputCategory.lastIndexOf("=");
						String categoryValue = inputCategory.substring(lastEqualsIndex + 1);
						String categoryAttribute = inputCategory.substring(0, lastEqualsIndex);
						context.set("xmlRequestPath" + "#", lastPath + "/" + categoryAttribute);
						context.set("xmlRequestPathValue" + "#", categoryValue);
					}
					// check for an index value
					if (arrayIndex > 0) {
						// handle non aggregate order items
						if (aggregateValue != null && hasLineItemColumns(ast)) {
							throw ExceptionFactory.create(new ApiException.Builder().category(ErrorCode.SQL).code(393220).message("Cannot provide both insert aggregate and line item values").build());
						}
						String xmlPath;
						if (isPayItem) {
							xmlPath = this.repeatElement.substring(path.length());
						} else if (aggregateInsert) {
							xmlPath = this.repeatElement.substring(path.length());
						} else {
							xmlPath = subRepeatElement.substring(path.length());
						}
						// Columns outside the nested element are not written as indexed paths.
						if (newPath.startsWith(xmlPath)) {
							String relativePath = newPath.substring(xmlPath.length() + 1);
							// construct a new index properly
							context.set("xmlRequestPath" + "#", xmlPath + "[" + (arrayIndex - 1) + "]/" + relativePath);
							if (columnType == Types.BOOLEAN) {
								context.set("xmlRequestPathValue" + "#", xValue.toLowerCase());
							} else if (columnType == 93 || columnType == 91) {
								context.set("xmlRequestPathValue" + "#", DateUtils.parse(xValue, false, true).format("yyyy-MM-dd'T'HH:mm:ss"));
							} else {
								context.set("xmlRequestPathValue" + "#", xValue);
							}
						}
					} else {
						// check if the Xero path is a duplicate request for a value
						if (arrayPaths.contains(columnName.toLowerCase())) {
							// split the array xpath into its base and the
							// column, followed by one entry for each value
							int lastIndex = newPath.lastIndexOf("/");
							String arrayBase = newPath.substring(0, lastIndex);
							String arrayColumn = newPath.substring(lastIndex + 1);
							// A comma-separated value becomes one element per item. "x,y" gives
							// "base[0]/col" and "base[1]/col".
							String[] arrayValues = Strings.splitValues(xValue, true, ",");
							for (int index2 = 0; index2 < arrayValues.length; index2++) {
								context.set("xmlRequestPath" + "#", arrayBase + "[" + index2 + "]/" + arrayColumn);
								context.set("xmlRequestPathValue" + "#", arrayValues[index2]);
							}
						} else {
							context.set("xmlRequestPath" + "#", newPath);
							if (columnType == Types.BOOLEAN) {
								context.set("xmlRequestPathValue" + "#", xValue.toLowerCase());
							} else if (columnType == 93 || columnType == 91) {
								context.set("xmlRequestPathValue" + "#", DateUtils.parse(xValue, false, true).format("yyyy-MM-dd'T'HH:mm:ss"));
							} else {
								context.set("xmlRequestPathValue" + "#", xValue);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * constructs the xml path for the column taking into account the path, and xpath
	 */
	private String buildXmlPath(int pos, String path) throws CommandException {
		String xPath = Strings.ifEmpty(columnMeta.getAttribute(pos, "other:xPath"), "");
		String name = Strings.ifEmpty(columnMeta.getName(pos), "");
		String newPath;
		// Paths are made relative to the base path. With path "/Response" and repeatElement
		// "/Response/I", column "Code" gives "/I/Code", and the absolute xPath "/Response/X/Y"
		// gives "/X/Y".
		if (Strings.isEmpty(xPath)) {
			newPath = repeatElement.substring(path.length()) + "/" + name;
		} else {
			// pathed element
			if (xPath.startsWith("/")) {
				newPath = xPath.substring(path.length());
			} else {
				newPath = repeatElement.substring(path.length()) + "/" + xPath;
			}
		}
		return newPath;
	}

	/**
	 * collects the required columns and the columns that walk to an array
	 */
	private void collectArrayColumns() throws CommandException {
		for (int index = 0; index < columnMeta.size(); index++) {
			boolean isArray = Strings.toBoolean(columnMeta.getAttribute(index, "other:isarray"), false);
			boolean isRequired = Strings.toBoolean(columnMeta.getAttribute(index, "Required"), false);
			String name = columnMeta.getName(index);
			if (isRequired) {
				requiredColumns.add(name);
			}
			if (isArray && !Strings.isEmpty(columnMeta.getAttribute(index, "other:xPath"))) {
				String xPath = Strings.ifEmpty(columnMeta.getAttribute(index, "other:xPath"), "");
				// pathed element
				if (!xPath.startsWith("/")) {
					// repeatElement has to be set before this runs, since relative array paths are
					// resolved against it.
					xPath = repeatElement + "/" + xPath;
				}
				// arrays below the subRepeatElement are handled with the nested items
				if (!Strings.isEmpty(xPath) && !Strings.isEmpty(subRepeatElement) && xPath.startsWith(subRepeatElement)) {
					subArrayPaths.add(name.toLowerCase());
				} else {
					arrayPaths.add(name.toLowerCase());
				}
			}
		}
	}

	/**
	 * counts the rows of the incoming dataset and optionally collects the distinct values of the key column
	 */
	private ArrayList<String> fetchResourceIds(Container container, TempTables source, String keyColumn, ColumnMetadata mapping, boolean filtered) throws CommandException {
		ArrayList<String> retv = new ArrayList<String>();
		QueryContainer sourceQuery = ((SubqueryContainer) container).getSourceQuery();
		try {
			RowReader cursor = source.openReader(sourceQuery.getTableReference());
			RowMapper rowProxy = new RowMapper(cursor, sourceQuery.getStatements(), container.getStatements(), null, mapping, dataConnection, true);
			while (cursor.next()) {
				// rowCount counts every incoming row, including rows with an empty or repeated
				// key.
				rowCount++;
				if (filtered) {
					for (int index = 0; index < rowProxy.columns.length; index++) {
						int pos = rowProxy.positions[index];
						if (Strings.equalsIgnoreCase(rowProxy.columns[index].getName(), keyColumn)) {
							String value = null;
							if (cursor.hasValue(pos)) {
								value = cursor.getString(pos);
							}
							// Only distinct non-empty key values are kept, in the order they first
							// appear.
							if (!Strings.isEmpty(value) && !retv.contains(value)) {
								retv.add(value);
							}
						}
					}
				}
			}
			return retv;
		} catch (Exception e) {
			throw ExceptionFactory.wrapWith(e, new ApiException.Builder().category(ErrorCode.DATA_SOURCE).code(0).message("Unable to initialize resource Id list.").build());
		}
	}

	/**
	 * moves the reader forward until the key column holds the given value
	 */
	private static boolean advanceToValue(RowReader cursor, RowMapper rowProxy, String value, String keyColumn) throws CommandException {
		while (cursor.next()) {
			for (int index = 0; index < rowProxy.columns.length; index++) {
				int pos = rowProxy.positions[index];
				if (Strings.equalsIgnoreCase(rowProxy.columns[index].getName(), keyColumn) && cursor.hasValue(pos) && cursor.getString(pos).equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * appends the given columns to the result holder and writes one row for each response
	 */
	public static void appendMetaColumns(ColumnInfo[] extraColumns, TempTables holder, Vector<ApiClient> rows) throws CommandException {
		// Without extra columns, a single VARCHAR "id" column of length 32 is added.
		if (extraColumns == null || extraColumns.length == 0) {
			extraColumns = new ColumnInfo[1];
			extraColumns[0] = new ColumnInfo("id", Types.VARCHAR, 32);
		}
		List<ColumnInfo> columns = holder.getColumns();
		for (ColumnInfo column : extraColumns) {
			columns.add(column);
		}
		RowWriter writer = holder.getWriter();
		writer.setColumns(columns.toArray(new ColumnInfo[0]));
		int size = columns.size();
		for (ApiClient row : rows) {
			Vector<String> values = new Vector<>(size);
			// Values follow the column order, including the columns already present in the holder.
			for (ColumnInfo column : columns) {
				values.add(row.get(column.getName()));
			}
			try {
				writer.addRow(values);
			} catch (Exception e) {
				throw ExceptionFactory.wrap(e);
			}
		}
	}

	/**
	 * converts the row offset of the query into a start page and an offset inside of it
	 */
	private void applyPaging(ApiClient context) throws CommandException {
		if (totalRecords <= 0) {
			return;
		}
		// The row offset is split into whole pages to skip and a remainder within the next page.
		// With totalRecords 250 and pageSize 100, pageCount is 2, offset is 50 minus the rows
		// already fetched (never below 0), and page "1" becomes "3".
		pageCount = (int) Math.floor((double) totalRecords / pageSize);
		// Rows fetched on earlier pages are subtracted so that the remaining skip shrinks across
		// continuation requests.
		offset = totalRecords % pageSize - rowsFetched;
		if (offset < 0) {
			offset = 0;
		}
		// Only the first page is moved forward. A later page came from rows@next and already
		// accounts for the skipped pages.
		if (Strings.equalsIgnoreCase(context.get("Page"), "1")) {
			context.set("Page", Strings.valueOf(pageCount + 1));
		}
	}

	/** doubles single quotes so a value can be placed inside a quoted SQL literal */
	private static String escapeLiteral(String value) {
		// Single quotes are doubled, so "a'b" becomes "a''b". Null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
