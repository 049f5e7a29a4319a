package BeldeRen;

import java.io.IOException;
import java.io.InputStream;

/**
 * The following class can read an input stream from another input stream, but will stop at the end
 * of the boundary value (Which is received from the constructor) As internal buffering is done in
 * this class, no other class has to implement this.
 *
 */
class BoundaryInputStream extends InputStream
{
    private InputStream source;
    private boolean hasMore = true;
    private byte[] boundary;
    private int bufferSize = 20000;
    private int totalRead = 0;
    private int pos = 0;
    private int nextBoundary = bufferSize + 1;
    private int scanLimit = 0;
    private int count = 0;
    private byte[] buffer = new byte[bufferSize];
    IOException error = null;
    private boolean boundaryFound = false;
    private boolean strictBoundary = false;

    BoundaryInputStream(InputStream source, byte[] boundary)
    {
        this.source = source;
        this.boundary = boundary;
    }

    //Find boundary in buffer, and update variables accordingly.
    private void findBoundary()
    {
        //scanLimit is used to ensure we have sufficient data in the buffer to find the boundary.
        //If this limit is reached, all data is shifted to create more space in the buffer.
        scanLimit = count - boundary.length + 1;

        //We search the field value for the boundary
        int start = pos;
        // scanLimit marks the first position from which a whole boundary no longer fits in the
        // buffered data. With count 100 and a 10-byte boundary it is 91, so reading at 91 or later
        // forces a refill.
        while (true)
        {
            int found = ByteAccumulator.findSequence(buffer, boundary, start, count);

            // Without strict mode the first match is taken. In strict mode a match is also
            // accepted when no byte after it is buffered yet. No match sets nextBoundary to count
            // + 1, which pos cannot reach within this buffer.
            if (!strictBoundary || found == -1 || count <= found + boundary.length)
            {
                // We found the boundary, or all-else we found no boundary.
                nextBoundary = found != -1 ? found : count + 1;
                return;
            }

            // In strict mode the byte after the match must be '-', CR, LF, space or tab. Otherwise
            // the match counts as data and the search resumes just past it.
            byte c = buffer[found + boundary.length];
            if (c == '-' || c == '\r' || c == '\n' || c == ' ' || c == '\t')
            {
                // We (think) we found the boundary.
                nextBoundary = found;
                return;
            }

            // We might have found a partial boundary. Continue searching.
            start = found + boundary.length;
        }
    }

    public void setStrictBoundary(boolean strict)
    {
        strictBoundary = strict;
    }
    
    /**
     * Sets a new 'boundary', and scans the currently buffered data for its boundary.
     *
     * @param value The new boundary.
     */
    public void setBoundary(byte[] value)
    {
        boundaryFound = false;
        boundary = value;

        // Read some data to ensure we can scan far enough.
        if (pos + boundary.length > count)
        {
            // Refill first, so that the scan below can see a full boundary's length starting at
            // pos.
            fill();
        }

        // Scan for the new boundary.
        findBoundary();
    }

    //This fills the internal read buffer.
    private void fill()
    {
        //We throw away all data up until position, the rest we'll copy over to the beginning of the buffer
        //to be able to read more and make sure we stay in the right boundaries.
        int len = count - pos;
        // System.arraycopy copies overlapping ranges in the same array correctly, so the unread
        // bytes simply move to the front.
        System.arraycopy(buffer, pos, buffer, 0, len);
        // Keeps scanLimit relative to the shifted data. Callers still rescan with findBoundary
        // afterwards.
        scanLimit -= pos;
        pos = 0;

        try
        {
            //Read as many chars as we can to fill the buffer.
            int read = source.read(buffer, len, bufferSize - len);
            // Once the source is exhausted, both read methods only drain what is left in the
            // buffer.
            hasMore = read != -1;
            if (!hasMore)
                read = 0;

            //Update variables.
            count = len + read;
            // totalRead counts every byte taken from the source. getPosition relies on it.
            totalRead += read;
        }
        catch (IOException ex)
        {
            // The exception is kept and thrown by the next read call rather than from here.
            error = ex;
        }
    }

    //If more than buffersize has to be read, we have to grow the buffer.
    private void grow(int bufferSize)
    {
        //We first write over all data up until position, the rest we copy over into the new buffer.
        int len = count - pos;

        byte[] old = buffer;
        // Storing the new size makes later fill calls read up to this size as well.
        this.bufferSize = bufferSize;
        buffer = new byte[bufferSize];

        //Copy the old data over to the new buffer.
        System.arraycopy(old, pos, buffer, 0, len);
        pos = 0;

        try
        {
            //Read as many chars as we can, but stay in buffer are to avoid resize again.
            int read = source.read(buffer, len, bufferSize - len);
            hasMore = read != -1;
            if (!hasMore)
                read = 0;

            //Update variables.
            count = len + read;
            totalRead += read;
        }
        catch (IOException ex)
        {
            error = ex;
        }
    }

    //Standard read method. Note that -2 means the boundary was reached.
    @Override
    public int read() throws IOException
    {
        if (error != null)
        {
            throw error;
        }

        if (!hasMore)
        {
            // Masking with 255 yields 0..255, so a 0xFF byte is not mistaken for -1.
            return pos < count ?
                buffer[pos++] & 255 :
                -1;
        }

        //handle boundary stuff.
        if (pos == nextBoundary)
        {
            // Skip the boundary bytes, look for the next one, and report -2 once for this
            // boundary.
            pos += boundary.length;
            findBoundary();
            boundaryFound = true;
            return -2;
        }

        // Near the end of the usable data, refill, rescan and retry. The retry recurses once per
        // refill.
        if (pos >= scanLimit)
        {
            fill();
            findBoundary();
            return read();
        }

        return buffer[pos++] & 255;
    }

    //Standard read method. Note that -2 means the boundary was reached.
    @Override
    public int read(byte[] buf, int off, int len) throws IOException
    {
        if (error != null)
        {
            throw error;
        }

        if (!hasMore)
        {
            // Copy min(len, remaining). 0 remaining reports end of stream.
            int read = len < (count - pos) ?
                len :
                count - pos;
            if (read == 0)
            {
                return -1;
            }

            System.arraycopy(buffer, pos, buf, off, read);
            pos += read;
            return read;
        }

        //handle boundary stuff.
        if (pos == nextBoundary)
        {
            pos += boundary.length;
            findBoundary();
            boundaryFound = true;
            return -2;
        }

        //We only want to read until before the boundary.
        //We only hit here if we have a boundary further in the buffer.
        if (pos + len >= nextBoundary && nextBoundary < count)
        {
            // Only the bytes before the boundary are returned. With pos 10 and nextBoundary 40
            // that is 30 bytes, and the next call returns -2.
            len = nextBoundary - pos;
            System.arraycopy(buffer, pos, buf, off, len);

            pos = nextBoundary;
            return len;
        }

        // The buffer is resized to exactly the request plus one boundary, so both fit. A
        // 30000-byte request with a 40-byte boundary gives a 30040-byte buffer.
        if (pos + len + boundary.length > count)
        {
            //First grow, the scan for new boundary, then repeat because the buffer is dynamically sized.
            grow(len + boundary.length);
            findBoundary();
            return read(buf, off, len);
        }

        if (pos + len > scanLimit)
        {
            //First fill, then scan for new boundary, then repeat.
            fill();
            findBoundary();
            return read(buf, off, len);
        }

        //Standard read
        System.arraycopy(buffer, pos, buf, off, len);
        pos += len;
        return len;
    }

    /**
     * This method is an easy method to convert the read data directly to a string.
     *
     * @param decoder A decoder.
     * @return A string.
     * @throws EngineCheckedException An unhandled error has occurred.
     */
    public String readString(ByteDecoder decoder) throws EngineCheckedException
    {
        //Read the data into a string.
        byte[] buffer = new byte[20000];
        ByteAccumulator acc = new ByteAccumulator();

        try
        {
            int read;
            // The loop stops on -1 (end) or -2 (boundary), so the string covers data only up to
            // the next boundary.
            while ((read = this.read(buffer)) >= 0)
            {
                acc.append(buffer, 0, read);
            }

            return decoder.decode(acc.toByteArray());
        }
        catch (IOException ex)
        {
            throw new EngineCheckedException(ex);
        }
    }

    /**
     * This method is an easy method to convert the read data directly to a byte[].
     *
     * @return An array of bytes.
     * @throws EngineCheckedException An unhandled error has occurred.
     */
    public byte[] readBytes() throws EngineCheckedException
    {
        //Read the data into a byte array.
        byte[] buffer = new byte[20000];
        ByteAccumulator acc = new ByteAccumulator();

        try
        {
            int read;
            while ((read = this.read(buffer)) >= 0)
            {
                acc.append(buffer, 0, read);
            }

            return acc.toByteArray();
        }
        catch (IOException ex)
        {
            throw new EngineCheckedException(ex);
        }
    }

    //Retrieve position of object in input stream.
    long getPosition()
    {
        // Bytes taken from the source minus bytes still buffered and unread. With totalRead 5000,
        // count 3000 and pos 1000 the position is 3000.
        return totalRead - (count - pos);
    }

    //Total number of bytes read from the source.
    long getBytesRead()
    {
        return totalRead;
    }

    /**
     * Reads until the next boundary or the end of the stream.
     *
     * @return True if a boundary was reached.
     * @throws EngineCheckedException An error has occured.
     */
    boolean hitBoundary() throws EngineCheckedException
    {
        int read;
        byte[] chunk = new byte[20000];

        try
        {
            while ((read = this.read(chunk)) >= 0) ;
        }
        catch (IOException ex)
        {
            // The original IOException is replaced by code 305.
            throw new EngineCheckedException(305, "Could not read file.");
        }

        // read holds the last result: -2 means a boundary ended the data, -1 means the stream
        // ended.
        return read == -2;
    }

    @Override
    public void close() throws IOException
    {
        // Closing this stream also closes the source.
        source.close();
    }
}
