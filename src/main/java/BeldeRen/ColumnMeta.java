package BeldeRen;

/** A column's name and size. */
interface ColumnMeta {
    String getName();
    int getSize();
}
