/*
 * Runs a TCP listener on the loopback address for a database wire protocol, set up through
 * configure and the setters before start is called. start opens the port and starts a daemon
 * acceptor thread. That thread refuses clients over the connection limits or from addresses not
 * listed, tunes each accepted socket, and runs the handler for it on an EventService pool sized by
 * maxThreads. The acceptor, the handler tasks and the limit checks all share the list of live
 * ClientBridge objects. closeConnections closes the listener, which ends the acceptor loop.
 */
package BeldeRen;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import javax.net.ssl.SSLContext;

/** A TCP server on 127.0.0.1: accepts clients and hands each to the connection handler on the event service. */
abstract class AbstractServer {
   protected final String protocol;
   protected boolean closed;
   protected EventService eventService;
   protected ServerConfig config = new ServerConfig();
   protected final ProviderRegistry providers = new ProviderRegistry();
   protected final Catalog catalog = new Catalog(providers);
   /**
    * Copy-on-write, since the acceptor adds, handler tasks remove and the limit checks iterate,
    * each from a different thread.
    */
   final List<ClientBridge> connections = new CopyOnWriteArrayList<>();
   final long started = System.currentTimeMillis();
   /**
    * Client ids start at 1, and only clients that pass the refusal check take one.
    */
   private final AtomicInteger nextId = new AtomicInteger(1);
   private ServerSocket listener;
   /**
    * 3306 is the default port; a value of 0 in any of the limits means no limit.
    */
   private int listeningPort = 3306, keepAliveTime, keepAliveInterval, maxConnections, maxThreads, maxSessions, maxUsers,
         maxDatabases, outBufferSize, sslProtocols;
   /**
    * In milliseconds, so 7200000 is two hours.
    */
   private long sessionTimeout = 7200000L, idleTcpTimeout;
   private boolean authenticateClients, keepAlive, dynamicIpBlocking;
   private String allowedAddresses = "", cipherSuites = "";

   protected AbstractServer(String protocol) {
      this.protocol = protocol;
   }

   public abstract void setOption(String name, Object value) throws Exception;

   protected abstract Session createSession(String id);

   /** Takes the configuration and applies its options. */
   public void configure(ServerConfig config) throws CommandException {
      this.config = config;
      try {
         // Options are applied in the map's order; if setOption throws, the exception is wrapped
         // and the databases are not added.
         for (Map.Entry<String, Object> e : config.options.entrySet()) setOption(e.getKey(), e.getValue());
      } catch (Exception e) {
         throw ExceptionFactory.wrap(e);
      }
      for (Map.Entry<String, String> e : config.databases.entrySet()) catalog.add(new Database(e.getKey(), e.getValue()));
   }

   /** Opens the listening port on 127.0.0.1 and serves clients until shutdown. */
   public void start(String name, ConnectionHandler handler) throws CommandException {
      try {
         // Backlog 50, bound to the loopback address only, so only local clients can connect.
         listener = new ServerSocket(listeningPort, 50, InetAddress.getLoopbackAddress());
      } catch (IOException e) {
         throw ExceptionFactory.create(name, "Cannot listen on port {0}: {1}", listeningPort, Strings.getMessage(e));
      }
      eventService = new EventService(maxThreads);
      Thread acceptor = new Thread(() -> {
         // Closing the listener makes accept throw, and this test then ends the loop.
         while (!listener.isClosed()) {
            try {
               Socket socket = listener.accept();
               ServerError refusal = refusal(socket);
               if (refusal != null) {
                  // A refused client gets one error packet before its socket closes, and the
                  // handler never sees it.
                  socket.getOutputStream().write(ErrorPackets.encode(0, refusal, 0));
                  socket.close();
                  continue;
               }
               socket.setKeepAlive(keepAlive);
               // TCP_KEEPIDLE and TCP_KEEPINTERVAL take seconds and are set only when keep-alive
               // is on and the value is positive.
               if (keepAlive && keepAliveTime > 0) socket.setOption(jdk.net.ExtendedSocketOptions.TCP_KEEPIDLE, keepAliveTime);
               if (keepAlive && keepAliveInterval > 0) socket.setOption(jdk.net.ExtendedSocketOptions.TCP_KEEPINTERVAL, keepAliveInterval);
               // The read timeout is the larger of the two values, in milliseconds: an idle
               // timeout of 60000 with the default session timeout gives 7200000.
               if (idleTcpTimeout > 0) socket.setSoTimeout((int) Math.max(idleTcpTimeout, sessionTimeout));
               if (outBufferSize > 0) socket.setSendBufferSize(outBufferSize);
               ClientBridge bridge = new ClientBridge(socket, nextId.getAndIncrement());
               // The client is added before its task is submitted, so the refusal check for the
               // next client already counts it.
               connections.add(bridge);
               eventService.submit(() -> {
                  try {
                     handler.handle(this, bridge);
                  } finally {
                     connections.remove(bridge);
                     bridge.close();
                  }
               });
            } catch (IOException e) {
               // An error after the listener is closed is the expected end of accept and is not
               // printed.
               if (!listener.isClosed()) System.err.println(name + ": " + Strings.getMessage(e));
            }
         }
      }, name);
      acceptor.setDaemon(true);
      acceptor.start();
   }

   /** Why a client is refused (too many connections, an address not allowed), or null. */
   private ServerError refusal(Socket socket) {
      // Example: with maxConnections 10 and ten clients open, the eleventh is refused with error
      // 1040.
      if (maxConnections > 0 && connections.size() >= maxConnections || maxSessions > 0 && connections.size() >= maxSessions)
         return new ServerError(1040, "08004", "Too many connections");
      String address = socket.getInetAddress().getHostAddress();
      // An empty or blank list allows every address; otherwise an entry must be * or equal the
      // client's address text, such as 127.0.0.1.
      if (Strings.isBlank(allowedAddresses)) return null;
      for (String allowed : Strings.split(allowedAddresses, ','))
         if (allowed.trim().equals("*") || allowed.trim().equals(address)) return null;
      return new ServerError(1130, "HY000", Messages.format("Host '{0}' is not allowed to connect to this server", address));
   }

   /** Whether one more database may be added (max_databases, 0 for no limit). */
   boolean acceptsDatabase() {
      return maxDatabases <= 0 || catalog.list().size() < maxDatabases;
   }

   /** Whether the user may sign in beside the users signed in now (max_users, 0 for no limit). */
   boolean acceptsUser(String user) {
      java.util.Set<String> users = new java.util.HashSet<>();
      for (ClientBridge c : connections) if (c.session != null && c.session.user != null) users.add(c.session.user.getName());
      // A user who is already signed in is always accepted: with maxUsers 2 and alice and bob
      // signed in, alice may sign in again but carol may not.
      return maxUsers <= 0 || users.contains(user) || users.size() < maxUsers;
   }

   public int getConnectionCount() {
      // Counts every client accepted since start, not only those open now.
      return nextId.get() - 1;
   }

   public int getMaxConnections() {
      return maxConnections;
   }

   public int getListeningPort() {
      // After start this is the port actually bound, so a configured 0 shows the port the system
      // picked.
      return listener != null ? listener.getLocalPort() : listeningPort;
   }

   /** Closes the listening socket and every client connection. */
   protected void closeConnections() throws IOException {
      if (listener != null) listener.close();
      for (ClientBridge c : connections) c.close();
   }

   /** The TLS context; null, since the server has no certificate setting, so clients connect without TLS. */
   protected SSLContext getSslContext() {
      return null;
   }

   /** An option given as "name=value" that no setter takes. */
   protected void applyOption(String option) throws Exception {
      throw ExceptionFactory.create(protocol, "Unknown server option: {0}", option);
   }

   public void setListeningPort(int port) { listeningPort = port; }
   public void setAuthenticateClients(boolean b) { authenticateClients = b; }
   public void setKeepAlive(boolean b) { keepAlive = b; }
   public void setKeepAliveTime(int t) { keepAliveTime = t; }
   public void setKeepAliveInterval(int t) { keepAliveInterval = t; }
   public void setMaxConnections(int n) { maxConnections = n; }
   public void setMaxThreads(int n) { maxThreads = n; }
   public void setSessionTimeout(long t) { sessionTimeout = t; }
   public void setIdleTcpTimeout(long t) { idleTcpTimeout = t; }
   public void setMaxSessions(int n) { maxSessions = n; }
   public void setMaxUsers(int n) { maxUsers = n; }
   public void setMaxDatabases(int n) { maxDatabases = n; }
   public void setAllowedAddresses(String s) { allowedAddresses = s; }
   public void setOutBufferSize(int n) { outBufferSize = n; }
   public void setCipherSuites(String s) { cipherSuites = s; }
   public void setSslProtocols(int n) { sslProtocols = n; }
   public void setDynamicIpBlocking(boolean b) { dynamicIpBlocking = b; }
}
