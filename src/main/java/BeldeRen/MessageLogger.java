package BeldeRen;

/** Takes the messages a script logs, by source and level (info, warning, error). */
interface MessageLogger {
   void log(String source, String level, String text);
}
