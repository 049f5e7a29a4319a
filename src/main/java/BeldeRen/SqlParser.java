package BeldeRen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses SQL text into a statement tree: SELECT (joins, sub-queries, GROUP BY/HAVING, ORDER BY, LIMIT/OFFSET, UNION),
 * INSERT ... VALUES / INSERT ... SELECT, UPDATE, DELETE and EXEC/EXECUTE.
 */
public class SqlParser {
    /**
     * Words in this set are never read as bare names or aliases; they must be quoted to serve as
     * names.
     */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList(("SELECT FROM WHERE GROUP BY HAVING ORDER LIMIT "
        + "OFFSET UNION ALL DISTINCT AS ON JOIN INNER LEFT RIGHT FULL OUTER CROSS AND OR NOT IN IS NULL LIKE BETWEEN EXISTS CASE "
        + "WHEN THEN ELSE END INSERT INTO VALUES UPDATE SET DELETE EXEC EXECUTE ASC DESC TRUE FALSE CAST").split(" ")));
    /**
     * These operators are kept as calls of these names and printed infix by SqlWriter. % is stored
     * as MOD and so is not listed.
     */
    private static final List<String> OPERATORS = Arrays.asList("+", "-", "*", "/", "||");

    private final List<Token> tokens = new ArrayList<Token>();
    private final ParserOptions options;
    private int pos, parameterCount;

    private SqlParser(String sql, ParserOptions options) throws CommandException {
        this.options = options;
        lex(sql);
    }

    /** Parses one statement. */
    public static Container parse(String sql, ParserOptions options) throws CommandException {
        SqlParser p = new SqlParser(sql, options == null ? ParserOptions.defaults() : options);
        Container c = p.statement();
        p.accept(";");
        // Only one statement is read: a single trailing semicolon may follow, and any further
        // token is a syntax error.
        if (p.peek().getKind() != TerminalIdentifier.END) throw p.error();
        return c;
    }

    public static boolean isKeyword(String word) { return KEYWORDS.contains(word.toUpperCase()); }

    /** True for the names of the arithmetic operators, which are kept as calls of that name. */
    public static boolean isOperator(String name) { return OPERATORS.contains(name); }

    /**
     * The token list always ends with one END token; peek(ahead) clamps to it, so lookahead past
     * the end sees END.
     */
    private void lex(String s) throws CommandException {
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            int st = i;
            if (Character.isWhitespace(c)) { i++; continue; }
            if (s.startsWith("--", i)) { while (i < n && s.charAt(i) != '\n') i++; continue; }
            if (s.startsWith("/*", i)) { i = s.indexOf("*/", i + 2); if (i < 0) throw syntax("Unterminated comment"); i += 2; continue; }
            // A leading dot counts as a number only before a digit, as in ".5"; otherwise it is
            // the qualifier symbol.
            if (Character.isDigit(c) || (c == '.' && i + 1 < n && Character.isDigit(s.charAt(i + 1)))) {
                while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) i++;
                if (i < n && (s.charAt(i) == 'e' || s.charAt(i) == 'E')) {
                    i++;
                    if (i < n && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
                    while (i < n && Character.isDigit(s.charAt(i))) i++;
                }
                add(TerminalIdentifier.NUMBER, s.substring(st, i));
            } else if (c == '\'' || options.identifierQuotes.indexOf(c) >= 0) {
                // A '[' quote closes with ']'; any other quote closes with itself.
                char close = c == '[' ? ']' : c;
                StringBuilder sb = new StringBuilder();
                for (i++; ; i++) {
                    if (i >= n) throw syntax("Unterminated quoted text");
                    if (s.charAt(i) == close) {
                        // A doubled closing quote stands for one, so 'it''s' reads as it's. With
                        // brackets the first ']' always ends the name.
                        if (i + 1 < n && s.charAt(i + 1) == close && close != ']') { sb.append(close); i++; continue; }
                        break;
                    }
                    sb.append(s.charAt(i));
                }
                i++;
                add(c == '\'' ? TerminalIdentifier.STRING : TerminalIdentifier.QUOTED, sb.toString());
            } else if (Character.isLetter(c) || c == '_' || c == '#' || c == '@' || c == '$') {
                i++;
                while (i < n && (Character.isLetterOrDigit(s.charAt(i)) || "_#@$".indexOf(s.charAt(i)) >= 0)) i++;
                // A name starting with @ is a named parameter, and its text keeps the @.
                add(c == '@' ? TerminalIdentifier.PARAMETER : TerminalIdentifier.IDENTIFIER, s.substring(st, i));
            } else if (c == '?') {
                i++;
                add(TerminalIdentifier.PARAMETER, "?");
            } else {
                // Two-character operators are matched first, so "<=" is not split into "<" and
                // "=".
                String two = i + 1 < n ? s.substring(i, i + 2) : "";
                boolean pair = Arrays.asList("<=", ">=", "<>", "!=", "||").contains(two);
                if (!pair && "(),.*+-/%=<>;{}".indexOf(c) < 0) throw syntax("Unexpected character '" + c + "'");
                i += pair ? 2 : 1;
                add(TerminalIdentifier.SYMBOL, pair ? two : String.valueOf(c));
            }
        }
        add(TerminalIdentifier.END, "");
    }

    private void add(TerminalIdentifier kind, String text) { tokens.add(new Token(kind, text)); }

    private Token peek() { return tokens.get(pos); }
    private Token peek(int ahead) { return tokens.get(Math.min(pos + ahead, tokens.size() - 1)); }
    private Token next() { return tokens.get(pos++); }

    private boolean accept(String s) {
        if (!peek().is(s)) return false;
        pos++;
        return true;
    }

    private void expect(String s) throws CommandException {
        if (!accept(s)) throw error();
    }

    private CommandException syntax(String message) { return ExceptionFactory.create(message); }

    /**
     * This reports the current token, so callers that already took the bad token step pos back
     * first.
     */
    private CommandException error() {
        Token t = peek();
        return syntax(t.getKind() == TerminalIdentifier.END ? "Unexpected end of the SQL statement." : "Syntax error near '" + t + "'.");
    }

    /**
     * Keywords serve as names only when quoted.
     */
    private String identifier() throws CommandException {
        Token t = peek();
        if (t.getKind() == TerminalIdentifier.QUOTED || (t.getKind() == TerminalIdentifier.IDENTIFIER && !isKeyword(t.getText()))) return next().getText();
        throw error();
    }

    /**
     * Anything not starting with INSERT, UPDATE, DELETE or EXEC is read as a query.
     */
    private Container statement() throws CommandException {
        if (accept("INSERT")) return insert();
        if (accept("UPDATE")) {
            FilteredContainer u = new FilteredContainer(table());
            expect("SET");
            // Each assignment is a SelectColumn named by its column, with no table.
            do u.getStatements().add(assignment(identifier())); while (accept(","));
            if (accept("WHERE")) u.setWhere(predicate());
            return u;
        }
        if (accept("DELETE")) {
            // FROM is optional in DELETE.
            accept("FROM");
            DeleteContainer d = new DeleteContainer(table());
            if (accept("WHERE")) d.setWhere(predicate());
            return d;
        }
        if (accept("EXEC") || accept("EXECUTE")) {
            StatementContainer e = new StatementContainer(table());
            // The statement has no arguments when it ends right after the name.
            if (peek().getKind() == TerminalIdentifier.END || peek().is(";")) return e;
            do {
                // The @ is dropped, so "@x = 1" and "x = 1" give the same argument name.
                String name = peek().getKind() == TerminalIdentifier.PARAMETER ? next().getText().substring(1) : identifier();
                e.getStatements().add(assignment(name));
            } while (accept(","));
            return e;
        }
        return query(null);
    }

    private SelectColumn assignment(String name) throws CommandException {
        expect("=");
        return new SelectColumn(null, name, expression());
    }

    private Container insert() throws CommandException {
        // INTO is optional in INSERT.
        accept("INTO");
        TableReference t = table();
        ConditionList<String> names = new ConditionList<String>();
        // The second token of lookahead tells a column list "(a, b)" from a parenthesized source
        // query "(SELECT ...)".
        if (peek().is("(") && !peek(1).is("SELECT")) {
            next();
            do names.add(identifier()); while (accept(","));
            expect(")");
        }
        if (accept("(")) {
            CompositeExpression q = query(null);
            expect(")");
            return new SubqueryContainer(t, names, q);
        }
        if (!accept("VALUES")) return new SubqueryContainer(t, names, query(null));
        // VALUES needs the names because each value takes its column name by position.
        if (names.isEmpty()) throw syntax("INSERT ... VALUES needs a column list.");
        InsertContainer ins = new InsertContainer(t);
        do {
            expect("(");
            ConditionList<Statement> row = new ConditionList<Statement>();
            // Each value takes the column name at its position. The loop stops once a row has as
            // many values as names, so an extra value fails at the closing parenthesis, while a
            // shorter row is kept as it is.
            do row.add(new SelectColumn(null, names.get(row.size()), expression())); while (row.size() < names.size() && accept(","));
            expect(")");
            ins.getRows().add(row);
        } while (accept(","));
        // The first row's items double as the column list SqlWriter prints; the do-while makes
        // sure one exists.
        ins.setStatements(ins.getRows().get(0));
        return ins;
    }

    /** A query with its ORDER BY and LIMIT. */
    private CompositeExpression query(CompositeExpression parent) throws CommandException {
        CompositeExpression q = select(parent);
        while (accept("UNION")) {
            boolean all = accept("ALL");
            q = new BinaryExpression2(q, select(parent), all);
        }
        if (accept("ORDER")) {
            expect("BY");
            do {
                Expression e = expression();
                q.getOrderBy().add(new OrderItem(e, accept("DESC") ? SortDirection.DESC : accept("ASC") ? SortDirection.ASC : SortDirection.ASC));
            } while (accept(","));
        }
        // Three forms: "LIMIT n", "LIMIT n OFFSET m" and "LIMIT m, n" with the offset first.
        // "LIMIT 10, 5" gives limit 5 and offset 10.
        if (accept("LIMIT")) {
            int a = count();
            if (accept(",")) q.setLimit(count(), a);
            else q.setLimit(a, accept("OFFSET") ? count() : 0);
        } else if (accept("OFFSET")) {
            // OFFSET alone leaves the limit at -1, which SqlWriter reads as no limit.
            q.setLimit(-1, count());
        }
        return q;
    }

    private int count() throws CommandException {
        if (peek().getKind() != TerminalIdentifier.NUMBER) throw error();
        return Integer.parseInt(next().getText());
    }

    private SelectBlock select(CompositeExpression parent) throws CommandException {
        expect("SELECT");
        SelectBlock s = new SelectBlock();
        s.setParent(parent);
        s.setDistinct(accept("DISTINCT"));
        accept("ALL");
        do {
            if (accept("*")) s.getStatements().add(new StarItem(null));
            else if (peek(1).is(".") && peek(2).is("*") && peek().getKind() != TerminalIdentifier.STRING) {
                s.getStatements().add(new StarItem(TableReference.forName(next().getText())));
                pos += 2;
            } else s.getStatements().add(item(alias(expression(s))));
        } while (accept(","));
        // FROM is optional, so "SELECT 1" parses; each entry carries its own join chain.
        if (accept("FROM")) do s.getFromList().add(tableReference(s)); while (accept(","));
        if (accept("WHERE")) s.setWhere(predicate(s));
        if (accept("GROUP")) {
            expect("BY");
            do s.getGroupBy().add(expression(s)); while (accept(","));
        }
        if (accept("HAVING")) s.setHaving(predicate(s));
        return s;
    }

    /** A select item; a scalar sub-query is an {@link AliasedStatement}. */
    private static Statement item(Expression e) { return e instanceof SubqueryWrapper ? new AliasedStatement(e, e.getAlias()) : e; }

    /**
     * AS is optional. Without it only a quoted or non-keyword identifier is taken, so "SELECT a
     * FROM t" doesn't read FROM as an alias. After AS a string literal is also allowed.
     */
    private Expression alias(Expression e) throws CommandException {
        if (accept("AS") || peek().getKind() == TerminalIdentifier.QUOTED
                || (peek().getKind() == TerminalIdentifier.IDENTIFIER && !isKeyword(peek().getText())))
            e.setAlias(peek().getKind() == TerminalIdentifier.STRING ? next().getText() : identifier());
        return e;
    }

    /**
     * One part is a table, two are schema.table, three are catalog.schema.table.
     */
    private TableReference table() throws CommandException {
        String a = identifier(), b = null, c = null;
        if (accept(".")) b = identifier();
        if (accept(".")) c = identifier();
        return c != null ? TableReference.builder(a, b, c).build() : b != null ? TableReference.builder(null, a, b).build() : TableReference.forName(a);
    }

    /**
     * Joins form a chain, not a tree: each JoinSpec hangs off the previous table, so "a JOIN b
     * JOIN c" is a, then b, then c.
     */
    private TableReference tableReference(CompositeExpression owner) throws CommandException {
        TableReference first = tablePrimary(owner), tail = first;
        while (true) {
            JoinType type = JoinType.INNER;
            boolean cross = false;
            // SEMI and ANTI are not keywords; they count only right after LEFT.
            if (accept("LEFT")) type = accept("SEMI") ? JoinType.LEFT_SEMI : accept("ANTI") ? JoinType.LEFT_ANTI : JoinType.LEFT;
            else if (accept("RIGHT")) type = JoinType.RIGHT;
            else if (accept("FULL")) type = JoinType.FULL;
            else if (accept("CROSS")) cross = true;
            else if (!accept("INNER") && !peek().is("JOIN")) return first;
            if (type == JoinType.LEFT || type == JoinType.RIGHT || type == JoinType.FULL) accept("OUTER");
            expect("JOIN");
            TableReference next = tablePrimary(owner);
            Predicate on = null;
            // A CROSS JOIN keeps the INNER type with a null ON condition; every other join needs
            // ON.
            if (!cross) {
                expect("ON");
                on = predicate(owner);
            }
            tail.join = new JoinSpec(type, next, on);
            tail = tail.join.getNext();
        }
    }

    private TableReference tablePrimary(CompositeExpression owner) throws CommandException {
        TableReference t;
        // After "(", SELECT starts a derived table; anything else is a parenthesized join.
        if (accept("(")) {
            if (peek().is("SELECT")) {
                CompositeExpression q = query(owner);
                expect(")");
                t = new TableReference.Builder(q).build();
            } else {
                t = new TableReference.Builder().nested(tableReference(owner)).build();
                expect(")");
            }
        } else t = table();
        if (accept("AS") || (peek().getKind() == TerminalIdentifier.QUOTED || (peek().getKind() == TerminalIdentifier.IDENTIFIER && !isKeyword(peek().getText()))))
            t.alias = identifier();
        return t;
    }

    /**
     * The query whose expressions are being parsed; sub-queries found in them get it as their
     * parent.
     */
    private CompositeExpression owner;

    private Predicate predicate() throws CommandException { return predicate(null); }

    /**
     * Only a Predicate counts as a condition; any other expression is rejected here.
     */
    private Predicate predicate(CompositeExpression o) throws CommandException {
        Expression e = expression(o);
        if (!(e instanceof Predicate)) throw syntax("A condition is expected near '" + peek() + "'.");
        return (Predicate) e;
    }

    private Expression expression() throws CommandException { return expression(null); }

    /**
     * The owner is saved and restored so a nested call can't leave its own behind. The no-argument
     * form sets it to null, as for ORDER BY items and UPDATE, INSERT and EXEC values.
     */
    private Expression expression(CompositeExpression o) throws CommandException {
        CompositeExpression saved = owner;
        owner = o;
        try {
            return or();
        } finally {
            owner = saved;
        }
    }

    /**
     * Precedence from low to high is OR, AND, NOT, comparison, additive, multiplicative, unary;
     * binary levels group to the left.
     */
    private Expression or() throws CommandException {
        Expression e = and();
        while (accept("OR")) e = new BinaryExpression(e, LogicalOperator.Or, and());
        return e;
    }

    private Expression and() throws CommandException {
        Expression e = not();
        while (accept("AND")) e = new BinaryExpression(e, LogicalOperator.And, not());
        return e;
    }

    private Expression not() throws CommandException {
        // NOT binds looser than comparisons: "NOT a = b" is NOT (a = b).
        return accept("NOT") ? new NotExpression(not()) : comparison();
    }

    private Expression comparison() throws CommandException {
        if (accept("EXISTS")) {
            expect("(");
            ExistsExpression x = new ExistsExpression(query(owner));
            expect(")");
            return x;
        }
        Expression left = additive();
        if (accept("IS")) {
            boolean not = accept("NOT");
            expect("NULL");
            return new UnaryPredicate(left, not);
        }
        // This is the infix NOT of NOT IN, NOT LIKE and NOT BETWEEN; a NOT before anything else is
        // an error below.
        boolean not = accept("NOT");
        if (accept("IN")) {
            expect("(");
            Expression right;
            if (peek().is("SELECT")) right = new SubqueryWrapper(query(owner));
            else {
                List<Expression> values = new ArrayList<Expression>();
                // List items are parsed at the additive level, so a bare comparison can't appear
                // inside the list.
                do values.add(additive()); while (accept(","));
                right = new ValueListOperand(values.toArray(new Expression[0]));
            }
            expect(")");
            return new ComparisonPredicate(left, not ? ComparisonOperator.NOT_IN : ComparisonOperator.IN, right);
        }
        if (accept("LIKE")) return new ComparisonPredicate(left, not ? ComparisonOperator.NOT_LIKE : ComparisonOperator.LIKE, additive());
        if (accept("BETWEEN")) {
            Expression low = additive();
            expect("AND");
            // BETWEEN becomes "left >= low AND left <= high", with one left node shared by both
            // comparisons. Its AND is consumed here, not by and().
            Predicate p = new BinaryExpression(new ComparisonPredicate(left, ComparisonOperator.BIGGER_EQUAL, low), LogicalOperator.And,
                new ComparisonPredicate(left, ComparisonOperator.SMALLER_EQUAL, additive()));
            // NOT BETWEEN wraps the whole pair.
            return not ? new NotExpression(p) : p;
        }
        if (not) throw error();
        ComparisonOperator op = null;
        // The lexer already made "<=", ">=", "<>" and "!=" single tokens, so this order is free.
        // "<>" and "!=" both mean NOT_EQUAL.
        String[] texts = {"=", "<>", "!=", "<", ">", "<=", ">="};
        ComparisonOperator[] ops = {ComparisonOperator.EQUAL, ComparisonOperator.NOT_EQUAL, ComparisonOperator.NOT_EQUAL, ComparisonOperator.SMALLER,
            ComparisonOperator.BIGGER, ComparisonOperator.SMALLER_EQUAL, ComparisonOperator.BIGGER_EQUAL};
        for (int i = 0; i < texts.length && op == null; i++) if (accept(texts[i])) op = ops[i];
        // Without an operator the operand comes back unchanged, so predicate() can still reject it
        // as no condition.
        return op == null ? left : new ComparisonPredicate(left, op, additive());
    }

    private Expression additive() throws CommandException {
        Expression e = multiplicative();
        while (peek().is("+") || peek().is("-") || peek().is("||")) e = call(next().getText(), e, multiplicative());
        return e;
    }

    private Expression multiplicative() throws CommandException {
        Expression e = unary();
        while (peek().is("*") || peek().is("/") || peek().is("%")) {
            String op = next().getText();
            e = call(op.equals("%") ? "MOD" : op, e, unary());
        }
        return e;
    }

    private Expression unary() throws CommandException {
        // Unary minus is a one-argument "-" call; unary plus is dropped.
        if (accept("-")) return call("-", unary());
        accept("+");
        return primary();
    }

    private static Block call(String name, Expression... args) {
        ConditionList<Expression> list = new ConditionList<Expression>();
        list.addAll(Arrays.asList(args));
        return new Block(name, list);
    }

    private Expression primary() throws CommandException {
        Token t = next();
        switch (t.getKind()) {
            case NUMBER: return new Constants(ValueType.NUMBER, t.getText());
            case STRING: return new Constants(ValueType.STRING, t.getText());
            // "?" takes the next positional index from 0, and a named @parameter gets -1. In "a =
            // ? AND b = @x AND c = ?" the indexes are 0, -1 and 1.
            case PARAMETER: return new ParameterExpression(t.getText(), t.getText().equals("?") ? parameterCount++ : -1);
            // Step back so the error reports END and pos stays on the last token.
            case END: pos--; throw error();
            default:
        }
        if (t.is("(")) {
            // Inside parentheses a full expression is allowed, conditions included.
            Expression e = peek().is("SELECT") ? new SubqueryWrapper(query(owner)) : or();
            expect(")");
            return e;
        }
        // This is an ODBC escape "{fn NAME(...)}". A call inside gets "fn " before its name, so
        // {fn UCASE(x)} becomes "fn UCASE"; anything else passes through.
        if (t.is("{") && accept("fn")) {
            Expression e = primary();
            if (e instanceof Block && ((Block) e).name != null) ((Block) e).name = "fn " + ((Block) e).name;
            expect("}");
            return e;
        }
        if (t.is("NULL")) return Constants.nullValue();
        if (t.is("TRUE")) return Constants.trueValue();
        if (t.is("FALSE")) return Constants.falseValue();
        if (t.is("CASE")) {
            ConditionList<Expression> args = new ConditionList<Expression>();
            // Arguments are laid out as [operand or null, when, then, ..., else], and SqlWriter
            // depends on this. "CASE x WHEN 1 THEN 'a' ELSE 'b' END" gives [x, 1, 'a', 'b'].
            args.add(peek().is("WHEN") ? null : or());
            while (accept("WHEN")) {
                args.add(or());
                expect("THEN");
                args.add(or());
            }
            // Slot 0 plus at least one WHEN/THEN pair.
            if (args.size() < 3) throw error();
            if (accept("ELSE")) args.add(or());
            expect("END");
            return new Block("CASE", args);
        }
        if (t.is("CAST")) {
            expect("(");
            Expression e = or();
            expect("AS");
            // The type is kept as text, and an optional parenthesized part is copied token by
            // token without spaces: DECIMAL(10, 2) becomes "DECIMAL(10,2)".
            StringBuilder type = new StringBuilder(identifier());
            if (accept("(")) {
                type.append('(');
                while (!accept(")")) type.append(next().getText());
                type.append(')');
            }
            expect(")");
            return call("CAST", e, new NameExpression(type.toString()));
        }
        // Symbols and keywords can't start an operand, except a keyword directly followed by "(",
        // which is read as a function call such as LEFT(x, 3).
        if (t.getKind() == TerminalIdentifier.SYMBOL || (t.getKind() == TerminalIdentifier.IDENTIFIER && isKeyword(t.getText()) && !peek().is("("))) {
            // Step back so the error quotes the offending token.
            pos--;
            throw error();
        }
        if (accept("(")) {
            // Function names are upper-cased. COUNT(*) keeps "*" as a column argument, "f()" has
            // none, and DISTINCT is kept as the qualifier.
            String name = t.getText().toUpperCase();
            ConditionList<Expression> args = new ConditionList<Expression>();
            String qualifier = accept("DISTINCT") ? "DISTINCT" : null;
            if (accept("*")) args.add(new ColumnExpression("*"));
            // an ODBC interval (SQL_TSI_DAY, ...), the unit of TIMESTAMPADD/TIMESTAMPDIFF, is a name and no column
            else if (!peek().is(")")) do args.add(peek().getKind() == TerminalIdentifier.IDENTIFIER && peek().getText().toUpperCase().startsWith("SQL_TSI_")
                ? new NameExpression(next().getText()) : or()); while (accept(","));
            expect(")");
            return new Block(name, null, args, qualifier, null);
        }
        // Up to three parts: "a.b.c" is column c of table b in schema a, and "a.b" is column b of
        // table a.
        String a = t.getText(), b = null, c = null;
        if (accept(".")) b = identifier();
        if (accept(".")) c = identifier();
        if (c != null) return new ColumnReference(TableReference.builder(null, a, b).build(), c);
        return b != null ? new ColumnReference(TableReference.forName(a), b) : new ColumnReference(null, a);
    }
}
