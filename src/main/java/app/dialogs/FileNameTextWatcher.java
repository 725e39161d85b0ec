/*
 * Keeps the rename dialog's positive button enabled only for an acceptable new name, checked after
 * every edit.
 */
package app.dialogs;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class FileNameTextWatcher implements TextWatcher {

    final RenameFileDialogFragment owner;
    private final String originalName;

    FileNameTextWatcher(RenameFileDialogFragment fragment, String name) {
        owner = fragment;
        originalName = name;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        if (owner.getPositiveButton() != null) {
            String fileName = EditTextDialogFragment.trimText(editable.toString());
            // Folders skip the dot rule. For a file, a last dot at index 0 such as ".txt" leaves
            // no base name and disables the button, while ".a.txt" passes. The trimmed text is
            // compared with the untrimmed original, so typing "a.pdf " when the original is
            // "a.pdf" keeps the button disabled.
            int dotIndex = (owner.getArguments().getBoolean("arg_is_folder") ? -1 : fileName.lastIndexOf("."));

            // Only enable the positive button if the text is changed to a string other than the original
            owner.getPositiveButton().setEnabled(!TextUtils.equals(fileName, originalName) && fileName.length() != 0 && dotIndex != 0);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }
}
