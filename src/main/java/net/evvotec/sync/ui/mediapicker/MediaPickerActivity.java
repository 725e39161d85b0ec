/*
 * Shows device images in a grid through MediaGridAdapter and lets the user select several of them.
 * Selection runs inside a support ActionMode driven by SelectionActionCallback, which reaches the
 * adapter and this activity's state through package-level static helpers. When the user uploads,
 * the selected paths are returned to the caller as the activity result.
 */
package net.evvotec.sync.ui.mediapicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.GridView;

import androidx.appcompat.view.ActionMode;

import media.MediaGridAdapter;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.BaseActivity;

public class MediaPickerActivity extends BaseActivity {
    private ActionMode actionMode;
    private MediaGridAdapter adapter;

    @Override
    protected String getScreenTag() {
        return this.getClass().getName();
    }

    public ActionMode getActionMode() {
        return this.actionMode;
    }

    /**
     * Returns true only when an action mode was active.
     * SelectionActionCallback.onDestroyActionMode then clears the selection and resets the field.
     */
    public boolean finishActionMode() {
        if (this.actionMode != null) {
            this.actionMode.finish();
            return true;
        }
        return false;
    }

    public void openSelectionMode() {
        SelectionActionCallback callback = new SelectionActionCallback(this);
        this.actionMode = this.getDelegate().startSupportActionMode(callback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key code 4 is BACK. While selecting, back ends selection mode and the event is consumed
        // instead of leaving the activity.
        if (event.getKeyCode() == 4 && this.finishActionMode()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_media_picker);
        androidx.core.util.ActionBarUtils.init(this, this.getString(R.string.media_picker_actionbar_title));
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        GridView grid = (GridView)this.findViewById(R.id.images_grid);
        this.adapter = new MediaGridAdapter(this);
        this.adapter.loadImages();
        grid.setAdapter(this.adapter);
    }

    static MediaGridAdapter getAdapter(MediaPickerActivity activity) {
        return activity.adapter;
    }

    static void clearActionMode(MediaPickerActivity mediaPickerActivity) {
        mediaPickerActivity.actionMode = null;
    }

    /**
     * Returns RESULT_OK (-1) with action "inline-data". The selected paths are a string array
     * under the "paths" extra, and then the activity finishes.
     */
    static void returnSelectedPaths(MediaPickerActivity mediaPickerActivity) {
        String[] filesPaths = mediaPickerActivity.adapter.getSelectedPaths();
        Bundle extras = new Bundle();
        extras.putStringArray("paths", filesPaths);
        mediaPickerActivity.setResult(-1, new Intent().setAction("inline-data").putExtras(extras));
        mediaPickerActivity.finish();
    }
}
