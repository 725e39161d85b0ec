/*
 * Computes the SHA-256 digest of an input stream and renders it as lower-case hexadecimal text.
 */
package app.sync.request;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stream helpers for uploads.
 */
final class StreamUtils {

    private StreamUtils() {
    }

    /** SHA-256 of the whole stream as lower-case hex; the stream is closed afterwards. */
    static String shaHash(InputStream stream) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            // Closing in finally means a failed read still releases the stream before its
            // IOException propagates.
            stream.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Each byte is split into its high and low nibble, and masking with 0xf drops sign
            // extension. For example, byte 0xA3 (-93) gives the digits a and 3, so every byte
            // always yields two characters.
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
