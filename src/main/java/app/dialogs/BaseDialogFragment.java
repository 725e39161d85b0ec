package app.dialogs;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Base for dialog fragments that receive a dialog id, title, message and button texts as arguments.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Icon is always stored as 0; subclasses read the same keys, so a null text means that part is
     * left out.
     */
    protected static Bundle createArguments(int dialogId, String title, String message, String posBtnText, String negBtnText) {
        Bundle args = new Bundle();
        args.putInt("dialog_id", dialogId);
        args.putString("title", title);
        args.putString("message", message);
        args.putString("pos_btn_text", posBtnText);
        args.putString("neg_btn_text", negBtnText);
        args.putInt("icon_resource", 0);
        return args;
    }
}
