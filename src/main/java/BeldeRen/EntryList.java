package BeldeRen;

import java.util.Vector;

/** The items of a MessageEntry. */
class EntryList {
   public Vector<ListItem> items = new Vector<ListItem>();
}
