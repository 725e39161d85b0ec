package net.evvotec.sync.ui;

import android.view.View;

/**
 * Jumps the pager straight to its final page, which the adapter fills with the start fragment.
 */
final class LastPageClickListener implements View.OnClickListener {
    final LoginActivity activity;

    LastPageClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (LoginActivity.getPager(activity) != null) {
            // Only moves when the pager is not already on the final page.
            if (LoginActivity.getPager(activity).l() != LoginActivity.getPager(activity).L() - 1) {
                LoginActivity.getPager(activity).B(LoginActivity.getPager(activity).L() - 1);
            }
        }
    }
}
