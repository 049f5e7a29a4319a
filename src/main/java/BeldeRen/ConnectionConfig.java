package BeldeRen;

import java.util.Properties;

/** The settings of a connection, by name, as config("Name=value") sets them. */
public class ConnectionConfig extends Properties {
}
