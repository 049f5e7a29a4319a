package BeldeRen;

/** Takes log lines with their level. */
public interface LogSink {
   void log(int level, String message);
}
