package net.evvotec.sync;

import android.app.Activity;
import android.app.Application;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.util.SyncPrefs;
import androidx.work.Configuration;
import com.google.firebase.FirebaseApp;
import app.analytics.NotificationHelper;
import app.files.FileUtils;
import app.sync.db.SyncDatabaseHelper;
import app.sync.db.DownloadContract;
import app.sync.db.FileRecordsContract;
import app.sync.db.StructureContract;
import app.sync.db.UploadContract;
import app.sync.model.FileItem;
import app.sync.model.SyncItem;
import app.sync.request.FileUploadRequest;
import app.sync.request.SyncAllTask;
import file.listing.SortOrder;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.ConfigUpdate;
import net.evvotec.sync.util.broadcasts.StructureCacheUpdatedBroadcastReceiver;
import paths.PathUtils;
import storage.model.OfflineState;
import sync.cache.SyncCache;
import upload.CameraUploadScheduler;

/**
 * The application object and the app-wide state: lock and activity tracking, files waiting for
 * upload per folder, periodic sync, and the signed-in account.
 */
public class SyncAppManager extends Application implements Configuration.Provider {

    /** No flags set. */
    public static final int NO_FLAGS = 0;

    /** Interval between two periodic syncs. */
    private static final long SYNC_INTERVAL_MILLIS = 300000L;

    /**
     * 250 MiB: 250 × 1024 × 1024 = 262144000 bytes.
     */
    private static final long DEFAULT_MAX_CACHE_SIZE = 262144000L;

    /**
     * Set in onCreate. Content providers are created before Application.onCreate, so a provider's
     * own onCreate sees null here.
     */
    private static SyncAppManager instance;

    /**
     * periodicSync, mediaObserver and the batch posted by restoreCache all run on the main thread
     * through this handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable periodicSync = new Runnable() {
        @Override
        public void run() {
            // The run reposts itself, so syncs repeat every 300000 ms (five minutes) until
            // stopPeriodicSync removes the pending run.
            runSync();
            handler.postDelayed(this, SYNC_INTERVAL_MILLIS);
        }
    };
    /** A change in the media store starts the camera upload, which takes the media newer than its last run. */
    private final ContentObserver mediaObserver = new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // Registered for both images and videos, so a single capture can trigger more than one
            // reschedule.
            CameraUploadScheduler.reschedule(SyncAppManager.this, false);
        }
    };

    /** Files waiting for upload, keyed by the normalized path of their target folder. */
    private final ConcurrentHashMap<String, List<FileItem>> listeners = new ConcurrentHashMap<>();

    private volatile FileUploadRequest sessionInfo;
    /**
     * Held weakly, so the application object does not keep a finished activity alive.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private volatile boolean locked;
    private volatile long lastActiveTime;
    private volatile boolean inactive;
    /**
     * Read and changed only inside the synchronized methods below.
     */
    private int activityCount;
    private boolean waitingForResult;
    private boolean closingActivity;
    private boolean startingActivity;
    private boolean afterLogin;
    private boolean debugMode;

    private boolean logout;
    private boolean logoutWithoutErase;
    private boolean needStructureRefresh;
    private String filePath;

    private String rootPath;
    private String launchAction;
    private boolean redirectPending;
    private volatile boolean cameraUploadOn;
    private volatile boolean uploadPaused;
    private boolean needsRefresh;
    private volatile boolean syncRequired;
    private boolean reloadRequired;
    private volatile boolean restoringCache;
    /**
     * restoreState keeps this value when the bundle has no "filestorageSize" entry.
     */
    private volatile long maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
    private SortOrder sortOrder = SortOrder.BY_ALPHABET;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so anything the following calls reach through getInstance sees this object.
        instance = this;
        // Push tokens need the default FirebaseApp, made from the google_services.xml values (no init provider runs).
        FirebaseApp.initializeApp(this);
        NotificationHelper.createNotificationChannels2(this);
        // true also reports changes to uris below the collection, such as a single item's uri.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaObserver);
    }

    /** WorkManager starts on first use with this configuration (the manifest has no start-up provider for it). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static SyncAppManager getInstance() {
        return instance;
    }

    public static SyncAppManager getAppContext() {
        return instance;
    }

    public static SyncAppManager getUploadManager() {
        return instance;
    }

    /** Makes sure the folder that holds copies of files to upload exists. */
    public static void prepareUploads() {
        // When the folder already exists, nothing changes and the false result of mkdirs is not
        // used.
        new File(FileUtils.getAppStorageDir() + File.separator + "Upload_Cache").mkdirs();
    }

    /** Reads the app config file (max cache size) and prepares the storage folders. */
    public void getUpdatedConfig() {
        ConfigUpdate.run();
    }

    // Lock and activity tracking

    public boolean isLocked() {
        return locked;
    }

    public void setLockScreenShown(boolean shown) {
        locked = shown;
    }

    public void setUnlocked(boolean unlocked) {
        locked = !unlocked;
    }

    public void onUnlocked() {
        lastActiveTime = System.currentTimeMillis();
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long time) {
        lastActiveTime = time;
    }

    public boolean isInactive() {
        return inactive;
    }

    public void setInactive(boolean inactive) {
        this.inactive = inactive;
    }

    /** Back from the background: the next periodic sync runs after the given delay. */
    public void setInactivityDelay(long delay) {
        // startPeriodicSync also removes any pending run, so at most one run is queued at a time.
        stopPeriodicSync();
        startPeriodicSync(delay);
    }

    public void onEnterBackground() {
        stopPeriodicSync();
    }

    public synchronized int getActivityCount() {
        return activityCount;
    }

    public synchronized void incrementActivityCount() {
        activityCount++;
    }

    public synchronized void decrementActivityCount() {
        // The count stops at zero, so an extra decrement cannot make it negative.
        if (activityCount > 0) {
            activityCount--;
        }
    }

    public synchronized void resetActiveCount() {
        activityCount = 0;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public boolean isWaitingForResult() {
        return waitingForResult;
    }

    public void setWaitingForResult(boolean waiting) {
        waitingForResult = waiting;
    }

    public void setClosingActivity(boolean closing) {
        closingActivity = closing;
    }

    public void setStartingActivity(boolean starting) {
        startingActivity = starting;
    }

    public void setAfterLogin(boolean afterLogin) {
        this.afterLogin = afterLogin;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public boolean isInternalLogout() {
        return logout;
    }

    public boolean isFilePathClear() {
        return logoutWithoutErase;
    }

    public boolean isFromFileOpen() {
        return filePath != null;
    }

    // State saved with an activity

    public long getFileStorageSize() {
        return maxCacheSize;
    }

    public void setMaxCacheSize(long size) {
        maxCacheSize = size;
    }

    public String getUserEmail() {
        return SyncPrefs.getUserEmail();
    }

    public boolean isNeedStructureRefresh() {
        return needStructureRefresh;
    }

    public boolean isLogout() {
        return logout;
    }

    public boolean isLogoutWithoutErase() {
        return logoutWithoutErase;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Reads back what BaseActivity.onSaveInstanceState stored. */
    public void restoreState(Bundle state) {
        maxCacheSize = state.getLong("filestorageSize", maxCacheSize);
        // Absent keys reset these: getBoolean gives false and getString gives null.
        needStructureRefresh = state.getBoolean("needStructureRefresh");
        logout = state.getBoolean("logout");
        logoutWithoutErase = state.getBoolean("logoutWithoutErase");
        filePath = state.getString("filePath");
        final SyncCache cache = SyncCache.getInstance();
        // The account fields and sync url are only overwritten when the bundle holds them;
        // otherwise the cache keeps its values.
        if (state.getString("displayName") != null) {
            cache.setAccountName(state.getString("displayName"));
        }
        if (state.getString("userGuid") != null) {
            cache.setAccountId(state.getString("userGuid"));
        }
        cache.setTimestamp(state.getLong("STATE_USER_ORGANISATION_ID", cache.getTimestamp()));
        if (state.getString("clientId") != null) {
            cache.setSyncUrl(state.getString("clientId"));
        }
    }

    // Account and session

    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Loads the stored account into memory. Returns false when no account finished sign-in on
     * this device.
     */
    public boolean saveCredentials() {
        final String accountName = SyncPrefs.getAccountName();
        // Covers both a null name and an empty one.
        if (TextUtils.isEmpty(accountName)) {
            return false;
        }
        rootPath = SyncPrefs.getUserEmail();
        final SyncCache cache = SyncCache.getInstance();
        cache.setAccountName(accountName);
        cache.setAccountId(SyncPrefs.getAccountId());
        cache.setTimestamp(SyncPrefs.getAccountTimestamp());
        return true;
    }

    /** Used when the app is woken without a screen, e.g. by a push token change. */
    public void ensureInitialized() {
        final SyncCache cache = SyncCache.getInstance();
        // Only an empty sync url is filled, so a value already in the cache is kept.
        if (TextUtils.isEmpty(cache.getSyncUrl())) {
            cache.setSyncUrl(SyncPrefs.getDeviceId());
        }
        saveCredentials();
        // The client config is loaded only once; later calls skip it.
        if (!RestClient.isConfigured()) {
            RestClient.loadConfig();
        }
    }

    /** The account whose files, records and elements are stored locally. */
    public String getPendingKey() {
        return SyncPrefs.getAccountName();
    }

    /** A null account signs out: the stored token and account are removed. */
    public void setAccount(String accountName) {
        if (accountName == null) {
            // Signing out also forgets the root path held in memory.
            SyncPrefs.clearAccount();
            rootPath = null;
        } else {
            SyncCache.getInstance().setAccountName(accountName);
        }
    }

    /** A null session drops the signed-in state held in memory. */
    public void setSession(String accessToken) {
        if (accessToken == null) {
            // The periodic sync is stopped before the in-memory account state and the pending
            // uploads are dropped.
            stopPeriodicSync();
            SyncCache.getInstance().reset();
            clearCache();
        } else {
            SyncPrefs.setAccessToken(accessToken);
        }
    }

    public boolean isSessionCleared() {
        return SyncCache.getInstance().isInitialized();
    }

    public String getLaunchAction() {
        return launchAction;
    }

    /** The action the app was launched with. */
    public void setLaunchAction(String action) {
        launchAction = action;
    }

    public String getRedirectAction() {
        return launchAction;
    }

    public boolean isRedirectPending() {
        return redirectPending;
    }

    public void setRedirectPending(boolean pending) {
        redirectPending = pending;
    }

    /** Set once a wipe was ordered: every later request ends on the wipe path. */
    public boolean isCameraUploadOn() {
        return cameraUploadOn;
    }

    public void setCameraUploadOn(boolean on) {
        cameraUploadOn = on;
    }

    /** Deletes the local cache: structure, file records, downloads, upload records and files. */
    public void clearData() {
        // Stopped first: the access token is still stored at this point, so otherwise runSync
        // would keep queueing syncs after the data is gone.
        stopPeriodicSync();
        clearCache();
        SyncCache.getInstance().reset();
        getContentResolver().delete(StructureContract.CONTENT_URI, null, null);
        getContentResolver().delete(FileRecordsContract.CONTENT_URI, null, null);
        getContentResolver().delete(DownloadContract.CONTENT_URI, null, null);
        getContentResolver().delete(UploadContract.CONTENT_URI, null, null);
        deleteRecursively(new File(FileUtils.getAppStorageDir(), "Temp_Storage"));
        deleteRecursively(new File(FileUtils.getAppStorageDir(), "Upload_Cache"));
    }

    /**
     * Depth first, because File.delete fails on a folder that still has children. listFiles
     * returns null for a plain file or a missing path, which ends the recursion. Failed deletes
     * are not reported.
     */
    private static void deleteRecursively(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /** Wipes the app: the local cache and every stored setting. */
    public void resetAppData() {
        clearData();
        SyncPrefs.clearAll();
        rootPath = null;
        locked = false;
    }

    // Structure view state

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(SortOrder sortOrder) {
        // A null order is ignored, so getSortOrder never returns null.
        if (sortOrder != null) {
            this.sortOrder = sortOrder;
        }
    }

    public void setSyncing(boolean syncing) {
        syncRequired = syncing;
    }

    public boolean isSyncRequired() {
        return syncRequired;
    }

    public void setSyncRequired(boolean required) {
        syncRequired = required;
    }

    public boolean isReloadRequired() {
        return reloadRequired;
    }

    public void setReloadRequired(boolean required) {
        reloadRequired = required;
    }

    public boolean isRefreshNeeded() {
        return needsRefresh;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean canRestoreCache() {
        // False while a rebuild runs, so callers do not start a second one.
        return !restoringCache && !TextUtils.isEmpty(SyncPrefs.getAccessToken());
    }

    /** Rebuilds the cache from the database in the background, then tells the views. */
    public void restoreCache() {
        // Set before the thread starts, so canRestoreCache turns false at once.
        restoringCache = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SyncDatabaseHelper.rebuildCache();
                } finally {
                    // Cleared even when rebuildCache throws. In that case the batch below is not
                    // posted.
                    restoringCache = false;
                }
                // Told on the main thread, after the screen that asked has registered its receiver.
                handler.post(StructureCacheUpdatedBroadcastReceiver::sendBatch);
            }
        }).start();
    }

    /** Builds the list entry of a file that was just uploaded to the given path. */
    public SyncItem createStructureEntry(String cachePath, String linkPath) {
        final String name = PathUtils.getName(cachePath);
        long size = 0L;
        // The pending entry must be looked up before onFileUploaded removes it; after removal the
        // size is 0. The size is 0 too when there is no pending entry or no local path.
        final FileItem pending = findListener(PathUtils.getParentPath(cachePath), name);
        if (pending != null && pending.getLocalPath() != null) {
            size = new File(pending.getLocalPath()).length();
        }
        return new FileItem(linkPath, cachePath, name, size, System.currentTimeMillis(),
                new OfflineState(0, false, false));
    }

    public void onFileUploaded(String cachePath, String linkPath) {
        removeListener(PathUtils.getParentPath(cachePath), PathUtils.getName(cachePath));
    }

    // Files waiting for upload

    public void addListener(String folder, FileItem item) {
        // Normalized, so different spellings of one folder share a single list.
        final String key = PathUtils.normalize(folder);
        List<FileItem> items = listeners.get(key);
        if (items == null) {
            items = Collections.synchronizedList(new ArrayList<FileItem>());
            // When two threads create a list for the same folder at once, both keep using the one
            // that got into the map.
            final List<FileItem> existing = listeners.putIfAbsent(key, items);
            if (existing != null) {
                items = existing;
            }
        }
        // An item equal to one already listed is not added twice.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends SyncItem> List<T> getListeners(String folder) {
        // Returns null rather than an empty list when the folder has no entry. The cast is
        // unchecked, so T must be a type that FileItem belongs to.
        final List<FileItem> items = listeners.get(PathUtils.normalize(folder));
        if (items == null) {
            return null;
        }
        synchronized (items) {
            // A snapshot taken under the list's lock; later adds and removes do not change it.
            return (List<T>) new ArrayList<>(items);
        }
    }

    public FileItem findListener(String folder, String title) {
        final List<FileItem> items = listeners.get(PathUtils.normalize(folder));
        if (items != null) {
            // A synchronized list must be locked by hand while it is iterated.
            synchronized (items) {
                for (FileItem item : items) {
                    // Titles match ignoring case; the first match wins.
                    if (item.getTitle().equalsIgnoreCase(title)) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    public void removeListener(String folder, String title) {
        final String key = PathUtils.normalize(folder);
        final List<FileItem> items = listeners.get(key);
        if (items != null) {
            final FileItem item = findListener(folder, title);
            if (item != null) {
                items.remove(item);
            }
            if (items.isEmpty()) {
                // Removes the mapping only if it still points to this list.
                listeners.remove(key, items);
            }
        }
    }

    public boolean hasListeners() {
        // A folder's list can be empty between a remove and the removal of its mapping, so each
        // list is checked rather than the map size.
        for (List<FileItem> items : listeners.values()) {
            if (!items.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean isUploading(SyncItem item) {
        // An item counts as uploading when its parent folder has a pending entry with the same
        // title.
        return findListener(PathUtils.getParentPath(item.getPath()), item.getTitle()) != null;
    }

    public FileUploadRequest getSessionInfo() {
        return sessionInfo;
    }

    /** The upload request now running. */
    public void setSessionInfo(FileUploadRequest request) {
        sessionInfo = request;
    }

    /** Forgets the files waiting for upload and the running upload. */
    public void clearCache() {
        listeners.clear();
        sessionInfo = null;
    }

    /** Set while a screen started another activity, which may hand over files to upload. */
    public void setUploadPaused(boolean paused) {
        uploadPaused = paused;
    }

    public boolean isCleanupRequired() {
        return uploadPaused;
    }

    public void resetFlags() {
        uploadPaused = false;
        needsRefresh = false;
    }

    // Periodic sync

    /** Starts syncing every five minutes, the first time after the given delay. */
    public void startPeriodicSync(long delay) {
        // Removing first means repeated calls never queue more than one run.
        handler.removeCallbacks(periodicSync);
        handler.postDelayed(periodicSync, delay);
    }

    public void stopPeriodicSync() {
        handler.removeCallbacks(periodicSync);
    }

    private void runSync() {
        // When the screen is locked, the client is not configured or there is no access token,
        // this round is skipped; the next run is still scheduled.
        if (!locked && RestClient.isConfigured() && !TextUtils.isEmpty(SyncPrefs.getAccessToken())) {
            RestClient.enqueueRequest(RestClient.nextRequestId(), new SyncAllTask(), null);
        }
    }
}
