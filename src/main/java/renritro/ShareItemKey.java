/*
 * Glide cache key and model wrapping a ShareItem, with identity, hashing and the disk-cache digest
 * all taken from the item's path. Two keys for different items with the same path are treated as
 * the same entry, and the wrapped item stays reachable through getItem.
 */
package renritro;

import java.security.MessageDigest;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.model.Model;

/**
 * Cache key for share items, keyed by the item's path
 */
public class ShareItemKey implements Key, Model {

    private final String key;
    private final ShareItem item;

    public ShareItemKey(ShareItem item) {
        super();
        this.item = item;
        // The path is read once at construction, and later comparisons dereference it, so it must
        // be non-null.
        key = item.getPath();
    }

    @Override
    public boolean isEquivalentTo(final Object obj) {
        if (obj instanceof ShareItemKey) {
            final String otherKey = ((ShareItemKey) obj).key;
            return key.equals(otherKey);
        } else {
            return false;
        }
    }

    public ShareItem getItem() {
        return item;
    }

    @Override
    public void updateDiskCacheKey(final MessageDigest messageDigest) {
        // Feeds the path bytes in Glide's Key.CHARSET into the digest, giving the same disk key to
        // every item with this path.
        messageDigest.update(key.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ShareItemKey) {
            final ShareItemKey other = (ShareItemKey) obj;
            return this.key.equals(other.key);
        } else {
            return false;
        }
    }

    /**
     * Hashing by path keeps hashCode consistent with equals.
     */
    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
