/*
 * Exposes a variable named _log with three keys, info, error and warning. Writing a key stores the
 * text and sends it to the execution context's logger, tagged with the source name; reading a key
 * returns the last text stored. Keys match case-insensitively, and resolve returns the provider
 * itself for any name.
 */
package BeldeRen;

import java.util.Vector;

class LogVariableProvider extends AbstractVariableProvider
{
    public static String LOG_NAME;
    MessageLogger logger;
    ExecutionContext context;
    String infoMessage;
    String errorMessage;
    String warningMessage;
    
    static {
        LogVariableProvider.LOG_NAME = "_log";
    }
    
    public LogVariableProvider(final ExecutionContext context) {
        // The logger starts null and is taken from the context on the first write, not here.
        this.logger = null;
        this.context = null;
        this.infoMessage = "";
        this.errorMessage = "";
        this.warningMessage = "";
        this.name = LogVariableProvider.LOG_NAME;
        this.context = context;
    }
    
    @Override
    public Variable resolve(final String s, final boolean b) {
        return this;
    }
    
    @Override
    public String getValue(final String s, final boolean b) {
        // Unknown keys read as null, while the three known keys read as an empty string until they
        // are written.
        if (s.toLowerCase().equals("info")) {
            return this.infoMessage;
        }
        if (s.toLowerCase().equals("error")) {
            return this.errorMessage;
        }
        if (s.toLowerCase().equals("warning")) {
            return this.warningMessage;
        }
        return null;
    }
    
    @Override
    public void setValue(final String msg, final String s) {
        // Because the logger is fetched lazily, a context whose logger is set after construction
        // still works; while it is null, writes are dropped and the stored text is not updated
        // either.
        if (this.logger == null) {
            this.logger = this.context.logger;
        }
        if (this.logger != null) {
            if (msg.toLowerCase().equals("info")) {
                this.infoMessage = s;
                this.logger.log(this.context.source.name, "info", s);
            }
            else if (msg.toLowerCase().equals("error")) {
                this.errorMessage = s;
                this.logger.log(this.context.source.name, "error", s);
            }
            else if (msg.toLowerCase().equals("warning")) {
                this.warningMessage = s;
                this.logger.log(this.context.source.name, "warning", s);
            }
        }
    }
    
    @Override
    public Vector listNames(final String s, final boolean b) {
        final Vector<String> vec = new Vector<String>();
        vec.add("error");
        vec.add("info");
        vec.add("warning");
        return vec;
    }
}
