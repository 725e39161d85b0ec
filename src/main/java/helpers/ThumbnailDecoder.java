package helpers;

import uploaditems.QueuedFileItem;
import uploaditems.UploadItem;

/**
 * Matching of queued uploads against a cancel request.
 */
public final class ThumbnailDecoder {

    private ThumbnailDecoder() {
    }

    /**
     * Whether the item was queued at or before the given time, so a cancel made then covers it.
     */
    public static boolean isQueuedBefore(UploadItem item, long beforeTimeInMillis) {
        // Equal times count as before, so an item queued in the cancel's millisecond is covered.
        return item.getTimestamp() <= beforeTimeInMillis;
    }

    /**
     * Whether the queued file is the file fileName in the folder uploadPath; paths and names are
     * compared ignoring case.
     */
    public static boolean matchesFile(QueuedFileItem item, String uploadPath, String fileName) {
        // A null path or name never matches.
        return item.getParentPath() != null && item.getParentPath().equalsIgnoreCase(uploadPath)
                && item.getName() != null && item.getName().equalsIgnoreCase(fileName);
    }
}
