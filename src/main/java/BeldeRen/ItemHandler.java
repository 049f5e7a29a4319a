package BeldeRen;

import java.util.ArrayList;

/** The row hook of the response parsers: called for each parsed row, then once with all rows of a reply. */
public interface ItemHandler {
   void handleRow(CommandContext context) throws CommandException;

   void onRows(ArrayList<ApiClient> rows) throws CommandException;
}
