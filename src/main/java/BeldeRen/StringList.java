package BeldeRen;

import java.util.ArrayList;

/** A list of texts (a node's names, aliases and values). */
class StringList extends ArrayList<String> {
}
