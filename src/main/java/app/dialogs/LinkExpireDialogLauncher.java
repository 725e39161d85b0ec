/*
 * Collects an initial expiry and an optional day limit, then adds a LinkExpireDialogFragment
 * carrying them as arguments to the activity's fragment manager. The defaults are no expiry (0)
 * and no limit (Long.MAX_VALUE).
 */
package app.dialogs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

public final class LinkExpireDialogLauncher {

    private final FragmentActivity activity;
    private long expireDate;
    private long maxDate;
    private String tag = "u";

    public LinkExpireDialogLauncher(FragmentActivity a) {
        expireDate = 0;
        maxDate = Long.MAX_VALUE;
        activity = a;
    }

    public final void setExpireDate(long milliSecondsUTC) {
        expireDate = milliSecondsUTC;
    }

    public final void setMaxDays(int maxDays) {

        // Zero, negative or Integer.MAX_VALUE days mean no limit. Otherwise 30 days gives now plus
        // 2,592,000,000 ms, and the long factor keeps the product from overflowing int.
        if (maxDays < 1 || maxDays == Integer.MAX_VALUE) {
            maxDate = Long.MAX_VALUE;

        } else {
            long nowMs = System.currentTimeMillis();
            long maxMs = nowMs + maxDays * (1000L * 60L * 60L * 24L);

            maxDate = maxMs;
        }
    }

    public final void show() {
        Fragment dialog = new LinkExpireDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("arg_expire_date", expireDate);
        bundle.putLong("arg_max_date", maxDate);
        dialog.setArguments(bundle);

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();

        dialog.setTargetFragment(null, LinkExpireDialogFragment.defaultRequestCode);
        transaction.add(dialog, tag);
        // Commits even after the activity has saved its state, in which case the dialog can be
        // lost on restore.
        transaction.commitAllowingStateLoss();
    }
}
