/*
 * Coordinates one upload queue shared across the process. A static state flow holds the list of
 * queued UploadItems, another holds the ActiveUpload being sent, and two static shared flows carry
 * events. startUpload turns an item into a request, publishes it as active, runs it synchronously
 * through RequestExecutorService, and throws an exception for any failing result code. The cancel
 * methods drop matching items from the queue and stop the active request and its job when those
 * match too. Every change to the static state goes through a read and compareAndSet loop, so
 * concurrent writers do not overwrite each other.
 */
package net.evvotec.sync.services.upload;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import account.AccountType;
import app.analytics.DeviceCapabilities;
import app.analytics.NotificationHelper;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import app.sync.db.SyncDatabaseHelper;
import app.errors.ErrorCodeException;
import kotlin.jvm.functions.Function0;
import helpers.ThumbnailDecoder;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlin.jvm.internal.Reflection;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlin.Result.Failure;
import kotlin.Result;
import kotlin.Unit;
import paths.PathUtils;
import progress.EventStream;
import storage.model.UploadingFileRecord;
import kotlin.reflect.KClass;
import app.sync.request.ApiRequest;
import app.sync.request.AuthRequest;
import app.sync.request.CameraUploadTask;
import app.sync.request.FileUploadRequest;
import results.TaskResult;
import app.files.FileUtils;
import kotlin.text.Charsets;
import uploaditems.CodedUploadException;
import uploaditems.GalleryDisabledItem;
import uploaditems.GalleryUploadItem;
import model.FatalError;
import uploaditems.ItemUploadException;
import uploaditems.QueuedFileItem;
import uploaditems.UploadFileItem;
import uploaditems.UploadItem;
import model.RetryableError;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;
import net.evvotec.sync.services.RequestExecutorService;

public final class UploadQueueManager {

    public static final int UPLOAD_PREFERENCE_VERSION;
    /**
     * Each update here builds a new list rather than changing the current one, so a value read
     * before a compareAndSet stays unchanged while the new list is built.
     */
    private static final MutableStateFlow uploadsFlow;
    public static final MutableStateFlow<ActiveUpload> activeUploadState;
    /**
     * Both shared flows have no replay and one buffered slot: subscribers that arrive later miss
     * earlier events, and tryEmit returns false while a subscriber has not yet taken the buffered
     * value.
     */
    private static final MutableSharedFlow eventFlow;
    private static final MutableSharedFlow triggerFlow;
    static final UploadLogger LOGGER = new UploadLogger("UploadQueueManager");

    /**
     * Runs one item to completion on the calling thread, choosing the request by the item's class.
     * A file item uploads its path, a gallery-disabled item runs a camera upload task, and a
     * gallery item first writes its text content to a file in app storage and uploads that. Any
     * other class throws NoWhenBranchMatchedException, and upload failures surface as the
     * exceptions thrown by runUpload.
     */
    public static final void startUpload(final UploadQueueManager uploadQueueManager, final UploadItem item) {
        // getClass acts as a null check, so a null manager throws NullPointerException before any
        // state changes; the other static methods here start the same way.
        uploadQueueManager.getClass();
        if (item instanceof UploadFileItem) {
            final UploadFileItem fileItem = (UploadFileItem) item;
            DeviceCapabilities.removeByKey(fileItem.getPath());
            SyncAppManager.getInstance().getClass();
            SyncAppManager.prepareUploads();
            final FileUploadRequest fileUploadRequest = new FileUploadRequest(androidx.core.util.SyncPrefs.getAccessToken(), fileItem.getPath(), fileItem.getParentPath(), fileItem.getName(), fileItem.getExtras());
            fileUploadRequest.setProgressListener(new ResetFlowLambda(uploadQueueManager));
            runUpload(fileItem, fileUploadRequest, null);
        }
        else if (item instanceof GalleryDisabledItem) {
            final GalleryDisabledItem galleryDisabledItem = (GalleryDisabledItem) item;
            DeviceCapabilities.removeByKey("content://media/external/images/media");
            SyncAppManager.getInstance().getClass();
            SyncAppManager.prepareUploads();
            final CameraUploadTask cameraUploadTask = new CameraUploadTask(androidx.core.util.SyncPrefs.getAccessToken());
            cameraUploadTask.setListener(new ProgressUpdateLambda(uploadQueueManager, cameraUploadTask));
            cameraUploadTask.setProgressCallback(new ClearFlowLambda(uploadQueueManager));
            RestClient.loadConfig();
            cameraUploadTask.setForceRefresh(galleryDisabledItem.getConfig());
            // Keeps the current job (n = 1) and publishes the item and camera task as active; if
            // another thread changes the state between the read and compareAndSet, the loop reads
            // again and retries.
            final MutableStateFlow state = UploadQueueManager.activeUploadState;
            Object value;
            do {
                value = state.getValue();
            } while (!state.compareAndSet(value, ActiveUpload.copy((ActiveUpload) value, null, galleryDisabledItem, cameraUploadTask, 1)));
            runUpload(galleryDisabledItem, cameraUploadTask, null);
        }
        else {
            if (!(item instanceof GalleryUploadItem)) {
                throw new kotlin.NoWhenBranchMatchedException();
            }
            final GalleryUploadItem galleryUploadItem = (GalleryUploadItem) item;
            final String fileName = galleryUploadItem.getFileName();
            final File file = new File(FileUtils.getAppStorageDir());
            // mkdirs ensures the storage directory exists, and FileOutputStream truncates any
            // existing file of the same name, so an earlier file with that name is replaced.
            file.mkdirs();
            final File file2 = new File(file, fileName);
            final String content = galleryUploadItem.getContent();
            try {
                final FileOutputStream fileOutputStream = new FileOutputStream(file2);
                // The item's text is written as UTF-8 bytes.
                final byte[] bytes = content.getBytes(Charsets.UTF_8);
                fileOutputStream.write(bytes);
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (IOException e) {
                // the upload is attempted even if the file could not be written
            }
            DeviceCapabilities.removeByKey(galleryUploadItem.getFileName());
            SyncAppManager.getInstance().getClass();
            SyncAppManager.prepareUploads();
            final FileUploadRequest fileUploadRequest2 = new FileUploadRequest(androidx.core.util.SyncPrefs.getAccessToken(), galleryUploadItem.getFileName(), galleryUploadItem.getParentPath(), galleryUploadItem.getName());
            fileUploadRequest2.setProgressListener(new UnitFlowEmitter(uploadQueueManager));
            // runUpload invokes this callback once the request has ended, on success and failure
            // alike, and before any error is thrown, so the file written above is handled on every
            // path.
            runUpload(galleryUploadItem, fileUploadRequest2, new DeleteFileLambda(file2));
        }
    }

    static {
        UPLOAD_PREFERENCE_VERSION = 0;
        uploadsFlow = StateFlowKt.MutableStateFlow(CollectionsKt.emptyList());
        activeUploadState = StateFlowKt.MutableStateFlow(new ActiveUpload(null, null, null));
        eventFlow = kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(0, 1, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
        triggerFlow = kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(0, 1, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
    }

    private final MutableStateFlow queueState;

    private final MutableStateFlow progressState;

    private final MutableSharedFlow countChannel;

    private final MutableSharedFlow countFlow;

    private final MutableSharedFlow pendingChannel;

    private final MutableSharedFlow pendingFlow;

    private final MutableSharedFlow doneChannel;

    private final MutableSharedFlow doneFlow;

    private final MutableSharedFlow eventsFlow;

    private final Flow combinedState;

    public UploadQueueManager() {
        // Per-instance progress starts at zero counts; the static queue and active-upload flows
        // are shared by every instance.
        this.queueState = StateFlowKt.MutableStateFlow(new GalleryUploadingProgress(0));
        this.progressState = StateFlowKt.MutableStateFlow(new FilesUploadingProgress(0, 0, 0));
        this.countChannel = kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(0, 1, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
        // countFlow, pendingFlow and doneFlow are the same objects as their channels, so a value
        // emitted on a channel reaches collectors of the matching flow.
        this.countFlow = this.countChannel;
        this.pendingChannel = kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(0, 1, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
        this.pendingFlow = this.pendingChannel;
        this.doneChannel = kotlinx.coroutines.flow.SharedFlowKt.MutableSharedFlow(0, 1, kotlinx.coroutines.channels.BufferOverflow.SUSPEND);
        this.doneFlow = this.doneChannel;
        // Every instance exposes the same static triggerFlow as its events flow.
        this.eventsFlow = UploadQueueManager.triggerFlow;
        final MutableStateFlow b = UploadQueueManager.uploadsFlow;
        final MutableStateFlow k = UploadQueueManager.activeUploadState;
        final UploadProgressMapper mapper = new UploadProgressMapper(this, null);
        final Flow[] flows = { this.queueState, this.progressState, b, k };
        // combine emits as soon as all four flows have a value, which state flows always have, and
        // again on every change to any of them. distinctUntilChanged then drops any result equal
        // to the one before it.
        this.combinedState = kotlinx.coroutines.flow.FlowKt.distinctUntilChanged(kotlinx.coroutines.flow.FlowKt.combine(flows[0], flows[1], flows[2], flows[3], mapper));
    }

    /**
     * Suspend-style function that empties the queue and stops the active upload. It returns Unit
     * when finished, or COROUTINE_SUSPENDED when it must wait for the active job, in which case
     * the continuation is resumed later. When clearRecords is true every stored upload record is
     * deleted; otherwise the active file request and the other queued files are written back as
     * records.
     */
    public static final Object cancelAllUploads(final UploadQueueManager uploadQueueManager, final boolean clearRecords, final Continuation continuation) {
        uploadQueueManager.getClass();
        // The active upload and the queue are read before the queue is cleared, so the items
        // recorded below are the ones that were queued at that moment.
        final ActiveUpload activeUpload = (ActiveUpload) UploadQueueManager.activeUploadState.getValue();
        final MutableStateFlow b2 = UploadQueueManager.uploadsFlow;
        final List list = (List) b2.getValue();
        final AuthRequest request = activeUpload.getRequest();
        Object value;
        do {
            value = b2.getValue();
        } while (!b2.compareAndSet(value, CollectionsKt.emptyList()));
        if (request != null) {
            request.cancel();
        }
        // This block runs only when isAnimationEnabled is true and the active item is a
        // GalleryDisabledItem. It saves the current camera upload mode and last date under the
        // "_OLD" keys, cancels the alert notification, sets camera_upload_preference to 0 and
        // signals doneChannel.
        if (DeviceCapabilities.isAnimationEnabled() && activeUpload.getIntention() instanceof GalleryDisabledItem) {
            final SharedPreferences.Editor edit = androidx.core.util.SyncPrefs.getPrefs().edit();
            edit.putInt("camera_upload_preference_old", AccountType.ordinal(androidx.core.util.SyncPrefs.getCameraUploadMode()));
            edit.apply();
            final long long1 = androidx.core.util.SyncPrefs.getPrefs().getLong("CAMERA_UPLOAD_LAST_DATE", 0L);
            final SharedPreferences.Editor edit2 = androidx.core.util.SyncPrefs.getPrefs().edit();
            // Example: a stored CAMERA_UPLOAD_LAST_DATE of 1000 is saved as 999, and a missing key
            // (read as 0) is saved as -1.
            edit2.putLong("CAMERA_UPLOAD_LAST_DATE_OLD", long1 - 1L);
            edit2.apply();
            NotificationHelper.cancelAlertNotification();
            final SharedPreferences.Editor edit3 = androidx.core.util.SyncPrefs.getPrefs().edit();
            edit3.putInt("camera_upload_preference", 0);
            edit3.apply();
            // tryEmit never suspends; if the one buffered slot is taken, the event is dropped.
            uploadQueueManager.doneChannel.tryEmit(Unit.INSTANCE);
        }
        if (clearRecords) {
            SyncDatabaseHelper.deleteUploadRecords((String) null);
        }
        else {
            if (request != null && request instanceof FileUploadRequest) {
                SyncDatabaseHelper.insertUploadRecord(((FileUploadRequest) request).toInfo());
            }
            final ArrayList<QueuedFileItem> collection = new ArrayList<>();
            for (final Object element : list) {
                if (element instanceof QueuedFileItem) {
                    collection.add((QueuedFileItem) element);
                }
            }
            // records are kept for every queued file except the one being uploaded
            for (final QueuedFileItem fileItem : collection) {
                // With no active request the path is compared with null, so only queued items
                // whose path is itself null are left out.
                if (!Objects.equals(fileItem.getPath(), (request != null) ? request.getAuthCode() : null)) {
                    final String name = fileItem.getName();
                    // A missing name is stored as an empty string.
                    SyncDatabaseHelper.insertUploadRecord(new UploadingFileRecord(fileItem.getParentPath(), name == null ? "" : name, fileItem.getPath(), (String) null));
                }
            }
        }
        // Cache cleanup runs after the records are written, so files still listed in the upload
        // records survive; it is skipped while the manager has listeners or cleanup is flagged as
        // required.
        if (!SyncAppManager.getInstance().hasListeners() && !SyncAppManager.getInstance().isCleanupRequired()) {
            final ArrayList uploadFilePaths = SyncDatabaseHelper.getUploadFilePaths();
            FileUtils.deleteUnlistedFiles(FileUtils.getAppStorageDir() + File.separator + "Upload_Cache", uploadFilePaths);
        }
        SyncAppManager.getInstance().clearCache();
        // The job is cancelled first and then joined. join returns COROUTINE_SUSPENDED while the
        // job is still finishing, and that marker is passed up so the caller suspends until the
        // job ends.
        final Job job = activeUpload.getJob();
        if (job != null) {
            job.cancel(null);
        }
        final Job job2 = activeUpload.getJob();
        if (job2 != null) {
            final Object j = job2.join(continuation);
            if (j == CoroutineSingletons.COROUTINE_SUSPENDED) {
                return j;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Removes from the queue every QueuedFileItem whose parent path is inside folder s and that
     * was queued before time n, and every GalleryDisabledItem regardless of folder; any other item
     * class throws NoWhenBranchMatchedException. The active upload is stopped when it matches
     * either through its item or through its request accepting s in isValidCode, together with
     * being queued before n.
     */
    public static final Object cancelUploadsInFolder(final UploadQueueManager uploadQueueManager, final String s, final long n, final Continuation continuation) {
        uploadQueueManager.getClass();
        final MutableStateFlow b0_2 = UploadQueueManager.uploadsFlow;
        Object value;
        ArrayList list;
        do {
            value = b0_2.getValue();
            // The kept list is rebuilt from the latest queue on every retry, so an item added
            // meanwhile is either filtered on the next pass or makes compareAndSet fail and
            // repeat.
            list = new ArrayList<>();
            for (final Object element : (List) value) {
                final UploadItem item = (UploadItem) element;
                boolean b = false;
                if (item instanceof QueuedFileItem) {
                    if (PathUtils.isInside(((QueuedFileItem) item).getParentPath(), s) && ThumbnailDecoder.isQueuedBefore(item, n)) {
                        b = true;
                    }
                }
                else {
                    if (!(item instanceof GalleryDisabledItem)) {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    b = true;
                }
                if (!b) {
                    list.add(element);
                }
            }
        } while (!b0_2.compareAndSet(value, list));
        final ActiveUpload activeUpload = (ActiveUpload) UploadQueueManager.activeUploadState.getValue();
        // The active item counts only if it is a queued file under the same folder and time rules
        // used for the queue.
        final boolean intentionMatches = activeUpload.getIntention() != null && activeUpload.getIntention() instanceof QueuedFileItem
                && PathUtils.isInside(((QueuedFileItem) activeUpload.getIntention()).getParentPath(), s)
                && ThumbnailDecoder.isQueuedBefore(activeUpload.getIntention(), n);
        boolean requestMatches = false;
        // This second path lets an active request that accepts s match even when its item is not a
        // QueuedFileItem, as long as the item was queued before n.
        if (activeUpload.getRequest() != null && activeUpload.getRequest().isValidCode(s)) {
            final UploadItem intention = activeUpload.getIntention();
            if (intention != null && ThumbnailDecoder.isQueuedBefore(intention, n)) {
                requestMatches = true;
            }
        }
        if (intentionMatches || requestMatches) {
            final ApiRequest request = activeUpload.getRequest();
            if (request != null) {
                request.cancel();
            }
            final Job job = activeUpload.getJob();
            if (job != null) {
                // cancelAndJoin may suspend; the marker is returned so the caller waits until the
                // job has ended.
                final Object b3 = JobKt.cancelAndJoin(job, continuation);
                if (b3 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return b3;
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Same flow as cancelUploadsInFolder, but it matches a single file by the pair s and s2,
     * through matchesFile for queued items and isValidPair for the active request.
     * GalleryDisabledItems are again always removed, and any other class throws
     * NoWhenBranchMatchedException.
     */
    public static final Object cancelFileUpload(final UploadQueueManager uploadQueueManager, final String s, final String s2, final long n, final Continuation continuation) {
        uploadQueueManager.getClass();
        final MutableStateFlow b0_2 = UploadQueueManager.uploadsFlow;
        Object value;
        ArrayList list;
        do {
            value = b0_2.getValue();
            list = new ArrayList<>();
            for (final Object element : (List) value) {
                final UploadItem item = (UploadItem) element;
                boolean b = false;
                if (item instanceof QueuedFileItem) {
                    if (ThumbnailDecoder.matchesFile((QueuedFileItem) item, s, s2) && ThumbnailDecoder.isQueuedBefore(item, n)) {
                        b = true;
                    }
                }
                else {
                    if (!(item instanceof GalleryDisabledItem)) {
                        throw new kotlin.NoWhenBranchMatchedException();
                    }
                    b = true;
                }
                if (!b) {
                    list.add(element);
                }
            }
        } while (!b0_2.compareAndSet(value, list));
        final ActiveUpload activeUpload = (ActiveUpload) UploadQueueManager.activeUploadState.getValue();
        final boolean intentionMatches = activeUpload.getIntention() != null && activeUpload.getIntention() instanceof QueuedFileItem
                && ThumbnailDecoder.matchesFile((QueuedFileItem) activeUpload.getIntention(), s, s2)
                && ThumbnailDecoder.isQueuedBefore(activeUpload.getIntention(), n);
        boolean requestMatches = false;
        if (activeUpload.getRequest() != null && activeUpload.getRequest().isValidPair(s, s2)) {
            final UploadItem intention = activeUpload.getIntention();
            if (intention != null && ThumbnailDecoder.isQueuedBefore(intention, n)) {
                requestMatches = true;
            }
        }
        if (intentionMatches || requestMatches) {
            final ApiRequest request = activeUpload.getRequest();
            if (request != null) {
                request.cancel();
            }
            final Job job = activeUpload.getJob();
            if (job != null) {
                final Object b3 = JobKt.cancelAndJoin(job, continuation);
                if (b3 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return b3;
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Removes queued items whose runtime class is exactly kclass and that were queued before n;
     * subclasses have a different KClass and stay queued. Unlike the other cancel methods, the
     * active upload is stopped on a class match alone, without checking the time.
     */
    public static final Object cancelUploadsOfType(final UploadQueueManager uploadQueueManager, final KClass kclass, final long n, final Continuation continuation) {
        uploadQueueManager.getClass();
        final MutableStateFlow b0_2 = UploadQueueManager.uploadsFlow;
        Object value;
        ArrayList list;
        do {
            value = b0_2.getValue();
            list = new ArrayList<>();
            for (final Object element : (List) value) {
                final UploadItem item = (UploadItem) element;
                if (!(Objects.equals(Reflection.getOrCreateKotlinClass(item.getClass()), kclass) && ThumbnailDecoder.isQueuedBefore(item, n))) {
                    list.add(element);
                }
            }
        } while (!b0_2.compareAndSet(value, list));
        final ActiveUpload activeUpload = (ActiveUpload) UploadQueueManager.activeUploadState.getValue();
        if (activeUpload.getIntention() != null && Objects.equals(Reflection.getOrCreateKotlinClass(activeUpload.getIntention().getClass()), kclass)) {
            final ApiRequest request = activeUpload.getRequest();
            if (request != null) {
                request.cancel();
            }
            final Job job = activeUpload.getJob();
            if (job != null) {
                final Object b3 = JobKt.cancelAndJoin(job, continuation);
                if (b3 == CoroutineSingletons.COROUTINE_SUSPENDED) {
                    return b3;
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Adds the uploads a work input describes to the queue of the running worker.
     */
    public static final void enqueueCopying(final androidx.work.Data data) {
        final List items = UploadingFilesWorker.readUploadItems(data);
        // plus returns a new list with the items appended in order after the current ones;
        // duplicates are kept, and the loop retries if the queue changed between the read and
        // compareAndSet.
        final MutableStateFlow state = UploadQueueManager.uploadsFlow;
        Object value;
        do {
            value = state.getValue();
        } while (!state.compareAndSet(value, CollectionsKt.plus((java.util.Collection) value, (Iterable) items)));
    }

    public static final MutableStateFlow getActiveUploadState() {
        return UploadQueueManager.activeUploadState;
    }

    public static final MutableSharedFlow getEventFlow() {
        return UploadQueueManager.eventFlow;
    }

    public static final MutableSharedFlow getTriggerFlow() {
        return UploadQueueManager.triggerFlow;
    }

    public static final MutableStateFlow<List<UploadItem>> getUploadsFlow() {
        return UploadQueueManager.uploadsFlow;
    }

    /**
     * Static accessors give code outside an instance access to that instance's private flows.
     */
    public static final MutableSharedFlow getCountChannel(final UploadQueueManager uploadQueueManager) {
        return uploadQueueManager.countChannel;
    }

    public static final MutableSharedFlow getPendingChannel(final UploadQueueManager uploadQueueManager) {
        return uploadQueueManager.pendingChannel;
    }

    public static final MutableStateFlow<FilesUploadingProgress> getProgressState(final UploadQueueManager uploadQueueManager) {
        return uploadQueueManager.progressState;
    }

    public static final MutableStateFlow getQueueState(final UploadQueueManager uploadQueueManager) {
        return uploadQueueManager.queueState;
    }

    /**
     * Runs authRequest synchronously on the calling thread and turns its outcome into an
     * exception. Result code 0 returns normally, other codes and ErrorCodeException failures are
     * mapped by throwForErrorCode, and any other throwable becomes FatalError.INSTANCE. The item
     * and request are published as active only while the request runs.
     */
    private static void runUpload(final UploadItem item, final AuthRequest authRequest, final Function0 callback) {
        final MutableStateFlow state = UploadQueueManager.activeUploadState;
        Object value;
        do {
            value = state.getValue();
        } while (!state.compareAndSet(value, ActiveUpload.copy((ActiveUpload) value, null, item, authRequest, 1)));
        Object o;
        try {
            // Any throwable is wrapped as a Result failure instead of escaping, so the active
            // state below is always cleared and the callback always runs.
            o = RequestExecutorService.executeRequest(authRequest);
        } catch (Throwable t) {
            o = kotlin.ResultKt.createFailure(t);
        }
        Object value3;
        do {
            value3 = state.getValue();
        } while (!state.compareAndSet(value3, ActiveUpload.copy((ActiveUpload) value3, null, null, null, 1)));
        if (callback != null) {
            callback.invoke();
        }
        if (!(o instanceof Failure)) {
            final TaskResult taskResult2 = (TaskResult) o;
            // Example: a TaskResult with code 6 throws ItemUploadException carrying the item,
            // while code 0 falls through and the method returns.
            throwForErrorCode(taskResult2.getCode(), taskResult2.getMessage(), item);
        }
        final Throwable t2 = (o instanceof Result.Failure) ? ((Result.Failure) o).exception : null;
        if (t2 != null) {
            if (t2 instanceof ErrorCodeException) {
                throwForErrorCode(((ErrorCodeException) t2).getErrorCode(), t2.getMessage(), item);
            }
            else {
                throw sneakyThrow(FatalError.INSTANCE);
            }
        }
    }

    /**
     * Maps a result code to an exception: 0 returns, 6 gives ItemUploadException with the item, 18
     * gives RetryableError.INSTANCE, 12 and 13 give CodedUploadException, and any other code gives
     * FatalError.INSTANCE. A null message becomes "", so n = 13 with s = null throws
     * CodedUploadException(13, ""). The catch rethrows through sneakyThrow, so no checked
     * exception type has to be declared.
     */
    private static void throwForErrorCode(final int n, final String s, final UploadItem item) {
        try {
            if (n != 0) {
                if (n != 6) {
                    if (n != 18) {
                        if (n != 12 && n != 13) {
                            throw FatalError.INSTANCE;
                        }
                        throw new CodedUploadException(n, (s != null) ? s : "");
                    }
                    else {
                        throw RetryableError.INSTANCE;
                    }
                }
                else {
                    throw new ItemUploadException((s != null) ? s : "", item);
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The returned stream is cold: nothing runs until it is collected. Repeated equal events are
     * dropped, and each remaining one goes to a handler bound to this manager before it reaches
     * the collector.
     */
    public final EventStream observeProgress() {
        final Flow events = kotlinx.coroutines.flow.FlowKt.distinctUntilChanged(UploadQueueManager.eventFlow);
        final CancellationLoopCoroutine handler = new CancellationLoopCoroutine(this);
        final Flow transformed = kotlinx.coroutines.flow.FlowKt.onEach(events, handler);
        return new EventStream(transformed);
    }

    public final MutableSharedFlow getCountFlow() {
        return this.countFlow;
    }

    public final MutableSharedFlow getPendingFlow() {
        return this.pendingFlow;
    }

    public final MutableSharedFlow getDoneFlow() {
        return this.doneFlow;
    }

    public final MutableSharedFlow getEventsFlow() {
        return this.eventsFlow;
    }

    public final Flow<uploads.UploadProgressItem> getCombinedState() {
        return this.combinedState;
    }

    // rethrows without declaring checked exceptions
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable is thrown unchanged whatever its
        // type; the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
