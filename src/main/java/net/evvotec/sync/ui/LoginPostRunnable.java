/*
 * Runs the deferred login step for a LoginActivity: clears the delayed progress task, stops if the
 * activity is finishing, then starts a setup request or a normal login.
 */
package net.evvotec.sync.ui;

final class LoginPostRunnable implements Runnable {
    final LoginActivity activity;

    LoginPostRunnable(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        LoginActivity.clearDelayedProgressTask(activity);

        if (activity.isFinishing())
            return;

        // Setup needs both an access code and a pod id; if either is null, the email and play
        // services flag drive a normal login instead.
        if (LoginActivity.accessCodeOf(activity) != null && LoginActivity.podIdOf(activity) != null) {
            LoginActivity.requestSetup(activity, LoginActivity.accessCodeOf(activity), LoginActivity.podIdOf(activity));
        } else {
            activity.onLoginRequested(LoginActivity.emailOf(activity), LoginActivity.usesPlayServices(activity));
        }
    }
}
