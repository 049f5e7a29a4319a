/*
 * Block visitor base that hands its parent visitor and error list to ConditionVisitor.
 */
package BeldeRen;

import java.util.List;

/**
 * A block visitor.
 */
public abstract class ScopedExpressionVisitor extends ConditionVisitor {
    protected ScopedExpressionVisitor(RewriteVisitor parent, List<Exception> errors) { super(parent, errors); }
}
