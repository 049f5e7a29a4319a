/*
 * One class serves as three kinds of node, chosen by the constructor: a function call with name,
 * arguments, qualifier and suffix; a select item wrapping an expression from a source; or a block
 * of conditions with start and end positions. Fields a kind does not use stay null or zero.
 * Whether expression is set decides how naming, constancy and mapping behave. An unaliased call is
 * named from its function name and its arguments' names.
 */
package BeldeRen;

/**
 * A function call {@code name([qualifier] args)} (also CASE and CAST, with their parts as arguments); or a select item
 * wrapping an expression; or a block of conditions.
 */
public class Block extends FunctionExpression {
    protected String name, qualifier, suffix;
    protected ConditionList<Expression> args;
    protected Object type, flags, source, scope, options;
    protected Expression expression;
    protected int start, end;

    public Block(String name, ConditionList<Expression> args) { this(name, null, args, null, null); }

    public Block(String name, String alias, ConditionList args) { this(name, alias, args, null, null); }

    public Block(String name, Object type, ConditionList args, Object flags) {
        this(name, null, args, null, null);
        this.type = type;
        this.flags = flags;
    }

    public Block(String name, String alias, ConditionList args, String qualifier, String suffix) {
        this.name = name;
        this.alias = alias;
        // A null list becomes empty, so args is never null and the loops over it need no check.
        this.args = args == null ? new ConditionList<Expression>() : args;
        this.qualifier = qualifier;
        this.suffix = suffix;
    }

    public Block(Object source, String alias, Expression expression, Object options) {
        this(null, alias, null, null, null);
        this.source = source;
        // When no expression is given, a source that is itself an Expression becomes the wrapped
        // expression.
        this.expression = expression != null || !(source instanceof Expression) ? expression : (Expression) source;
        this.options = options;
    }

    public Block(int start, int end, ConditionList conditions, Object scope, Object options) {
        this(null, null, conditions, null, null);
        this.start = start;
        this.end = end;
        this.scope = scope;
        this.options = options;
    }

    public String getFunctionName() { return name; }
    public ConditionList<Expression> getArgs() { return args; }
    public ConditionList<Expression> getArguments() { return args; }
    public ConditionList getConditions() { return args; }
    public String getQualifier() { return qualifier; }
    public String getSuffix() { return suffix; }
    public Object getType() { return type; }
    public Object getFlags() { return flags; }
    public Expression expression() { return expression; }
    public Object options() { return options; }
    public Object getOptions() { return options; }
    public Object getScope() { return scope; }
    public int getStart() { return start; }
    public int getEnd() { return end; }
    public boolean isScalarFunction() { return expression == null && !Aggregates.isAggregate(name); }

    @Override
    public Object source() { return source != null ? source : this; }

    @Override
    public String getName() {
        // The name comes from the alias, then the wrapped expression's name, then the built call
        // name; a conditions block with none of these gets null.
        return alias != null ? alias : expression != null ? expression.getName() : name == null ? null : makeAlias(name, args);
    }

    /** The column name a call gets when it has no alias: {@code NAME(arg1,arg2)}. */
    public static String makeAlias(String name, ConditionList args) {
        // For example, SUM with arguments a and b gives SUM(a,b), and a null argument leaves an
        // empty slot, as in F(,b). Each non-null argument is cast to Statement for its name.
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.size(); i++)
            sb.append(i > 0 ? "," : "").append(args.get(i) == null ? "" : ((Statement) args.get(i)).getName());
        return sb.append(')').toString();
    }

    @Override
    public boolean isConstant() {
        if (expression != null) return expression.isConstant();
        // Aggregates and nameless blocks are never constant. A call is constant when all its
        // non-null arguments are, so a call with no arguments counts as constant.
        if (name == null || Aggregates.isAggregate(name)) return false;
        for (Expression a : args) if (a != null && !a.isConstant()) return false;
        return true;
    }

    @Override
    public Expression mapChildren(Mapper m) throws Exception {
        if (expression != null) {
            Expression e = m.map(expression);
            // A new wrapper is built only on change, and it keeps the source, alias and options.
            return e == expression ? this : new Block(source, alias, e, options);
        }
        ConditionList<Expression> n = new ConditionList<Expression>();
        boolean changed = false;
        for (Expression a : args) {
            Expression b = map(m, a);
            changed |= b != a;
            n.add(b);
        }
        if (!changed) return this;
        // Type and flags are copied by hand because the five-argument constructor does not set
        // them.
        Block b = new Block(name, alias, n, qualifier, suffix);
        b.type = type;
        b.flags = flags;
        return b;
    }
}
