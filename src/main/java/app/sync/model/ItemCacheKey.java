/*
 * Wraps a copy of a sync item as a Glide cache key and model; the string built in the constructor
 * alone drives disk-cache hashing, equivalence, equality and the hash code.
 */
package app.sync.model;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.model.Model;

public final class ItemCacheKey implements Key, Model {

    private final SyncItem item;
    private final String key;

    public ItemCacheKey(SyncItem item) {
        this.item = item.copy();
        // Example: a file at /docs/a.png modified at 1234 gives /docs/a.png/1234, so a new
        // modification time yields a new cache entry; plain items append the item's key-based
        // hash, and other items use the path alone.
        if(item instanceof FileItem) {
            key = item.path + "/" + ((FileItem) item).getModifiedTime();
        } else if(item instanceof PlainItem) {
            key = item.path + item.hashCode();
        } else {
            key = item.path;
        }
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest digest) {
        digest.update(key.getBytes(Key.CHARSET));
    }

    @Override
    public final boolean isEquivalentTo(Object obj) {
        // Equivalence, like equals, compares only the derived key string and ignores the wrapped
        // item.
        if((obj instanceof ItemCacheKey)) {
            ItemCacheKey otherKey = (ItemCacheKey) obj;
            if(key.equals(otherKey.key)) {
                return true;
            }
        }
        return false;
    }

    public final SyncItem getItem() {
        return item;
    }

    @Override
    public final boolean equals(Object obj) {
        if((obj instanceof ItemCacheKey)) {
            ItemCacheKey itemKey = (ItemCacheKey) obj;
            return key.equals(itemKey.key);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }

    @Override
    public final String toString() {
        return "StructureElementKey{key=" + this.key + '}';
    }
}
