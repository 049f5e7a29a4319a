/*
 * Holds expanded key state built once in the constructor; processBlock then transforms the base
 * class's current block in place with that state.
 */
package BeldeRen;

class AesBlockCipher extends BlockCipherBase {
	private int[] session;
	private byte[] iv;

	private int length;

	AesBlockCipher(byte[] key, byte[] nounce, int counterOffset, int counterSize, int cipherMode) {
		super(nounce, 8, 8, counterOffset, counterSize, cipherMode);
		session = new int[16];
		iv = new byte[16];
		length = 16;

		length = AesEngine.expandKey(key, session, iv);

		initialized = true;
		reset = true;
	}

	@Override
	protected void processBlock() throws Exception {
		// Modes 3 and 4 decrypt; every other mode encrypts.
		if (mode == 4 || mode == 3) {
			AesEngine.decryptBlock(block, session, iv, length);
		} else {
			AesEngine.encryptBlock(block, session, iv, length);
		}
	}
}
