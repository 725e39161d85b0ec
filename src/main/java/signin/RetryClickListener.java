/*
 * Click handler for the error screen's refresh button that forwards the tap to the host's
 * RetryCallback.
 */
package signin;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
  final ErrorFragment fragment;

  RetryClickListener(ErrorFragment fragment) {
    super();

    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // Nothing happens when the host does not implement RetryCallback or the fragment is detached.
    if (fragment.getListener() != null)
      fragment.getListener().onRetry();
  }
}
