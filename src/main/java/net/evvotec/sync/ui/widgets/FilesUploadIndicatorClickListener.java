/*
 * On a tap, calls onStarted on the indicator's upload listener and then marks a cancel request on
 * the indicator.
 */
package net.evvotec.sync.ui.widgets;

import android.view.View;

final class FilesUploadIndicatorClickListener implements View.OnClickListener{
    final FilesUploadIndicator instance;

    FilesUploadIndicatorClickListener(FilesUploadIndicator filesUploadIndicator) {
        this.instance = filesUploadIndicator;
    }

    @Override
    public final void onClick(View v) {
        // The indicator must already hold an upload listener, and that listener hears the tap
        // before the cancel flag is set.
        FilesUploadIndicator.getUploadListener(instance).onStarted();
        FilesUploadIndicator.markCancelRequested(instance);
    }
}
