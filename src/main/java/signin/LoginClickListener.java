/*
 * Click handler for the login button that checks the typed email and either asks the host to log
 * in or marks the input as invalid.
 */
package signin;

import android.view.View;

final class LoginClickListener implements View.OnClickListener {
  final LoginFragment fragment;

  LoginClickListener(LoginFragment fragment) {
    super();

    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // Without an attached host the click does nothing, and no validation or error display happens.
    if (fragment.getListener() != null) {
      // A valid address is also saved as the last email inside isEmailValid.
      if (fragment.isEmailValid())
        fragment
            .getListener()
            .onLoginRequested(
                fragment.getEmailInput().getText().toString(),
                fragment.isConnected());
      else
        fragment.showEmailError();
    }
  }
}
