package app.image.glide;

import q1.k_2;

import renritro.ShareItemKey;

import x1.k0_2;
import x1.l0_2;

/**
 * Glide model loader for shared feed items, fetching by base URL and file path.
 */
public final class SyncFileModelLoader implements l0_2 {
	@Override
	public k0_2 a(Object obj, int width, int height, k_2 options) {
		ShareItemKey shareItemKey = (ShareItemKey) obj;
		return new k0_2(shareItemKey, new FileDataFetcher(shareItemKey.getItem().getBaseUrl(), shareItemKey.getItem().getFilePath()));
	}

	@Override
	public boolean b(Object obj) {
		ShareItemKey shareItemKey = (ShareItemKey) obj;
		// Only shared items whose path ends in a known image extension are handled here.
		return shareItemKey.getItem().isShared() && FileDataFetcher.hasImageExtension(shareItemKey.getItem().getPath());
	}
}
