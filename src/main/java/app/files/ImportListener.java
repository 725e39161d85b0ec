package app.files;

/**
 * The screen that imports files through ImportFilesManager and receives the validated results.
 */
public interface ImportListener {
}
