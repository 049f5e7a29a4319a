/*
 * Binary-tree match finder over a sliding input window. Each position is hashed on its first
 * bytes, and the tree of earlier positions in that bucket is searched for longer matches while the
 * current position is inserted. setFastMode picks the hashing scheme and must come before setup,
 * which uses it to size the arrays. findMatches reports matches and advances one byte; skipBytes
 * inserts positions without reporting. advance wraps the cyclic tree index and, at a fixed
 * position limit, slides all stored positions down.
 */
package BeldeRen;

import java.io.IOException;

public class LzmaMatchFinder extends InputWindow
{
  /**
   * cyclePos is the current position's slot in the cyclic tree buffer of cycleSize slots;
   * distances holds two child links per slot, so slot k uses entries 2k and 2k+1.
   */
  int cyclePos;
  int cycleSize = 0;
  int niceLength;
  int[] distances;

  /**
   * Holds the latest position per bucket. In fast mode the first 1024 entries serve the two-byte
   * hash and the next 65536 the three-byte hash. The main table starts at hashOffset 66560 = 1024
   * + 65536.
   */
  int[] hash;

  /**
   * Caps how many tree nodes one search visits; setup sets it to 16 plus half the maximum match
   * length, e.g. 16 + 64/2 = 48.
   */
  int cutValue = 255;
  int hashMask;
  int hashSizeAlloc = 0;

  boolean fastMode = true;
  int minLenOffset = 0;
  int minAvail = 4;
  int hashOffset = 66560;

  private static final int[] CRC_TABLE = new int[256];
  
  static 
  {
  	// reversed
  	final int kPoly = 0xEDB88320;

  	// Entry i is i put through eight shift steps, XORing in the reflected polynomial whenever the
  	// low bit was set; the table mixes bytes into the fast-mode hashes.
  	for (int i = 0; i < 256; i++)
  	{
  		int r = i;
  		for (int j = 0; j < 8; j++)
  			if ((r & 1) != 0)
  				r = (r >>> 1) ^ kPoly;
  			else
  				r >>>= 1;
  		CRC_TABLE[i] = r;
  	}
  }  
  
  public void setFastMode(int algo)
  {
  	// Algorithms above 2 use four-byte hashing with the small direct tables in front. Others hash
  	// two bytes directly with no offset, so every candidate already shares two bytes and
  	// comparison starts at minLenOffset 2.
  	fastMode = (algo > 2);
  	if (fastMode)
  	{
  		minLenOffset = 0;
  		minAvail = 4;
  		hashOffset = 66560;
  	}
  	else
  	{
  		minLenOffset = 2;
  		minAvail = 3;
  		hashOffset = 0;
  	}
  }
  
  @Override
  public void reset() throws IOException
  {
    super.reset();
    // Zeroing empties every bucket, since position 0 never passes the curMatch > matchMinPos test;
    // distances is left as it is.
    java.util.Arrays.fill(hash, 0);
    cyclePos = 0;
    reduceOffsets(- 1);
  }

  @Override
  public void advance() throws IOException
  {
	  if (++cyclePos >= cycleSize)
		  cyclePos = 0;
    super.advance();
    // Once pos reaches the fixed limit, slideWindow shifts every stored position down so position
    // values stop growing.
    if (pos == 1073741823)
    	slideWindow();
  }

  public boolean setup(int historySize, int keepAddBufferBefore, int matchMaxLen, int keepAddBufferAfter)
  {
    // History sizes above the fixed maximum are rejected with false before anything is allocated.
    if (historySize > 1073741567)
      return false;
    cutValue = 16 + (matchMaxLen >> 1);
    int windowReserveSize = (historySize + keepAddBufferBefore + matchMaxLen + keepAddBufferAfter) / 2 + 256;
    super.create(historySize + keepAddBufferBefore, matchMaxLen + keepAddBufferAfter, windowReserveSize);
    niceLength = matchMaxLen;
    int size = historySize + 1;
    // Arrays are reallocated only when their size changes, so repeated setup calls with the same
    // sizes reuse them.
    if (cycleSize != size)
    {
      cycleSize = size;
      distances = new int[size * 2];
    }
    int hs = 65536;
    if (fastMode)
    {
    	// Rounds historySize - 1 up to an all-ones mask, halves it, forces at least 16 bits and
    	// caps it. For example, historySize 4194304 gives 0x3FFFFF, then 0x1FFFFF, so hashMask is
    	// 0x1FFFFF and the array holds 0x200000 + 66560 entries.
    	hs = historySize - 1;
    	hs |= (hs >> 1);
    	hs |= (hs >> 2);
    	hs |= (hs >> 4);
    	hs |= (hs >> 8);
    	hs >>= 1;
    	hs |= 0xFFFF;
    	if (hs > (1 << 24))
    		hs >>= 1;
      hashMask = hs;
      hs++;
      hs += hashOffset;
    }
    if (hs != hashSizeAlloc)
    {
      hashSizeAlloc = hs;
      hash = new int[hs];
    }
    return true;
  }

  public int findMatches(int[] pairs) throws IOException
  {
    int lenLimit;
    // lenLimit is niceLength when that many bytes remain, otherwise what is left. With fewer than
    // minAvail bytes, the position is only advanced, not inserted, and 0 is returned.
    if (pos + niceLength <= streamPos)
    	lenLimit = niceLength;
    else
    {
      lenLimit = streamPos - pos;
      if (lenLimit < minAvail)
      {
        advance();
        return (0);
      }
    }

    int offset = 0;
    // Positions at or before matchMinPos lie outside the cycleSize window and count as no
    // candidate.
    int matchMinPos = (pos > cycleSize) ? (pos - cycleSize) : 0;
    int cur = bufferOffset + pos;
    int maxLen = 1;

    int hashValue;
    if (fastMode)
    {
    	// The two- and three-byte hashes give candidates of length 2 and 3 after checking only the
    	// first byte; a three-byte hit at the same position replaces the two-byte pair.
    	int temp = CRC_TABLE[buffer[cur] & 0xFF] ^ (buffer[cur + 1] & 0xFF);
    	int hash2Value = temp & 0x3FF;
    	temp ^= (buffer[cur + 2] & 0xFF) << 8;
    	int hash3Value = temp & 0xFFFF;
    	hashValue = (temp ^ (CRC_TABLE[buffer[cur + 3] & 0xFF] << 5)) & hashMask;
    	int curMatch2 = hash[hash2Value];
    	int curMatch3 = hash[1024 + hash3Value];
    	hash[hash2Value] = pos;
    	hash[1024 + hash3Value] = pos;
    	if (curMatch2 > matchMinPos)
    		if (buffer[bufferOffset + curMatch2] == buffer[cur])
    		{
    			maxLen = 2;
    			pairs[offset++] = maxLen;
    			pairs[offset++] = pos - curMatch2 - 1;
    		}
    	if (curMatch3 > matchMinPos)
    		if (buffer[bufferOffset + curMatch3] == buffer[cur])
    		{
    			if (curMatch3 == curMatch2)
    				offset -= 2;
    			maxLen = 3;
    			pairs[offset++] = maxLen;
    			pairs[offset++] = pos - curMatch3 - 1;
    			curMatch2 = curMatch3;
    		}
    	// compare with the head of the main hash chain
    	if (offset != 0 && curMatch2 == hash[hashOffset + hashValue])
    	{
    		// If the best short candidate is also the head of the main chain, the tree search will
    		// report it at its full length, so its pair is dropped and maxLen reset to 1.
    		offset -= 2;
    		maxLen = 1;
    	}
    }
    else
    	hashValue = ((buffer[cur] & 0xFF) ^ ((buffer[cur + 1] & 0xFF) << 8));

    int curMatch = hash[hashOffset + hashValue];
    hash[hashOffset + hashValue] = pos;

    int ptr0 = (cyclePos << 1);
    int ptr1 = (cyclePos << 1) + 1;

    int len0, len1;
    len0 = len1 = minLenOffset;
    if (minLenOffset != 0)
    	if (curMatch > matchMinPos)
    		if (buffer[bufferOffset + curMatch + minLenOffset] != buffer[cur + minLenOffset])
    		{
    			// In non-fast mode the two hashed bytes match by construction, and the tree search
    			// below reports a candidate only if byte 2 also matches, so a head differing there
    			// is recorded as a length-2 match here.
    			pairs[offset++] = maxLen = minLenOffset;
    			pairs[offset++] = pos - curMatch - 1;
    		}

    int count = cutValue;
    while (true)
    {
      // The search ends at a node outside the window or after cutValue steps; clearing both
      // pending links makes the current position a leaf there.
      if (curMatch <= matchMinPos || count-- == 0)
      {
        distances[ptr0] = distances[ptr1] = 0;
        break;
      }

      int delta = pos - curMatch;
      // The candidate's slot wraps back by cycleSize when delta exceeds cyclePos; e.g. cyclePos 3,
      // delta 5 and cycleSize 10 give slot 8, so entries 16 and 17.
      int curPair = ((delta <= cyclePos) ? (cyclePos - delta) : (cyclePos - delta + cycleSize)) << 1;
      int pby1 = bufferOffset + curMatch;

      // Both bounding subtrees share at least min(len0, len1) bytes with the current position, so
      // comparison starts past them.
      int len = Math.min(len0, len1);
      if (buffer[pby1 + len] == buffer[cur + len])
      {
	      while(++len != lenLimit)
	  			if (buffer[pby1 + len] != buffer[cur + len])
	  				break;
        if (maxLen < len)
        {
          // Pairs are written as length then distance minus one, with strictly growing lengths;
          // the return value counts the ints written, two per match.
          pairs[offset++] = maxLen = len;
          pairs[offset++] = delta - 1;
          // A full-length match copies the candidate's children into the current node, so the
          // current position replaces the candidate in the tree.
          if (len == lenLimit)
          {
            distances[ptr0] = distances[curPair];
            distances[ptr1] = distances[curPair + 1];
            break;
          }
        }
      }
      // Smaller candidates go on the left link and larger ones on the right, keeping the tree
      // ordered by the first differing byte.
      if ((buffer[pby1 + len] & 0xFF) < (buffer[cur + len] & 0xFF))
      {
        distances[ptr0] = curMatch;
        ptr0 = curPair + 1;
        curMatch = distances[ptr0];
        len0 = len;
      }
      else
      {
        distances[ptr1] = curMatch;
        ptr1 = curPair;
        curMatch = distances[ptr1];
        len1 = len;
      }
    }
    advance();
    return offset;
  }

  public void skipBytes(int num) throws IOException
  {
    // Performs the same insertion as findMatches without recording pairs. The body runs before num
    // is tested, so each call handles at least one position, and num counts down once per
    // position.
    do
    {
      int lenLimit;
      if (pos + niceLength <= streamPos)
      	lenLimit = niceLength;
      else
      {
        lenLimit = streamPos - pos;
        if (lenLimit < minAvail)
        {
          advance();
          continue;
        }
      }

      int matchMinPos = (pos > cycleSize) ? (pos - cycleSize) : 0;
      int cur = bufferOffset + pos;

      int hashValue;

      if (fastMode)
      {
      	int temp = CRC_TABLE[buffer[cur] & 0xFF] ^ (buffer[cur + 1] & 0xFF);
      	int hash2Value = temp & 0x3FF;
        hash[hash2Value] = pos;
      	temp ^= (buffer[cur + 2] & 0xFF) << 8;
      	int hash3Value = temp & 0xFFFF;
        hash[1024 + hash3Value] = pos;
      	hashValue = (temp ^ (CRC_TABLE[buffer[cur + 3] & 0xFF] << 5)) & hashMask;
      }
      else
      	hashValue = ((buffer[cur] & 0xFF) ^ ((buffer[cur + 1] & 0xFF) << 8));

      int curMatch = hash[hashOffset + hashValue];
      hash[hashOffset + hashValue] = pos;
      int ptr0 = (cyclePos << 1);
      int ptr1 = (cyclePos << 1) + 1;

      int len0, len1;
      len0 = len1 = minLenOffset;
      int count = cutValue;
      while (true)
      {
        if (curMatch <= matchMinPos || count-- == 0)
        {
          distances[ptr0] = distances[ptr1] = 0;
          break;
        }

        int delta = pos - curMatch;
        int pair = ((delta <= cyclePos) ? (cyclePos - delta) : (cyclePos - delta + cycleSize)) << 1;
        int pby1 = bufferOffset + curMatch;

        int len = Math.min(len0, len1);
        if (buffer[pby1 + len] == buffer[cur + len])
        {
	        while(++len != lenLimit)
	    			if (buffer[pby1 + len] != buffer[cur + len])
	    				break;
          if (len == lenLimit)
          {
            distances[ptr0] = distances[pair];
            distances[ptr1] = distances[pair + 1];
            break;
          }
        }
        if ((buffer[pby1 + len] & 0xFF) < (buffer[cur + len] & 0xFF))
        {
          distances[ptr0] = curMatch;
          ptr0 = pair + 1;
          curMatch = distances[ptr0];
          len0 = len;
        }
        else
        {
          distances[ptr1] = curMatch;
          ptr1 = pair;
          curMatch = distances[ptr1];
          len1 = len;
        }
      }
      advance();
    }
    while (--num != 0);
  }

  void rebaseDistances(int[] distances, int numItems, int subValue)
  {
    for (int i = 0; i < numItems; i++)
    {
      int value = distances[i];
      // Values at or below subValue become 0, which searches treat as empty; e.g. subValue 100
      // maps 250 to 150 and 60 to 0.
      distances[i] = value <= subValue ? 0 : value - subValue;
    }
  }

  void slideWindow()
  {
    // subValue is pos - cycleSize, so positions still inside the window stay positive and older
    // ones become empty.
    int subValue = pos - cycleSize;
    rebaseDistances(distances, cycleSize * 2, subValue);
    rebaseDistances(hash, hashSizeAlloc, subValue);
    reduceOffsets(subValue);
  }
}
