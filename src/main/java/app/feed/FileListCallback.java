/*
 * Receives SelectedItemsTask results: the list from RestClient.downloadIntents, then a separate
 * finish notice.
 */
package app.feed;

import java.util.ArrayList;

interface FileListCallback {
    void onFilesLoaded(ArrayList files);

    void onLoadFinished();
}
