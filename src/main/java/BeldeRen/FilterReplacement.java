package BeldeRen;

/** A filter the source applies in place of a condition: over the whole result (Ultimate), at an index or everywhere (-1). */
public class FilterReplacement {
    public enum Scope { Ultimate }

    private final Scope scope;
    private final int index;

    public FilterReplacement(Scope scope, int index) {
        this.scope = scope;
        this.index = index;
    }

    public Scope getScope() { return scope; }
    public int getIndex() { return index; }
}
