package BeldeRen;

/** A text being built or compared: the matchers' names and paths. */
class TextBuffer {
   private final StringBuilder text = new StringBuilder();

   public void clear() { text.setLength(0); }
   public void setValue(String value) { clear(); append(value); }
   public void set(String value) { setValue(value); }
   public String getValue() { return text.toString(); }
   public String value() { return getValue(); }
   public String get() { return getValue(); }
   public int length() { return text.length(); }
   public void append(String value) { text.append(value == null ? "" : value); }
   public boolean startsWith(String prefix) { return getValue().startsWith(prefix); }
   public boolean endsWith(String suffix) { return getValue().endsWith(suffix); }
   public boolean contains(String part) { return indexOf(part) >= 0; }
   public int indexOf(String part) { return text.indexOf(part); }
   public void dropPrefix(int count) { text.delete(0, count); }
   /** Takes the white space off both ends. */
   public void normalize() { setValue(getValue().trim()); }
   /** Whether the text is the given one. */
   public boolean equals(String other) { return getValue().equals(other); }
   @Override public String toString() { return getValue(); }
}
