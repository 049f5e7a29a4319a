package BeldeRen;

/** Settings read by name, such as a connection's properties. */
public interface ConfigSource {
   String get(String name) throws CommandException;
}
