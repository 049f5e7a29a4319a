/*
 * Keeps a fixed-size circular byte window and streams it to an OutputStream. Bytes are either
 * appended directly or copied from earlier in the window by distance. When the write position
 * reaches the end, the unflushed range is written out and the position wraps to 0. setBufferSize
 * must run before any write, and setOutput before a write fills the buffer.
 */
package BeldeRen;

import java.io.IOException;
import java.io.OutputStream;

public class RingBufferOutput
  {
    byte[] buffer;
    int position;
    int limit = 0;

    int flushPosition;
    OutputStream output;


    /**
     * A new array is made only when none exists or the size differs; in both cases the write and
     * flush positions restart at 0.
     */
    public void setBufferSize(int _limit)
      {
        if(this.buffer != null
                && this.limit == _limit)
            ;
        else
            this.buffer = new byte[_limit];

        this.limit = _limit;
        this.position = 0;
        this.flushPosition = 0;
      }

    public void setOutput(OutputStream out) throws IOException
      {
          this.close();
          this.output = out;
      }

    public void close() throws IOException
      {   flush();
          output = null;
      }


    public void reset(boolean flushFirst)
      {
        if(!flushFirst)
          {
            flushPosition = 0;
            position = 0;
          }
      }


    public void flush() throws IOException
      {
          int size = position - flushPosition;
          if (size == 0)
              return;
          output.write(buffer, flushPosition, size);

          // A full buffer wraps position to 0, and flushPosition follows it, so the next flush
          // starts at the front.
          if(position >= limit)
              position = 0;

          flushPosition = position;
      }

    public void copyFromHistory(int distance, int len) throws IOException
      {
        // distance 0 is the byte written last: with position 5 it reads index 4, and a negative
        // index wraps by adding limit.
        int pos = position - distance - 1;
        if (pos < 0)
            pos += limit;

        while (len != 0)
          {
            if (pos >= limit)
                pos = 0;
            // Source and target advance together, so a len above distance + 1 repeats bytes copied
            // in this same call; distance 0 with len 3 writes the last byte three times.
            buffer[position++] = buffer[pos++];
            if (position >= limit)
                flush();
            len--;
          }
     }

    public void writeByte(byte symbol) throws IOException
      {
        buffer[position++] = symbol;
        if (position >= limit)
            this.flush();
      }

    public byte peekByte(int distance)
      {
        int pos = position - distance - 1;
        if(pos < 0)
            pos += limit;
        
        return buffer[pos];
      }
  }
