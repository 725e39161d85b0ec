package app.sync.db;

/**
 * Provider URIs of the uploadingFiles (pending uploads) table.
 */
public interface UploadContract extends UploadingFilesColumns {
}
