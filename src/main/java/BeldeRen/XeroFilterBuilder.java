/*
 * Turns a parsed WHERE clause into a filter string for a remote API, moving some predicates into
 * request parameters on the ApiClient and leaving others for client-side filtering. buildWhere
 * walks the expression tree through appendFilter, which tries the tryPush helpers before writing a
 * comparison as text. The walk records its decisions in the shared flags hasOrClause,
 * clientSideRequired and partialFallback. After the walk those flags decide whether the string is
 * returned, dropped in favour of client-side filtering, or replaced by an exception.
 * findFilterValue and findValueForField are static lookups of a column's equality value and share
 * no state with the builder.
 */
package BeldeRen;

import java.util.Iterator;

public class XeroFilterBuilder extends AbstractQueryBuilder
{
    /**
     * Holds Table:Column pairs, filled in the static block at the end, which appendFilter looks up
     * with tableName + ":" + columnName.
     */
    private static final String[] PUSHABLE_FIELDS;
    /**
     * When false, predicates that cannot be sent to the API throw an exception instead of falling
     * back to client-side filtering.
     */
    private boolean enhancedSqlSupported;
    /**
     * Written by buildWhere at its end; true means no predicate needed local checking or was left
     * out.
     */
    private boolean complete;
    /**
     * Set whenever a predicate is not fully carried by the filter text or a parameter, so rows
     * need to be checked again locally.
     */
    private boolean clientSideRequired;
    /**
     * Becomes true at the first OR node visited and is never cleared; once it is true, every
     * parameter push is refused.
     */
    private boolean hasOrClause;
    /**
     * Set when, with enhanced SQL support, a predicate on a nested path or an untranslatable LIKE
     * is left out of the string.
     */
    private boolean partialFallback;
    /**
     * Passed to DateUtils.parse when date constants from the WHERE clause are read.
     */
    private boolean useUtc;
    
    public XeroFilterBuilder() {
        this.enhancedSqlSupported = true;
        this.complete = true;
        this.clientSideRequired = false;
        this.hasOrClause = false;
        this.partialFallback = false;
        this.useUtc = false;
    }
    
    public boolean isComplete() {
        return this.complete;
    }
    
    public boolean hasOr() {
        return this.hasOrClause;
    }
    
    public void setEnhancedSqlSupported(final boolean enhancedSqlSupported) {
        this.enhancedSqlSupported = enhancedSqlSupported;
    }
    
    public void setUseUtc(final boolean useUtc) {
        this.useUtc = useUtc;
    }
    
    /**
     * For a StatementContainer, the first statement whose name matches case-insensitively supplies
     * the value, and a NULL value counts as absent; other containers search their WHERE clause.
     * Both an absent value and "" come back as null, so a column compared in any way other than
     * one equality also reads as null.
     */
    public static String findFilterValue(final Container container, final String columnName) {
        String value;
        if (container instanceof StatementContainer) {
            value = null;
            final Iterator iterator = container.getStatements().iterator();
            while (iterator.hasNext()) {
                final Statement statement = (Statement)iterator.next();
                if (Strings.equalsIgnoreCase(statement.getName(), columnName)) {
                    final EvalResult result = statement.getValueNode().evaluate();
                    if (result.getType() == ValueType.NULL) {
                        value = null;
                    }
                    else {
                        value = result.asString("");
                    }
                    break;
                }
            }
        }
        else {
            value = findValueForField(container.getWhere(), columnName);
        }
        if (value == null || value.equals("")) {
            return null;
        }
        return value;
    }
    
    // Returns the constant compared with the column (in an AND, the one an equality gives), "" when the column is used in another way, null when absent.
    static String findValueForField(final Expression expression, final String columnName) {
        if (expression == null) {
            return null;
        }
        if (expression instanceof BinaryExpression) {
            final BinaryExpression binary = (BinaryExpression)expression;
            final String leftValue = findValueForField(binary.getLeft(), columnName);
            final String rightValue = findValueForField(binary.getRight(), columnName);
            // Worked cases for column a: a = 'x' AND b > 3 gives "x"; a = 'x' AND a > 1 gives "x",
            // because the "" side yields to the value; a = 'x' AND a = 'y' gives "", because the
            // two values conflict.
            if (binary.getLogicalOperator() == LogicalOperator.And) {
                if (leftValue == null) {
                    return rightValue;
                }
                if (rightValue == null) {
                    return leftValue;
                }
                if (!leftValue.equals("") && !rightValue.equals("")) {
                    return "";
                }
                return leftValue.equals("") ? rightValue : leftValue;
            }
            else {
                // Any other logical operator, OR included, makes any mention of the column
                // ambiguous, so it reads as "" instead of a value.
                if (leftValue == null && rightValue == null) {
                    return null;
                }
                return "";
            }
        }
        else if (expression instanceof ComparisonPredicate) {
            final ComparisonPredicate predicate = (ComparisonPredicate)expression;
            final Expression left = predicate.getLeftOperand();
            final Expression right = predicate.getRightOperand();
            ColumnReference column;
            Expression other;
            // The column may stand on either side. A comparison with no column operand, or any
            // expression that is neither binary nor a comparison, reports the column as absent.
            if (left instanceof ColumnReference) {
                column = (ColumnReference)left;
                other = right;
            }
            else {
                if (!(right instanceof ColumnReference)) {
                    return null;
                }
                column = (ColumnReference)right;
                other = left;
            }
            final boolean matches = Strings.equalsIgnoreCase(column.getColumnName(), columnName);
            final boolean constant = other.isConstant();
            // Only equality with a constant yields a value; a matching column compared any other
            // way, or against a non-constant, yields "".
            if (matches && constant && predicate.getComparisonOperator() == ComparisonOperator.EQUAL) {
                return other.evaluate().asString("");
            }
            if (matches) {
                return "";
            }
            return null;
        }
        else {
            return null;
        }
    }
    
    public String buildWhere(final Container container, final FieldSchema schema, final ApiClient client) throws Exception {
        // Only complete is reset here; clientSideRequired, hasOrClause and partialFallback keep
        // whatever earlier calls on this instance set.
        this.complete = true;
        final StringBuilder sb = new StringBuilder();
        this.appendFilter(container.getWhere(), sb, schema, container.getTableName(), client);
        // complete is false whenever any predicate needs local checking or was left out of the
        // string.
        this.complete = (!this.clientSideRequired && !this.partialFallback);
        // With an OR present, the string may hold only one branch, because appendFilter drops a
        // side that produced no text. For example, Name = 'A' OR Id = 5 emits only the Name part
        // and sets clientSideRequired, so "" is returned, or an exception is thrown when enhanced
        // SQL is off.
        if (this.clientSideRequired && this.hasOrClause) {
            if (this.enhancedSqlSupported) {
                return "";
            }
            throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "The Xero API does not support this filter. To perform client side filtering, enable the SupportEnhancedSQL property"));
        }
        else {
            // Returns "" even when enhanced SQL is off, because partialFallback is only set when
            // it is on; the other case already threw in appendFilter.
            if (this.partialFallback && this.hasOrClause) {
                return "";
            }
            // Without an OR, every top-level predicate is ANDed, so the string is returned even
            // when parts were dropped, and complete reports that local filtering is still needed.
            return sb.toString();
        }
    }
    
    /**
     * Treats UpdatedDateUTC, CreatedDateUTC and ModifiedAfter as a lower bound when compared with
     * > or >=, or with = on ModifiedAfter. The value goes to modifiedafter for Journals and to
     * updateddateutc for other tables. A true result means the predicate is consumed and adds no
     * text.
     */
    private boolean tryPushUpdatedDate(final ColumnReference column, final Expression expression, final ComparisonOperator operator, final String tableName, final ApiClient client) throws CommandException {
        final String columnName = column.getColumnName();
        final boolean dateColumn = Strings.equalsIgnoreCase(columnName, "UpdatedDateUTC") || Strings.equalsIgnoreCase(columnName, "ModifiedAfter") || Strings.equalsIgnoreCase(columnName, "CreatedDateUTC");
        final boolean lowerBound = (Strings.equalsIgnoreCase(columnName, "ModifiedAfter") && operator == ComparisonOperator.EQUAL) || operator == ComparisonOperator.BIGGER || operator == ComparisonOperator.BIGGER_EQUAL;
        final EvalResult result = expression.evaluate();
        final String value = (result.getType() == ValueType.NULL) ? null : result.asString("");
        // Refused once an OR node has been visited; the predicate then goes through the normal
        // path in appendFilter.
        if (dateColumn && !this.hasOrClause && lowerBound) {
            // Outside Journals, a CreatedDateUTC bound is still sent as the updated-date
            // parameter, but the created date itself must be rechecked locally.
            if (Strings.equalsIgnoreCase(columnName, "CreatedDateUTC") && !Strings.equalsIgnoreCase(tableName, "Journals")) {
                this.clientSideRequired = true;
            }
            if (Strings.equalsIgnoreCase(tableName, "Journals")) {
                client.setParameter("modifiedafter", value);
            }
            else {
                client.setParameter("updateddateutc", value);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Handles only Journals.PaymentsOnly; a NULL constant falls through to the normal path.
     */
    private boolean tryPushPaymentsOnly(final ColumnReference column, final Expression expression, final ComparisonOperator operator, final String tableName, final ApiClient client) throws CommandException {
        final String columnName = column.getColumnName();
        if (Strings.equalsIgnoreCase(tableName, "Journals") && Strings.equalsIgnoreCase(columnName, "PaymentsOnly")) {
            final boolean equal = operator == ComparisonOperator.EQUAL;
            final EvalResult result = expression.evaluate();
            if (result.getType() == ValueType.NULL) {
                return false;
            }
            String value;
            // The boolean conversion runs before the operator check, so a constant that cannot be
            // converted throws even for !=.
            try {
                value = (result.asBoolean(false) ? "true" : "false");
            }
            catch (Exception parent) {
                throw ExceptionFactory.wrap(parent, new ApiException(ErrorCode.SQL, 393220, "Could not convert PaymentsOnly filter to boolean"));
            }
            // Only equality with no OR seen so far is sent, as "true" or "false"; anything else
            // returns false and is handled by appendFilter.
            if (!this.hasOrClause && equal) {
                client.setParameter("PaymentsOnly", value);
                return true;
            }
            return false;
        }
        else {
            return false;
        }
    }
    
    /**
     * Maps a lower bound on Journals.JournalNumber to the offset parameter: > 100 sends 100, while
     * = 100 and >= 100 send 99.
     */
    private boolean tryPushOffset(final ColumnReference column, final Expression expression, final ComparisonOperator operator, final String tableName, final ApiClient client) throws CommandException {
        final String columnName = column.getColumnName();
        final boolean journalNumber = Strings.equalsIgnoreCase(tableName, "Journals") && Strings.equalsIgnoreCase(columnName, "JournalNumber");
        final boolean lowerBound = operator == ComparisonOperator.EQUAL || operator == ComparisonOperator.BIGGER || operator == ComparisonOperator.BIGGER_EQUAL;
        final EvalResult result = expression.evaluate();
        final String value = (result.getType() == ValueType.NULL) ? null : result.asString("");
        if (journalNumber && !this.hasOrClause && lowerBound) {
            // The first bound pushed wins; later JournalNumber bounds still return true but leave
            // offset unchanged.
            if (Strings.isEmpty(client.getParameter("offset"))) {
                client.setParameter("offset", operator == ComparisonOperator.BIGGER ? value : String.valueOf(Strings.toInt(value, 1) - 1));
            }
            return true;
        }
        return false;
    }
    
    /**
     * Recurses through the tree and appends text to sb only for predicates the API filter can
     * express. Every other predicate becomes a request parameter, sets clientSideRequired or
     * partialFallback, is skipped, or throws.
     */
    private void appendFilter(final Expression expression, final StringBuilder sb, final FieldSchema schema, final String tableName, final ApiClient client) throws Exception {
        if (expression == null) {
            return;
        }
        if (expression instanceof BinaryExpression) {
            final BinaryExpression binary = (BinaryExpression)expression;
            // Set before the children are visited, so in a = 1 AND (b = 2 OR c = 3) the leaf a = 1
            // is processed while the flag is still false and can still be pushed as a parameter.
            this.hasOrClause = (this.hasOrClause || binary.getLogicalOperator() == LogicalOperator.Or);
            // Each side is built in its own buffer, so the joiner is written only when both sides
            // produced text; a side that was consumed or left for local checking leaves no
            // dangling AND or OR.
            final StringBuilder leftFilter = new StringBuilder();
            this.appendFilter(binary.getLeft(), leftFilter, schema, tableName, client);
            final StringBuilder rightFilter = new StringBuilder();
            this.appendFilter(binary.getRight(), rightFilter, schema, tableName, client);
            if (leftFilter.length() > 0) {
                sb.append(leftFilter.toString());
            }
            if (leftFilter.length() > 0 && rightFilter.length() > 0) {
                switch (binary.getLogicalOperator()) {
                    case And: {
                        sb.append(" AND ");
                        break;
                    }
                    case Or: {
                        sb.append(" OR ");
                        break;
                    }
                }
            }
            if (rightFilter.length() > 0) {
                sb.append(rightFilter.toString());
            }
        }
        else {
            // Any leaf that is not a comparison is left entirely to client-side filtering.
            if (!(expression instanceof ComparisonPredicate)) {
                this.clientSideRequired = true;
                return;
            }
            final ComparisonPredicate predicate = (ComparisonPredicate)expression;
            final Expression left = predicate.getLeftOperand();
            final Expression right = predicate.getRightOperand();
            ColumnReference column;
            Expression expr;
            if (left instanceof ColumnReference) {
                column = (ColumnReference)left;
                expr = right;
            }
            else {
                if (!(right instanceof ColumnReference)) {
                    this.clientSideRequired = true;
                    return;
                }
                column = (ColumnReference)right;
                expr = left;
            }
            // Comparisons between two columns, or with a non-constant operand, cannot be sent and
            // are left to local filtering.
            if (expr instanceof ColumnReference || !expr.isConstant()) {
                this.clientSideRequired = true;
                return;
            }
            final String columnName = column.getColumnName();
            final int columnIndex = schema.getColumnIndex(columnName);
            final int dataType = schema.getDataType(columnIndex);
            // Schema properties are read with defaults: required, xeroId and optimizedfilter
            // default to false, null comparison support defaults to true, and the path falls back
            // to the column name with / turned into ., so an xPath of Contact/Name becomes
            // Contact.Name.
            final boolean required = Strings.toBoolean(schema.getProperty(columnIndex, "info:Required"), false) || Strings.toBoolean(schema.getProperty(columnIndex, "other:xerorequired"), false);
            final boolean xeroId = Strings.toBoolean(schema.getProperty(columnIndex, "other:xeroId"), false);
            final boolean supportsNullCompare = Strings.toBoolean(schema.getProperty(columnIndex, "other:supportsnullcompare"), true);
            final boolean optimizedFilter = Strings.toBoolean(schema.getProperty(columnIndex, "other:optimizedfilter"), false);
            final String path = Strings.ifEmpty(schema.getProperty(columnIndex, "other:xPath"), columnName).replace("/", ".");
            // TenantId predicates return with no text, no parameter and no client-side flag.
            if (Strings.equalsIgnoreCase(columnName, "TenantId")) {
                return;
            }
            // Id is never sent to the API and is always filtered locally.
            if (Strings.equalsIgnoreCase(columnName, "Id")) {
                this.clientSideRequired = true;
                return;
            }
            // Identifier columns are pushed only as the JournalNumber offset on Journals; any
            // other identifier predicate is filtered locally.
            if (xeroId) {
                if (Strings.equalsIgnoreCase(tableName, "Journals") && Strings.equalsIgnoreCase(columnName, "JournalNumber") && this.tryPushOffset(column, expr, predicate.getComparisonOperator(), tableName, client)) {
                    return;
                }
                this.clientSideRequired = true;
                return;
            }
            else {
                // These fields are sent as separate request parameters instead of the where filter
                boolean parameterField = false;
                // A listed field is also marked for local checking up front, so any parameter sent
                // for it only narrows the result.
                if (Strings.indexOf(XeroFilterBuilder.PUSHABLE_FIELDS, tableName + ":" + columnName) >= 0) {
                    this.clientSideRequired = true;
                    parameterField = true;
                }
                // Paths into line collections cannot be filtered remotely.
                if (path.contains("LineItems") || path.contains("JournalLines")) {
                    this.clientSideRequired = true;
                    return;
                }
                final ComparisonOperator operator = predicate.getComparisonOperator();
                // The three push helpers run in this order, and the first to accept consumes the
                // predicate.
                if (this.tryPushUpdatedDate(column, expr, operator, tableName, client)) {
                    return;
                }
                if (this.tryPushPaymentsOnly(column, expr, operator, tableName, client)) {
                    return;
                }
                if (this.tryPushOffset(column, expr, operator, tableName, client)) {
                    return;
                }
                final EvalResult result = expr.evaluate();
                final String value = (result.getType() == ValueType.NULL) ? null : result.asString("");
                // A NULL constant cannot be compared remotely.
                if (value == null) {
                    this.clientSideRequired = true;
                    return;
                }
                final StringBuilder filter = new StringBuilder();
                // Optional columns that allow it get a null guard, opened here and closed after
                // the value; for example, an optional Name = 'Bob' ends up as ((Name!=null) AND
                // (Name=="Bob")).
                if (!required && supportsNullCompare) {
                    filter.append("(").append(path).append("!=null) AND (");
                }
                filter.append(path);
                boolean unsupportedOperator = false;
                // IS and IS_NOT write the same text as = and !=.
                switch (operator) {
                    case EQUAL:
                    case IS: {
                        filter.append("==");
                        break;
                    }
                    case NOT_EQUAL:
                    case IS_NOT: {
                        filter.append("!=");
                        break;
                    }
                    case BIGGER: {
                        filter.append(">");
                        break;
                    }
                    case SMALLER: {
                        filter.append("<");
                        break;
                    }
                    case BIGGER_EQUAL: {
                        filter.append(">=");
                        break;
                    }
                    case SMALLER_EQUAL: {
                        filter.append("<=");
                        break;
                    }
                    case NOT_LIKE: {
                        this.clientSideRequired = true;
                        return;
                    }
                    // Covers LIKE and any other unlisted operator: these are always checked
                    // locally. Only type-12 columns or listed fields go on, with no operator text
                    // written, so for LIKE formatLikeValue supplies the method call, as in
                    // Name.contains("ab").
                    default: {
                        unsupportedOperator = true;
                        this.clientSideRequired = true;
                        if (dataType != 12 && !parameterField) {
                            return;
                        }
                        break;
                    }
                }
                // For a listed field, an OR or an unsupported operator leaves it to local
                // filtering, or throws when enhanced SQL is off. With =, a type-12 value is sent
                // as path + "Value", a type-93 or type-91 value as yyyy-MM-dd, and other types
                // send nothing. IS and range operators fall through to the filter text below.
                if (parameterField) {
                    if (this.hasOrClause || unsupportedOperator) {
                        if (!this.enhancedSqlSupported) {
                            throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "The Xero API does not this filter. To perform client side filtering, enable the SupportEnhancedSQL property"));
                        }
                        return;
                    }
                    else if (operator == ComparisonOperator.EQUAL) {
                        if (dataType == 12) {
                            client.setParameter(path + "Value", value);
                        }
                        else if (dataType == 93 || dataType == 91) {
                            client.setParameter(path + "Value", Strings.formatDate(value, "yyyy-MM-dd"));
                        }
                        return;
                    }
                }
                // Nested paths are written only when the column is marked optimizedfilter;
                // otherwise they go to partial fallback, or throw when enhanced SQL is off.
                if (path.contains(".") && !optimizedFilter) {
                    if (this.enhancedSqlSupported) {
                        this.partialFallback = true;
                        return;
                    }
                    throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "The Xero API does not support this filter. To perform client side filtering, enable the SupportEnhancedSQL property"));
                }
                else {
                    // Type-12 values get a quoted literal or a method call, wrapped in guid(...)
                    // when isGuid accepts the value. Types 93 and 91 go through formatDateTime,
                    // with time only for 93, type 16 is written as true or false, and anything
                    // else uses result.format().
                    if (dataType == 12) {
                        final String likeValue = formatLikeValue(value, operator);
                        final boolean guid = XeroConnectionConfigurer.isGuid(value);
                        if (likeValue == null) {
                            if (this.enhancedSqlSupported) {
                                this.partialFallback = true;
                                return;
                            }
                            throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 393220, "The Xero API does not support this filter. To perform client side filtering, enable the SupportEnhancedSQL property"));
                        }
                        else if (guid) {
                            filter.append("guid(");
                            filter.append(likeValue);
                            filter.append(")");
                        }
                        else {
                            filter.append(likeValue);
                        }
                    }
                    else if (dataType == 93 || dataType == 91) {
                        filter.append(this.formatDateTime(value, dataType == 93));
                    }
                    else if (dataType == 16) {
                        filter.append(Strings.toBoolean(value, false) ? "true" : "false");
                    }
                    else {
                        filter.append(result.format());
                    }
                    if (!required && supportsNullCompare) {
                        filter.append(")");
                    }
                    // Each predicate gets its own outer parentheses, so joined predicates keep
                    // their grouping.
                    sb.append("(").append(filter.toString()).append(")");
                }
            }
        }
    }
    
    // Translates a LIKE pattern into a string method call; returns null for patterns that cannot be expressed.
    private static String formatLikeValue(String value, final ComparisonOperator operator) {
        if (value == null) {
            return null;
        }
        String result;
        // For LIKE, % is honoured only at the start or end: %ab% gives .contains("ab"), %ab gives
        // .endsWith("ab"), ab% gives .startsWith("ab"), and ab gives =="ab".
        if (operator == ComparisonOperator.LIKE) {
            final boolean startsWith = value.startsWith("%");
            final boolean endsWith = value.endsWith("%");
            // Searching from index 1 skips a leading %; a % found before the last character, as in
            // a%b, makes the pattern untranslatable, and so does any _ or [.
            final int index = value.indexOf("%", 1);
            final boolean innerWildcard = index >= 1 && index < value.length() - 1;
            final boolean otherWildcards = value.contains("_") || value.contains("[");
            // All % signs are removed before escaping, so the quoted text holds only the literal
            // part.
            value = escapeStringLiteral(Strings.replace(value, "%", ""));
            if (innerWildcard || otherWildcards) {
                result = null;
            }
            else if (startsWith && endsWith) {
                result = ".contains(\"" + value + "\")";
            }
            else if (startsWith) {
                result = ".endsWith(\"" + value + "\")";
            }
            else if (endsWith) {
                result = ".startsWith(\"" + value + "\")";
            }
            else {
                result = "==\"" + value + "\"";
            }
        }
        else {
            // Other operators get a plain quoted literal, placed after the operator appendFilter
            // already wrote.
            result = "\"" + escapeStringLiteral(value) + "\"";
        }
        return result;
    }
    
    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added before a quote is
     * not doubled again; a"b\ becomes a\"b\\.
     */
    private static String escapeStringLiteral(final String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
    /**
     * Parses using the builder's useUtc setting; a parse failure is rethrown as an API error that
     * quotes the offending text.
     */
    private String formatDateTime(String text, final boolean withTime) throws Exception {
        DateUtils dateTime = null;
        try {
            dateTime = DateUtils.parse(text, this.useUtc, true);
        }
        catch (CommandException parent) {
            throw ExceptionFactory.wrap(parent, new ApiException(ErrorCode.SQL, 393220, "Invalid Datetime format specified in WHERE clause (" + text + ")"));
        }
        // The result has the form DateTime(yyyy, MM, dd, HH, mm, ss); withTime is true only for
        // type 93.
        text = dateTime.format("yyyy, MM, dd, HH, mm, ss", withTime);
        return "DateTime(" + text + ")";
    }
    
    static {
        // Pairs are written as Table:Column to match the key appendFilter builds.
        PUSHABLE_FIELDS = new String[] { "Invoices:InvoiceNumber", "Invoices:ContactId", "Invoices:Status", "Invoices:InvoiceId", "Contacts:ContactId", "PurchaseOrders:Status", "PurchaseOrders:Date", "Assets:AssetStatus", "Quotes:ContactId", "Quotes:Status", "Quotes:QuoteNumber", "BudgetLines:DateFrom", "BudgetLines:DateTo" };
    }
}
