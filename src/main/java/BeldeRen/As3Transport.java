/*
 * Sends one message to an AS3 partner over FTP. sendMessage stores the message, and execute runs
 * executeInternal again after a failure, up to RetryCount times. executeInternal puts an AS3
 * header block in front of the data, logs in with FromId and Password, and stores the result as a
 * uniquely named .as3 file under the Url's path. It reports the start, the transfer, the status
 * and a transfer log to the owning As3Connection. Settings are ComponentBase properties whose
 * defaults the constructor writes, and each failure is reported to the connection before it is
 * retried or rethrown.
 */
package BeldeRen;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.UUID;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * The AS3 transport of an As3Connection (RFC 4823): it puts the document, with its AS3-From/AS3-To/AS3-Version and
 * Message-ID headers, as one file on the partner's FTP server given by the setting Url (ftp://host:port/folder), logged
 * in as the From id with the password. Its events go to the As3Connection.
 */
class As3Transport extends ComponentBase {
   private final As3Connection connection;
   private Message message;

   public As3Transport(As3Connection connection, Object owner) {
      super("AS3", connection, owner);
      this.connection = connection;
      // The defaults are written between initializing true and false. Timeout is in seconds, and
      // RetryCount 0 means a single attempt.
      initializing = true;
      set("Url", "");
      set("FromId", "");
      set("ToId", "");
      set("Password", "");
      set("Debug", false);
      set("LogLevel", 1);
      set("UseIPv6", false);
      set("MaskSensitive", true);
      set("RetryCount", 0);
      set("Timeout", 60);
      initializing = false;
   }

   public void setDebug(boolean value) { set("Debug", value); }
   public void setLogLevel(int value) { set("LogLevel", value); }
   public boolean isUseIPv6() { return Strings.toBoolean(get("UseIPv6"), false); }
   public void setUseIPv6(String value) { set("UseIPv6", Strings.toBoolean(value, false)); }
   public int getTimeout() { return Integer.parseInt(get("Timeout")); }
   public boolean isMaskSensitive() { return Strings.toBoolean(get("MaskSensitive"), true); }
   public void setMaskSensitive(String value) { set("MaskSensitive", Strings.toBoolean(value, true)); }
   public void setRetryCount(int value) { set("RetryCount", value); }
   public void setFromId(String value) { set("FromId", value); }
   public void setToId(String value) { set("ToId", value); }
   public void setPassword(String value) { set("Password", value); }

   @Override
   public void onError(int code, String description) {
      connection.onError(code, description);
   }

   public void sendMessage(Message message) {
      this.message = message;
      execute();
   }

   /** Sends the document, trying again RetryCount times after a failure. */
   public void execute() {
      // attempt counts from 0, so RetryCount 2 allows three tries. Each ComponentException,
      // including IOExceptions wrapped as code 402, is reported to the connection, and only the
      // last one is rethrown.
      for (int attempt = 0;; attempt++) {
         try {
            executeInternal();
            return;
         } catch (ComponentException e) {
            connection.onError(e.getCode(), e.getMessage());
            if (attempt >= Integer.parseInt(get("RetryCount"))) {
               throw e;
            }
         }
      }
   }

   void executeInternal() {
      if (message == null) {
         throw new ComponentException(401, "No message to send.");
      }
      URI url = URI.create(get("Url"));
      String id = UUID.randomUUID().toString(), file = (url.getPath() == null ? "" : url.getPath()) + "/" + id + ".as3";
      // Each header ends in CRLF and an empty line closes the block, which separates the headers
      // from the body bytes that follow.
      String headers = connection.fromHeader + ": " + get("FromId") + "\r\n" + connection.toHeader + ": " + get("ToId") + "\r\n"
            + connection.versionHeader + ": 1.0\r\nMessage-ID: <" + id + "@" + Strings.orDefault(connection.identifier, "AS3") + ">\r\n"
            + "Content-Type: application/octet-stream\r\n\r\n";
      byte[] head = Strings.toBytes(headers), body = message.getData();
      byte[] document = Arrays.copyOf(head, head.length + body.length);
      System.arraycopy(body, 0, document, head.length, body.length);
      FTPClient ftp = new FTPClient();
      // Timeout is in seconds, so 60 becomes 60000 ms, both for connecting and for the opened
      // socket.
      ftp.setConnectTimeout(getTimeout() * 1000);
      ftp.setDefaultTimeout(getTimeout() * 1000);
      try {
         // A Url without a port gives -1 here, so the FTP default port 21 is used.
         ftp.connect(url.getHost(), url.getPort() < 0 ? 21 : url.getPort());
         log(ftp);
         boolean ok = ftp.login(get("FromId"), get("Password"));
         log(ftp);
         if (!ok) {
            throw new ComponentException(ftp.getReplyCode(), "FTP login refused: " + ftp.getReplyString().trim());
         }
         // The binary type keeps the bytes unchanged, and passive mode has the client open the
         // data connection.
         ftp.setFileType(FTP.BINARY_FILE_TYPE);
         ftp.enterLocalPassiveMode();
         connection.onErrorCode(1); // the start of the transfer (onStatus is its end): the generator's Start/EndTransfer
         ok = ftp.storeFile(file, new ByteArrayInputStream(document));
         log(ftp);
         if (!ok) {
            throw new ComponentException(ftp.getReplyCode(), "FTP upload refused: " + ftp.getReplyString().trim());
         }
         // The whole document is reported as one transfer at 100 percent, since storeFile sends it
         // in a single call.
         connection.onTransfer(1, document.length, 100, document);
         connection.onStatus(1);
         connection.onTransferLog(id, document.length, "Sent " + file);
         ftp.logout();
      } catch (IOException e) {
         throw new ComponentException(402, "AS3 transfer failed: " + e.getMessage());
      } finally {
         // disconnect runs after success and after failure. Its own IOException is only logged, so
         // it cannot replace the error being thrown.
         try {
            ftp.disconnect();
         } catch (IOException e) {
            connection.onLog(1, e.getMessage());
         }
      }
   }

   /**
    * Writes the last FTP reply to the connection log only when Debug is true, at the configured
    * LogLevel.
    */
   private void log(FTPClient ftp) {
      if (Strings.toBoolean(get("Debug"), false)) {
         connection.onLog(Integer.parseInt(get("LogLevel")), ftp.getReplyString().trim());
      }
   }
}
