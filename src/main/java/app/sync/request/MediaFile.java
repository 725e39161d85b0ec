/*
 * Immutable value for one MediaStore row, holding a path, a row id and a modification date.
 * CameraUploadTask sorts lists of it by date and reads its id and date to track progress, while
 * equals and hashCode cover all three fields.
 */
package app.sync.request;

import kotlin.jvm.internal.Intrinsics;

final class MediaFile implements Comparable {
    private final long id;
    private final long modificationDate;
    private final String path;

    /**
     * Null path, zero id and zero date.
     */
    public MediaFile() {
        this(null, 0L, 0L);
    }

    public final long getId() {
        return this.id;
    }

    public final long getModificationDate() {
        return this.modificationDate;
    }

    public final String getPath() {
        return this.path;
    }

    public MediaFile(String path, long id, long modificationDate) {
        this.path = path;
        this.id = id;
        this.modificationDate = modificationDate;
    }

    @Override
    public final int compareTo(Object obj) {
        MediaFile mediaFile = (MediaFile) obj;
        if (mediaFile == null) {
            return 1;
        }
        long date = this.modificationDate;
        long otherDate = mediaFile.modificationDate;
        if (date < otherDate) {
            return -1;
        }
        return date == otherDate ? 0 : 1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaFile)) {
            return false;
        }
        MediaFile mediaFile = (MediaFile) obj;
        if (!Intrinsics.areEqual(this.path, mediaFile.path)) {
            return false;
        }
        return this.id == mediaFile.id && this.modificationDate == mediaFile.modificationDate;
    }

    @Override
    public final int hashCode() {
        String path = this.path;
        int result = (path == null ? 0 : path.hashCode()) * 31;
        int result1 = (Long.hashCode(this.id) + result) * 31;
        return Long.hashCode(this.modificationDate) + result1;
    }

    @Override
    public final String toString() {
        String path = this.path;
        long id = this.id;
        long modificationDate = this.modificationDate;
        StringBuilder sb = new StringBuilder("MediaFile(path=");
        sb.append(path);
        sb.append(", id=");
        sb.append(id);
        sb.append(", modificationDate=");
        sb.append(modificationDate);
        sb.append(")");
        return sb.toString();
    }
}
