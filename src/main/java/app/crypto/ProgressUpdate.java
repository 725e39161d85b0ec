/*
 * Immutable snapshot of a DecryptionStream's resume state: the label passed to initialize, the
 * last-block array and the processed byte count.
 */
package app.crypto;

public final class ProgressUpdate {
    private final String key;
    private final byte[] data;
    private final long processedLength;
 
    public ProgressUpdate(String key, byte[] data, long processedLength) {
        this.key = key;
        this.data = data;
        this.processedLength = processedLength;
    }

    public final byte[] getLastBlock() { return this.data; }
    public final long getEncryptedLength() { return this.processedLength; }
    /**
     * Returns the label given as key, not bytes read from a salt header.
     */
    public final String getSalt() { return this.key; }

}
