package BeldeRen;

import java.util.ArrayList;

/** The row hooks of a command whose reply is read in batches and pages. */
public interface EndpointHandler extends ItemHandler {
   void processBatch(ArrayList<ApiClient> rows) throws CommandException;

   void nextPage(CommandContext context) throws CommandException;
}
