/*
 * Base for block visitors that passes the parent visitor and the error list up.
 */
package BeldeRen;

import java.util.List;

/**
 * A block visitor.
 */
public abstract class RewriterBase extends ConditionVisitor {
    protected RewriterBase(RewriteVisitor parent, List<Exception> errors) { super(parent, errors); }
}
