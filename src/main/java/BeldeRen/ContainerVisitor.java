/*
 * Passes the parent visitor and error list straight to ConditionVisitor, adding nothing.
 */
package BeldeRen;

import java.util.List;

/**
 * A block visitor.
 */
public abstract class ContainerVisitor extends ConditionVisitor {
    protected ContainerVisitor(RewriteVisitor parent, List<Exception> errors) { super(parent, errors); }
}
