/*
 * Holds raw DSA numbers and turns them into Java public and private key objects. Fill in p, q and
 * g plus at least one of x or y, then call buildKeys. If y is missing it is derived from x first.
 */
package BeldeRen;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

class DsaKeyHolder extends AsymmetricKey
{
    /**
     * These fields are public and are set directly by callers before buildKeys; all start as null.
     */
    public BigInteger x = null;
    public BigInteger p = null;
    public BigInteger q = null;
    public BigInteger g = null;
    public BigInteger y = null;
    
    public DsaKeyHolder() {
        this.keyType = 2;
    }
    
    public void buildKeys(final String provider) {
        // p, q and g are needed to build either key.
        if (this.p == null || this.q == null || this.g == null) {
            throw new EngineCheckedException(280, "DSA key data is missing one or more parameters.");
        }
        if (this.y == null && this.x == null) {
            throw new EngineCheckedException(280, "DSA key data contained no public or private values.");
        }
        if (this.y == null) {
            // The public value comes from the private one as y = g^x mod p; for example p=23, g=5,
            // x=6 gives 15625 mod 23 = 8.
            this.y = this.g.modPow(this.x, this.p);
        }
        try {
            final KeyFactory factory = this.getKeyFactory("DSA", provider);
            if (this.y != null) {
                this.publicKey = factory.generatePublic(new DSAPublicKeySpec(this.y, this.p, this.q, this.g));
            }
            if (this.x != null) {
                this.privateKey = factory.generatePrivate(new DSAPrivateKeySpec(this.x, this.p, this.q, this.g));
            }
        }
        catch (Exception ex) {
            // Any failure in the key factory, such as a spec it rejects, is reported as error 280.
            throw new EngineCheckedException(280, "Could not validate DSA key data.");
        }
    }
    
    @Override
    public int getKeySize() {
        // Reports the bit length of p, so p=23 gives 5; it is 0 until p is set.
        return (this.p != null) ? this.p.bitLength() : 0;
    }
}
