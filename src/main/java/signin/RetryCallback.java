/*
 * Callback a host activity implements to hear when the user taps retry on the error screen.
 */
package signin;

public interface RetryCallback {
  void onRetry();
}
