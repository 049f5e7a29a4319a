package BeldeRen;

import java.util.List;

/** How {@link AsteriskExpander} expands: with the columns qualified by their table, or not. */
class ExpansionContext {
    final boolean qualify;

    ExpansionContext(Object parent, List<Exception> errors, boolean qualify) { this.qualify = qualify; }
}
