package com.google.android.gms.measurement.internal;

/**
 * Names of the camera upload progress states: 1 in progress, 2 a file uploaded, 3 a file
 * skipped.
 */
public final class UploadStatusNames {

    private static final String[] NAMES = { "IN_PROGRESS", "UPLOADED", "SKIPPED" };

    private UploadStatusNames() {
    }

    public static String nameOf(int status) {
        // Statuses start at 1. Anything outside 1 to 3, such as 0 or 4, gives the text "null".
        return status >= 1 && status <= NAMES.length ? NAMES[status - 1] : "null";
    }
}
