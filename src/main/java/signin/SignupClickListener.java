/*
 * Click handler for the signup button that opens the configured signup link in whatever app
 * handles a VIEW intent for it.
 */
package signin;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.serverdata.sharesync.ui.R;

final class SignupClickListener implements View.OnClickListener {
  final LoginFragment fragment;

  SignupClickListener(LoginFragment fragment) {
    super();

    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // A detached fragment has no activity to start from, so the click is ignored.
    if (fragment.getActivity() != null) {
      Intent intent = new Intent(Intent.ACTION_VIEW);

      // The link is read from resources again on each click; the button is hidden when it is
      // empty.
      intent.setData(Uri.parse(fragment.getString(R.string.signup_link)));

      fragment.getActivity().startActivity(intent);
    }
  }
}
