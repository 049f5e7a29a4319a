package BeldeRen;

/** The columns of a result's metadata. */
final class ColumnInfos {
   public static ColumnInfo[] fromMetadata(ColumnInfo[] metadata) {
      return metadata == null ? new ColumnInfo[0] : metadata.clone();
   }
}
