/*
 * Adds nothing to ExpressionVisitor; its constructor passes the context, scope and error list
 * straight through.
 */
package BeldeRen;

import java.util.List;

/**
 * A rewrite rule.
 */
public abstract class BaseVisitor extends ExpressionVisitor {
    protected BaseVisitor(QueryContext kind, RewriteScope scope, List<Exception> errors) { super(kind, scope, errors); }
}
