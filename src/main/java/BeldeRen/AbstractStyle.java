package BeldeRen;

/** A style record: a RecordBase whose type id is its mode (DefaultStyle's words for the record's key). */
class AbstractStyle extends RecordBase {
   public Object lookup(long id) { return toFixedValue(id); }
   public void setMode(Object id) { append(id); }
}
