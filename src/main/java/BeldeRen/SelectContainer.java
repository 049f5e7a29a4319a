package BeldeRen;

/**
 * A query with ordering and paging.
 */
public interface SelectContainer extends QueryContainer {
    ConditionList<OrderItem> getOrderList();
    int getOffset();
    int getLimit();
}
