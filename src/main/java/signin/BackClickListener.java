/*
 * Click handler for the error screen's back button that forwards the click to the hosting
 * activity's back handling.
 */
package signin;

import android.view.View;

import androidx.activity.ComponentActivity;

final class BackClickListener implements View.OnClickListener {
  final ErrorFragment fragment;

  BackClickListener(ErrorFragment fragment) {
    super();

    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    ComponentActivity activity = fragment.getActivity();

    // The fragment has no activity once detached, so the click is then ignored.
    if (activity != null)
      activity.onBackPressed();
  }
}
