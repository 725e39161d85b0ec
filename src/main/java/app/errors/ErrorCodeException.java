/*
 * Checked exception carrying an integer error code alongside its message and optional cause; the
 * no-argument constructor leaves the code at 2 and sets no message.
 */
package app.errors;

public final class ErrorCodeException extends Exception {
    private int errorCode = 2;

    public final int getErrorCode() {
        return this.errorCode;
    }

    public ErrorCodeException(int errorCode2, String message, Exception cause) {
        super(message, cause);
        this.errorCode = errorCode2;
    }

    public ErrorCodeException(int errorCode2, String message) {
        super(message);
        this.errorCode = errorCode2;
    }

    public ErrorCodeException() {
    }
}
