package app.sync.db;

/**
 * Provider URIs of the downloadingFiles (download resume state) table.
 */
public interface DownloadContract extends DownloadingFilesColumns {
}
