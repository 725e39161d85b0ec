/*
 * RecyclerView holder for one shared-user row. The constructor looks up the icon, name, email,
 * permission and delete views once, so binding does not repeat findViewById. Other classes in the
 * package reach the private fields through the static getters, which take the holder as an
 * argument.
 */
package app.ui.lists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.serverdata.sharesync.ui.R;

final class ShareRecipientViewHolder extends RecyclerView.ViewHolder {
    private final TextView email;
    private final View delete;
    private final TextView permission;
    private final TextView name;
    private final ImageView icon;

    /**
     * The inflated layout must contain views with the ids icon, name, email, permission and
     * delete; findViewById leaves a field null for any id it cannot find.
     */
    ShareRecipientViewHolder(View view) {
        super(view);
        icon = view.findViewById(R.id.icon);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        permission = view.findViewById(R.id.permission);
        delete = view.findViewById(R.id.delete);
    }

    static View getDeleteView(ShareRecipientViewHolder holder) {
        return holder.delete;
    }

    static TextView getEmailView(ShareRecipientViewHolder holder) {
        return holder.email;
    }

    static ImageView getIconView(ShareRecipientViewHolder holder) {
        return holder.icon;
    }

    static TextView getNameView(ShareRecipientViewHolder holder) {
        return holder.name;
    }

    static TextView getPermissionView(ShareRecipientViewHolder holder) {
        return holder.permission;
    }
}
