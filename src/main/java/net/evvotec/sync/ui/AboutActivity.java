/*
 * About screen that shows the app name and version, sets the action bar title with up navigation,
 * and sends clicks on the license, notice and policy views to one shared listener.
 */
package net.evvotec.sync.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.restclient.RestClient;

public class AboutActivity extends BaseActivity {
    /**
     * One listener serves all three link views and is given this activity.
     */
    private final View.OnClickListener linkClickListener = new AboutLinkClickListener(this);

    @Override
    protected final String getScreenTag() {
        return "AboutActivity";
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_about);
        androidx.core.util.ActionBarUtils.init(this, getString(R.string.about_actionbar_title));
        // The support action bar may be absent, so up navigation is enabled only when it exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version, new Object[]{getString(R.string.app_name), RestClient.getAppVersion()}));
        findViewById(R.id.license).setOnClickListener(this.linkClickListener);
        findViewById(R.id.notice).setOnClickListener(this.linkClickListener);
        findViewById(R.id.policy).setOnClickListener(this.linkClickListener);
    }
}
