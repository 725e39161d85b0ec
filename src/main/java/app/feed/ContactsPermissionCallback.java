/*
 * Reacts to the contacts permission result for ShareFragment: a denial shows a long toast saying
 * the permission was declined, and a grant does nothing.
 */
package app.feed;

import android.content.Context;
import android.widget.Toast;

import net.serverdata.sharesync.ui.R;
import permission.PermissionCallback;

final class ContactsPermissionCallback implements PermissionCallback {
    final ShareFragment fragment;

    ContactsPermissionCallback(ShareFragment shareFragment) {
        this.fragment = shareFragment;
    }

    @Override
    public final void onPermissionDenied() {
        Context context = this.fragment.getContext();
        // getContext returns null once the fragment is detached, so in that case the toast is
        // skipped.
        if (context != null) {
            Toast.makeText(context, R.string.permission_declined_contacts, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onPermissionGranted() {
    }
}
