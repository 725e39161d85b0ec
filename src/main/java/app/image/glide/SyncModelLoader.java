package app.image.glide;

import app.sync.model.FileItem;
import app.sync.model.ItemCacheKey;
import app.sync.model.PlainItem;
import app.sync.model.SyncItem;

import q1.k_2;

import x1.k0_2;
import x1.l0_2;

/**
 * Glide model loader for sync items, fetching by item key and path.
 */
public final class SyncModelLoader implements l0_2 {
	@Override
	public k0_2 a(Object obj, int width, int height, k_2 options) {
		ItemCacheKey itemCacheKey = (ItemCacheKey) obj;
		return new k0_2(itemCacheKey, new FileDataFetcher(itemCacheKey.getItem().getKey(), itemCacheKey.getItem().getPath()));
	}

	@Override
	public boolean b(Object obj) {
		SyncItem item = ((ItemCacheKey) obj).getItem();
		// Only file or plain items whose title, not path, ends in an image extension are handled
		// here.
		return ((item instanceof FileItem) || (item instanceof PlainItem)) && FileDataFetcher.hasImageExtension(item.getTitle());
	}
}
