/*
 * Reports batch upload progress. The caller feeds in counts, and the bar shows a spinner, a cancel
 * button and an HTML status text. finishUpload hides the controls and switches to an error text
 * when fewer files arrived than expected. bindViews must run after the children exist and before
 * updateProgress or finishUpload, which use the bound views. Static accessors let other package
 * classes read the upload listener and set the cancel flag; a set flag makes finishUpload report
 * the stop once.
 */
package net.evvotec.sync.ui.widgets;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import net.serverdata.sharesync.ui.R;
import dialogs.UploadListener;

/* ### Referenced Android methods ###
1. ProgressBar - setVisibility
2. ImageButton - setVisibility
3. TextView - setText
4. Html - fromHtml
5. Context - getString
6. View - findViewById, setOnClickListener, setVisibility
*/

public class FilesUploadIndicator extends LinearLayout {

    private ProgressBar progressBar;
    private ImageButton cancelButton;
    private TextView statusLabel;
    private UploadListener uploadListener;
    private boolean cancelRequested;
    private int uploadedCount;
    private int totalCount;

    public FilesUploadIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static UploadListener getUploadListener(FilesUploadIndicator indicator) {
        return indicator.uploadListener;
    }

    static void markCancelRequested(FilesUploadIndicator indicator) {
        indicator.cancelRequested = true;
    }

    /**
     * Looks the views up among this layout's children, so call it after inflation. A missing
     * cancel button just gets no click handler.
     */
    public final void bindViews() {
        cancelButton = findViewById(R.id.button_cancel_upload);
        statusLabel = findViewById(R.id.upload_status_lable);
        progressBar = findViewById(R.id.upload_progressbar);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new FilesUploadIndicatorClickListener(this));
        }
    }

    public final void setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
    }

    /**
     * Returns true, after asking the listener to reload, when the uploaded count grew since the
     * last call. For example, going from 2 to 3 of 5 reloads and returns true, while repeating 3
     * returns false. A total of 0 hides the whole bar.
     */
    public final boolean updateProgress(int totalCount, int uploadedCount) {
        boolean newFileUploaded = false;
        if (uploadedCount > this.uploadedCount) {
            uploadListener.onReloadRequested();
            newFileUploaded = true;
        }
        this.totalCount = totalCount;
        this.uploadedCount = uploadedCount;
        if (totalCount == 0) {
            setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            setVisibility(View.VISIBLE);
            if (statusLabel != null) {
                statusLabel.setText(Html.fromHtml(getContext().getString(R.string.upload_status_text,
                    uploadedCount, totalCount), Html.FROM_HTML_MODE_LEGACY));
            }
        }
        return newFileUploaded;
    }

    public final void finishUpload() {
        progressBar.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // The flag is cleared before notifying, so a later finish does not report the stop again.
        // An IllegalArgumentException from the listener is printed and does not stop the status
        // update below.
        if (cancelRequested) {
            cancelRequested = false;
            try {
                uploadListener.onStopped();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // With 3 of 5 done, the error text shows both counts. When every file arrived, the last
        // progress text stays.
        if (totalCount > uploadedCount) {
            statusLabel.setText(Html.fromHtml(getContext().getString(R.string.upload_status_error_text,
                uploadedCount, totalCount), Html.FROM_HTML_MODE_LEGACY));
        }
    }

    /**
     * Resets the flag so that the next finishUpload does not call onStopped.
     */
    public final void clearCancelRequested() {
        cancelRequested = false;
    }
}
