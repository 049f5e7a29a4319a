/*
 * Reads a BCFKS key store. load checks an HMAC over the encrypted store, decrypts the store with
 * an AES-CCM key derived by PBKDF2, then walks its entries and collects decoded certificates and
 * PEM-encoded private keys into the two public vectors. Every key, for integrity and for each kind
 * of encryption, comes from deriveKey, which mixes the password saved by load with a mode string
 * for that purpose, so load must set the password before any derivation runs. After a successful
 * load, storedData holds the raw input, certificateEntry wraps the first certificate and
 * entryAttributes holds the first private key, if there is one.
 */
package BeldeRen;

import java.util.Vector;

class BcfksKeyStoreLoader
{
    // ivar section with default values
    public Vector certificates = new Vector();
    public Vector privateKeys = new Vector();
    /**
     * Replaced by the raw store bytes once all entries are parsed, even if the later check for a
     * certificate then throws.
     */
    public byte[] storedData = BaseComponent.EMPTY_PAYLOAD;
    public CertificateInfo certificateEntry = null;
    public PrivateKeyHolder entryAttributes = null;

    // ivar password
    private String password = "";
    /**
     * Set to the algorithm OID of the most recently decrypted private key.
     */
    private String keyAlgorithm = "";

    /**
     * Null or empty data returns without touching any state. The outer sequence must hold at least
     * two elements: the encrypted store (algorithm identifier plus encrypted content) and the
     * integrity check (MAC algorithm, its PBKDF2 parameters and the stored MAC).
     */
    public void load(byte[] data, String password) throws EngineCheckedException
    {
        if (data == null || data.length == 0)
            return;
        // Stored before any key derivation, because deriveKey reads the password from this field
        // rather than taking it as an argument.
        this.password = password;
        Asn1Node stream = new Asn1Node(data);
        stream.decodeConstructed();
        if (stream.childCount() < 2)
            throw new EngineCheckedException(447, "No more data.");
        stream.child(0).decodeConstructed();
        if (stream.child(0).childCount() != 2)
            throw new EngineCheckedException(447, "No more data.");
        AlgorithmIdentifier pa = new AlgorithmIdentifier();
        pa.decode(stream.child(0).child(0).getEncoded());
        // decrypted store content
        byte[] storeContent = null;
        byte[] salt;
        // Only PBES2 protection is accepted, so any other scheme fails here before anything is
        // decrypted.
        if (pa.algorithm.equals("1.2.840.113549.1.5.13"))
        {
            stream.child(0).child(1).decodeConstructed();
            // salt receives the content of the second element, which is later passed to
            // decryptEntry as the data to decrypt; the PBKDF2 salt itself is read from
            // pa.parameterBytes.
            salt = stream.child(0).child(1).getContent();
        }
        else
        throw new EngineCheckedException("BCFKS KeyStore cannot recognize protection algorithm.");
        stream.child(1).decodeConstructed();
        if (stream.child(1).childCount() != 3)
            throw new EngineCheckedException(447, "No more data.");

        AlgorithmIdentifier macAlgorithm = new AlgorithmIdentifier();
        macAlgorithm.decode(stream.child(1).child(0).getEncoded());
        String macAlgorithmOid = macAlgorithm.algorithm;
        AlgorithmIdentifier macAlgorithmParameters = new AlgorithmIdentifier();
        macAlgorithmParameters.decode(stream.child(1).child(1).getEncoded());
        byte[] storeMac;
        stream.child(1).child(2).decodeConstructed();
        storeMac = stream.child(1).child(2).getContent();
        byte[] calculatedMac;
        // The MAC covers the raw encoding of the whole encrypted-store element and is checked
        // before decryption; a wrong password derives a different key and fails here first.
        calculatedMac = computeMac(stream.child(0).rawData, macAlgorithmOid, macAlgorithmParameters);
        if (!ByteUtils.arraysEqual(storeMac, calculatedMac))
            throw new EngineCheckedException("BCFKS KeyStore corrupted: MAC calculation failed.");
        // A null result means decryptEntry caught a failure while setting up the cipher or
        // decrypting.
        storeContent = decryptEntry(salt, "STORE_ENCRYPTION", pa.parameterBytes);
        if (storeContent == null)
            throw new EngineCheckedException("Decrypted failed.");
        Asn1Node store = new Asn1Node(storeContent);
        store.decodeConstructed();
        // The version and the two dates are read but not stored, element 1 is skipped, and element
        // 4 is the sequence of entries.
        store.child(0).getInt();
        ByteUtils.toDate(store.child(2).getContent());
        ByteUtils.toDate(store.child(3).getContent());
        store.child(4).decodeConstructed();
        // Each entry is decoded and dispatched by its type; readCertificateEntry appends to
        // certificates and privateKeys in store order.
        for (int i = 0; i < store.child(4).childCount(); i++)
        {
            store.child(4).child(i).decodeConstructed();
            readCertificateEntry(store.child(4).child(i));
        }

        storedData =  data;
        // Only the first certificate found is exposed; a store with no certificates is rejected,
        // even though storedData has already been set.
        certificateEntry = certificates.size() == 0 ? null : new CertificateInfo((CertificateData)certificates.get(0));
        if (certificateEntry == null)
        {
            throw new EngineCheckedException("error");
        }
        entryAttributes = new PrivateKeyHolder();
        // Only the first private key in store order is loaded; the holder stays empty when the
        // store has none.
        if (!privateKeys.isEmpty())
            KeyLoader.loadPrivateKey(entryAttributes, (String)privateKeys.get(0));
    }

    /**
     * Each entry sequence holds a type, a UTF-8 string, two dates, the entry data and, in version
     * 2, a sixth UTF-8 element; only the type and the entry data affect the result. Types 1 and 3
     * carry a private key followed by a sequence of certificates, type 0 a single certificate, and
     * types 2 and 4 a secret key; any other type throws.
     */
    private void readCertificateEntry(Asn1Node stream) throws EngineCheckedException
    {
        int type = stream.child(0).getInt();
        ByteUtils.toUtf8String(stream.child(1).getContent());
        ByteUtils.toDate(stream.child(2).getContent());
        ByteUtils.toDate(stream.child(3).getContent());

        // read the entryData
        byte[] entryData = stream.child(4).getContent();

        String attributes = "";
        if (stream.childCount() == 6) // version 2
        {
            ByteUtils.toUtf8String(stream.child(5).getContent());
        }

        if ((type == 1) || (type == 3))
        {
            Asn1Node certificateAndKey = new Asn1Node(entryData);
            certificateAndKey.decodeConstructed();
            // first the private key, then the certificates
            certificateAndKey.child(0).decodeConstructed();
            readPrivateKeyEntry(certificateAndKey.child(0));
            certificateAndKey.child(1).decodeConstructed();
            // Every certificate in the sequence is added, so a key entry with a chain of three
            // certificates grows certificates by three.
            for (int j = 0; j < certificateAndKey.child(1).childCount(); j++)
            {
                CertificateData acert = new CertificateData();
                acert.decode(certificateAndKey.child(1).child(j).getEncoded());
                certificates.add(acert);
            }
        }
        else if (type == 0) // a trusted certificate
        {
            CertificateData acert = new CertificateData();
            acert.decode(entryData);
            certificates.add(acert);
        }
        else if ((type == 2) || (type == 4))
        {
            Asn1Node secretKeyEntry = new Asn1Node(entryData);
            secretKeyEntry.decodeConstructed();
            readSecretKeyEntry(secretKeyEntry);
        }
        else
            throw new EngineCheckedException("BCFKS KeyStore unable to recover secret key: type not recognized");
    }

    /**
     * Decrypts with the SECRET_KEY_ENCRYPTION mode and reads the key's algorithm OID and bytes
     * without keeping them, so secret keys add nothing to either list.
     */
    private void readSecretKeyEntry(Asn1Node stream) throws EngineCheckedException
    {
        AlgorithmIdentifier pa = new AlgorithmIdentifier();
        pa.decode(stream.child(0).getEncoded());
        if (pa.algorithm.equals("1.2.840.113549.1.5.13"))
        {
            byte[] decryptedData = decryptEntry(stream.child(1).getContent(), "SECRET_KEY_ENCRYPTION", pa.parameterBytes);
            Asn1Node seq = new Asn1Node(decryptedData);
            seq.decodeSequence();
            seq.child(0).getOid();
            seq.child(1).getContent();
        }
        else
            throw new EngineCheckedException("BCFKS KeyStore cannot recognize protection algorithm.");
    }

    /**
     * Decrypts with the PRIVATE_KEY_ENCRYPTION mode, decodes the result as a PrivateKeyInfo and
     * stores its re-encoding as a PEM string with the PRIVATE KEY label.
     */
    private void readPrivateKeyEntry(Asn1Node stream) throws EngineCheckedException
    {
        AlgorithmIdentifier pa = new AlgorithmIdentifier();
        pa.decode(stream.child(0).getEncoded());
        if (pa.algorithm.equals("1.2.840.113549.1.5.13"))
        {
            byte[] encodedPrivateKey = decryptEntry(stream.child(1).getContent(), "PRIVATE_KEY_ENCRYPTION", pa.parameterBytes);
            PrivateKeyInfo pki = new PrivateKeyInfo();
            pki.decode(encodedPrivateKey);
            keyAlgorithm = pki.algorithm.algorithm;
            privateKeys.add(ByteUtils.asString(ByteUtils.toPem(pki.getEncoded(), "PRIVATE KEY")));
        }
        else
            throw new EngineCheckedException("BCFKS KeyStore cannot recognize protection algorithm.");
    }

    /**
     * Derives a key with the INTEGRITY_CHECK mode from the PBKDF2 parameters and returns the
     * HMAC-SHA512 of data; any failure inside the try, including an unsupported MAC OID, returns
     * null.
     */
    private byte[] computeMac(byte[] data, String algoOID, AlgorithmIdentifier pmacAlgorithmParameters)
    {
        // This is what we return at the end of this method.
        byte[] mac     = null;

        // MAC PBKD algorithm components.
        byte[] mac_salt     = null;
        int    iterations  = 0;
        // The 64-byte default applies when the parameters omit a key length, which is when they
        // have three elements instead of four.
        int    keyLength   = 64;
        AlgorithmIdentifier macPBKDFAlg = new AlgorithmIdentifier();

        // check and read MAC PBKD algorithm
        if (pmacAlgorithmParameters.algorithm.equals("1.2.840.113549.1.5.12"))
        {
            Asn1Node macAlgorithmParametersSequence =
                    new Asn1Node(pmacAlgorithmParameters.parameterBytes);
            macAlgorithmParametersSequence.decodeSequence();
            mac_salt = macAlgorithmParametersSequence.child(0).getContent();
            iterations = macAlgorithmParametersSequence.child(1).getInt();
            // Three elements mean salt, iterations and PRF; four mean salt, iterations, key length
            // and PRF.
            if (macAlgorithmParametersSequence.childCount() == 3)
            {
                macPBKDFAlg.decode(macAlgorithmParametersSequence.child(2).getEncoded());
            }
            else if (macAlgorithmParametersSequence.childCount() == 4)
            {
                keyLength = macAlgorithmParametersSequence.child(2).getInt();
                macPBKDFAlg.decode(macAlgorithmParametersSequence.child(3).getEncoded());
            }
        }
        else
        {
            // unrecognized MAC PBKD.
            throw new EngineCheckedException("BCFKS KeyStore: unrecognized MAC PBKD.");
        }

        // compute and verify MAC
        try
        {
            // Compute the MAC.
            if (algoOID.equals("1.2.840.113549.2.11"))
            {
                mac = CryptoEngine.hmac("HMACSHA512", deriveKey("INTEGRITY_CHECK", mac_salt, iterations, keyLength, macPBKDFAlg.algorithm), data);
            }
            else
            {
                throw new EngineCheckedException("HMAC algorithm \"" + algoOID + "\" is not supported.");
            }
        }
        catch (Exception exc)
        {
            return null;
        }
        return mac;
    }

    /**
     * encryptionAlgorithm holds the PBES2 parameters: element 0 is the key derivation function
     * with salt, iterations, optional key length and PRF, and element 1 is the encryption scheme
     * with its nonce and tag size. Returns null if cipher setup or decryption throws.
     */
    private byte[] decryptEntry(byte[] data, String secretType, byte[] encryptionAlgorithm) {

        // The result of the following method call (at the end)
        byte[] keyData = null;

        // PBE (derive secret key) algorithm components.
        byte[] enc_salt = null;
        int iterations = 0;
        // These defaults, a 32-byte key and a tag size of 12, apply when the parameters omit them.
        int keyLength = 32;
        AlgorithmIdentifier pbkdf2Alg = new AlgorithmIdentifier();
        byte[] iv = null;
        int mac_size = 12;

        // check and read PBE (derive secret key) algorithm.
        Asn1Node encryptionAlgorithmSequence =
                new Asn1Node(encryptionAlgorithm);
        encryptionAlgorithmSequence.decodeSequence();
        if (encryptionAlgorithmSequence.child(0).child(0).getOid().equals("1.2.840.113549.1.5.12"))
        {
            enc_salt = encryptionAlgorithmSequence.child(0).child(1).child(0).getContent();
            iterations = encryptionAlgorithmSequence.child(0).child(1).child(1).getInt();
            if (encryptionAlgorithmSequence.child(0).child(1).childCount() == 3)
            {
                pbkdf2Alg.decode(encryptionAlgorithmSequence.child(0).child(1).child(2).getEncoded());
            }
            else if (encryptionAlgorithmSequence.child(0).child(1).childCount() == 4)
            {
                keyLength = encryptionAlgorithmSequence.child(0).child(1).child(2).getInt();
                pbkdf2Alg.decode(encryptionAlgorithmSequence.child(0).child(1).child(3).getEncoded());
            }
        }
        // Nonce and tag size are read only for the AES-CCM OID; for any other OID iv stays null
        // and mac_size keeps its default.
        if (encryptionAlgorithmSequence.child(1).child(0).getOid().equals("2.16.840.1.101.3.4.1.47"))
        {
            iv = encryptionAlgorithmSequence.child(1).child(1).child(0).getContent();
            mac_size = encryptionAlgorithmSequence.child(1).child(1).child(1).getInt();
        }

        // derive secret and decrypt
        byte[] secret = deriveKey(secretType, enc_salt, iterations, keyLength, pbkdf2Alg.algorithm);
        try
        {
            CryptoEngine aesCcmBlockCipher = new CryptoEngine();
            aesCcmBlockCipher.init("aes-ccm", secret, iv, true, CryptoEngine.MODE_CCM, CryptoEngine.PADDING_NONE);
            // With empty associated data, the tag authenticates only the ciphertext itself.
            aesCcmBlockCipher.setAeadParameters(iv, mac_size, new byte[0]);
            keyData = aesCcmBlockCipher.doFinal(data, 0, data.length, true);
        }
        catch (Exception exc)
        {
            return null;
        }
        return keyData;
    }

    /**
     * Builds the PBKDF2 input as the UTF-16 password followed by the UTF-16 mode string, so each
     * purpose gets a distinct key from the same password and salt. Only the HMAC-SHA512 and
     * HMAC-SHA3-512 PRF OIDs are recognized; any other OID, or a derivation that throws, returns
     * null.
     */
    private byte[] deriveKey(String derivationMode, byte[] salt, int iterations, int keyLength, String digestAlgorithmOID)
    {
        byte[] encoded_password = toUtf16Bytes(password);
        byte[] derivation_mode = toUtf16Bytes(derivationMode);

        // the derivation salt: password || derivation_mode
        byte[] derivation_salt = new byte[encoded_password.length + derivation_mode.length];

        // copy two arrays into one
        System.arraycopy(encoded_password, 0, derivation_salt, 0, encoded_password.length);
        System.arraycopy(derivation_mode, 0, derivation_salt, encoded_password.length, derivation_mode.length);

        if (digestAlgorithmOID.equals("1.2.840.113549.2.11"))
        {
            try
            {
                return CryptoEngine.deriveKey("HMACSHA512", derivation_salt, salt, iterations, keyLength);
            }
            catch (Exception exp)
            {
                return null;
            }
        }
        else if (digestAlgorithmOID.equals("2.16.840.1.101.3.4.2.16"))
        {
            try {
                return CryptoEngine.deriveKey("HMACSHA3_512", derivation_salt, salt, iterations, keyLength);
            }
            catch (Exception exp)
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }


    /**
     * Writes each char as two big-endian bytes and appends two zero bytes, so "ab" gives the 6
     * bytes 00 61 00 62 00 00, while an empty string gives an empty array. A null string throws
     * NullPointerException.
     */
    public static byte[] toUtf16Bytes(String str)
    {
        if (str.length() > 0)
        {
            byte[] retValue = new byte[((str.length())+1)*2];
            int i = 0;
            while (i != str.length())
            {
                retValue[i * 2] = (byte)(str.charAt(i) >>> 8);
                retValue[i * 2 + 1] = (byte)str.charAt(i);
                i++;
            }
            return retValue;
        }
        else
        return new byte[0];
    }

}
