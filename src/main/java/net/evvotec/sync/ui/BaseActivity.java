/*
 * Provides the common base for the app's screens: a tagged request fragment, numbered dialogs and
 * the passcode-lock and activity-count bookkeeping kept in the SyncAppManager singleton. Dialogs
 * are built by number in createDialog and related helpers, and callers keep the result in
 * dialogFragment so the next dialog can dismiss it first. Lifecycle overrides raise and lower a
 * shared activity count. When that count reaches zero the app counts as backgrounded, and the last
 * active time is recorded. On return, onStart compares that time against the lock timeout to
 * decide whether to launch PasscodeLockActivity, and onResume derives an inactivity delay from it.
 */
package net.evvotec.sync.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.AlertDialogFactory;
import app.dialogs.AboutDialogFragment;
import app.dialogs.DialogFactory;
import app.dialogs.FeedbackDialogFragment;
import app.dialogs.MessageBoxDialogFragment;
import app.dialogs.MessageBoxResultListener;
import app.dialogs.StructureOptionsDialog;
import app.dialogs.TwoButtonsDialogFragment;
import results.TaskResult;
import net.evvotec.sync.restclient.RequestCallback;
import net.evvotec.sync.restclient.RequestFragment;
import sync.cache.SyncCache;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;

public abstract class BaseActivity extends AppCompatActivity implements RequestCallback, MessageBoxResultListener {
    /**
     * The one dialog that dismissDialog closes; helpers that create dialogs do not set it, so
     * callers must assign their return value here.
     */
    protected DialogFragment dialogFragment;
    protected DialogFragment progressDialog;
    /**
     * Either found again by screen tag after recreation or newly added; see
     * initRestClientFragment.
     */
    protected RequestFragment restClientFragment;

    protected final void initRestClientFragment() {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        // Looking up by tag first lets a recreated activity reuse the fragment the FragmentManager
        // restored, instead of adding a second one under the same tag.
        restClientFragment = (RequestFragment) fragmentManager.findFragmentByTag(getScreenTag());

        if (restClientFragment == null) {
            restClientFragment = new RequestFragment();
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(restClientFragment, getScreenTag());
            // commit is asynchronous, so the new fragment is attached later, though the field
            // already points at it.
            transaction.commit();
        }
    }

    protected abstract String getScreenTag();

    /**
     * Records when the user was last active, unless the app is locked, so the lock moment stays
     * the reference point. It also marks the app inactive, which the next onResume that brings the
     * count to one reads and clears.
     */
    protected final void updateLastActiveTime() {
        getScreenTag();
        if (!SyncAppManager.getInstance().isLocked()) {
            SyncAppManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        }
        SyncAppManager.getInstance().setInactive(true);
    }

    protected void handleInactive() {
        getScreenTag();
        // When the last visible activity is finishing, no active time is recorded and the inactive
        // flag is left unchanged.
        if (!isFinishing()) {
            updateLastActiveTime();
        }
    }

    @Override
    public void onRequestRunning(int taskCode) {
    }

    @Override
    public final void onRequestProgress() {
    }

    @Override
    public void onRequestFinished(int taskCode, TaskResult taskResult) {
    }

    /**
     * Creates and shows the dialog with the given id; returns null for an unknown id.
     */
    protected final DialogFragment createDialog(int type, Bundle extras) {
        // Any dialog already tracked in dialogFragment is closed first, so at most one tracked
        // dialog shows at a time.
        dismissDialog();
        switch (type) {
            case 1:
                // Message dialogs pass their own number and this activity as listener, so the
                // number comes back as the type in onPositiveResult; type 2 there triggers the
                // wipe.
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 1,
                        getString(R.string.not_enough_permissions_title),
                        getString(R.string.not_enough_permissions, getString(R.string.action_create),
                                getString(R.string.object_folder)), this);
            case 2:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 2,
                        getString(R.string.wipe_required_dialog_title),
                        getString(R.string.wipe_required_dialog_text), this);
            case 3:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 3,
                        getString(R.string.authorization_error_dialog_title),
                        getString(R.string.authorization_error_dialog_text), this);
            case 4:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 4,
                        getString(R.string.incorrect_login_password_title),
                        getString(R.string.incorrect_login_password), this);
            case 5:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 5,
                        getString(R.string.network_problems_dialog_title),
                        getString(R.string.network_problems_dialog_text), this);
            case 6:
                // Cases 6 and 30 differ only in the boolean passed to the incorrect-name dialog;
                // the extras are handed on unchanged.
                return DialogFactory.showIncorrectNameDialog(this, true, extras);
            case 8:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 8,
                        getString(R.string.folder_not_found_title),
                        getString(R.string.folder_open_not_found_text), this);
            case 9:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 9,
                        getString(R.string.file_not_found_dialog_title),
                        getString(R.string.file_not_found_dialog_text), this);
            case 10:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 10,
                        getString(R.string.storage_not_available_dialog_title),
                        getString(R.string.storage_not_available_dialog_text), this);
            case 12:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 12,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.delete_web_link_failed_dialog_text), this);
            case 13:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 13,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.obtain_web_link_request_failed_dialog_text), this);
            case 14:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 14,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.delete_web_link_password_request_failed_dialog_text), this);
            case 15:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 15,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.set_web_link_password_request_failed_dialog_text), this);
            case 16:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 16,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.send_feedback_request_failed_dialog_text), this);
            case 17:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 17,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.download_file_failed_dialog_text), this);
            case 18:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 18,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.folder_creation_failed_dialog_text), this);
            case 19:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 19,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.activity_feed_update_failed_dialog_text), this);
            case 20:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 20,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.accept_sharing_invitation_failed_dialog_text), this);
            case 21:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 21,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.ignore_sharing_invitation_failed_dialog_text), this);
            case 22:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 22,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.set_web_link_expiration_request_failed_dialog_text), this);
            case 23:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 23,
                        getString(R.string.not_enough_permissions_title),
                        getString(R.string.not_enough_permissions, getString(R.string.action_create),
                                getString(R.string.object_link)), this);
            case 25:
                // A null title gives a message-only dialog.
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 25, null,
                        getString(R.string.open_uneditable_file_dialog_text), this);
            case 27:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 27,
                        getString(R.string.default_error_dialog_title),
                        getString(R.string.internal_error), this);
            case 28:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 28,
                        getString(R.string.incorrect_login_password_title),
                        getString(R.string.invalid_email_address_text), this);
            case 29:
                return AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 29,
                        getString(R.string.incorrect_login_password_title),
                        getString(R.string.password_required_text), this);
            case 30:
                return DialogFactory.showIncorrectNameDialog(this, false, extras);
            case 101:
                // Two-button confirmations carry their number as the dialog id, which the result
                // listener receives to tell which confirmation was answered.
                final TwoButtonsDialogFragment unprotectLinkDialog;
                unprotectLinkDialog = TwoButtonsDialogFragment.newInstance(101,
                        getString(R.string.unprotect_link_confirmation_title), getString(R.string.unprotect_link_confirmation_message),
                        getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, unprotectLinkDialog);
                return unprotectLinkDialog;
            case 102:
                final TwoButtonsDialogFragment stopShareDialog;
                stopShareDialog = TwoButtonsDialogFragment.newInstance(102,
                        getString(R.string.stop_share_confirmation_title), getString(R.string.stop_share_confirmation_message),
                        getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, stopShareDialog);
                return stopShareDialog;
            case 103:
                final TwoButtonsDialogFragment logoutDialog;
                logoutDialog = TwoButtonsDialogFragment.newInstance(103,
                        getString(R.string.logout_confirmation_title), getString(R.string.logout_confirmation),
                        getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, logoutDialog);
                return logoutDialog;
            case 104:
                final TwoButtonsDialogFragment deleteFileDialog;
                deleteFileDialog = TwoButtonsDialogFragment.newInstance(104,
                        getString(R.string.delete_file_confirmation_title), getString(R.string.delete_file_confirmation_text),
                        getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, deleteFileDialog);
                return deleteFileDialog;
            case 105:
                final TwoButtonsDialogFragment upgradeWarningDialog;
                upgradeWarningDialog = TwoButtonsDialogFragment.newInstance(105,
                        getString(R.string.upgrade_warning_dialog_title), getString(R.string.upgrade_warning_dialog_text),
                        getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, upgradeWarningDialog);
                return upgradeWarningDialog;
            case 106:
                final TwoButtonsDialogFragment stopUploadDialog;
                // Unlike most confirmations, the positive button here uses its own label instead
                // of the generic OK text.
                stopUploadDialog = TwoButtonsDialogFragment.newInstance(106, getString(R.string.stop_upload_title), getString(R.string.stop_upload_text), getString(R.string.stop_uploading_confirm_button_text), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, stopUploadDialog);
                return stopUploadDialog;
            case 107:
                final TwoButtonsDialogFragment updateConfirmationDialog;
                updateConfirmationDialog = TwoButtonsDialogFragment.newInstance(107, getString(R.string.update_confirmation_title),
                        getString(R.string.update_confirmation_text), getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, updateConfirmationDialog);
                return updateConfirmationDialog;
            case 110:
                final TwoButtonsDialogFragment clearOfflineCacheDialog;
                clearOfflineCacheDialog = TwoButtonsDialogFragment.newInstance(110, null, getString(R.string.clear_offline_cache_dialog_text),
                        getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, clearOfflineCacheDialog);
                return clearOfflineCacheDialog;
            case 112:
                return DialogFactory.showUploadDialog(this);
            case 113:
                final TwoButtonsDialogFragment leaveShareDialog;
                leaveShareDialog = TwoButtonsDialogFragment.newInstance(113,
                        getString(R.string.leave_share_confirmation_title), getString(R.string.leave_share_confirmation_text),
                        getString(R.string.leave_share_confirmation_button_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, leaveShareDialog);
                return leaveShareDialog;
            case 115:
                final TwoButtonsDialogFragment discardChangesDialog;
                discardChangesDialog = TwoButtonsDialogFragment.newInstance(115, null, getString(R.string.discard_changes_confirmation_title),
                        getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));
                DialogFactory.showDialog(this, discardChangesDialog);
                return discardChangesDialog;
            case 501:
                final AboutDialogFragment about = new AboutDialogFragment();
                DialogFactory.showDialog(this, about);
                return about;
            case 502:
                final FeedbackDialogFragment feedback = new FeedbackDialogFragment();
                DialogFactory.showDialog(this, feedback);
                return feedback;
            case 1001:
                return DialogFactory.showAddFolderDialog(this);
            case 10002:
                // Numbers 10002 and 10003 open the same sort dialog.
                return DialogFactory.showSortDialog(this);
            case 10003:
                return DialogFactory.showSortDialog(this);
            case 10004:
                final StructureOptionsDialog tabsDialog = new StructureOptionsDialog();
                // The caller's extras become the dialog's arguments, so a null Bundle leaves it
                // without arguments.
                tabsDialog.setArguments(extras);
                DialogFactory.showDialog(this, tabsDialog);
                return tabsDialog;
        }

        // Any number without a case, such as 7, 24 or 108, which other helpers use, returns null
        // without showing anything; a previous tracked dialog has still been dismissed.
        return null;
    }

    protected final TwoButtonsDialogFragment createDeleteConfirmationDialog(boolean forSingleTarget, boolean forFile) {
        dismissDialog();
        // The id tells the listener what is being deleted: 111 for a file, 108 otherwise. The text
        // switches between the singular and plural wording.
        final TwoButtonsDialogFragment dialog = TwoButtonsDialogFragment.newInstance(
                forFile ? 111 : 108,
                getString(R.string.delete_structure_confirmation_title),
                getString(forSingleTarget ? R.string.delete_structure_item_confirmation_text : R.string.delete_structure_items_confirmation_text),
                getString(R.string.alert_dialog_ok), getString(R.string.alert_dialog_cancel));

        DialogFactory.showDialog(this, dialog);
        return dialog;
    }

    protected final TwoButtonsDialogFragment createOfflineFilesDialog(boolean addToFilesList, boolean forSingleTarget, boolean incompatibleFormats) {
        dismissDialog();
        final TwoButtonsDialogFragment dialog;

        // Despite the variable name, 26 or 24 is used as the dialog id passed to newInstance, not
        // as a string resource.
        int titleTextResId = incompatibleFormats ? 26 : 24;
        String titleText = getString(R.string.default_warning_dialog_title);
        // The message resource takes a format argument filled with the singular or plural label
        // for the items.
        String messageText = getString(addToFilesList ? R.string.add_element_to_offline_files_dialog_text : R.string.remove_file_from_offline_files_dialog_text, forSingleTarget ? getString(R.string.label_item) : getString(R.string.label_items));
        String positiveText = addToFilesList ? getString(R.string.label_add) : getString(R.string.label_remove);
        String negativeText = getString(R.string.alert_dialog_cancel);

        dialog = TwoButtonsDialogFragment.newInstance(titleTextResId, titleText, messageText, positiveText, negativeText);
        DialogFactory.showDialog(this, dialog);
        return dialog;
    }

    protected final MessageBoxDialogFragment createFolderNotFoundDialog() {
        dismissDialog();
        final MessageBoxDialogFragment dialog;
        final String title = null;
        final String message = getString(R.string.folder_not_found_text);
        // Uses id 7, which createDialog has no case for, with a message-only layout.
        dialog = AlertDialogFactory.showMessageDialog(this, R.string.alert_dialog_ok, 7, title, message, this);
        return dialog;
    }

    protected final TwoButtonsDialogFragment createUpdateExistingFilesDialog(int uploadedFilesCount, int totalFilesToUpload) {
        dismissDialog();
        final TwoButtonsDialogFragment dialog;
        final String pos;
        String neg = getString(R.string.alert_dialog_cancel);
        final String title;
        final String message;

        // Example: 1 of 1 gives the single-file wording with Replace. 4 of 4 gives the plural
        // wording with Replace all. 3 of 5 gives the message "3 of 5 " followed by the numbered
        // text, and the negative button becomes the don't-replace label instead of Cancel.
        if (uploadedFilesCount == 1 && totalFilesToUpload == 1) {
            title = getString(R.string.update_existing_file_title);
            message = getString(R.string.update_existing_file_text);
            pos = getString(R.string.alert_dialog_replace);
        } else {
            title = getString(R.string.update_existing_files_title);
            pos = getString(R.string.alert_dialog_replace_all);
            if (uploadedFilesCount == totalFilesToUpload) {
                message = getString(R.string.update_existing_files_text);
            } else {
                // The count prefix is built with plain string concatenation, so "of" is not taken
                // from resources.
                message = uploadedFilesCount + " of " + totalFilesToUpload + " " + getString(R.string.update_existing_files_number_text);
                neg = getString(R.string.alert_dialog_not_replace);
            }
        }

        dialog = TwoButtonsDialogFragment.newInstance(109, title, message, pos, neg);
        DialogFactory.showDialog(this, dialog);
        return dialog;
    }

    public final void dismissDialog() {
        if (dialogFragment != null) {
            if (dialogFragment.isAdded()) {
                // dismissAllowingStateLoss lets this run even after the state has been saved,
                // where a plain dismiss would throw; a fragment that was never added is simply
                // forgotten.
                dialogFragment.dismissAllowingStateLoss();
            }
            dialogFragment = null;
        }
    }

    public void cancelDialog() {
        dismissDialog();
    }

    protected final void checkPasscodeLock() {
        final SyncAppManager sm = SyncAppManager.getInstance();
        final boolean isInternalLogout = sm.isInternalLogout();
        final boolean isFilePathClear = sm.isFilePathClear();
        final boolean fromFileOpen = sm.isFromFileOpen();

        // The login screen never gets the passcode lock and never clears the after-login flag.
        final boolean isLogin = this instanceof LoginActivity;

        getScreenTag();
        isSessionExpired();

        // The lock is skipped during an internal logout, a cleared file path or a file-open flow,
        // even when the session has expired. The launch flags tell the lock screen whether this is
        // the upload-location or file-picker screen.
        if (!isLogin && isSessionExpired() && !isInternalLogout && !isFilePathClear && !fromFileOpen) {
            launchPasscodeLock(this instanceof SelectUploadLocationActivity, this instanceof FilePickerActivity);
        }

        if (!isLogin) {
            sm.setAfterLogin(false);
        }

        // Both activity-transition flags are reset on every start, so a transition flagged by
        // startActivity or finish counts only until the next screen starts.
        sm.setClosingActivity(false);
        sm.setStartingActivity(false);
    }

    protected void hideKeyboard() {
        hideSoftInputWindow(null);
    }

    protected static boolean isSessionExpired() {
        boolean expired = false;
        // A negative difference means the clock now reads earlier than the stored time. That case
        // is treated as expired too, so moving the device clock back cannot extend a session.
        long inactiveTime = System.currentTimeMillis() - SyncAppManager.getInstance().getLastActiveTime();
        // Example: with a passcode set, a timeout of 60000 ms and the last activity 90000 ms ago,
        // 90000 >= 60000, so the session has expired. With no passcode it never expires.
        if (androidx.core.util.SyncPrefs.isPasscodeEnabled()
                && (inactiveTime < 0 || inactiveTime >= androidx.core.util.SyncPrefs.getLockTimeout())) {
            expired = true;
        }
        return expired;
    }

    public final void showWipeRequiredDialog() {
        dialogFragment = createDialog(2, null);
    }

    /**
     * Shows the dialog of an answer that every request can get: an upgrade is required (12), the
     * device is to be wiped (13) or the session ended (16). True when the code was one of them.
     */
    protected final boolean showSessionErrorDialog(int code) {
        switch (code) {
            case 12:
                dialogFragment = createDialog(105, null);
                return true;
            case 13:
                // While external storage is shared as mass storage no wipe dialog is shown, but
                // the code still counts as handled and true is returned.
                if (!Environment.MEDIA_SHARED.equals(Environment.getExternalStorageState())) {
                    dialogFragment = createDialog(2, null);
                }
                return true;
            case 16:
                dialogFragment = createDialog(3, null);
                return true;
            default:
                return false;
        }
    }

    protected final void launchPasscodeLock(boolean shouldGoToSharing, boolean shouldGoToPicker) {
        getScreenTag();
        final Intent passcodeLockIntent = new Intent(this, PasscodeLockActivity.class);
        // The lock screen reads these extras by these exact keys, including the one spelled with a
        // space, so they must match on both sides.
        passcodeLockIntent.putExtra("passcode", 3);
        passcodeLockIntent.putExtra("passcode_from_sharing", shouldGoToSharing);
        passcodeLockIntent.putExtra("passcode from_picker", shouldGoToPicker);
        final int RESULT_CHECK_PASSCODE_LOCK = 99;
        // This goes through the overridden startActivityForResult below, so launching the lock
        // also sets the starting flag and raises the activity count.
        startActivityForResult(passcodeLockIntent, RESULT_CHECK_PASSCODE_LOCK);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled;
        try {
            // The event is dispatched normally first; the keyboard check only runs afterwards and
            // does not change the returned value.
            handled = super.dispatchTouchEvent(ev);

            if (getCurrentFocus() instanceof EditText) {
                View w = getCurrentFocus();
                int[] scrcoords = new int[2];
                w.getLocationOnScreen(scrcoords);

                // Adding the view's left and subtracting its screen x converts the raw screen
                // point into the parent's coordinates, where getLeft and getRight apply. Example:
                // view at screen x 100 with left 20 and a raw tap at 90 gives x = 10, which is
                // less than 20, so the tap is outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // Only a finger lift outside the focused field hides the keyboard, so taps and
                // drags inside it keep the keyboard open.
                if (ev.getAction() == MotionEvent.ACTION_UP && (x < w.getLeft() || x >= w.getRight() || y < w.getTop() || y > w.getBottom())) {
                    hideKeyboard();
                }
            }

        } catch (Exception ignored) {
            // Any exception from dispatching or measuring is swallowed, and the event is reported
            // as not handled.
            handled = false;
        }

        return handled;
    }

    @Override
    public final void finish() {
        super.finish();
        final SyncAppManager sm = SyncAppManager.getInstance();
        // Closing login or upload-location clears both transition flags. Any other screen marks a
        // closing transition, which checkPasscodeLock in the next started screen clears.
        if (this instanceof LoginActivity || this instanceof SelectUploadLocationActivity) {
            sm.setClosingActivity(false);
            sm.setStartingActivity(false);
        } else {
            sm.setClosingActivity(true);
        }
    }

    @Override
    public void onPositiveResult(int type, Bundle extras) {
        // The tracked dialog has answered, so it is forgotten and the next dismissDialog does not
        // touch it.
        dialogFragment = null;
        if (type == 2) {
            // Answering the wipe-required dialog, number 2, ends the session and erases the stored
            // account and passcode.
            SyncAppManager.getInstance().setSession(null);
            androidx.core.util.SyncPrefs.clearAccount();
            androidx.core.util.SyncPrefs.clearPasscode();
        }
    }

    /**
     * Hides soft keyboard
     *
     * @param windowToken view whose window holds the keyboard, or null for the currently focused view
     */
    public void hideSoftInputWindow(View windowToken) {
        if (windowToken == null) {
            // With no view given, the window's focused view is used. If nothing has focus, the
            // keyboard is left alone.
            windowToken = getWindow().getCurrentFocus();
        }
        if (windowToken != null) {
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(windowToken.getWindowToken(), 0);
        }
    }

    /********************************
     *         LIFE CYCLE	         *
     ********************************/

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getScreenTag();
        // A new intent delivered to a running screen while the app is locked sends the user to the
        // lock screen again.
        if (SyncAppManager.getInstance().isLocked() && androidx.core.util.SyncPrefs.isPasscodeEnabled()) {
            //launch PasscodeLock
            launchPasscodeLock(this instanceof SelectUploadLocationActivity, this instanceof FilePickerActivity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen brought to the front of an existing task closes itself at once, unless the
        // intent carries the "extra_exit" extra.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (!getIntent().hasExtra("extra_exit")) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back only updates the transition flags if it actually finished the screen, using the
        // same rule as finish.
        if (isFinishing()) {
            final SyncAppManager sm = SyncAppManager.getInstance();
            if (this instanceof LoginActivity || this instanceof SelectUploadLocationActivity) {
                sm.setClosingActivity(false);
                sm.setStartingActivity(false);
            } else {
                sm.setClosingActivity(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                // Other items return false so menu handling can continue elsewhere.
                return false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Floating, dialog-styled windows skip the passcode check and so never reset the
        // transition flags here.
        if (!getWindow().isFloating()) {
            checkPasscodeLock();
        }
    }

    @Override
    protected void onPause() {
        getScreenTag();
        super.onPause();
        // Each paused screen lowers the shared count. Reaching zero means no screen of the app is
        // in front, which is treated as entering the background.
        SyncAppManager.getInstance().decrementActivityCount();
        getScreenTag();
        SyncAppManager.getInstance().getActivityCount();
        if (SyncAppManager.getInstance().getActivityCount() == 0) {
            SyncAppManager.getInstance().onEnterBackground();
            // handleInactive runs after the current activity is cleared and then records the last
            // active time, which onStart and onResume later compare against.
            SyncAppManager.getInstance().setCurrentActivity(null);
            handleInactive();
        }
    }

    @Override
    protected final void onPostResume() {
        getScreenTag();
        // This runs after onResume, so onResume still sees the waiting flag set by
        // startActivityForResult and skips its increment. That increment was already made before
        // the other screen opened.
        SyncAppManager.getInstance().setWaitingForResult(false);
        super.onPostResume();
    }

    @Override
    protected void onResume() {
        getScreenTag();
        super.onResume();
        SyncAppManager.getInstance().setCurrentActivity(this);

        SyncAppManager.getInstance().setStartingActivity(false);

        // Paired with onPause: a normal resume adds one. A return from startActivityForResult adds
        // nothing, because the count was raised when that screen was started, so the count never
        // dropped to zero while it was open.
        if (!SyncAppManager.getInstance().isWaitingForResult()) {
            SyncAppManager.getInstance().incrementActivityCount();
        }
        getScreenTag();
        SyncAppManager.getInstance().getActivityCount();
        // Only the first visible screen after a background period computes the delay.
        if (SyncAppManager.getInstance().getActivityCount() == 1) {
            //inactive state is true when app goes background
            if (SyncAppManager.getInstance().isInactive()) {
                SyncAppManager.getInstance().setInactive(false);
                final long inactiveTime = System.currentTimeMillis() - SyncAppManager.getInstance().getLastActiveTime();
                final long inactivityTimeout = 5 * 60 * 1000;
                // Example: 2 minutes away gives 300000 - 120000 = 180000 ms of delay. Six minutes
                // away, which is at least the 300000 ms limit, gives 0.
                SyncAppManager.getInstance().setInactivityDelay(inactiveTime >= inactivityTimeout ? 0 : inactivityTimeout - (inactiveTime));
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Several keys don't describe their values: "STATE_USER_ORGANISATION_ID" holds the cache
        // timestamp and "clientId" holds the sync URL. Readers of this bundle must match by key,
        // not by what the key name suggests.
        outState.putLong("filestorageSize", SyncAppManager.getInstance().getFileStorageSize());
        outState.putString("userEmail", SyncAppManager.getInstance().getUserEmail());
        outState.putBoolean("needStructureRefresh", SyncAppManager.getInstance().isNeedStructureRefresh());
        outState.putBoolean("logout", SyncAppManager.getInstance().isLogout());
        outState.putBoolean("logoutWithoutErase", SyncAppManager.getInstance().isLogoutWithoutErase());
        outState.putString("filePath", SyncAppManager.getInstance().getFilePath());
        outState.putString("userGuid", SyncCache.getInstance().getAccountId());
        outState.putLong("STATE_USER_ORGANISATION_ID", SyncCache.getInstance().getTimestamp());
        outState.putString("displayName", SyncCache.getInstance().getAccountName());
        outState.putString("clientId", SyncCache.getInstance().getSyncUrl());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stopping records the time so the lock timeout counts from when the screen left view.
        // While the app is locked the stored time is kept.
        if (!SyncAppManager.getInstance().isLocked()) {
            SyncAppManager.getInstance().setLastActiveTime(System.currentTimeMillis());
        }
    }

    @Override
    public final void startActivity(Intent intent) {
        // The flags are set after the new activity has been requested. startActivityForResult sets
        // them before its request.
        super.startActivity(intent);
        final SyncAppManager sm = SyncAppManager.getInstance();
        if (this instanceof LoginActivity) {
            sm.setClosingActivity(false);
            sm.setStartingActivity(false);
        } else {
            sm.setStartingActivity(true);
        }
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode) {
        getScreenTag();
        final SyncAppManager sm = SyncAppManager.getInstance();
        if (this instanceof LoginActivity) {
            sm.setClosingActivity(false);
            sm.setStartingActivity(false);
        } else {
            sm.setStartingActivity(true);
        }
        // Viewer and camera intents do not raise the count or wait for a result, so pausing for
        // them can drop the count to zero and put the app in the background state. Every other
        // intent holds the count up while the result screen is open.
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) &&
                !MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) &&
                !MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
            SyncAppManager.getInstance().incrementActivityCount();
            SyncAppManager.getInstance().setWaitingForResult(true);
        }
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public final void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Any layout with a view of id toolbar gets it installed as the action bar; layouts
        // without one are left unchanged.
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            getDelegate().setSupportActionBar(toolbar);
        }
    }
}
