/*
 * Shows the about dialog with the app name and version and three link views. The fragment is
 * itself the click listener for those views, and each click opens the matching legal page in
 * whatever app handles web views.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.restclient.RestClient;

public class AboutDialogFragment extends DialogFragment implements View.OnClickListener {
	public final void onClick(View view) {
		int id = view.getId();
		// Stays null for any view other than the three links, so such a click opens nothing.
		String urlString = null;
		if (id == R.id.license) {
			urlString = "https://www.vendor.example/legal/eula.aspx";
		}
		else if (id == R.id.notice) {
			urlString = "https://vendor.example/legal/legal.asp";
		}
		else if (id == R.id.policy) {
			urlString = "https://www.vendor.example/legal/privacy-policy.aspx";
		}

		if (urlString != null) {
			// ACTION_VIEW on an https URI lets the system pick a browser; if no app can handle it,
			// startActivity throws ActivityNotFoundException.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.setData(Uri.parse(urlString));
			startActivity(sendIntent);
		}
	}

	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// The version line comes from formatting the version string resource with the app name and
		// the version that RestClient reports.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_about, null, false);
		((TextView)view.findViewById(R.id.version)).setText(getString(R.string.version,
				getString(R.string.app_name), RestClient.getAppVersion()));

		view.findViewById(R.id.license).setOnClickListener(this);
		view.findViewById(R.id.notice).setOnClickListener(this);
		view.findViewById(R.id.policy).setOnClickListener(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext(),
				R.style.BaseDialogTheme);
		// The close button has no listener because AlertDialog dismisses the dialog on any button
		// press by itself.
		builder.setTitle(R.string.about_actionbar_title).setView(view)
				.setNegativeButton(R.string.alert_dialog_close, null);

		return builder.create();
	}
}
