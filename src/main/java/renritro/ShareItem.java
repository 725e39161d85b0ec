/*
 * Base type for activity entries about shared files and folders. The constructor splits the path
 * into parent path, parent name and file name once, and subclasses build localized messages from
 * these derived values, the owner label and the item id formatted as a time. The remote flag
 * chooses between file-based handling and lookups in the SyncCache singleton, which affects both
 * the icon and whether toEntry yields a FileItem or a FolderItem. getSize depends on getTypeCode
 * to know which subclass it can cast to.
 */
package renritro;

import android.content.Context;

import app.files.FileUtils;
import app.sync.model.FileItem;
import app.sync.model.FolderItem;
import app.sync.model.SyncItem;
import permission.PermissionFormatter;
import sharing.PermissionLevel;
import account.AccountType;
import paths.PathUtils;
import net.serverdata.sharesync.ui.R;
import sync.cache.SyncCache;

public abstract class ShareItem {

    /**
     * Used both as the event time in messages and as the id handed to FileItem.
     */
    protected final long itemId;
    protected final String ownerId;
    protected final String ownerDisplayName;
    private final String name;
    private final String path;
    /**
     * These three are derived from path in the constructor and never reassigned afterwards.
     */
    private String parentName;
    private String parentPath;
    private String fileName;
    private final boolean remote;

    public ShareItem(final long itemId, final String ownerId, final String ownerDisplayName,
                     final String name, final String path, final boolean remote) {
        super();

        this.itemId = itemId;
        this.ownerId = ownerId;
        this.ownerDisplayName = ownerDisplayName;
        this.name = name;
        this.path = path;
        this.remote = remote;

        parentPath = PathUtils.getParentPath(path);
        fileName = PathUtils.getName(path);
        parentName = PathUtils.getName(parentPath);
    }

    /**
     * Remote items take a file-type icon from the name. Local items take it from cached data:
     * cached status ordinal 1 gives the read-only or grey shared icon by permission, 0 gives grey,
     * and anything else or no cache entry gives the plain folder icon.
     */
    public int getIconResId() {
        if (remote) {
            return FileUtils.getFileIconResource(fileName, false);
        } else {
            final int iconResId;
            final PermissionFormatter cacheData = SyncCache.getInstance().getData(path);
            if (cacheData != null) {
                int accountType = AccountType.ordinal(cacheData.getStatus());
                if (accountType == 1) {
                    if (cacheData.getPermissionLevel() == PermissionLevel.PERMISSION_READ) {
                        iconResId = R.drawable.ic_folder_shared_read_only;
                    } else {
                        iconResId = R.drawable.ic_folder_grey_22dp;
                    }
                } else if (accountType == 0) {
                    iconResId = R.drawable.ic_folder_grey_22dp;
                } else {
                    iconResId = R.drawable.ic_folder_24dp;
                }
            } else {
                iconResId = R.drawable.ic_folder_24dp;
            }

            return iconResId;
        }
    }

    public String getDescription() {
        return "";
    }

    public FileItem toRemoteEntry() {
        // Size falls back to 0 for subclasses whose getSize returns null.
        return new FileItem(getSize() == null ? 0L : getSize(), itemId, name, path, fileName);
    }

    public FolderItem toLocalEntry() {
        final FolderItem dir = new FolderItem(name, path, fileName, 3);
        final PermissionFormatter cacheData = SyncCache.getInstance().getData(path);
        // Cached status is copied only when non-zero; otherwise the folder keeps the status set by
        // its constructor.
        if (cacheData != null && cacheData.getStatus() != 0) {
            dir.setStatus(cacheData.getStatus());
        }

        return dir;
    }

    public SyncItem toEntry() {
        if (remote) {
            return toRemoteEntry();
        } else {
            return toLocalEntry();
        }
    }

    public abstract CharSequence getMessage(Context context);

    public abstract int getTypeCode();

    public String getPath() {
        return path;
    }

    public long getItemId() {
        return itemId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getName() {
        return name;
    }

    /**
     * Casts by type code, so code 1 must belong only to UpdatedFileItem and code 10 only to
     * AddedFileItem; every other type returns null.
     */
    public Long getSize() {
        switch (getTypeCode()) {
            case 1:
                UpdatedFileItem updatedFileItem = (UpdatedFileItem) this;
                return updatedFileItem.size;
            case 10:
                AddedFileItem addedFileItem = (AddedFileItem) this;
                return addedFileItem.size;
        }
        return null;
    }

    protected String getParentName() {
        // The root sync folder's literal name is shown under its display label; any other name
        // passes through unchanged.
        if ("filesync".equals(parentName)) {
            return "ShareSync";
        } else {
            return parentName;
        }
    }

    protected String getOwnerLabel(Context context) {
        // The owner becomes the capitalized word for "you" when the owner id equals the current
        // account name.
        if (SyncCache.getInstance().getAccountName().equals(ownerId)) {
            return context.getString(R.string.you_word_with_capital_letter);
        } else {
            return ownerDisplayName;
        }
    }

    public boolean  isRemote() {
        return remote;
    }
}
