package app.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.services.upload.UploadingFilesWorker;
import net.evvotec.sync.ui.MainActivity;

import kotlin.collections.CollectionsKt;

import app.sync.model.SyncItem;

import paths.PathUtils;

/**
 * This object is responsible for making files from the devices file system
 * available to syncing within the app.
 */
public final class ImportFilesManager {
    private final ImportListener listener;
    private Uri imageUri;
    private Uri videoUri;
    private FilterNonEmptyTask uriTask;
    private ValidateFilesTask pathsTask;
    private List paths;
    private List otherPaths;
    private List items;

    /**
     * Creates an {@link ImportFilesManager}
     *
     * @param listener the listener that will receive callbacks after imports
     */
    public ImportFilesManager(ImportListener listener) {
        this.listener = listener;
        this.paths = new ArrayList();
        this.otherPaths = new ArrayList();
        this.items = new ArrayList();
    }

    /**
     * Builds the capture output location under the app's external files dir, e.g.
     * "<dir>/Media/IMG_123.jpg". If that dir is unavailable the path starts from "" and becomes
     * "/Media". Returns null when the folder cannot be created, and then no EXTRA_OUTPUT is set on
     * the intent.
     */
    private static Uri createMediaUri(Context context, String name, Intent intent) {
        Context appContext = SyncAppManager.getAppContext();
        File baseDirectory = appContext != null ? appContext.getExternalFilesDir(null) : null;
        String path = (baseDirectory != null) ? baseDirectory.getPath() : "";
        String mediaPath = path + File.separator + "Media";
        File mediaFolder = new File(mediaPath);

        //noinspection ResultOfMethodCallIgnored
        mediaFolder.mkdirs();
        // mkdirs() returns false when the folder already exists, so existence is checked instead
        // of its result.
        if (mediaFolder.exists()) {
            File outputFile = new File(mediaFolder, name);
            // The authority string must match the FileProvider declared for the app, or
            // getUriForFile throws.
            Uri outputUri = FileProvider.getUriForFile(context, "net.serverdata.sharesync.ui.fileprovider", outputFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

            // grant every app that can handle the intent access to the output file
            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            // The capture app writes through this content uri, so each package that may handle the
            // intent needs both write and read grants before it is launched.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, outputUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return outputUri;
        }
        return null;
    }

    /**
     * Only one validation task runs at a time. A new request cancels the previous one, so its
     * results are not delivered.
     */
    private void startPathsTask(String... paths) {
        AsyncTask task;
        if (pathsTask != null) {
            task = pathsTask;
            task.cancel(true);
        }

        // The field is cleared before execute so it never refers to a cancelled task while the new
        // one starts.
        pathsTask = null;
        ValidateFilesTask validatePathsTask = new ValidateFilesTask(this);
        validatePathsTask.execute(paths);
        pathsTask = validatePathsTask;
    }

    /**
     * This method starts a camera intent with safety checks on the external storage and whether
     * there is anything that can handle the intent.
     *
     * @param activity      - The activity context to use when starting the camera intent
     */
    public final void startImageCapture(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Capture output goes to external storage, so nothing is launched unless it is mounted;
        // the user gets a toast instead.
        if (!Intrinsics.areEqual(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            Toast.makeText(activity, R.string.media_storage_not_accessible_message, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The uri is kept in a field, and in saveState, because the result intent for request
            // 991 is read from imageUri, not from the returned data.
            imageUri = createMediaUri(activity, "IMG_" + System.currentTimeMillis() + ".jpg", intent);
            try {
                intent.putExtra("return-data", true);
                // Request code 991 is matched in onActivityResult.
                activity.startActivityForResult(intent, 991);
            } catch (ActivityNotFoundException anf) {
                // no app can handle the capture intent
            }
        }
    }

    /**
     * This method starts a video capture intent with safety checks on the external storage and
     * whether there is anything that can handle the intent.
     *
     * @param activity      - The activity context to use when starting the video intent
     */
    public final void startVideoCapture(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        if (!Intrinsics.areEqual(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState())) {
            Toast.makeText(activity, R.string.media_storage_not_accessible_message, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The uri is kept in a field because videoUri takes precedence over any uri in the
            // result intent for request 992.
            videoUri = createMediaUri(activity, "VID_" + System.currentTimeMillis() + ".mp4", intent);
            try {
                intent.putExtra("return-data", true);
                // Request code 992 is matched in onActivityResult.
                activity.startActivityForResult(intent, 992);
            } catch (ActivityNotFoundException anf) {
                // no app can handle the capture intent
            }
        }
    }

    /**
     * Checks for completion of requested import activities.
     *
     * @param requestCode - {@link Activity} result request code (code given to the
     *                    {@link Activity#startActivityForResult(Intent, int)} call for this result)
     * @param resultCode  - {@link Activity} result code (ok or cancelled or first user code)
     * @param data        - any associated data the {@link Activity} may provide
     */
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
        if (resultCode == -1) {
            ClipData clip = null;
            Uri uri = null;
            Bundle extras = null;
            if (data != null) {
                uri = data.getData();
            }

            if (data != null) {
                extras = data.getExtras();
            }

            ImportListener listener = this.listener;
            // Request codes: 990 and 993 carry a "paths" string array in the extras, 991 is image
            // capture, 992 is video capture, and 994 returns picked uris as data or clip data.
            switch (requestCode) {
                case 990: {
                    if (extras != null) {
                        // checkNotNull fails here when the extras lack a "paths" array.
                        String[] stuff = extras.getStringArray("paths");
                        Intrinsics.checkNotNull(stuff);
                        this.startPathsTask(Arrays.copyOf(stuff, stuff.length));
                    }
                    return;
                }
                case 991: {
                    String title;
                    Intrinsics.checkNotNull(listener);
                    Uri image = this.imageUri;
                    if (image != null) {
                        title = String.valueOf(image);
                    } else {
                        title = null;
                    }
                    ((MainActivity) listener).setLastSearch(title);
                    return;
                }
                case 992: {
                    String title;
                    if (this.videoUri != null) {
                        Intrinsics.checkNotNull(listener);
                        title = String.valueOf(videoUri);
                        ((MainActivity) listener).setLastSearch(title);
                    } else if (uri != null) {
                        Intrinsics.checkNotNull(listener);
                        String[] projection = new String[]{MediaStore.Images.Media.DATA};
                        Cursor cursor = SyncAppManager.getAppContext().getContentResolver().query(uri, projection, null, null, null);
                        if (cursor == null) {
                            title = uri.toString();
                        } else {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            // Only the first row is read; the query targets a single item.
                            cursor.moveToFirst();
                            title = cursor.getString(column_index);
                            cursor.close();
                        }
                        ((MainActivity) listener).setLastSearch(title);
                    }
                    return;
                }
                case 993: {
                    if (extras != null) {
                        String[] stuff = extras.getStringArray("paths");
                        // Unlike 990, a missing "paths" array is not checked first.
                        startPathsTask(Arrays.copyOf(stuff, stuff.length));

                    }
                    return;
                }
                case 994: {
                    // A HashSet removes duplicates, since the same uri can arrive both as data and
                    // as a clip item. The order of the resulting paths is not kept.
                    HashSet importables = new HashSet();
                    if (uri != null) {
                        String uriString = uri.toString();
                        Intrinsics.checkNotNullExpressionValue(uriString, "uri.toString()");
                        importables.add(uriString);
                    }

                    if (data != null) {
                        clip = data.getClipData();
                    }

                    // Multiple selections arrive as ClipData; a single selection may come only
                    // through getData().
                    if (clip != null && clip.getItemCount() > 0) {
                        for (int i = 0; i < clip.getItemCount(); ++i) {
                            String uriString = clip.getItemAt(i).getUri().toString();
                            Intrinsics.checkNotNullExpressionValue(uriString, "item.uri.toString()");
                            importables.add(uriString);
                        }
                    }

                    String[] importablesArray = (String[]) importables.toArray(new String[0]);
                    String[] strings = (String[]) Arrays.copyOf(importablesArray, importablesArray.length);
                    this.startPathsTask(Arrays.copyOf(strings, strings.length));
                }
                // Case 994 falls through to here, which does nothing further.
                default:

            }
        }
    }

    /**
     * Let the import manager know the import procedure is finished
     *
     * @param importSucceed - whether the import succeeded; selects which results are passed
     *                      to the listener
     */
    public final void notifyImportFinished(boolean importSucceed) {
        // On success the validated items and paths go to the listener. Otherwise otherPaths goes to
        // it and the other paths are copied under free names. Items are cleared either way, so each
        // batch is delivered once.
        ImportListener listener = this.listener;
        String pathPair;
        SyncItem item;

        if (importSucceed) {
            // The for-update clause calls setPathPair after each body run, using that item's
            // converted path and its title.
            for (Iterator iterator = this.items.iterator(); iterator.hasNext(); ((MainActivity) listener).setPathPair(pathPair, item.getTitle())) {
                item = (SyncItem) iterator.next();
                Intrinsics.checkNotNull(listener);
                pathPair = PathUtils.getParentPath(item.getPath());
            }

            // An empty list is not passed on, so the listener keeps any previous pending list.
            if (!this.paths.isEmpty()) {
                Intrinsics.checkNotNull(listener);
                ((MainActivity) listener).setPendingList(this.paths);
            }
        } else if (!this.otherPaths.isEmpty()) {
            Intrinsics.checkNotNull(listener);
            ((MainActivity) listener).setPendingList(this.otherPaths);
            // Keep both: the paths whose names are taken go up as copies under free names beside
            // the existing files.
            SyncItem existing = (SyncItem) this.items.get(0);
            for (Object path : this.paths) {
                if (!this.otherPaths.contains(path)) {
                    UploadingFilesWorker.enqueueUnderFreeName((MainActivity) listener, (String) path, PathUtils.getParentPath(existing.getKey()), PathUtils.getParentPath(existing.getPath()));
                }
            }
        }

        this.items.clear();
    }

    /**
     * Cancels any pending import tasks
     */
    public final void cancelTasks() {
        AsyncTask task;
        if (this.pathsTask != null) {
            task = this.pathsTask;
            task.cancel(true);
        }

        // Both fields are cleared so later starts do not cancel tasks that were already cancelled.
        this.pathsTask = null;
        if (this.uriTask != null) {
            task = this.uriTask;
            task.cancel(true);
        }
        this.uriTask = null;
    }

    /**
     * Restores the state of the import procedure from it's instance state
     *
     * @param state a bundle containing the state save by {@link #saveState(Bundle)}
     */
    public final void restoreState(Bundle state) {
        if (state != null) {
            // Only the capture uris survive recreation. The path lists and items are not restored.
            this.imageUri = state.containsKey("ImportFilesManager_uploading_url_img") ? Uri.parse(state.getString("ImportFilesManager_uploading_url_img")) : null;
            this.videoUri = state.containsKey("ImportFilesManager_uploading_url_vid") ? Uri.parse(state.getString("ImportFilesManager_uploading_url_vid")) : null;
        }
    }

    /**
     * Saves the state of the import procedure for later restoration
     *
     * @param savedInstanceState - an instance state to save the import procedure info to
     */
    public final void saveState(Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(savedInstanceState, "savedInstanceState");
        if (this.imageUri != null) {
            String imageUri = String.valueOf(this.imageUri);
            savedInstanceState.putString("ImportFilesManager_uploading_url_img", imageUri);
        }

        if (this.videoUri != null) {
            String videoUri = String.valueOf(this.videoUri);
            savedInstanceState.putString("ImportFilesManager_uploading_url_vid", videoUri);
        }

    }

    /**
     * Start an import using the given {@link Uri}
     *
     * @param filePath the {@link Uri} of the file to import
     */
    public final void importUri(Uri filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Uri[] filePaths = new Uri[]{filePath};
        AsyncTask task;
        if (this.uriTask != null) {
            task = this.uriTask;
            task.cancel(true);
        }

        this.uriTask = null;
        FilterNonEmptyTask filterNonEmptyTask = new FilterNonEmptyTask(this);
        filterNonEmptyTask.execute((Uri[]) filePaths);
        this.uriTask = filterNonEmptyTask;
    }

    /**
     * Start an import using the given list of file {@link Uri}s, persisting read access
     * to each of them where it is not persisted yet.
     *
     * @param activity  the context whose content resolver takes the uri permissions
     * @param filePaths the list of {@link Uri}s to import
     */
    public final void importFiles(Activity activity, List filePaths) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(filePaths, "filePaths");
        // Null entries are skipped. Each remaining uri gets a persisted read grant if it has none
        // yet, and then all are validated as strings in one task.
        Collection<Uri> uris = filePaths;
        ArrayList nonNullUris = new ArrayList();
        Iterator iterator = uris.iterator();

        while (true) {
            Uri uri;
            do {
                if (!iterator.hasNext()) {
                    Iterable array = nonNullUris;
                    Collection<String> paths = new ArrayList(CollectionsKt.collectionSizeOrDefault((array), 10));

                    array = nonNullUris;
                    Iterator items = ((array)).iterator();

                    while (items.hasNext()) {
                        Object next = items.next();

                        Uri item = ((Uri) next);
                        paths.add(item.toString());
                    }

                    List pathsList = (List) paths;
                    Object pathsArray = pathsList.toArray(new String[0]);
                    String[] finalPaths = (String[]) Arrays.copyOf((String[]) pathsArray, ((String[]) pathsArray).length);
                    this.startPathsTask(Arrays.copyOf(finalPaths, finalPaths.length));
                    return;
                }

                uri = (Uri) iterator.next();
            } while (uri == null);

            ContentResolver contentResolver = activity.getContentResolver();
            List ownUris = contentResolver.getPersistedUriPermissions();

            Intrinsics.checkNotNullExpressionValue(ownUris, "contentResolver.persistedUriPermissions");
            // The flag stays true only when no persisted grant already matches this uri.
            boolean isOwnedUri = true;

            // The persisted list is fetched again for every uri. A grant taken on an earlier pass
            // is therefore seen for duplicates.
            if (!ownUris.isEmpty()) {
                Iterator permissions = ownUris.iterator();

                while (permissions.hasNext()) {
                    UriPermission ownUri = (UriPermission) permissions.next();

                    if (Intrinsics.areEqual(ownUri.getUri(), uri)) {
                        isOwnedUri = false;
                        break;
                    }
                }
            }

            if (isOwnedUri) {
                try {
                    int takePersist = Intent.FLAG_GRANT_READ_URI_PERMISSION;

                    // Taking a grant throws SecurityException when the uri was not handed over
                    // with a persistable grant. The uri is still imported in that case.
                    contentResolver.takePersistableUriPermission(uri, takePersist);
                } catch (SecurityException e) {
                    // the permission cannot be persisted for this uri
                }
            }

            nonNullUris.add(uri);
        }
    }

    /**
     * These static accessors let the task classes read the listener and write results back into
     * this manager.
     */
    public static final ImportListener getListener(ImportFilesManager $this) {
        return $this.listener;
    }

    public static final void clearPathsTask(ImportFilesManager $this) {
        $this.pathsTask = null;
    }

    public static final void setOtherPaths(ImportFilesManager $this, ArrayList otherPaths) {
        $this.otherPaths = otherPaths;
    }

    public static final void setItems(ImportFilesManager $this, ArrayList validatedFiles) {
        $this.items = validatedFiles;
    }

    public static final void setPaths(ImportFilesManager $this, ArrayList value) {
        $this.paths = value;
    }

    public static final void launchPathsTask(ImportFilesManager $this, String... paths) {
        $this.startPathsTask(paths);
    }
}
