/*
 * Checked exception that wraps another exception as its cause.
 */
package app.crypto;

public final class CryptoException extends Exception {
    public CryptoException(Exception cause) { super(cause); }
}
