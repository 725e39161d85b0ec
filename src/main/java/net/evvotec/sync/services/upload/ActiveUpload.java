/*
 * Immutable snapshot of the upload in progress: its coroutine Job, the UploadItem being sent and
 * the AuthRequest that sends it, any of which may be null. UploadQueueManager keeps one in a state
 * flow and replaces it through copy instead of changing it. equals and hashCode therefore cover
 * all three fields, so a state flow treats two snapshots with equal fields as the same value.
 */
package net.evvotec.sync.services.upload;

import java.util.Objects;

import kotlinx.coroutines.Job;

import app.sync.request.AuthRequest;
import uploaditems.UploadItem;

public final class ActiveUpload {
    /**
     * The no-argument form gives the all-null snapshot that the upload state starts from.
     */
    public ActiveUpload() {
        this(null, null, null);
    }

    public ActiveUpload(final Job job, final UploadItem intention, final AuthRequest request) {
        this.job = job;
        this.intention = intention;
        this.request = request;
    }

    // bits in n keep the current job, intention and request instead of the given ones
    public static ActiveUpload copy(final ActiveUpload activeUpload, Job job, UploadItem intention, AuthRequest request, final int n) {
        // Example: UploadQueueManager passes n = 1, so the current job is kept while the given
        // item and request replace the old ones; n = 7 would return a copy equal to the original.
        if ((n & 0x1) != 0x0) {
            job = activeUpload.job;
        }
        if ((n & 0x2) != 0x0) {
            intention = activeUpload.intention;
        }
        if ((n & 0x4) != 0x0) {
            request = activeUpload.request;
        }
        return new ActiveUpload(job, intention, request);
    }

    public final UploadItem getIntention() {
        return this.intention;
    }

    public final Job getJob() {
        return this.job;
    }

    public final AuthRequest getRequest() {
        return this.request;
    }

    @Override
    public final boolean equals(final Object o) {
        // Fields are compared in the order job, intention, request, and the first one that differs
        // makes the result false; a null field equals only another null.
        boolean b = true;
        if (this == o) {
            return b;
        }
        if (!(o instanceof ActiveUpload)) {
            return false;
        }
        final ActiveUpload activeUpload = (ActiveUpload)o;
        if (!Objects.equals(this.job, activeUpload.job)) {
            b = false;
        }
        else if (!Objects.equals(this.intention, activeUpload.intention)) {
            b = false;
        }
        else if (!Objects.equals(this.request, activeUpload.request)) {
            b = false;
        }
        return b;
    }

    @Override
    public final int hashCode() {
        final Job job = this.job;
        int hashCode = 0;
        int hashCode2;
        if (job == null) {
            hashCode2 = 0;
        }
        else {
            hashCode2 = job.hashCode();
        }
        // Computed as (job * 31 + intention) * 31 + request, with 0 for each null field; for the
        // all-null snapshot this gives 0.
        final int n = hashCode2 * 31;
        int hashCode3;
        if (this.intention == null) {
            hashCode3 = 0;
        }
        else {
            hashCode3 = this.intention.hashCode();
        }
        final int n2 = (n + hashCode3) * 31;
        final AuthRequest request = this.request;
        if (request != null) {
            hashCode = request.hashCode();
        }
        return n2 + hashCode;
    }

    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ActiveUploading(job=");
        sb.append(this.job);
        sb.append(", intention=");
        sb.append(this.intention);
        sb.append(", request=");
        sb.append(this.request);
        sb.append(")");
        return sb.toString();
    }

    private final UploadItem intention;
    private final Job job;
    private final AuthRequest request;
}
