package BeldeRen;

/** A request parameter (name=value in the query string) added to a CommandWrapper. */
public class ParameterEntry extends ParameterMetadata {
   public ParameterEntry(String name, String value) {
      super(name, value);
   }
}
