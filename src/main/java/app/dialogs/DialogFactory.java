/*
 * Builds and shows the app's dialogs. Each show method reads its texts from string resources,
 * packs them with a numeric dialog id into the fragment's arguments, adds the fragment through
 * showDialog and returns it. Choice results reach the host together with that id, so the ids used
 * here must match what the host checks. Choice dialogs use the string resource ids of their
 * options as option ids, so a listener receives a resource id rather than a row index.
 */
package app.dialogs;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.ui.MainActivity;

import sharing.PermissionLevel;
import storage.model.SharedUser;
import file.listing.SortOrder;

public final class DialogFactory {
	/**
	 * Resolves the ids in order, so strings[i] is the text for stringIds[i]; the choice dialog
	 * relies on these parallel arrays to map a tapped row back to its id.
	 */
	private static String[] getStrings(Context context, int[] stringIds) {
		String[] strings = new String[stringIds.length];

		for (int i = 0; i < stringIds.length; i++) {
			strings[i] = context.getString(stringIds[i]);
		}

		return strings;
	}

	public static EditTextDialogFragment showAddFolderDialog(FragmentActivity activity) {
		String title = activity.getString(R.string.add_folder_dialog_title);
		String text = activity.getString(R.string.add_folder_dialog_text);
		String okButton = activity.getString(R.string.alert_dialog_ok);
		String cancelButton = activity.getString(R.string.alert_dialog_cancel);

		EditTextDialogFragment editTextDialog = new EditTextDialogFragment();
		Bundle args = BaseDialogFragment.createArguments(1001,
				title, text, okButton, cancelButton);
		editTextDialog.setArguments(args);
		showDialog(activity, editTextDialog);

		return editTextDialog;
	}

	/**
	 * Offers full control, write and read, in that order. With no buttons, a tap reports the
	 * chosen level at once.
	 */
	public static SingleChoiceDialogFragment showPermissionDialog(MainActivity activity, PermissionLevel permission) {
		int[] structureOptions = {R.string.permission_full_control, R.string.permission_write, R.string.permission_read};
		String[] stringOptions = getStrings(activity, structureOptions);

		// The first two levels are checked in reverse order of the options; any other level checks the first option
		int ordinal = permission.ordinal();
		// Worked case: ordinal 0 checks index 2 (read), ordinal 1 checks index 1 (write), and
		// ordinal 2 or higher checks index 0 (full control).
		int checkedOption = ordinal != 0 ? (ordinal != 1 ? 0 : 1) : 2;

		SingleChoiceDialogFragment permissionDialog = SingleChoiceDialogFragment
                .newInstance(10005, checkedOption, activity.getString(R.string.dialog_permission_title),
                        null, null, structureOptions, stringOptions);
		showDialog(activity, permissionDialog);

		return permissionDialog;
	}

	/**
	 * Every dialog is added under the same tag, so the tag does not tell dialogs apart.
	 */
	public static void showDialog(FragmentActivity activity, DialogFragment dialogFragment) {
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.add(dialogFragment, "dialog_tag");
		// Committing with state loss allowed lets a dialog be added even after the activity saved
		// its state, but that addition may be lost if the activity is then recreated.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Uses dialog id 6 for a folder name and 30 for a file name, each with its own title and text
	 * and a single OK button.
	 */
	public static MessageBoxDialogFragment showIncorrectNameDialog(FragmentActivity activity, boolean isFolder, Bundle args){
		String title, message, okButton;
		MessageBoxDialogFragment messageBoxDialog;
		if (isFolder) {
			title = activity.getString(R.string.incorrect_folder_name_title);
			message = activity.getString(R.string.incorrect_folder_name_text);
			okButton = activity.getString(R.string.alert_dialog_ok);
			messageBoxDialog = MessageBoxDialogFragment.newInstance(6, title, message, okButton);
		} else {
			title = activity.getString(R.string.incorrect_file_name_title);
			message = activity.getString(R.string.incorrect_file_name_text);
			okButton = activity.getString(R.string.alert_dialog_ok);
			messageBoxDialog = MessageBoxDialogFragment.newInstance(30, title, message, okButton);
		}

		if (args != null){
			// The caller's extra keys are merged into the dialog's arguments so they travel with
			// it; a key that is already present is replaced.
			messageBoxDialog.getArguments().putAll(args);
		}

		showDialog(activity, messageBoxDialog);

		return messageBoxDialog;
	}

	/**
	 * Both branches use dialog id 1002 and the same two buttons, and only the title differs. The
	 * current name and the folder flag are stored as extra arguments.
	 */
	public static RenameFileDialogFragment showRenameDialog(MainActivity activity, String fileName, boolean isFolder) {
		String title, okButton, cancelButton;
        Bundle args;

		RenameFileDialogFragment editTextDialog = new RenameFileDialogFragment();

		if (isFolder) {
			title = activity.getString(R.string.dialog_title_rename_folder);
			okButton = activity.getString(R.string.dialog_button_rename);
			cancelButton = activity.getString(R.string.alert_dialog_cancel);
			int defaultMode = RenameFileDialogFragment.DEFAULT_MODE;
            args = BaseDialogFragment.createArguments(1002, title, null, okButton, cancelButton);
		} else {
			title = activity.getString(R.string.dialog_title_rename_file);
			okButton = activity.getString(R.string.dialog_button_rename);
			cancelButton = activity.getString(R.string.alert_dialog_cancel);
			int defaultMode = RenameFileDialogFragment.DEFAULT_MODE;
            args = BaseDialogFragment.createArguments(1002, title, null, okButton, cancelButton);
		}

        args.putString("arg_file_name", fileName);
        args.putBoolean("arg_is_folder", isFolder);

		editTextDialog.setArguments(args);
		showDialog(activity, editTextDialog);

		return editTextDialog;
	}

	/**
	 * Option 0 is checked when the current order is alphabetical and option 1 otherwise. Because
	 * there are OK and cancel buttons, a tap only moves the check, and OK reports the choice under
	 * id 10003.
	 */
	public static SingleChoiceDialogFragment showSortDialog(FragmentActivity activity) {
		int[] structureOptions = {R.string.sort_option_alphabet, R.string.sort_option_modification_date};
		String[] stringOptions = getStrings(activity, structureOptions);

		String title = activity.getString(R.string.sort_dialog_title);
		String positiveButton = activity.getString(R.string.alert_dialog_ok);
		String negativeButton = activity.getString(R.string.alert_dialog_cancel);
		SingleChoiceDialogFragment sortDialog = SingleChoiceDialogFragment.newInstance(10003,
                (SyncAppManager.getInstance().getSortOrder() == SortOrder.BY_ALPHABET? 0 : 1), title, positiveButton, negativeButton,
                structureOptions, stringOptions);
		showDialog(activity, sortDialog);

		return sortDialog;
	}

	/**
	 * A null user gives the general unshare confirmation with id 112. A given user puts the
	 * display name into the title and uses id 114, so the two cases arrive under different ids.
	 */
	public static TwoButtonsDialogFragment showUnshareDialog(FragmentActivity activity, SharedUser user) {
		String title;
		int dialogId;

		if (user == null) {
			title = activity.getString(R.string.unshare_confirmation_title);
			dialogId = 112;
		}
		else {
			title = activity.getString(R.string.unshare_user_confirmation_title, user.getDisplayName());
			dialogId = 114;
		}

		String message = activity.getString(R.string.unshare_confirmation_text);
		String positiveButton = activity.getString(R.string.unshare_confirmation_button_ok);
		String negativeButton = activity.getString(R.string.alert_dialog_cancel);
		TwoButtonsDialogFragment confirmationForUnshareDialog = TwoButtonsDialogFragment.newInstance(dialogId,
				title, message, positiveButton, negativeButton);
		showDialog(activity, confirmationForUnshareDialog);

		return confirmationForUnshareDialog;
	}

	public static SingleChoiceDialogFragment showUploadDialog(FragmentActivity activity) {
		int[] structureOptions;

		// Devices that report a camera get four options, picture and video capture included, while
		// others get only media import and other files; option 0 is checked in both cases.
		if (SyncAppManager.getAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			structureOptions = new int[] {R.string.import_media_item, R.string.take_picture_item, R.string.take_video_item, R.string.upload_other_files_item};
		} else {
			structureOptions = new int[] {R.string.import_media_item, R.string.upload_other_files_item};
		}
		String[] stringOptions = getStrings(activity, structureOptions);

		String title = activity.getString(R.string.upload_dialog_title);
		String positiveButton = activity.getString(R.string.alert_dialog_ok);
		String negativeButton = activity.getString(R.string.alert_dialog_cancel);
		SingleChoiceDialogFragment uploadDialog = SingleChoiceDialogFragment.newInstance(10002,
                0, title, positiveButton, negativeButton, structureOptions, stringOptions);
		showDialog(activity, uploadDialog);

		return uploadDialog;
	}

	/** The options of an item's web link; removing its password is offered only where allowed. */
	public static SingleChoiceDialogFragment showLinkOptionsDialog(FragmentActivity activity, String title, boolean canRemovePassword) {
		// Offers five options when password removal is allowed and four otherwise, so one position
		// can stand for different actions; this is why the listener receives option ids rather
		// than positions.
		int[] linkOptions = canRemovePassword
				? new int[] {R.string.main_menu_email_link, R.string.link_password_item, R.string.unprotect_link_confirmation_title, R.string.link_expires_title, R.string.delete_link_item}
				: new int[] {R.string.main_menu_email_link, R.string.link_password_item, R.string.link_expires_title, R.string.delete_link_item};
		// A current option of -1 leaves no row checked, and with no buttons the first tap reports
		// the option and dismisses the dialog.
		SingleChoiceDialogFragment linkDialog = SingleChoiceDialogFragment.newInstance(10006,
				-1, title, null, null, linkOptions, getStrings(activity, linkOptions));
		showDialog(activity, linkDialog);
		return linkDialog;
	}

	public static EditTextDialogFragment showLinkPasswordDialog(FragmentActivity activity) {
		EditTextDialogFragment passwordDialog = new EditTextDialogFragment();
		// Dialog id 1003 identifies the link password to the host.
		passwordDialog.setArguments(BaseDialogFragment.createArguments(1003, activity.getString(R.string.link_password_item),
				activity.getString(R.string.link_password_text), activity.getString(R.string.alert_dialog_ok), activity.getString(R.string.alert_dialog_cancel)));
		showDialog(activity, passwordDialog);
		return passwordDialog;
	}
}
