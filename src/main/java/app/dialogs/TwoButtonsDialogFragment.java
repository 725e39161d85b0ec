/*
 * Shows a confirm dialog with positive and negative buttons whose taps and cancel reach the
 * hosting activity through TwoButtonsResultListener. newInstance stores the request code and texts
 * in the arguments. onCreateDialog reads them back and gives each listener class the request code,
 * and those listeners reach the host through getListener.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import net.serverdata.sharesync.ui.R;

public class TwoButtonsDialogFragment extends BaseDialogFragment {

    private TwoButtonsResultListener listener;

    public static TwoButtonsDialogFragment newInstance(int requestCode, String title, String msg, String posBtnText, String negBtnText) {
        TwoButtonsDialogFragment fragment = new TwoButtonsDialogFragment();

        fragment.setArguments(createArguments(requestCode, title, msg, posBtnText, negBtnText));

        return fragment;
    }

    /**
     * Fails at attach when the activity lacks the interface, wrapping the cast error in a message
     * that names it.
     */
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            listener = (TwoButtonsResultListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement TwoButtonsDialogFragment.ResultListener interface");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();

        int reqCode = args.getInt("dialog_id");
        String title = args.getString("title");
        String msg = args.getString("message");
        String posBut = args.getString("pos_btn_text");
        String negBut = args.getString("neg_btn_text");
        int iconResource = args.getInt("icon_resource");

        AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.BaseDialogTheme);
        b.setTitle(title);
        b.setIcon(iconResource);
        b.setMessage(msg);

        // Positive results also carry the argument bundle; negative and cancel results carry only
        // the code.
        b.setPositiveButton(posBut, new TwoButtonsPositiveListener(this, reqCode));
        b.setNegativeButton(negBut, new TwoButtonsNegativeListener(this, reqCode));
        b.setOnCancelListener(new TwoButtonsCancelListener(this, reqCode));

        return b.create();
    }

    @Override
    public final void onDetach() {
        // Cleared before super so any later button or cancel callback is dropped.
        listener = null;

        super.onDetach();
    }

    TwoButtonsResultListener getListener() {
        return listener;
    }
}
