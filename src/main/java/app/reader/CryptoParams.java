package app.reader;

/** The key of an encrypted online book: its version and the key itself, Base64-encoded. */
public final class CryptoParams {
    public final int version;
    public final String encodedKey;

    public CryptoParams(int version, String encodedKey) {
        this.version = version;
        this.encodedKey = encodedKey;
    }
}
