package BeldeRen;

/**
 * An item of a GROUP BY list.
 */
public interface GroupItem {
}
