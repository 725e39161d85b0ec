package results;

import java.io.Serializable;

/**
 * Outcome of a request: a result code (0 is success) and an optional message. Subclasses carry
 * the payload. Results travel in a Bundle through a ResultReceiver, so they are serializable.
 */
public class TaskResult implements Serializable {
    private final int code;
    private final String message;

    public TaskResult(int code) {
        this(code, null);
    }

    public TaskResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{code=" + this.code + ", message=" + this.message + "}";
    }
}
