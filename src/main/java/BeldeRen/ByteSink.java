package BeldeRen;

/** Takes bytes in chunks. */
interface ByteSink {
   void update(byte[] data, int offset, int count) throws Exception;
}
