/*
 * Combines the latest gallery progress, file-upload progress, queued items and active upload into
 * one UploadProgressItem for display. Each invoke call builds a new mapper, stores the four inputs
 * in its fields and runs invokeSuspend straight away. invokeSuspend sums the counters from both
 * progress sources and picks the paths shown for the current transfer.
 */
package net.evvotec.sync.services.upload;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.sync.request.AuthRequest;
import uploaditems.GalleryDisabledItem;
import uploaditems.UploadItem;
import uploads.UploadProgressItem;

/* compiled from: UploadingFilesInteractor.kt */
@kotlin.coroutines.jvm.internal.DebugMetadata(c = "net.evvotec.sync.services.upload.UploadingFilesInteractor$uploadingProgress$1", f = "UploadingFilesInteractor.kt", l = {}, m = "invokeSuspend")
final class UploadProgressMapper extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function5<Object, Object, Object, Object, Object, Object> {
    // Inputs handed from invoke to invokeSuspend; they are set on a fresh instance, so no state
    // carries over between calls.
    Object deviceProgress;
    Object networkProgress;
    List fileStates;
    Object transferState;
    final UploadQueueManager interactor;

    UploadProgressMapper(UploadQueueManager interactor, kotlin.coroutines.Continuation continuation) {
        super(5, continuation);
        this.interactor = interactor;
    }

    @Override
    public final UploadProgressItem invoke(Object galleryUploadingProgress, Object networkProgress, Object fileStates, Object transferState, Object eVar) {
        // A new mapper per call keeps one call's inputs from overwriting another's.
        UploadProgressMapper mapper = new UploadProgressMapper(interactor, (kotlin.coroutines.Continuation) eVar);
        mapper.deviceProgress = (GalleryUploadingProgress) galleryUploadingProgress;
        mapper.networkProgress = (FilesUploadingProgress) networkProgress;
        mapper.fileStates = (List) fileStates;
        mapper.transferState = (ActiveUpload) transferState;
        return (UploadProgressItem) mapper.invokeSuspend(kotlin.Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        kotlin.coroutines.intrinsics.CoroutineSingletons suspended = kotlin.coroutines.intrinsics.CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows the failure if result holds one; invoke always passes Unit here.
        kotlin.ResultKt.throwOnFailure(result);
        GalleryUploadingProgress deviceProgress = (GalleryUploadingProgress) this.deviceProgress;
        FilesUploadingProgress networkProgress = (FilesUploadingProgress) this.networkProgress;
        Iterable fileStates = (List) this.fileStates;
        ActiveUpload transferState = (ActiveUpload) this.transferState;
        int version = UploadQueueManager.UPLOAD_PREFERENCE_VERSION;
        this.interactor.getClass();
        // only items that are not gallery-disabled count towards the total
        Collection destination = new ArrayList();
        // Keeps only queued items that are not GalleryDisabledItem, so gallery items enter the
        // total only through the gallery's remaining count.
        for (Object element : fileStates) {
            Object o3;
            Object o4 = o3 = element;
            if (((UploadItem) o3 instanceof GalleryDisabledItem)) {
            } else {
                destination.add(o4);
            }
        }
        // Example: 3 remaining in the gallery and 5 queued items, of which 2 are
        // GalleryDisabledItem, give a total of 3 + 3 = 6.
        int total = deviceProgress.getRemaining() + destination.size();
        // The failed, uploaded and canceled counts are plain sums of the gallery and file progress
        // values.
        int failed = deviceProgress.getFailed() + networkProgress.getFailed();
        int uploaded = deviceProgress.getUploaded() + networkProgress.getUploaded();
        int canceled = deviceProgress.getCanceled() + networkProgress.getCanceled();
        // If the active upload's intention is a GalleryDisabledItem, both paths come from the
        // gallery progress. Otherwise they come from the active request's client secret and
        // redirect URI, or are null when there is no request.
        String uploadPath = transferState.getIntention() instanceof GalleryDisabledItem ? deviceProgress.getUploadPath() : transferState.getRequest() != null ? transferState.getRequest().getClientSecret() : null;
        String linkUploadPath = transferState.getIntention() instanceof GalleryDisabledItem ? deviceProgress.getLinkUploadPath() : transferState.getRequest() != null ? transferState.getRequest().getRedirectUri() : null;
        UploadProgressItem uploadProgressItem = new UploadProgressItem(failed, uploaded, total, canceled, uploadPath, linkUploadPath);
        return uploadProgressItem;
    }
}
