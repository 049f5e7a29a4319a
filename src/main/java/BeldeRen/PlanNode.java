package BeldeRen;

/**
 * A query as a node of a plan.
 */
public interface PlanNode {
}
