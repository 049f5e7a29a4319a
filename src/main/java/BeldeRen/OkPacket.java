/*
 * Encodes the protocol's OK reply from its stored counts and info text into one framed packet.
 */
package BeldeRen;

/** The OK packet: affected rows, last insert id, warnings and an info text. */
final class OkPacket {
   /**
    * Server status bits combined into the status field; OkResult sets MORE_RESULTS.
    */
   static final int AUTOCOMMIT = 0x0002, MORE_RESULTS = 0x0008, NO_BACKSLASH_ESCAPES = 0x0200;
   private final long affected;
   private final long insertId;
   private final int warnings;
   private final String info;

   public OkPacket(long affected, long insertId, int warnings, String info) {
      this.affected = affected;
      this.insertId = insertId;
      this.warnings = warnings;
      this.info = info;
   }

   /**
    * The payload is a 0x00 header, then affected rows and insert id as length-encoded ints, then
    * two-byte status and warnings, then info as raw bytes to the packet's end. seq becomes the
    * frame's sequence id.
    */
   public byte[] encode(int status, int seq) {
      return new PacketBuffer(seq).int1(0).lenInt(affected).lenInt(insertId).int2(status).int2(warnings).string(info).end().toBytes();
   }
}
