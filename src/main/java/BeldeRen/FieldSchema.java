package BeldeRen;

/** The columns of a table as a filter builder reads them. */
public interface FieldSchema {
   int getColumnIndex(String name);

   int getDataType(int index);

   String getProperty(int index, String attribute);
}
