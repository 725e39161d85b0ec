/*
 * Value object for a file being uploaded: three required path strings and an optional salt. The
 * constructor rejects a null path, link path or file path, which lets hashCode use them without
 * null checks. equals and hashCode both cover all four fields and handle a null salt. getFileName
 * derives a name from filePath.
 */
package storage.model;

import android.text.TextUtils;

import kotlin.jvm.internal.Intrinsics;

import text.StringUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A class representing the record of a file which is being uploaded
 */
public final class UploadingFileRecord implements Serializable {
    private final String filePath;
    private final String linkPath;
    private final String path;
    /**
     * The one nullable field; it is not final, but no method here reassigns it.
     */
    private String salt;

    public UploadingFileRecord(String path, String linkPath, String filePath, String salt) {
        Intrinsics.checkNotNullParameter(path, "path");
        Intrinsics.checkNotNullParameter(linkPath, "linkPath");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        this.path = path;
        this.linkPath = linkPath;
        this.filePath = filePath;
        this.salt = salt;
    }

    public final String getFileName() {
        String fileName;
        String filePath = this.filePath;
        // A null or empty file path, or one where StringUtils.contains finds no File.separator,
        // gives an empty name; otherwise the name is the text after the index
        // StringUtils.lastIndexOf returns, so index 5 means the name starts at index 6.
        if (TextUtils.isEmpty(filePath)) {
            fileName = "";
        } else {
            String separator = File.separator;
            Intrinsics.checkNotNullExpressionValue(separator, "separator");
            if (!StringUtils.contains(filePath, separator)) {
                fileName = "";
            } else {
                fileName = filePath.substring(StringUtils.lastIndexOf(filePath, separator) + 1);
                Intrinsics.checkNotNullExpressionValue(fileName, "this as java.lang.String).substring(startIndex)");
            }
        }
        return fileName;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final String getLinkPath() {
        return this.linkPath;
    }

    public final String getPath() {
        return this.path;
    }

    public final String getSalt() {
        return this.salt;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UploadingFileRecord)) {
            return false;
        }
        UploadingFileRecord uploadingFileRecord = (UploadingFileRecord) obj;
        // Intrinsics.areEqual compares null-safely, so records with equal paths and null salts are
        // equal.
        if (!Intrinsics.areEqual(this.path, uploadingFileRecord.path) || !Intrinsics.areEqual(this.linkPath, uploadingFileRecord.linkPath) || !Intrinsics.areEqual(this.filePath, uploadingFileRecord.filePath) || !Intrinsics.areEqual(this.salt, uploadingFileRecord.salt)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Example: path, linkPath and filePath all "a" (hash 97) with null salt give (97 + (97 +
        // 97 * 31) * 31) * 31 = 2985951.
        int hash = (this.filePath.hashCode() + (this.linkPath.hashCode() + this.path.hashCode() * 31) * 31) * 31;
        String salt = this.salt;
        if (salt == null) {
            return hash + 0;
        }
        return hash + salt.hashCode();
    }

    @Override
    public final String toString() {
        String path = this.path;
        String linkPath = this.linkPath;
        String filePath = this.filePath;
        String salt = this.salt;
        return "UploadingFileRecord(path=" + path + ", linkPath=" + linkPath + ", filePath=" + filePath + ", salt=" + salt + ")";
    }
}
