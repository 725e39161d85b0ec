/*
 * Shows a bottom sheet for one sync item, with its title, an icon and a list of options from
 * StructureOptionsAdapter. The item arrives serialized under arg_element. The host context must
 * implement ItemOptionListener: onAttach stores it, onDetach clears it and getListener exposes it
 * to package code.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.files.FileUtils;
import app.sync.model.FileItem;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import account.AccountType;
import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;

public class StructureOptionsDialog extends BottomSheetDialogFragment {

    public static final int defaultIndex = 0;
    private ItemOptionListener listener;

    @Override
    public final void onAttach(Context ctx) {
        super.onAttach(ctx);

        try {
            listener = (ItemOptionListener) ctx;

        } catch (ClassCastException e) {
            throw new ClassCastException(ctx.toString() + " must implement StructureOptionsDialog.ResultListener interface");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // getSerializable returns null when the key is missing, which would fail at getTitle
        // below.
        SyncItem element = (SyncItem) getArguments().getSerializable("arg_element");
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_structure_options, (ViewGroup) getView(), false);

        ImageView iconView = contentView.findViewById(R.id.icon);
        TextView nameView = contentView.findViewById(R.id.name);
        RecyclerView optionList = contentView.findViewById(R.id.list);

        nameView.setText(element.getTitle());

        // A folder gets a drawable picked by AccountType.ordinal of its status, and case 1 further
        // splits on FileItem.isReadOnly of the path. Any value outside 0 to 2 leaves the layout's
        // icon unchanged. Files get an icon chosen from their title.
        if (element.isFolder()) {
            Resources resources = SyncAppManager.getAppContext().getResources();
            switch (AccountType.ordinal(((FolderItem) element).getStatus())) {
                case 0:
                    iconView.setImageDrawable(ResourcesCompat.getDrawable(resources, 2131230994, null));
                    break;
                case 1:
                    if (FileItem.isReadOnly(element.getPath())) {
                        iconView.setImageDrawable(ResourcesCompat.getDrawable(resources, 2131230995, null));
                    } else {
                        iconView.setImageDrawable(ResourcesCompat.getDrawable(resources, 2131230994, null));
                    }
                    break;
                case 2:
                    iconView.setImageDrawable(ResourcesCompat.getDrawable(resources, 2131230977, null));
                    break;
            }
        } else {
            iconView.setImageResource(FileUtils.getFileIconResource(element.getTitle(), false));
        }
        optionList.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives this fragment and the item to build its rows.
        optionList.setAdapter(new StructureOptionsAdapter(this, getContext(), element));

        BottomSheetDialog dialog = new BottomSheetDialog(getContext(), getTheme());
        dialog.setContentView(contentView);

        // Fully expand the dialog immediately after its creation
        BottomSheetBehavior.from((View)contentView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);

        return dialog;
    }

    @Override
    public final void onDetach() {
        super.onDetach();

        listener = null;
    }

    ItemOptionListener getListener() {
        return listener;
    }
}
