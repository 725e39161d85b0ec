/*
 * Holds a snapshot of a batch upload: a status code plus counts of remaining, uploaded, failed and
 * canceled files. Equality and hashing are by value, and toString shows the status by name.
 */
package app.sync.request;

import com.google.android.gms.measurement.internal.UploadStatusNames;

import app.enums.EnumOrdinals;

public final class FilesUploadProgress {
    private final int canceledFiles;
    private final int failedFiles;
    /**
     * No getter exposes this int; hashCode maps it through EnumOrdinals.ordinal and toString
     * through UploadStatusNames.nameOf.
     */
    private final int fileUploadStatus;
    private final int remainingFiles;
    private final int uploadedFiles;

    public FilesUploadProgress(int fileUploadStatus, int remainingFiles, int uploadedFiles, int failedFiles, int canceledFiles) {
        this.fileUploadStatus = fileUploadStatus;
        this.remainingFiles = remainingFiles;
        this.uploadedFiles = uploadedFiles;
        this.failedFiles = failedFiles;
        this.canceledFiles = canceledFiles;
    }

    public final int getCanceledFiles() {
        return this.canceledFiles;
    }

    public final int getFailedFiles() {
        return this.failedFiles;
    }

    public final int getRemainingFiles() {
        return this.remainingFiles;
    }

    public final int getUploadedFiles() {
        return this.uploadedFiles;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FilesUploadProgress)) {
            return false;
        }
        FilesUploadProgress filesUploadProgress = (FilesUploadProgress) obj;
        // Equal only when the status and all four counters match.
        return this.fileUploadStatus == filesUploadProgress.fileUploadStatus && this.remainingFiles == filesUploadProgress.remainingFiles && this.uploadedFiles == filesUploadProgress.uploadedFiles && this.failedFiles == filesUploadProgress.failedFiles && this.canceledFiles == filesUploadProgress.canceledFiles;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order with multiplier 31, starting from the status
        // ordinal. With ordinal 1 and counts 2, 3, 0, 0: 31, then 1023, 31806, 985986, and finally
        // 985986.
        int result = EnumOrdinals.ordinal(this.fileUploadStatus) * 31;
        result = (Integer.hashCode(this.remainingFiles) + result) * 31;
        result = (Integer.hashCode(this.uploadedFiles) + result) * 31;
        result = (Integer.hashCode(this.failedFiles) + result) * 31;
        return Integer.hashCode(this.canceledFiles) + result;
    }

    @Override
    public final String toString() {
        // Shows the status by its name rather than its stored number.
        StringBuilder sb = new StringBuilder("FilesUploadProgress(fileUploadStatus=");
        sb.append(UploadStatusNames.nameOf(this.fileUploadStatus));
        sb.append(", remainingFiles=");
        sb.append(this.remainingFiles);
        sb.append(", uploadedFiles=");
        sb.append(this.uploadedFiles);
        sb.append(", failedFiles=");
        sb.append(this.failedFiles);
        sb.append(", canceledFiles=");
        sb.append(this.canceledFiles);
        sb.append(")");
        return sb.toString();
    }
}
