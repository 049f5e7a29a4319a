package BeldeRen;

/** What a remoting server offers its starter. */
interface ServerApi extends ProtocolServer {
   void checkLicense(String edition, String productName) throws Exception;

   void setOption(String name, Object value) throws Exception;
}
