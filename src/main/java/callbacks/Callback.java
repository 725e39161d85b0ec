package callbacks;

/**
 * A callback without arguments, such as a progress tick.
 */
public interface Callback {
    /**
     * Called with no arguments. What it returns is up to the implementation.
     */
    Object invoke();
}
