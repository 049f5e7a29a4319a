package BeldeRen;

/** A table of connection properties: 19 fields per property (name, display name, type, default, allowed values, ...). */
public interface ConnectionPropertyProvider {
   String[] getPropertyMetadata();
}
