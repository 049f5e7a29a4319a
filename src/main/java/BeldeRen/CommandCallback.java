package BeldeRen;

/** Receives each row a sub-command emits (CommandContext.run). */
public interface CommandCallback {
   void finish(ApiClient row) throws CommandException;
}
