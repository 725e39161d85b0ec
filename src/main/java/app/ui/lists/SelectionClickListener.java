/*
 * Toggles a shared user in the ShareListAdapter's selection, removing it if already selected and
 * selecting it otherwise. It then passes the click to the row's view holder to play the flip
 * animation.
 */
package app.ui.lists;

import android.view.View;

import storage.model.SharedUser;

final class SelectionClickListener implements View.OnClickListener {
    final ShareListAdapter outer;
    final SharedUser i;
    final ShareUserViewHolder shu;

    SelectionClickListener(ShareListAdapter shareListAdapter, SharedUser i,
                           ShareUserViewHolder shu) {
        this.outer = shareListAdapter;
        this.i = i;
        this.shu = shu;
    }

    @Override
    public void onClick(View v) {
        if (ShareListAdapter.isSelected(outer, i)) {
            outer.remove(i);
        } else {
            outer.select(i);
        }
        shu.onClick(v);
    }
}
