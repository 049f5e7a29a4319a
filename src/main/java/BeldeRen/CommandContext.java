package BeldeRen;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The context a command runs in: its input item, the output row it fills, the shared attributes ("connection",
 * "query", ...) and the sink that takes each row it commits. Sub-commands run in child contexts.
 */
public class CommandContext {
   private final ApiClient input;
   private ApiClient output = new DataItem(), last;
   private final Hashtable<String, Object> attributes;
   private final CommandCallback sink;

   public CommandContext(ApiClient input, Hashtable<String, Object> attributes, CommandCallback sink) {
      this.input = input;
      this.attributes = attributes;
      this.sink = sink;
   }

   public String getValue(String name) {
      return input.get(name);
   }

   public String getProperty(String name) {
      return getValue(name);
   }

   public int getCount(String name) {
      return input.count(name);
   }

   public String getValueAt(String name, int index) {
      return input.getAt(name, index);
   }

   public void setValue(String name, String value) {
      output.set(name, value);
   }

   public void setOutputValue(String name, String value) {
      setValue(name, value);
   }

   /** The input item: the request and the connection settings copied into it. */
   public ApiClient getConnectionInfo() {
      return input;
   }

   public ApiClient getOptions() {
      return input;
   }

   public ApiClient getOutput() {
      return output;
   }

   public ApiClient getCurrentRecord() {
      return output;
   }

   public ApiClient getRow() {
      return output;
   }

   public ApiClient currentRow() {
      return output;
   }

   /** A new item; a DeviceClient, so that it can also be handed on as a row. */
   public ApiClient createClient() {
      return new DeviceClient();
   }

   public ApiClient getClient() {
      return createClient();
   }

   public Object getAttribute(String name) {
      return attributes.get(name);
   }

   public void setAttribute(String name, Object value) {
      attributes.put(name, value);
   }

   public Object getObject(String name) { return getAttribute(name); }
   public void putString(String name, String value) { setValue(name, value); }

   public Object getService(String name) {
      return attributes.get(name);
   }

   public String getParam(String name) { return getValue(name); }
   public String getString(String name) { return getValue(name); }
   public String getParameter(String name) { return getValue(name); }
   public String getInput(String name) { return getValue(name); }
   public String getValue(String name, int index) { return getValueAt(name, index); }
   public String getIndexedValue(String name, int index) { return getValueAt(name, index); }
   public String getParamAt(String name, int index) { return getValueAt(name, index); }
   public String getItem(String name, int index) { return getValueAt(name, index); }
   public int countParams(String name) { return getCount(name); }
   public void setOutput(String name, String value) { setValue(name, value); }
   public void setResult(String name, String value) { setValue(name, value); }
   public void setProperty(String name, String value) { setValue(name, value); }
   public ApiClient getResponseData() { return getOutput(); }
   /** A copy of the input item, for a sub-command's request. */
   public ApiClient getApiClient() { return input.copy(); }
   public ApiClient getSettings() { return getConnectionInfo(); }
   public ApiClient getInputs() { return input; }
   public ApiClient getInputItem() { return input; }
   public DataItem createItem() { return new DataItem(); }
   public ApiClient newRequest() { return new ApiClient(); }
   public ApiClient getOutputApiClient() { return output; }
   /** The output row as a column list. */
   public DataItem getOutputItem() { return (DataItem) output; }
   /** Commits the output row with the columns added to its column list. */
   public void flushOutput() throws CommandException {
      ((DataItem) output).applyColumns();
      commit();
   }
   public void push() throws CommandException { commit(); }
   public Object get(String name) { return getAttribute(name); }
   public void addOutput(String name, String value) { setValue(name, value); }
   /** Sets the value at an index of a multi-valued output name. */
   public void setValue(String name, String value, int index) { output.setAt(name, value, index); }
   /** The name of the table or procedure the command runs for (the "command" attribute). */
   public String getCommandName() { return (String) attributes.get("command"); }
   /** The row committed last. */
   public ApiClient getLastRow() { return last; }
   public void execute(Command command, ApiClient request, CommandCallback callback) throws CommandException { run(command, request, callback); }
   public String getTenantId() { return getValue("TenantId"); }
   public String getApiKey() { return getValue("OAuthAccessToken"); }
   public void addOutputRow() throws CommandException { commit(); }
   public void complete() throws CommandException { commit(); }
   public void finish() throws CommandException { commit(); }
   public void flush() throws CommandException { commit(); }

   /** Hands the output row to the sink and starts a new one. */
   public void commit() throws CommandException {
      ApiClient row = output;
      last = row;
      output = new DataItem();
      sink.finish(row);
   }

   public void emitRow() throws CommandException {
      commit();
   }

   public void commitRow() throws CommandException {
      commit();
   }

   public void writeRow() throws CommandException {
      commit();
   }

   /** Runs a sub-command on the given input; each row it commits becomes this context's output row and goes to the callback. */
   public void run(Command command, ApiClient request, CommandCallback callback) throws CommandException {
      command.execute(new CommandContext(request, attributes, row -> {
         output.reset(true);
         output.applyOptions(row);
         callback.finish(output);
      }));
   }

   /** Runs a sub-command on the given input and returns the rows it committed. */
   public ApiClient[] execute(Command command, ApiClient request) throws CommandException {
      ArrayList<ApiClient> rows = new ArrayList<>();
      command.execute(new CommandContext(request, attributes, rows::add));
      return rows.toArray(new ApiClient[0]);
   }
}
