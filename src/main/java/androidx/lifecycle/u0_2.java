package androidx.lifecycle;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;

import net.evvotec.sync.SyncAppManager;
import net.evvotec.sync.restclient.RestClient;

/**
 * Intents that leave the app: e-mailing a link to an item, the store page, and opening a local
 * copy in another app.
 */
public final class u0_2 {

    private static final String FILE_PROVIDER_AUTHORITY = "net.serverdata.sharesync.ui.fileprovider";

    private u0_2() {
    }

    /** An e-mail carrying the address of the item's web link with the given id. */
    public static Intent e(Activity activity, String linkId, String title, boolean isFile) {
        final Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to e-mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The body is the share path prefix with the link id appended directly, with nothing in
        // between.
        intent.putExtra(Intent.EXTRA_TEXT, RestClient.getSharePathPrefix() + linkId);
        return intent;
    }

    /** The store page of this app, where a newer version can be installed. */
    public static Intent f() {
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + SyncAppManager.getAppContext().getPackageName()));
    }

    /** Opens the local copy for editing in an app that handles its type. */
    public static void p(Activity activity, String localPath) {
        final File file = new File(localPath);
        // The file must lie under a path the provider declares, or getUriForFile throws
        // IllegalArgumentException.
        final Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, file);
        final String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if (mimeType == null) {
            mimeType = "*/*";
        }
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        // Lets the receiving app read and write the content URI, which editing in place requires.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
