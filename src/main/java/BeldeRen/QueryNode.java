package BeldeRen;

/** A statement handed to a {@link CriteriaRefiner}. */
class QueryNode {
    /**
     * Fixed at construction and visible only within the package.
     */
    final Container container;

    QueryNode(Container container) { this.container = container; }
}
