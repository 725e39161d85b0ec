/*
 * Lists the device's images and videos from the media store, newest first, as checkable grid
 * cells. Each row fills two parallel lists: a content URI that Glide loads as the thumbnail, and a
 * file path that identifies the item for selection. A tap toggles that path in the selection set
 * and then keeps the activity's action mode in step with it. loadImages has to run before the grid
 * shows anything, and the picker reads or resets the choice through getSelectedPaths and
 * clearSelection.
 */
package media;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import net.evvotec.sync.ui.mediapicker.MediaPickerActivity;
import net.serverdata.sharesync.ui.R;

/**
 * Grid of the device's images and videos, newest first. Tapping a cell toggles its selection, and
 * the picker's action mode follows the selection.
 */
public final class MediaGridAdapter extends BaseAdapter {
    private final MediaPickerActivity activity;
    /**
     * Index i of uris and of paths describes the same media row, so the two lists are always
     * filled and cleared together.
     */
    private final ArrayList<Uri> uris = new ArrayList<>();
    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Selected file paths in the order they were picked.
     */
    private final LinkedHashSet<String> selectedPaths = new LinkedHashSet<>();

    public MediaGridAdapter(MediaPickerActivity activity) {
        this.activity = activity;
    }

    public void loadImages() {
        uris.clear();
        paths.clear();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA};
        // The two placeholders take the image and video type codes, so other files in the Files
        // table are left out.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?";
        String[] selectionArgs = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)};
        Cursor cursor = activity.getContentResolver().query(contentUri, projection, selection, selectionArgs,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
        // No cursor (storage not accessible) leaves the grid empty.
        if (cursor != null) {
            try {
                int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(dataColumn);
                    // A row with no path is skipped in both lists, which keeps their indices
                    // aligned.
                    if (path != null) {
                        uris.add(ContentUris.withAppendedId(contentUri, cursor.getLong(idColumn)));
                        paths.add(path);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        // Also runs when the query returned no cursor, so the grid redraws as empty.
        notifyDataSetChanged();
    }

    public String[] getSelectedPaths() {
        // LinkedHashSet keeps insertion order, so a path that is deselected and picked again moves
        // to the end.
        return selectedPaths.toArray(new String[selectedPaths.size()]);
    }

    public void clearSelection() {
        selectedPaths.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids refer to different files after loadImages runs
        // again.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView;
        if (cell == null) {
            cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
        }
        ImageView image = cell.findViewById(R.id.image);
        CheckBox checkBox = cell.findViewById(R.id.picker_checkbox);
        String path = paths.get(position);

        Glide.with(activity).load(uris.get(position)).centerCrop().into(image);
        // Recycled cells get their checkbox and click listener set again here, so a reused cell
        // never keeps the previous item's state.
        checkBox.setChecked(selectedPaths.contains(path));
        cell.setOnClickListener(v -> {
            // remove returns false when the path was not selected, so this one call either
            // deselects the path or leads to adding it.
            if (!selectedPaths.remove(path)) {
                selectedPaths.add(path);
            }
            checkBox.setChecked(selectedPaths.contains(path));
            updateActionMode();
        });
        return cell;
    }

    /**
     * Starts the action mode with the first selection, shows the count, and ends it when nothing
     * is selected.
     */
    private void updateActionMode() {
        if (selectedPaths.isEmpty()) {
            activity.finishActionMode();
            return;
        }
        if (activity.getActionMode() == null) {
            activity.openSelectionMode();
        }
        // For example, three picks put "3" into the count_selected string as the title.
        activity.getActionMode().setTitle(activity.getString(R.string.count_selected, String.valueOf(selectedPaths.size())));
    }
}
