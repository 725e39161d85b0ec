/*
 * Looks up the five child views of a contact row once. ContactSuggestionAdapter can then set the
 * icon, name, email, permission label and delete control through static getters, without searching
 * the view tree on each bind.
 */
package app.ui.lists;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.serverdata.sharesync.ui.R;

final class ContactViewHolder {
    private ImageView icon;
    private TextView name;
    private TextView email;
    private TextView permission;
    private View delete;

    /**
     * Each id must exist in the inflated layout; a missing id leaves that field null.
     */
    public ContactViewHolder(View root) {
        icon = (ImageView) root.findViewById(R.id.icon);
        name = (TextView) root.findViewById(R.id.name);
        email = (TextView) root.findViewById(R.id.email);
        permission = (TextView) root.findViewById(R.id.permission);
        delete = root.findViewById(R.id.delete);
    }

    static View getDelete(ContactViewHolder holder) {
        return holder.delete;
    }

    static TextView getEmail(ContactViewHolder holder) {
        return holder.email;
    }

    static ImageView getIcon(ContactViewHolder holder) {
        return holder.icon;
    }

    static TextView getName(ContactViewHolder holder) {
        return holder.name;
    }

    static TextView getPermission(ContactViewHolder holder) {
        return holder.permission;
    }
}
