/*
 * Hosts the file picker list and a contextual action mode for multi-selection. The list fragment
 * starts and ends the mode through beginSelectionMode and finishActionMode, the action mode
 * callback clears the stored mode, and returnSelectedPaths sends the chosen paths back as the
 * result. Back walks up folders first, then ends selection or closes the screen.
 */
package net.evvotec.sync.ui.filepicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.BaseActivity;

public class FilePickerActivity extends BaseActivity {
    private PickerListFragment pickerFragment;
    private androidx.appcompat.view.ActionMode actionMode;

    @Override
    protected String getScreenTag() {
        return getClass().getSimpleName();
    }

    public androidx.appcompat.view.ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Needs an active mode: actionMode is null before beginSelectionMode and after the callback
     * clears it.
     */
    public void finishActionMode() {
        actionMode.finish();
    }

    public void beginSelectionMode() {
        ActionModeCallback actionModeCallback = new ActionModeCallback(this);
        actionMode = getDelegate().startSupportActionMode(actionModeCallback);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a mode is active, only the key-up of BACK is handled here, and it is consumed;
        // other events go to the superclass.
        if (actionMode != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // navigateUp returns false only at the storage root, so selection ends there;
            // elsewhere the list just moves to the parent folder.
            if (pickerFragment != null && !pickerFragment.navigateUp()) {
                if (actionMode != null) {
                    finishActionMode();
                } else {
                    finish();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Without a mode, back at the root closes the activity; below the root it only climbs one
        // folder.
        if (pickerFragment != null && !pickerFragment.navigateUp()) {
            if (actionMode != null) {
                finishActionMode();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_picker);
        androidx.core.util.ActionBarUtils.init(this, getString(R.string.file_picker_root_actionbar_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment is looked up after setContentView so the view with id fragment_picker_list
        // can be found.
        pickerFragment = (PickerListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_picker_list);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar closes the picker at once, unlike back, which climbs folders first.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Package-level accessors let ActionModeCallback reach the fragment and clear the stored mode.
     */
    static PickerListFragment getPickerFragment(FilePickerActivity activity) { return activity.pickerFragment; }

    static void clearActionMode(FilePickerActivity activity) { activity.actionMode = null; }

    static void returnSelectedPaths(FilePickerActivity activity) {
        String[] selectedPaths = activity.pickerFragment.getSelectedPaths();
        Bundle dataBundle = new Bundle();
        dataBundle.putStringArray("paths", selectedPaths);
        // The result carries action inline-data and a string array under paths.
        activity.setResult(RESULT_OK, new Intent().setAction("inline-data").putExtras(dataBundle));
        activity.finish();
    }
}
