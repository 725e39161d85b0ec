/*
 * Static helpers for the app's local files: building paths under the app storage folder (temp,
 * upload cache, log names), copying streams, deleting cached downloads and uploads, formatting
 * sizes, resolving names and paths from content or file URIs, and choosing icon resources. Path
 * builders go through getAppStorageDir, which appends a fixed ShareSync folder to the app's
 * external files directory. Cache removal pairs a filesystem delete with removal of the matching
 * record, looked up through SyncCache or SyncDatabaseHelper. The class keeps no state of its own.
 */
package app.files;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import account.AccountType;

import net.evvotec.sync.R;
import net.evvotec.sync.SyncAppManager;

import app.sync.db.SyncDatabaseHelper;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;

import storage.model.FileEntry;
import storage.model.FileInfo;

import sync.cache.SyncCache;

public final class FileUtils {

    /**
     * Check if file exists and has the same size or size is unknown (serverFileSize is negative).
     */
    public static boolean isFileComplete(String localPath, long serverFileSize) {
        File file = new File(localPath);
        // Example: serverFileSize -1 accepts any existing file, while 1000 requires a local length
        // of exactly 1000 bytes; a missing file is never complete.
        return file.exists() && (serverFileSize < 0 || file.length() == serverFileSize);
    }

    /**
     * Formats the file size
     *
     * @param fileSizeInBytes value in bytes
     * @return formatted string
     */
    public static String formatFileSize(long fileSizeInBytes) {
        // A default DecimalFormat follows the default locale, so decimal and grouping separators
        // vary with it.
        DecimalFormat df = new DecimalFormat();
        //		Round to 2 fraction digits if needed.
        df.setMaximumFractionDigits(2);
        StringBuilder sb = new StringBuilder();
        // Thresholds are binary: 1024 * 1024 * 1024 is 1073741824, still within int range, so the
        // int products do not overflow; e.g. 1572864 bytes reaches the MB branch as 1572864 /
        // 1048576 = 1.5, giving "1.5 MB".
        if (fileSizeInBytes >= 1024 * 1024 * 1024) {
            sb.append(df.format((double) fileSizeInBytes / (1024 * 1024 * 1024)));
            sb.append(" GB");
        } else if (fileSizeInBytes >= 1024 * 1024) {
            sb.append(df.format((double) fileSizeInBytes / (1024 * 1024)));
            sb.append(" MB");
        } else if (fileSizeInBytes >= 1024) {
            sb.append(df.format((double) fileSizeInBytes / (1024)));
            sb.append(" KB");
        } else {
            // Below 1024 the raw count is printed unformatted, e.g. 512 gives "512 Bytes";
            // negative sizes also land here.
            sb.append(fileSizeInBytes);
            sb.append(" Bytes");
        }
        return sb.toString();
    }

    public static String buildLogFileName(String logUser) {
        // Month and day are not zero-padded and hours are 24-hour, so names sort by text only
        // roughly in time order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("M_d_yyyy_HH_mm_ss");
        Uri logUri = Uri.parse(logUser);
        // Uri.getHost returns null when logUser has no host part, in which case the name starts
        // with "null_".
        return logUri.getHost() + "_" + dateFormat.format(new Date(System.currentTimeMillis())) + ".txt";
    }

    /**
     * Returns a file with the specified name in a new temp directory,
     * deleting any existing file at that path
     * @return temp file
     */
    public static File createTempFile(String fileName) {
        // Each call creates a new directory named by the current milliseconds under Temp_Storage;
        // two calls in the same millisecond share it.
        StringBuilder fullath = new StringBuilder()
                .append(getAppStorageDir())
                .append(File.separator)
                .append("Temp_Storage")
                .append(File.separator)
                .append(System.currentTimeMillis());

        File tempFile = new File(fullath.toString());
        tempFile.mkdirs();

        // shortenPath may replace fileName with a hash if the whole path exceeds 255 characters,
        // so the returned name can differ from the one requested.
        String tempFileFullPath =
                shortenPath(tempFile.getAbsolutePath() + File.separator + fileName);
        tempFile = new File(tempFileFullPath);

        // A fresh directory normally holds nothing; this clears a leftover when a directory from
        // the same millisecond is reused. The returned File itself is not created.
        if (tempFile.exists()) {
            tempFile.delete();
        }

        return tempFile;
    }

    /**
     * Copies stream to specified file
     * @throws IOException
     */
    public static void copyStreamToFile(InputStream stream, String fileFullpath) throws IOException {
        // The parent is everything before the last '/'; a path with no '/' makes lastIndexOf
        // return -1 and substring throw StringIndexOutOfBoundsException.
        File dirs = new File(fileFullpath.substring(0, fileFullpath.lastIndexOf("/")));
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        OutputStream output = new BufferedOutputStream(new FileOutputStream(fileFullpath));

        // Copies in 8192-byte chunks until read reports end of stream with -1.
        byte[] buffer = new byte[8192];// 8kb
        int length;
        while ((length = stream.read(buffer)) != -1) {
            output.write(buffer, 0, length);
        }

        // This method closes the caller's input stream too, so it must not be reused; both closes
        // are skipped if a read or write throws first.
        stream.close();
        output.close();
    }

    public static String getTempPath(String fileName) {
        // Same layout as createTempFile, but nothing is created and no shortening is applied; each
        // call gets its own timestamp directory.
        StringBuilder fullath = new StringBuilder()
                .append(getAppStorageDir())
                .append(File.separator)
                .append("Temp_Storage")
                .append(File.separator)
                .append(System.currentTimeMillis())
                .append(File.separator)
                .append(fileName);

        return fullath.toString();
    }

    public static void deleteCacheEntry(String storageHash) {
        // Looks the download record up by storage hash; when found, its file and folder go first,
        // then the record is dropped by its revision. No record means nothing happens.
        FileEntry entry = SyncDatabaseHelper.getDownloadState(storageHash);
        if (entry != null) {
            deleteFileOrDirectory(entry.getPath());
            SyncDatabaseHelper.deleteDownloadState(entry.getRevision());
        }
    }

    private static void deleteFileOrDirectory(String path) {
        // Deletes the file, then renames its parent to a timestamped sibling and deletes that;
        // File.delete removes only empty directories, so a parent with other entries stays under
        // its deleting_ name.
        new File(path).delete();
        File dir = new File(path.substring(0, path.lastIndexOf('/')));
        File dirToDelete = new File(dir.getParentFile(), "deleting_" + System.currentTimeMillis());
        dir.renameTo(dirToDelete);
        dirToDelete.delete();
    }

    public static void removeCachedUpload(String filePath) {
        // Upload and download caches are cleared independently for the same key: the SyncCache
        // record by its server hash, the download record by its revision; either may be absent.
        FileInfo info = SyncCache.getInstance().getRecord(filePath);
        if (info != null) {
            deleteFileOrDirectory(info.getLocalPath());
            SyncDatabaseHelper.deleteFileRecord(info.getServerHash());
        }

        FileEntry entry = SyncDatabaseHelper.getDownloadState(filePath);
        if (entry != null) {
            deleteFileOrDirectory(entry.getPath());
            SyncDatabaseHelper.deleteDownloadState(entry.getRevision());
        }
    }

    /**
     * Deletes all files in specified directory except listed in exclude paths
     * @param fullpath directory path
     * @param excludePaths files to exclude
     */
    public static void deleteUnlistedFiles(String fullpath, ArrayList excludePaths) {
        File baseDir = new File(fullpath);
        // A missing directory, or a listing that returns null, makes this a no-op.
        if (!baseDir.exists()) return;

        File[] files = baseDir.listFiles();
        if (files == null) return;

        for (File file : files) {
            // Subdirectories are skipped, not recursed into.
            if (!file.isFile()) {
                continue;
            }

            //do not delete exclude files
            if (excludePaths != null && excludePaths.contains(file.getAbsolutePath())) {
                continue;
            }

            file.delete();
        }
    }

    public static void deleteEntryFiles(FileInfo entry) {
        // Only the previous local path is removed, with its folder when that leaves it empty; the
        // current path is untouched.
        if (entry == null || entry.getPreviousLocalPath() == null) {
            return;
        }
        deleteFileOrDirectory(entry.getPreviousLocalPath());
    }

    public static String shortenPath(String lengthyPath) {
        // Null or empty paths, paths of at most 255 characters and paths without '/' come back
        // unchanged.
        if (!TextUtils.isEmpty(lengthyPath)) {
            if (lengthyPath.lastIndexOf("/") >= 0 && lengthyPath.length() > 255) {
                String nameFile = lengthyPath.substring(lengthyPath.lastIndexOf("/") + 1);
                // Example: a 300-character path ending in /report.pdf keeps its directory and
                // swaps report.pdf for the absolute hashCode of that name, dropping the extension;
                // Math.abs leaves Integer.MIN_VALUE negative. The directory part alone may still
                // exceed 255.
                lengthyPath = lengthyPath.substring(0, lengthyPath.lastIndexOf("/") + 1) + Math.abs(nameFile.hashCode());
            }
        }

        return lengthyPath;
    }

    public static long getAvailableStorageBytes() {
        StatFs statFs;
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat; the primary
            // external storage root is tried next, and 0 is returned if that fails as well.
            statFs = new StatFs(getAppStorageDir());
        } catch (IllegalArgumentException exc) {
            exc.printStackTrace();
            try {
                statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            } catch (IllegalArgumentException exc1) {
                exc1.printStackTrace();
                return 0;
            }
        }
        long availableBlocks = statFs.getAvailableBlocksLong();
        long blokcSize = statFs.getBlockSizeLong();

        // Bytes available to the app are blocks times block size, e.g. 1000 blocks of 4096 bytes
        // give 4096000.
        return availableBlocks * blokcSize;
    }

    public static File toFile(String location) {
        try {
            File file = null;
            if (location.startsWith("file://")) {
                file = new File(new URI(location));
            } else {
                file = new File(location);
            }
            return file;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static InputStream openInputStream2(String location) throws FileNotFoundException {
        InputStream inputStream = null;
        if (location.startsWith("content://")) {
            return SyncAppManager.getAppContext().getContentResolver().openInputStream(Uri.parse(location));
        } else {
            File file = toFile(location);
            if (file != null && file.exists()) {
                inputStream = new FileInputStream(file);
            }
        }

        if (inputStream == null) {
            throw new FileNotFoundException();
        }

        return inputStream;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String resolveDisplayName(Context context, Uri uri) {
        // The first query asks for the display name and mime_type together; if it throws, a second
        // query asks for the display name alone, and if that also throws the cursor stays null.
        String[] projection = { OpenableColumns.DISPLAY_NAME, "mime_type" };
        String displayName = null;
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();
        try {
            cursor = resolver.query(uri, projection, null, null, null);
        }
        catch (Exception e) {
            e.printStackTrace();

            try {
                projection = new String[] { OpenableColumns.DISPLAY_NAME };
                cursor = resolver.query(uri, projection, null, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (cursor != null) {
            // getColumnIndex returns -1 for an absent column, which the checks below treat as an
            // empty value.
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            if (cursor.moveToFirst()) {
                displayName = (nameIndex >= 0 && cursor.getString(nameIndex) != null)
                        ? cursor.getString(nameIndex)
                        : "";

                // A name without a dot gets an extension from its MIME type, e.g. "scan" with type
                // application/pdf becomes "scan.pdf"; without a mime column the lookup gets an
                // empty string and adds nothing.
                if (!displayName.contains(".")) {
                    int mimeTypeIndex = cursor.getColumnIndex("mime_type");
                    String mimeType = mimeTypeIndex >= 0
                            ? cursor.getString(mimeTypeIndex)
                            : "";

                    String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
                    if (!TextUtils.isEmpty(extension)) {
                        displayName = displayName + '.' + extension;
                    }
                }
            }
            cursor.close();
            cursor = null;
        }
        // Falls back to the text after the last separator of the URI string, e.g. a URI ending in
        // /42 gives "42"; with no separator or a trailing one the result stays null or empty.
        if (TextUtils.isEmpty(displayName)) {
            String path = uri.toString();
            int index = path.lastIndexOf(File.separatorChar) + 1;
            if (index > 0 && index < path.length()) {
                displayName = path.substring(index);
            }
        }
        return displayName;
    }

    public static int getFileIconResource(String name, boolean isAvailable) {
        int iconResId;
        // The extension is the text after the last dot, lower-cased; no dot or a trailing dot
        // selects the default icon, e.g. "photo.JPG" matches jpg while "README" gets the default.
        int i = name.lastIndexOf('.') + 1;
        if (i <= 0 || i >= name.length()) {
            iconResId = isAvailable ? R.drawable.smm_ic_default_available : R.drawable.smm_ic_default_available_default;
        } else {
            // extension without "." and lower case
            String ext = name.substring(i).toLowerCase();
            // Every branch picks from a pair: the plain icon when isAvailable is true, the
            // _default variant otherwise; unrecognised extensions use the generic pair.
            switch (ext) {
                case "bmp":
                case "png":
                case "jpg":
                case "jpeg":
                case "gif":
                case "tif":
                case "tiff":
                case "odg":
                case "odi":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_image_available
                            : R.drawable.smm_ic_image_available_default;
                    break;

                case "wmv":
                case "avi":
                case "mpeg":
                case "qt":
                case "mp4":
                case "mov":
                case "3gp":
                case "m4v":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_video_available
                            : R.drawable.smm_ic_video_available_default;
                    break;

                case "mp3":
                case "m4a":
                case "aiff":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_audio_available
                            : R.drawable.smm_ic_audio_available_default;
                    break;

                case "pdf":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_pdf_available
                            : R.drawable.smm_ic_pdf_available_default;
                    break;

                case "pptx":
                case "ppt":
                case "pps":
                case "odp":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_ppt_available
                            : R.drawable.smm_ic_ppt_available_default;

                    break;
                case "doc":
                case "docx":
                case "odm":
                case "odt":
                case "rtf":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_doc_available
                            : R.drawable.smm_ic_doc_available_default;
                    break;

                case "xlsx":
                case "xls":
                case "ods":
                case "csv":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_xls_available
                            : R.drawable.smm_ic_xls_available_default;
                    break;

                case "pages":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_pages_available
                            : R.drawable.smm_ic_pages_available_default;
                    break;

                case "numbers":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_numbers_available
                            : R.drawable.smm_ic_numbers_available_default;
                    break;

                case "key":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_keynote_available
                            : R.drawable.smm_ic_keynote_available_default;
                    break;

                case "txt":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_txt_available
                            : R.drawable.smm_ic_txt_available_default;
                    break;

                case "pub":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_pub_available
                            : R.drawable.smm_ic_pub_available_default;
                    break;

                case "html":
                case "htm":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_html_available
                            : R.drawable.smm_ic_html_available_default;
                    break;

                case "accdb":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_access_available
                            : R.drawable.smm_ic_access_available_default;
                    break;

                case "exe":
                case "com":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_exe_available
                            : R.drawable.smm_ic_exe_available_default;
                    break;

                case "zip":
                case "rar":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_zip_available
                            : R.drawable.smm_ic_zip_available_default;
                    break;

                case "mpp":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_project_available
                            : R.drawable.smm_ic_project_available_default;
                    break;

                case "vsd":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_visio_available
                            : R.drawable.smm_ic_visio_available_default;
                    break;

                case "one":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_onenote_available
                            : R.drawable.smm_ic_onenote_available_default;
                    break;

                case "msg":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_email_available
                            : R.drawable.smm_ic_email_available_default;
                    break;

                case "xml":
                    iconResId = isAvailable
                            ? R.drawable.smm_ic_xml_available
                            : R.drawable.smm_ic_xml_available_default;
                    break;

                default:
                    iconResId = isAvailable ? R.drawable.smm_ic_default_available : R.drawable.smm_ic_default_available_default;
            }
        }
        return iconResId;
    }


    public static String getAppStorageDir() {
        int code = SyncAppManager.NO_FLAGS;

        StringBuilder fullpath;
        // With no context or no external files directory the prefix is empty, so the result
        // becomes the separator followed by ShareSync.
        fullpath = new StringBuilder()
                .append(resolveExternalStorageDir())
                .append(File.separator)
                .append("ShareSync");

        return fullpath.toString();
    }

    private static String resolveExternalStorageDir() {
        Context context = SyncAppManager.getAppContext();
        String storageDir = "";

        // getExternalFilesDir(null) returns null when shared storage is unavailable, hence the
        // empty-string fallback.
        File defDir = context != null ? context.getExternalFilesDir(null) : null;
        if (defDir != null) {
            storageDir = defDir.getPath();
        }
        return storageDir;
    }


    public static int getItemIconResource(FolderItem folderItem) {
        // Status 0 gives the share icon; status 1 gives the read-only shared icon when SyncItem
        // reports the path read-only and the share icon otherwise; any other value gets the
        // undefined-status icon.
        switch (AccountType.ordinal(folderItem.getStatus())) {
            case 0:
                return R.drawable.ic_menu_share;

            case 1:
                if (SyncItem.isReadOnly(folderItem.getPath()))
                    return R.drawable.smm_ic_menu_shared_read;
                return R.drawable.ic_menu_share;
        }

        return R.drawable.undefined_status_menu_item;
    }

    public static String resolveFilePath(Context context, Uri uri) {
        String filepath;
        // getScheme is null for a URI without a scheme, and switching on a null String throws
        // NullPointerException.
        switch (uri.getScheme()) {
            case "content": {
                // Content URIs have no direct file path, so they map into the upload cache under
                // the provider's display name cut to its last segment.
                String displayName = uploadFileName(resolveDisplayName(context, uri));
                filepath = displayName == null ? null : FileUtils.getUploadCachePath(displayName);
                break;
            }
            case "file":
                filepath = Uri.decode(uri.toString()).substring(7);
                break;
            default:
                // Any other scheme yields the whole decoded URI string, scheme included.
                filepath = Uri.decode(uri.toString());
                break;
        }
        // Only the content branch can leave null here, when the display name is missing or reduces
        // to an empty segment, "." or ".."; the URI's last segment is used instead.
        if (filepath == null) {
            String uriString = uri.toString();
            filepath = FileUtils.getUploadCachePath(uploadFileName(uriString.substring(uriString.lastIndexOf(File.separator) + 1)));
        }
        String.format("Filepath from uri: %s", filepath);
        return filepath;
    }

    private static String uploadFileName(String name) {
        if (name == null) {
            return null;
        }
        // Keeps the text after the last '/', so "../x.txt" becomes "x.txt"; an empty segment, "."
        // or ".." returns null, since they would name the cache folder itself or its parent.
        String baseName = name.substring(name.lastIndexOf('/') + 1);
        if (baseName.isEmpty() || ".".equals(baseName) || "..".equals(baseName)) {
            return null;
        }
        return baseName;
    }

    public static String getUploadCachePath(String name) {
        // Only joins the name under Upload_Cache; nothing is created and name is not checked here.
        StringBuilder fullpath = new StringBuilder()
                .append(getAppStorageDir())
                .append(File.separator)
                .append("Upload_Cache")
                .append(File.separator)
                .append(name);

        return fullpath.toString();
    }


}
