/*
 * Run-length encodes the code-length table inherited from HuffmanTree into literal lengths plus
 * repeat tokens 16, 17 and 18, in the deflate style. encode fills the tokens and their extra bits.
 * countFrequencies then tallies token use into a second tree, and writeEncoded writes that tree's
 * table followed by each token and its extra bits.
 */
package BeldeRen;

class ZeroRunEncoder extends HuffmanTree {
   /**
    * tokens[i] is the symbol; extraA[i] is its extra-bit value and extraB[i] its bit count, and
    * these are set only for tokens 16 to 18.
    */
   byte[] tokens;
   int[] extraA;
   int[] extraB;
   int tokenCount = 0;

   public ZeroRunEncoder(int symbolCount, int maxBits) {
      super(symbolCount, maxBits);
      this.tokenCount = 0;
   }

   /**
    * Counts entries equal to value from start onward, stopping at the first mismatch, the array
    * end or limit; for example, lengths [3,3,3,5] with value 3 and start 1 give 2.
    */
   private int countRun(int value, int start, int limit) {
      int run;
      for(run = 0; start < this.codeLengths.length && run < limit; ++run) {
         if (this.codeLengths[start++] != value) {
            break;
         }
      }

      return run;
   }

   // Tokens 16 (repeat previous length), 17 and 18 (runs of zeros) carry extra bits.
   public void encode() {
      int position = 0;
      // Arrays sized to the table length are enough because each token uses up at least one
      // length.
      this.tokens = new byte[this.codeLengths.length];
      this.extraA = new int[this.codeLengths.length];
      this.extraB = new int[this.codeLengths.length];

      while(position < this.codeLengths.length) {
         if (this.codeLengths[position] == 0) {
            // run includes the zero at position and is capped at 138.
            int run = 1 + this.countRun(0, position + 1, 137);
            // A zero run that reaches the end of the table emits nothing, except a single 0 token
            // when no token has been written yet.
            if (position + run == this.codeLengths.length) {
               if (this.tokenCount == 0) {
                  this.tokens[this.tokenCount++] = 0;
               }
               break;
            }

            // A run of 20 zeros becomes token 18 with 9 in 7 bits, and 5 zeros become token 17
            // with 2 in 3 bits; one or two zeros are written as single 0 tokens.
            if (run >= 11) {
               this.extraB[this.tokenCount] = 7;
               this.extraA[this.tokenCount] = run - 11;
               this.tokens[this.tokenCount++] = 18;
               position += run;
            } else if (run >= 3) {
               this.extraB[this.tokenCount] = 3;
               this.extraA[this.tokenCount] = run - 3;
               this.tokens[this.tokenCount++] = 17;
               position += run;
            } else {
               this.tokens[this.tokenCount++] = 0;
               ++position;
            }
         } else {
            // A nonzero length is always written once as a literal. If it has 3 to 6 copies after
            // it, token 16 covers those copies, with run-4 stored in 2 bits: [5,5,5,5,5] yields 5,
            // then 16 with extra 1. Shorter runs become repeated literals on later passes.
            int run = 1 + this.countRun(this.codeLengths[position], position + 1, 6);
            this.tokens[this.tokenCount++] = this.codeLengths[position];
            ++position;
            if (run >= 4) {
               this.extraA[this.tokenCount] = (byte)(run - 4);
               this.extraB[this.tokenCount] = 2;
               this.tokens[this.tokenCount++] = 16;
               position += run - 1;
            }
         }
      }

   }

   public void writeEncoded(BitBuffer bits, HuffmanTree tree) {
      tree.writeTable(bits);

      for(int index = 0; index < this.tokenCount; ++index) {
         tree.writeSymbol(this.tokens[index]);
         // Only tokens above 15 carry extra bits; the value from extraA is written with the count
         // from extraB.
         if (this.tokens[index] > 15) {
            bits.writeBits(this.extraA[index], this.extraB[index]);
         }
      }

   }

   /**
    * Call after encode; each token adds one to its slot in the tree's frequencies.
    */
   public void countFrequencies(HuffmanTree tree) {
      for(int index = 0; index < this.tokenCount; ++index) {
         tree.frequencies[this.tokens[index]]++;
      }

   }
}
