/*
 * Sets up a cipher over 8-byte blocks: the key fills 18 subkeys and four 256-entry tables once, in
 * the constructor, and each block the base class hands to processBlock is passed to
 * LzmaTables.encryptBlock together with those tables.
 */
package BeldeRen;

class LzmaDecoder extends BlockCipherBase
{
    private int[] subkeys;
    private int[] sbox0;
    private int[] sbox1;
    private int[] sbox2;
    private int[] sbox3;
    
    LzmaDecoder(final byte[] key, final byte[] data, final int offset, final int length, final int mode) {
        super(data, 8, 8, offset, length, mode);
        this.subkeys = new int[18];
        this.sbox0 = new int[256];
        this.sbox1 = new int[256];
        this.sbox2 = new int[256];
        this.sbox3 = new int[256];
        LzmaTables.initTables(key, this.subkeys, this.sbox0, this.sbox1, this.sbox2, this.sbox3);
        this.initialized = true;
        this.reset = true;
    }
    
    @Override
    protected void processBlock() throws Exception {
        LzmaTables.encryptBlock(this.block, this.subkeys, this.sbox0, this.sbox1, this.sbox2, this.sbox3);
    }
}
