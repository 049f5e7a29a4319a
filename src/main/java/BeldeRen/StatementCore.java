/*
 * Sends one HTTP exchange in two steps: execute() turns the stored settings into an
 * ExecutionRequest and parks it in pending, and commit() takes it, opens a fresh socket, writes
 * the head and body, then passes the input to read(). read() parses the status line and headers,
 * then streams the body into data and the optional output stream, firing StatementEvents at each
 * stage. The setters only record values by name, which the request code looks up later.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTP client behind CommandWrapper. execute() sends the request to Url (HTTP/1.0 over a socket, TLS for https):
 * GET, or POST when there is data (setBytes, else the input stream); the parameters go in the query string, the
 * messages are header lines ("Name: value", or the parts name and value), User/Password sign in (Basic) and a
 * SecurityToken as a Bearer token. The reply's status code, content type and body are kept (getRowCount,
 * getFormatName, getData) and the body is also written to the output stream. With AutoCommit off, execute() keeps
 * the request and commit() sends it. The other settings are kept for getProperty.
 */
class StatementCore extends ComponentBase {
   private final StatementEvents events;
   private final List<ParameterEntry> parameters = new ArrayList<>();
   private final List<Message> messages = new ArrayList<>();
   private byte[] bytes = new byte[0], data = new byte[0];
   private OutputStream output;
   private InputStream input;
   /**
    * This is the request built by execute() and not yet sent; commit() clears it before sending,
    * so each request goes out at most once.
    */
   private ExecutionRequest pending;
   private SSLSocket sslSocket;
   private Socket socket;
   private int status;
   private String contentType = "";
   /**
    * These flags are volatile because cancel() and close() may run on a thread other than the one
    * running the read loop, which checks cancelled before each chunk.
    */
   private volatile boolean closed, cancelled;

   public StatementCore(StatementEvents events, Object owner) {
      super("HTTP", events, owner);
      this.events = events;
   }

   /**
    * Of these settings, only Url, User, Password, SecurityToken, AutoCommit, LoginTimeout,
    * TimeoutMillis and ChunkSize are read when a request is sent.
    */
   public void setStrictMode(boolean value) { set("StrictMode", value); }
   public void setUser(String value) { set("User", value); }
   public void setAutoCommit(boolean value) { set("AutoCommit", value); }
   public void setLoginTimeout(int value) { set("LoginTimeout", value); }
   public void setMaxRows(int value) { set("MaxRows", value); }
   public void setFetchDirection(String value) { set("FetchDirection", value); }
   public void setSslFlag(String value) { set("SslFlag", value); }
   public void setConnectionString(String value) { set("ConnectionString", value); }
   public void setChunkSize(int value) { set("ChunkSize", value); }
   public void setTimeoutMillis(long value) { set("TimeoutMillis", value); }
   public void setSource(String value) { set("Source", value); }
   public void setServerName(String value) { set("ServerName", value); }
   public void setSchema(String value) { set("Schema", value); }
   public void setLocale(String value) { set("Locale", value); }
   public void setCatalog(String value) { set("Catalog", value); }
   public void setCursorName(String value) { set("CursorName", value); }
   public void setEscape(String value) { set("Escape", value); }
   public void setHoldabilityName(String value) { set("HoldabilityName", value); }
   public void setRemarks(String value) { set("Remarks", value); }
   public void setHeader(String value) { set("Header", value); }
   public void setFooter(String value) { set("Footer", value); }
   public void setPassword(String value) { set("Password", value); }
   public void setSecurityToken(String value) { set("SecurityToken", value); }
   public void setCharacterSet(String value) { set("CharacterSet", value); }
   public void setTableAlias(String value) { set("TableAlias", value); }
   public void setColumnAlias(String value) { set("ColumnAlias", value); }
   public void setReadOnly(boolean value) { set("ReadOnly", value); }
   public void setMaxFieldSize(int value) { set("MaxFieldSize", value); }
   public void setCursorType(String value) { set("CursorType", value); }
   public void setResultSetType(String value) { set("ResultSetType", value); }
   public void setFetchSize(int value) { set("FetchSize", value); }
   public void setSqlText(String value) { set("SqlText", value); }
   public void setDisplaySize(int value) { set("DisplaySize", value); }
   public void setNullable(boolean value) { set("Nullable", value); }
   public void setLabel(String value) { set("Label", value); }
   public void setColumnType(int value) { set("ColumnType", value); }
   public void setTableName(String value) { set("TableName", value); }
   public void setScale(int value) { set("Scale", value); }
   public void setSchemaName(String value) { set("SchemaName", value); }
   public void setUrl(String value) { set("Url", value); }
   /**
    * A null body is stored as an empty array, so execute() tests bytes.length without a null check
    * and falls back to the input stream.
    */
   public void setBytes(byte[] value) { bytes = value == null ? new byte[0] : value; }
   public void setParameter(NamedValue value) { set(value.getName(), value.getValue()); }
   public void addMessage(Message message) { messages.add(message); }
   /**
    * The message's type is used as the list position, so it must lie between 0 and the current
    * count of messages, or add throws IndexOutOfBoundsException.
    */
   public void addMessageAtIndex(Message message) { messages.add(message.getType(), message); }
   public void setOutput(OutputStream stream) { output = stream; }
   public void setInput(InputStream stream) { input = stream; }

   public String getUrl() { return get("Url"); }
   public String getUser() { return get("User"); }
   public String getCursorName() { return get("CursorName"); }
   public int getHoldability() { return Strings.toInt(get("HoldabilityName"), 0); }
   public boolean isEscapeProcessing() { return Strings.toBoolean(get("Escape"), false); }
   public int getMaxRows() { return Integer.parseInt(get("MaxRows")); }
   public String getLocale() { return get("Locale"); }
   public String getFetchDirection() { return get("FetchDirection"); }
   public String getDatabaseName() { return get("Catalog"); }
   public String getSqlText() { return get("SqlText"); }
   public byte[] getBytes() { return bytes; }
   public List<ParameterEntry> getParameters() { return parameters; }
   public List<ParameterEntry> getParameterMetadata() { return parameters; }
   public StatementCore getStatementOptions() { return this; }
   public StatementCore getColumnOptions() { return this; }
   public boolean isClosed() { return closed; }
   public int getRowCount() { return status; }
   public String getFormatName() { return contentType; }
   public byte[] getData() { return data; }
   public SSLSocket getSslSocket() { return sslSocket; }
   public String getProperty(String request) { return config(request); }

   /**
    * With AutoCommit unset or true, the request is sent at once; with it false, a later commit()
    * must follow.
    */
   public void execute(ExecutionRequest request) throws ComponentException {
      // Re-parsing the ASCII form percent-encodes any non-ASCII characters, so the host, path and
      // query read below are plain ASCII.
      URI url = URI.create(URI.create(getUrl()).toASCIIString());
      StringBuilder query = new StringBuilder(url.getRawQuery() == null ? "" : url.getRawQuery());
      // Each entry is appended after any query already in Url, joined by &, as its URL-encoded
      // name, then =, then its URL-encoded getType() text.
      for (ParameterEntry p : parameters) {
         query.append(query.length() == 0 ? "" : "&").append(Strings.urlEncode(p.getName())).append('=').append(Strings.urlEncode(p.getType()));
      }
      request.url = url;
      request.target = (url.getRawPath() == null || url.getRawPath().isEmpty() ? "/" : url.getRawPath()) + (query.length() == 0 ? "" : "?" + query);
      try {
         // The input stream is read whole into memory only when setBytes gave no bytes; this
         // happens before any connection is made.
         request.body = bytes.length > 0 || input == null ? bytes : input.readAllBytes();
      } catch (IOException e) {
         throw new ComponentException(501, "Cannot read the input stream: " + e.getMessage());
      }
      request.headers.add("Host: " + url.getHost() + (url.getPort() < 0 ? "" : ":" + url.getPort()));
      // A non-empty User wins and sends Base64 of "User:Password"; SecurityToken is used only when
      // User is empty.
      if (!Strings.isEmpty(getUser())) {
         request.headers.add("Authorization: Basic " + Base64.getEncoder().encodeToString(Strings.toBytes(getUser() + ":" + get("Password"))));
      } else if (!Strings.isEmpty(get("SecurityToken"))) {
         request.headers.add("Authorization: Bearer " + get("SecurityToken"));
      }
      for (Message m : messages) {
         // A type-0 message with a first part is taken as a whole header line; any other message
         // becomes "part0: part1".
         request.headers.add(m.getType() == 0 && m.getPart(0) != null ? m.getPart(0) : m.getPart(0) + ": " + m.getPart(1));
      }
      pending = request;
      if (Strings.toBoolean(get("AutoCommit"), true)) {
         commit();
      }
   }

   /** Sends the request execute() kept. */
   public void commit() throws ComponentException {
      ExecutionRequest request = pending;
      pending = null;
      if (request == null) {
         throw new ComponentException(502, "No request to send.");
      }
      // Resetting both flags lets a component that was closed or cancelled earlier send again.
      closed = cancelled = false;
      boolean tls = "https".equalsIgnoreCase(request.url.getScheme());
      try (Socket s = tls ? SSLSocketFactory.getDefault().createSocket() : new Socket()) {
         socket = s;
         sslSocket = tls ? (SSLSocket) s : null;
         // Without a port in Url, the scheme picks 443 for https and 80 otherwise; LoginTimeout
         // counts seconds, and a value of 0 lets connect wait without limit.
         s.connect(new InetSocketAddress(request.url.getHost(), request.url.getPort() < 0 ? (tls ? 443 : 80) : request.url.getPort()), getTimeout("LoginTimeout", 1000));
         // TimeoutMillis bounds each socket read in milliseconds, and 0 lets a read block
         // indefinitely.
         s.setSoTimeout(getTimeout("TimeoutMillis", 1));
         events.onConnected(0, "Connected to " + request.url.getHost());
         // Any body makes the request a POST; read() takes the body until the stream ends, which
         // under HTTP/1.0 is when the server closes the connection.
         StringBuilder head = new StringBuilder((request.body.length > 0 ? "POST " : "GET ") + request.target + " HTTP/1.0\r\n");
         request.headers.forEach(h -> head.append(h).append("\r\n"));
         // Content-Length goes out only with a body, and both branches end the head with its blank
         // line, e.g. 12 bytes give "Content-Length: 12\r\n\r\n".
         head.append(request.body.length > 0 ? "Content-Length: " + request.body.length + "\r\n\r\n" : "\r\n");
         s.getOutputStream().write(Strings.toBytes(head.toString()));
         s.getOutputStream().write(request.body);
         s.getOutputStream().flush();
         read(s.getInputStream());
      } catch (IOException e) {
         // A read that fails because close() shut the socket also ends up here as a 503.
         events.onError(503, e.getMessage());
         throw new ComponentException(503, "HTTP request failed: " + e.getMessage());
      } finally {
         // The finally block runs on success and on failure, so after a send attempt, close()
         // finds no socket and onDisconnected is fired.
         socket = null;
         events.onDisconnected(0, "");
      }
   }

   private void read(InputStream in) throws IOException {
      String[] line = readLine(in).split(" ", 3);
      status = Integer.parseInt(line[1]);
      events.onStatus(line[0], status, line.length > 2 ? line[2] : "");
      long length = -1;
      contentType = "";
      for (String h; !(h = readLine(in)).isEmpty();) {
         // The name is the text before the first colon (empty if there is none) and the value the
         // text after it; a later Content-Length or Content-Type replaces an earlier one.
         String name = h.substring(0, Math.max(h.indexOf(':'), 0)).trim(), value = h.substring(h.indexOf(':') + 1).trim();
         events.onHeader(name, value);
         length = name.equalsIgnoreCase("Content-Length") ? Long.parseLong(value) : length;
         contentType = name.equalsIgnoreCase("Content-Type") ? value : contentType;
      }
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      events.onStartTransfer(1);
      byte[] buffer = new byte[Math.max(Strings.toInt(get("ChunkSize"), 0), 8192)];
      // The loop stops at the end of the stream or once cancel() is called; after a cancel, data
      // keeps only the bytes read so far.
      for (int n; !cancelled && (n = in.read(buffer)) > 0;) {
         body.write(buffer, 0, n);
         if (output != null) {
            output.write(buffer, 0, n);
         }
         // Percent done is body bytes over Content-Length, e.g. 50000 of 200000 gives 25, and -1
         // without a positive length; each event gets its own copy of the chunk.
         events.onTransfer(1, body.size(), length > 0 ? (int) (body.size() * 100L / length) : -1, java.util.Arrays.copyOf(buffer, n));
      }
      data = body.toByteArray();
      events.onEndTransfer(1);
   }

   /**
    * Reads up to a newline, and trim drops a trailing \r, so "\r\n" alone yields an empty line; if
    * the stream ends first, the IOException surfaces in commit() as 503.
    */
   private static String readLine(InputStream in) throws IOException {
      ByteArrayOutputStream line = new ByteArrayOutputStream();
      for (int c; (c = in.read()) != '\n';) {
         if (c < 0) {
            throw new IOException("The connection closed in the reply's head.");
         }
         line.write(c);
      }
      return Strings.fromBytes(line.toByteArray()).trim();
   }

   /**
    * Multiplies the setting by unit (1000 for seconds, 1 for milliseconds) and caps it at
    * Integer.MAX_VALUE, e.g. LoginTimeout 30 gives 30000.
    */
   private int getTimeout(String name, int unit) {
      return (int) Math.min(Integer.MAX_VALUE, Strings.toLong(get(name), 0) * unit);
   }

   /** Stops a transfer under way: the rest of the reply is not read. */
   public void cancel() {
      cancelled = true;
   }

   /**
    * Closing the socket of a send under way makes a blocked read in commit() fail, and an error
    * while closing goes to onError as 504.
    */
   public void close() {
      closed = true;
      cancel();
      try {
         if (socket != null) {
            socket.close();
         }
      } catch (IOException e) {
         events.onError(504, e.getMessage());
      }
   }
}
