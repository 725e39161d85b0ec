/*
 * Shows a one-button message dialog that cannot be cancelled and reports its confirmation to the
 * hosting activity, which must implement MessageBoxResultListener. newInstance packs the request
 * code, the texts and a null negative text into the arguments that onCreateDialog reads back.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import net.serverdata.sharesync.ui.R;

public class MessageBoxDialogFragment extends BaseDialogFragment {

    private MessageBoxResultListener listener;

    public static MessageBoxDialogFragment newInstance(int requestCode, String title, String msg, String posBtnText) {
        MessageBoxDialogFragment fragment = new MessageBoxDialogFragment();

        fragment.setArguments(createArguments(requestCode, title, msg, posBtnText, null));

        return fragment;
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (MessageBoxResultListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement MessageBoxDialogFragment.ResultListener interface");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        int reqCode = args.getInt("dialog_id");
        String title = args.getString("title");
        String msg = args.getString("message");
        String posBut = args.getString("pos_btn_text");
        int iconResource = args.getInt("icon_resource");

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        b.setTitle(title);
        b.setIcon(iconResource);
        b.setMessage(msg);
        b.setCancelable(false);
        // The fragment's own flag governs its dialog, so back and outside taps are ignored and the
        // positive button is the only way to close it.
        setCancelable(false);

        b.setPositiveButton(posBut, new MessageBoxOkListener(this, reqCode));

        return b.create();
    }

    @Override
    public final void onDetach() {
        // Cleared before super so MessageBoxOkListener skips the callback once the fragment is
        // detached.
        listener = null;

        super.onDetach();
    }

    MessageBoxResultListener getListener() {
        return listener;
    }
}
