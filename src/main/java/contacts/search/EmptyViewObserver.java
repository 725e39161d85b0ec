/*
 * Shows the owner's empty view when the adapter has no items and hides it otherwise. Only
 * onChanged is overridden, so item-range notifications leave the view unchanged.
 */
package contacts.search;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

final class EmptyViewObserver extends RecyclerView.AdapterDataObserver {

	final BaseContactsSearchFragment owner;

	EmptyViewObserver(BaseContactsSearchFragment owner) {
		this.owner = owner;
	}

	@Override
	public final void onChanged() {
		BaseContactsSearchFragment owner = this.owner;

		if (owner.emptyView != null && owner.presenter != null) {
			owner.emptyView.setVisibility(owner.presenter.getItemCount() > 0 ?
					View.GONE :
					View.VISIBLE);
		}
	}
}
