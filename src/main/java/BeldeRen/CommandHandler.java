package BeldeRen;

/** Answers one client command. */
interface CommandHandler {
   CommandResult execute(Packet packet) throws Exception;
}
