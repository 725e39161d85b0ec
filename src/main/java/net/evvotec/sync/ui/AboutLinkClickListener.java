package net.evvotec.sync.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.serverdata.sharesync.ui.R;

/**
 * Opens the license, notices or privacy policy page of the about screen in the app that handles a
 * view intent, as the about dialog does.
 */
final class AboutLinkClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutLinkClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();
        String url = null;
        if (id == R.id.license) {
            url = "https://www.vendor.example/legal/eula.aspx";
        } else if (id == R.id.notice) {
            url = "https://vendor.example/legal/legal.asp";
        } else if (id == R.id.policy) {
            url = "https://www.vendor.example/legal/privacy-policy.aspx";
        }
        if (url != null) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }
}
