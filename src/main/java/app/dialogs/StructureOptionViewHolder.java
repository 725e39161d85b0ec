/*
 * Holds the title, icon and divider views of one menu row, so binding does not look them up again
 * for each position.
 */
package app.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.serverdata.sharesync.ui.R;

final class StructureOptionViewHolder extends RecyclerView.ViewHolder {
	TextView title;
	ImageView icon;
	View divider;

	public StructureOptionViewHolder(View optionView) {
		super(optionView);
		title = (TextView) optionView.findViewById(R.id.text);
		icon = (ImageView) optionView.findViewById(R.id.icon);
		divider = optionView.findViewById(R.id.divider);
	}
}
