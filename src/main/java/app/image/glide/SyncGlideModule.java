/*
 * Registers two Glide model loaders that both produce an InputStream: one for ItemCacheKey models
 * and one for ShareItemKey models. Glide calls registerComponents while it builds its registry,
 * and each factory's build supplies the loader.
 */
package app.image.glide;

import android.content.Context;

import app.sync.model.ItemCacheKey;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import renritro.ShareItemKey;

/**
 * The app's Glide module: list rows' item keys and the feed's share keys load through the sync model loaders.
 */
@GlideModule
public final class SyncGlideModule extends AppGlideModule {
	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		// prepend puts this loader ahead of any already registered for the same model and data
		// classes, so Glide tries it first.
		registry.prepend(ItemCacheKey.class, InputStream.class, new ModelLoaderFactory() {
			@Override
			public ModelLoader build(MultiModelLoaderFactory multiFactory) {
				return new SyncModelLoader();
			}

			// Nothing to release: the factory keeps no state and builds a new loader on each call.
			@Override
			public void teardown() {
			}
		});
		registry.prepend(ShareItemKey.class, InputStream.class, new ModelLoaderFactory() {
			@Override
			public ModelLoader build(MultiModelLoaderFactory multiFactory) {
				return new SyncFileModelLoader();
			}

			@Override
			public void teardown() {
			}
		});
	}
}
