package common.types;

/**
 * Represents a value with lazy initialization.
 * To create an instance of [Lazy] use the [lazy] function.
 */
public interface Lazy<T> {

	/**
	 * Gets the lazily initialized value if of the current Lazy instance.
	 * Once the value was initialized it must not change during the rest of life of this Lazy instance.
	 */
	T getValue();

	/**
	 * Returns `true` if a value for this Lazy instance has been already initialized, and `false` otherwise.
	 * Once this function has returned `true` it stays `true` for the rest of lifetime of this Lazy instance.
	 */
	boolean isInitialized();
}
