package BeldeRen;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of tree nodes.
 */
public class ConditionList<T> extends ArrayList<T> {
    public ConditionList() {
    }

    public ConditionList(Collection<? extends T> items) { super(items); }
}
