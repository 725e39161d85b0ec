/*
 * Handles cancelling the login dialog by first cancelling the REST client fragment's request and
 * then popping the activity's back stack.
 */
package net.evvotec.sync.ui;

import android.content.DialogInterface;

final class LoginCancelListener implements DialogInterface.OnCancelListener {
    final LoginActivity activity;

    LoginCancelListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        activity.restClientFragment.cancelRequest();
        LoginActivity.popBackStackOf(activity);
    }
}
