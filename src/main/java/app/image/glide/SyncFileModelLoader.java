/*
 * Glide model loader for ShareItemKey models: it accepts remote items whose path has an image
 * extension and builds a FileDataFetcher from the item's name and path, with the key itself as
 * cache key.
 */
package app.image.glide;

import com.bumptech.glide.load.Options;

import renritro.ShareItemKey;

import com.bumptech.glide.load.model.ModelLoader.LoadData;
import com.bumptech.glide.load.model.ModelLoader;

public final class SyncFileModelLoader implements ModelLoader {
	@Override
	public LoadData buildLoadData(Object obj, int width, int height, Options options) {
		// A model of any other type throws ClassCastException here, as it does in handles.
		ShareItemKey shareItemKey = (ShareItemKey) obj;
		return new LoadData(shareItemKey, new FileDataFetcher(shareItemKey.getItem().getName(), shareItemKey.getItem().getPath()));
	}

	@Override
	public boolean handles(Object obj) {
		ShareItemKey shareItemKey = (ShareItemKey) obj;
		return shareItemKey.getItem().isRemote() && FileDataFetcher.hasImageExtension(shareItemKey.getItem().getPath());
	}
}
