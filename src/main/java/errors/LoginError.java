package errors;

/**
 * Why a login failed. LoginActivity picks the error page by ordinal, so the order matters.
 */
public enum LoginError {
  /**
   * Ordinals 0 to 3 select error pages. Add new values only at the end.
   */
  NETWORK,
  AUTH,
  UNKNOWN,
  DEVICE_LIMIT
}
