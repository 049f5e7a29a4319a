/*
 * Serializes an error as the 0xFF marker, the two-byte code, a '#'-prefixed SQL state when the
 * client has PROTOCOL_41, then the message.
 */
package BeldeRen;

/** Encodes the ERR packet. */
final class ErrorPackets {
   public static byte[] encode(int capabilities, ServerError error, int seq) {
      PacketBuffer b = new PacketBuffer(seq).int1(0xFF).int2(error.code);
      if ((capabilities & ClientBridge.PROTOCOL_41) != 0) b.string("#" + error.sqlState);
      return b.string(error.message == null ? "" : error.message).end().toBytes();
   }
}
