package BeldeRen;

/**
 * The parameter values of a query run.
 */
public class QueryParameters extends ParameterList {
}
