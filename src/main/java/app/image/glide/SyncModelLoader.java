/*
 * Glide model loader for ItemCacheKey models that builds a FileDataFetcher from the item's key and
 * path and uses the ItemCacheKey as the cache key.
 */
package app.image.glide;

import app.sync.model.FileItem;
import app.sync.model.ItemCacheKey;
import app.sync.model.PlainItem;
import app.sync.model.SyncItem;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoader;

public final class SyncModelLoader implements ModelLoader {
	@Override
	public LoadData buildLoadData(Object obj, int width, int height, Options options) {
		ItemCacheKey itemCacheKey = (ItemCacheKey) obj;
		return new LoadData(itemCacheKey, new FileDataFetcher(itemCacheKey.getItem().getKey(), itemCacheKey.getItem().getPath()));
	}

	@Override
	public boolean handles(Object obj) {
		SyncItem item = ((ItemCacheKey) obj).getItem();
		// Only FileItem and PlainItem qualify. The extension is taken from the title, not from the
		// path as in SyncFileModelLoader.
		return ((item instanceof FileItem) || (item instanceof PlainItem)) && FileDataFetcher.hasImageExtension(item.getTitle());
	}
}
