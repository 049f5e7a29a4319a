package BeldeRen;

// Holds a byte array and an offset into it
class ByteSlice
{
   byte[] data;
   /**
    * Starts at 0, the beginning of data.
    */
   int offset = 0;
}
