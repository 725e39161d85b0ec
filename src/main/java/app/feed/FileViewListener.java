/*
 * Callback contract through which a file view reports user actions and state changes, such as
 * selection, navigation and renames, to its host.
 */
package app.feed;

import app.sync.model.FileItem;

public interface FileViewListener {
    void onCancel();

    void onSelect(int index);

    void onPathChanged(String path);

    void onVisibilityChanged(boolean visible);

    void onItemSelected(FileItem fileItem);

    void onNameChanged(String oldName, String newName);
}
