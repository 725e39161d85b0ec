package app.roots;

import net.serverdata.sharesync.ui.R;

/**
 * The seven root folders of an account, by folder name, with their titles at the same index.
 */
public final class RootConstants {

    /**
     * ROOTS and ROOT_TITLES are parallel arrays. A root added to one must be added to the other at
     * the same index.
     */
    public static final String[] ROOTS = {
            "filesync", "documents", "pictures", "desktop", "music", "videos", "downloads"
    };

    public static final int[] ROOT_TITLES = {
            R.string.drawer_main, R.string.documents_folder_name, R.string.pictures_folder_name,
            R.string.desktop_folder_name, R.string.music_folder_name, R.string.videos_folder_name,
            R.string.downloads_folder_name
    };

    private RootConstants() {
    }
}
