/*
 * Callbacks the host activity of the sign-in WebView receives for a captured access code, errors
 * and the first loaded page.
 */
package signin;

import errors.LoginError;

public interface WebViewCallback {
  void onAccessCodeReceived(String accessCode, String podId);

  void onError(LoginError code);

  void onPageLoaded();
}
