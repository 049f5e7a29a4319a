package BeldeRen;

import java.util.ArrayList;

/**
 * The parameter values of a run: {@code ?} parameters by position, {@code @name} parameters by name.
 */
public class ParameterList extends ArrayList<Parameter> {
    /** The parameter with this name (with or without its '@'), or null. */
    public Parameter find(String name) {
        String n = name.startsWith("@") ? name.substring(1) : name;
        for (Parameter p : this) {
            String pn = p.getName() == null ? "" : p.getName().startsWith("@") ? p.getName().substring(1) : p.getName();
            if (pn.equalsIgnoreCase(n)) return p;
        }
        return null;
    }
}
