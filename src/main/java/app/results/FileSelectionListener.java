/*
 * Receives the file now shown by the pager, or null when the pager detaches.
 */
package app.results;

import app.files.FileItem;

public interface FileSelectionListener {
    void onFileSelected(FileItem fileItem);
}
