package BeldeRen;

/** The base of the builders that turn a statement into the query syntax of an API (XeroFilterBuilder). */
public abstract class AbstractQueryBuilder {
}
