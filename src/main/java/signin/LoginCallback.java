/*
 * Callbacks a host activity must implement to receive error states, login requests and session
 * readiness from the login screen.
 */
package signin;

public interface LoginCallback {
  void showErrorState(int state);

  void onLoginRequested(String email, boolean connected);

  void onSessionReady();
}
