/*
 * Immutable pair of hex strings, the derived key and IV, built and read back in
 * DecryptionStream.initialize.
 */
package app.crypto;

final class KeyIvPair {
    private final String key;
    private final String iv;

    public KeyIvPair(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getIv() {
        return this.iv;
    }
}
