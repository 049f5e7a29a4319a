package BeldeRen;

/**
 * Holds an OID with its optional parameters. parameterBytes keeps the raw element so encode can
 * write it back even when no typed object was decoded.
 */
class AlgorithmIdentifier {

    public String algorithm;

    public byte[] parameterBytes;

    public Object parameters;

    public AlgorithmIdentifier() {
        algorithm = "";
        parameterBytes = null;
        parameters = null;
    }

    public void decode(ReadBuffer reader) {
        // 48 is the DER tag of a constructed SEQUENCE.
        decode(reader, 48);
    }

    public void decode(byte[] der) { decode(new ReadBuffer(der)); }

    public void decode(ReadBuffer reader, int classTag) {
        reader.beginSequence(classTag);
        algorithm = reader.readOid();
        if (reader.hasMore()) {
            // Tag 5 is NULL. It is stored as an empty payload, not null, so encode writes NULL
            // back instead of leaving the parameters out.
            if (reader.peekTag() == 5) {
                reader.readNull();
                parameterBytes = BaseComponent.EMPTY_PAYLOAD;
            } else {
                parameterBytes = reader.readElement();

                // Only these OIDs get a typed parameters object; any other OID keeps just the raw
                // bytes.
                if (algorithm.equals("1.2.840.113549.1.1.10")) {
                    SignatureParameters signatureParams = new SignatureParameters();
                    signatureParams.decode(new ReadBuffer(parameterBytes));
                    parameters = signatureParams;
                } else if (algorithm.equals("1.2.840.113549.1.5.13")) {
                    KeyDerivationParameters keyDerivationParams = new KeyDerivationParameters();
                    keyDerivationParams.decode(new ReadBuffer(parameterBytes));
                    parameters = keyDerivationParams;
                } else if (
                        algorithm.equals("1.2.840.113549.1.12.1.1") ||
                                algorithm.equals("1.2.840.113549.1.12.1.2") ||
                                algorithm.equals("1.2.840.113549.1.12.1.3") ||
                                algorithm.equals("1.2.840.113549.1.12.1.4") ||
                                algorithm.equals("1.2.840.113549.1.12.1.5") ||
                                algorithm.equals("1.2.840.113549.1.12.1.6")
                ) {
                    PbeParameters pbeParams = new PbeParameters();
                    pbeParams.decode(new ReadBuffer(parameterBytes));
                    parameters = pbeParams;
                } else if (algorithm.equals("1.2.840.10046.2.1")) {
                    DsaParameters dsaParams = new DsaParameters();
                    dsaParams.decode(new ReadBuffer(parameterBytes));
                    parameters = dsaParams;
                }
            }
        } else {
            // Absent parameters stay null, so encode omits the element entirely.
            parameterBytes = null;
        }

        reader.endSequence();
    }

    public void encode(WriteBuffer writer) {
        encode(writer, 48);
    }

    public void encode(WriteBuffer writer, int classTag) {
        writer.beginSequence(classTag);
        writer.writeOid(algorithm);

        // Typed parameters are re-encoded and replace parameterBytes. The PBE OIDs have no branch
        // here, so their decoded bytes are written unchanged.
        if (parameters != null) {
            WriteBuffer paramWriter = new WriteBuffer();
            if (algorithm.equals("1.2.840.113549.1.1.10")) {
                // If parameters has another type, paramWriter stays empty and the result is
                // written as NULL.
                if (parameters instanceof SignatureParameters) {
                    ((SignatureParameters) parameters).encode(paramWriter);
                }
                parameterBytes = paramWriter.toByteArray();
            } else if (algorithm.equals("1.2.840.10046.2.1")) {
                if (parameters instanceof DsaParameters) {
                    ((DsaParameters) parameters).encode(paramWriter);
                }
                parameterBytes = paramWriter.toByteArray();
            } else if (algorithm.equals("1.2.840.113549.1.5.13")) {
                if (parameters instanceof KeyDerivationParameters) {
                    ((KeyDerivationParameters) parameters).encode(paramWriter);
                }
                parameterBytes = paramWriter.toByteArray();
            }
        }

        if (parameterBytes != null) {
            // An empty array means write NULL; null means write nothing.
            if (parameterBytes.length == 0) {
                writer.writeNull();
            } else {
                writer.writeElement(parameterBytes);
            }
        }

        writer.endSequence();
    }
}
