/*
 * Accumulates little-endian payload fields in one buffer. end moves the finished payload into a
 * second buffer as framed packets, so several packets can be built in a row before toBytes hands
 * them out together. Each writer returns this for chaining. The sequence id starts at 1 unless one
 * is given, and rises by one per frame.
 */
package BeldeRen;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Builds MySQL packets: the payload fields, then frame(seq) gives the packet with its 3-byte length and sequence id. */
final class PacketBuffer {
   private final ByteArrayOutputStream payload = new ByteArrayOutputStream();
   private final ByteArrayOutputStream packets = new ByteArrayOutputStream();
   private int seq = 1;

   public PacketBuffer() {
   }

   public PacketBuffer(int seq) {
      this.seq = seq;
   }

   public PacketBuffer int1(int v) {
      // Only the low 8 bits of v are written; the wider writers build on this, low byte first.
      payload.write(v);
      return this;
   }

   public PacketBuffer int2(int v) {
      return int1(v).int1(v >> 8);
   }

   public PacketBuffer int3(int v) {
      return int2(v).int1(v >> 16);
   }

   public PacketBuffer int4(long v) {
      return int2((int) v).int2((int) (v >> 16));
   }

   public PacketBuffer int8(long v) {
      return int4(v).int4(v >>> 32);
   }

   /**
    * Below 251 takes one byte; up to 0xFFFF takes a 0xFC prefix and two bytes; up to 0xFFFFFF
    * takes 0xFD and three; anything larger takes 0xFE and eight. For example, 300 gives FC 2C 01.
    */
   public PacketBuffer lenInt(long v) {
      if (v < 251) return int1((int) v);
      if (v < 0x10000) return int1(0xFC).int2((int) v);
      if (v < 0x1000000) return int1(0xFD).int3((int) v);
      return int1(0xFE).int8(v);
   }

   public PacketBuffer bytes(byte[] b) {
      payload.write(b, 0, b.length);
      return this;
   }

   public PacketBuffer lenBytes(byte[] b) {
      return lenInt(b.length).bytes(b);
   }

   public PacketBuffer lenString(String s) {
      // A null string is written as an empty one, which is a single 0 length byte.
      return lenBytes((s == null ? "" : s).getBytes(StandardCharsets.UTF_8));
   }

   public PacketBuffer nulString(String s) {
      return bytes(s.getBytes(StandardCharsets.UTF_8)).int1(0);
   }

   public PacketBuffer string(String s) {
      return bytes(s.getBytes(StandardCharsets.UTF_8));
   }

   /** Ends the payload as one packet (split at 0xFFFFFF bytes) with the next sequence id. */
   public PacketBuffer end() {
      byte[] b = payload.toByteArray();
      payload.reset();
      int off = 0;
      while (true) {
         // The loop stops only on a frame shorter than the maximum. A payload of exactly 0xFFFFFF
         // bytes therefore gives a full frame followed by an empty one, and an empty payload gives
         // one frame of length 0.
         int len = Math.min(b.length - off, 0xFFFFFF);
         packets.write(len);
         packets.write(len >> 8);
         packets.write(len >> 16);
         // The header byte wraps at 256 while seq keeps counting.
         packets.write(seq++ & 0xFF);
         packets.write(b, off, len);
         off += len;
         if (len < 0xFFFFFF) return this;
      }
   }

   public int getSequenceId() {
      return seq;
   }

   /** The packets ended so far, and starts anew. */
   public byte[] toBytes() {
      byte[] b = packets.toByteArray();
      packets.reset();
      return b;
   }
}
