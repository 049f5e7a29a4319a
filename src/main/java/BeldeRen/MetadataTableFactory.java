package BeldeRen;

/** Makes the metadata table of a name (sys_tables, ...); an unknown name is an error. Naming options apply per query. */
public class MetadataTableFactory {
   public MetadataTable create(String catalog, String schema, String table, MetadataOptions options) throws CommandException {
      for (String[] definition : MetadataTable.COLUMNS) {
         if (definition[0].equalsIgnoreCase(table) || definition[0].replace("_props", "props").equalsIgnoreCase(table)) {
            return new MetadataTable(definition);
         }
      }
      throw ExceptionFactory.create(new ApiException(ErrorCode.SQL, 0, "The metadata table " + table + " does not exist."));
   }
}
