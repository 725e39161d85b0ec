/*
 * List fragment that browses external storage from its root, listing each folder's visible
 * subfolders and then files, each group sorted by name. Clicking a folder opens it; clicking a
 * file toggles it in a selection map keyed by item key and starts, retitles or ends the host's
 * action mode. navigateUp climbs until the root, and getSelectedPaths returns the selected keys.
 */
package net.evvotec.sync.ui.filepicker;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.ListFragment;

import app.sync.model.FileItem;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;

import file.listing.FileListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import paths.PathUtils;

import net.serverdata.sharesync.ui.R;

public class PickerListFragment extends ListFragment {
    private final ArrayList entries = new ArrayList<>();
    /**
     * Maps item key to SyncItem and is not cleared when the folder changes, so files picked in
     * several folders are returned together.
     */
    private final HashMap selectedItems = new HashMap<>();
    /**
     * Fixed upper bound for navigateUp, compared with currentPath by string equality.
     */
    private final String rootPath = Environment.getExternalStorageDirectory().getPath();
    private FilePickerActivity activity;
    private String currentPath;

    private void loadDirectory(String path) {
        currentPath = path;

        // The list the adapter reads is cleared and refilled rather than replaced.
        ArrayList currentEntries = entries;
        currentEntries.clear();

        ArrayList childDirectories = new ArrayList<FileItem>();
        ArrayList childFiles = new ArrayList<FileItem>();
        // If storage is not mounted or the path is missing or unreadable, the list stays empty but
        // an adapter is still set.
        if (android.os.Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File file = new File(path);
            if (file.exists()) {
                // listFiles returns null when the path is not a directory or cannot be read.
                if (file.listFiles() != null) {
                    for (File childEntry : file.listFiles()) {
                        // Hidden entries are skipped, as are entries that are neither directory
                        // nor file.
                        if (childEntry.isDirectory() && !childEntry.isHidden()) {
                            childDirectories.add(new FolderItem(
                                    childEntry.getAbsolutePath(), childEntry.getAbsolutePath(),
                                    childEntry.getName(), 3));
                        } else if (childEntry.isFile() && !childEntry.isHidden()) {
                            childFiles.add(new FileItem(childEntry.length(), childEntry.lastModified(),
                                    childEntry.getAbsolutePath(), childEntry.getAbsolutePath(),
                                    childEntry.getName()));
                        }
                    }
                    // Folders are placed before files, each group ordered by
                    // FileListUtils.sortByName.
                    FileListUtils.sortByName(childDirectories);
                    currentEntries.addAll(childDirectories);
                    FileListUtils.sortByName(childFiles);
                    currentEntries.addAll(childFiles);
                }
            }
        }

        if (activity != null) {
            // The title is the text after the last slash; e.g. /a/b/Music gives Music.
            String currentFolderName = currentPath.substring(currentPath.lastIndexOf('/') + 1);
            androidx.core.util.ActionBarUtils.setTitle(activity, currentFolderName);
        }
        setListAdapter(new FilePickerListAdapter(this, activity, entries));
        // Fast scroll turns on only above 50 entries: 51 enables it, 50 does not.
        getListView().setFastScrollEnabled(entries.size() > 50);
    }

    /**
     * A non-empty selection starts the mode if needed and sets its title to the count, e.g. 3
     * selected; an empty one finishes any active mode.
     */
    private void updateActionMode() {
        HashMap items = selectedItems;
        if (!items.isEmpty()) {
            if (activity.getActionMode() != null) {
                activity.getActionMode().setTitle(items.size() + " selected");
                return;
            }
            // beginSelectionMode stores the new mode on the activity, so getActionMode can title
            // it right away.
            activity.beginSelectionMode();
            activity.getActionMode().setTitle(items.size() + " selected");
            return;
        }
        if (activity.getActionMode() != null) {
            activity.finishActionMode();
        }
    }

    @Override
    public void onListItemClick(android.widget.ListView listView, View clickedView, int position, long id) {
        SyncItem clickedItem = (SyncItem) entries.get(position);
        if (clickedItem.isFolder()) {
            loadDirectory(clickedItem.getKey());
        } else {
            // The clicked row's checkbox is set directly, since the adapter reads the selection
            // again only on the next bind.
            CheckBox checkBox = clickedView.findViewById(R.id.picker_checkbox);
            if (selectedItems.get(clickedItem.getKey()) == null) {
                selectedItems.put(clickedItem.getKey(), clickedItem);
                checkBox.setChecked(true);
            } else {
                selectedItems.remove(clickedItem.getKey());
                checkBox.setChecked(false);
            }
            updateActionMode();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is captured before the first load so the root listing can set its title and
        // adapter.
        activity = (FilePickerActivity) getActivity();
        currentPath = rootPath;
        loadDirectory(currentPath);
    }

    public void clearSelection() {
        selectedItems.clear();
        // invalidateViews rebinds rows so every checkbox reflects the empty selection.
        getListView().invalidateViews();
    }

    public String[] getSelectedPaths() {
        ArrayList paths = new ArrayList<String>();
        for (Object obj : selectedItems.values()) {
            paths.add(((SyncItem) obj).getKey());
        }
        // Paths follow HashMap iteration order, not the list order on screen.
        return (String[]) paths.toArray(new String[paths.size()]);
    }

    public boolean navigateUp() {
        // At the root nothing is loaded and false is returned, leaving the activity to end
        // selection or finish.
        if (rootPath.equals(currentPath)) {
            return false;
        }
        // Otherwise the parent of the current path is loaded and true is returned.
        loadDirectory(PathUtils.getParentPath(currentPath));
        return true;
    }

    /**
     * Package-level accessors for the checkbox listener and the row adapter.
     */
    static HashMap getSelectedItems(PickerListFragment fragment) { return fragment.selectedItems; }

    static void updateSelectionUi(PickerListFragment fragment) { fragment.updateActionMode(); }
}
