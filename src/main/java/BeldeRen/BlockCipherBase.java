package BeldeRen;

import java.util.Arrays;

/**
 * A block cipher core for the chaining modes of BasePair: a subclass transforms {@code block} in processBlock. A mode
 * of 3 or 4 asks a two-way core for its inverse (decrypting) transform.
 */
abstract class BlockCipherBase {
   protected byte[] block;
   protected final byte[] iv;
   protected final int blockSize;
   protected final int outputSize;
   protected final int counterOffset;
   protected final int counterSize;
   protected int mode;
   protected boolean initialized;
   protected boolean reset;
   protected boolean tagRequired;

   BlockCipherBase(byte[] iv, int blockSize, int outputSize, int counterOffset, int counterSize, int mode) {
      this.iv = iv == null ? new byte[0] : iv.clone();
      this.blockSize = blockSize;
      this.outputSize = outputSize;
      this.counterOffset = counterOffset;
      this.counterSize = counterSize;
      this.mode = mode;
   }

   protected abstract void processBlock() throws Exception;

   /** One block through the core. */
   byte[] cryptBlock(byte[] in) {
      if (!initialized) {
         throw new EngineCheckedException("The cipher has no key.");
      }
      block = Arrays.copyOf(in, blockSize);
      try {
         processBlock();
      } catch (RuntimeException e) {
         throw e;
      } catch (Exception e) {
         throw new EngineCheckedException(e);
      }
      return Arrays.copyOf(block, outputSize);
   }

   /** Adds one to the big-endian counter in counterSize bytes from counterOffset. */
   void nextCounter(byte[] counter) {
      for (int i = counterOffset + counterSize - 1; i >= counterOffset && ++counter[i] == 0; i--) {
      }
   }
}
