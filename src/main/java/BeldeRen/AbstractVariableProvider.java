package BeldeRen;

import java.util.Vector;

/** A named variable that a script reads and sets, and the sub-names it has. */
abstract class AbstractVariableProvider implements Variable {
   protected String name;

   public String getName() {
      return name;
   }

   /** The variable that answers a sub-name. */
   public abstract Variable resolve(String name, boolean create);

   public abstract Vector listNames(String prefix, boolean all);
}
