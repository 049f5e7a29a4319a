package BeldeRen;

/** A script variable: values under sub-names. */
interface Variable {
   String getValue(String name, boolean raw);

   void setValue(String name, String value);
}
