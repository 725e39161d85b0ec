/*
 * Background task that totals the disk size of files tracked in the sync database. Non-offline and
 * offline records are summed separately into a two-element array. Each record's local path is
 * checked on disk, and a missing file adds 0.
 */
package app.feed;

import androidx.fragment.app.FragmentActivity;

import app.sync.db.SyncDatabaseHelper;
import loaders.ActivityTask;
import storage.model.FileInfo;

import java.io.File;
import java.util.ArrayList;

final class CacheSizeTask extends ActivityTask<Long[]> {
    public CacheSizeTask(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public final Long[] compute() {
        long size;
        long nonOfflineTotal = 0;
        for (FileInfo fileInfo : (ArrayList<FileInfo>) SyncDatabaseHelper.getNonOfflineFileRecords()) {
            String localPath = fileInfo.getLocalPath();
            // A null path is swapped for an empty one because File's constructor rejects null.
            if (localPath == null) {
                localPath = "";
            }
            File file = new File(localPath);
            if (file.exists()) {
                size = file.length();
            } else {
                size = 0;
            }
            nonOfflineTotal += size;
        }
        long offlineTotal = 0;
        for (FileInfo offlineInfo : (ArrayList<FileInfo>) SyncDatabaseHelper.getOfflineFileRecords()) {
            String offlinePath = offlineInfo.getLocalPath();
            if (offlinePath == null) {
                offlinePath = "";
            }
            File offlineFile = new File(offlinePath);
            offlineTotal += offlineFile.exists() ? offlineFile.length() : 0;
        }
        // Index 0 is the non-offline total and index 1 the offline total. For example, non-offline
        // files of 100 and 250 bytes and one offline file of 40 give [350, 40].
        return new Long[]{Long.valueOf(nonOfflineTotal), Long.valueOf(offlineTotal)};
    }
}
