/*
 * Serves as a Firebase ComponentFactory whose create returns the container's FirebaseMessaging
 * instance. It also carries small static helpers for index conversion, string building and showing
 * a message dialog, and these helpers share no state.
 */
package app.analytics;

import com.google.firebase.messaging.FirebaseMessaging;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import account.AccountType;

import app.dialogs.DialogFactory;
import app.dialogs.MessageBoxDialogFragment;

import net.evvotec.sync.ui.BaseActivity;

public final class AlertDialogFactory implements ComponentFactory {
    public static int[] _values() {
        return AccountType.values(8);
    }

    /**
     * Converts a one-based value to a zero-based one, so 3 gives 2. Zero is rejected by throwing
     * null, which raises NullPointerException.
     */
    public static final int toIndex(int value) {
        if (value != 0) {
            return value - 1;
        } else {
            throw null;
        }
    }

    public static StringBuilder startBuilder(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * The message text comes from the resources of activity, but the dialog is shown through
     * activityContext. The new fragment is returned so the caller keeps a handle to it.
     */
    public static MessageBoxDialogFragment showMessageDialog(BaseActivity activity, int messageResId, int requestCode, String title, String positiveButtonText, BaseActivity activityContext) {
        String message = activity.getString(messageResId);
        MessageBoxDialogFragment dialog = MessageBoxDialogFragment.newInstance(requestCode, title, positiveButtonText, message);
        DialogFactory.showDialog(activityContext, dialog);
        return dialog;
    }

    @Override
    public Object create(ComponentContainer container) {
        return container.get(FirebaseMessaging.class);
    }
}
