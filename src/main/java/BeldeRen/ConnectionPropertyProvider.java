package BeldeRen;

/** A table of the connection properties: 19 strings per property, starting with name, display name, type, default value and allowed values. */
interface ConnectionPropertyProvider {
  String[] getPropertyMetadata();
}
