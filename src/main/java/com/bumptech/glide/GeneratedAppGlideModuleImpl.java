/*
 * Holds one SyncGlideModule, created in the constructor, and forwards registerComponents to it. It
 * also hands Glide a factory that wraps each lifecycle and tree node in a new AppRequestManager.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

import java.util.Collections;
import java.util.Set;

import app.image.glide.AppRequestManager;
import app.image.glide.SyncGlideModule;

/**
 * What Glide's annotation processor generates for the app: request managers are AppRequestManager,
 * and the app's module registers its components.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
	private final SyncGlideModule appGlideModule;

	GeneratedAppGlideModuleImpl(Context context) {
		appGlideModule = new SyncGlideModule();
	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		appGlideModule.registerComponents(context, glide, registry);
	}

	@Override
	public boolean isManifestParsingEnabled() {
		// Returning false turns off Glide's discovery of modules declared in the manifest, so none
		// are loaded alongside this one.
		return false;
	}

	@Override
	Set<Class<?>> getExcludedModuleClasses() {
		// No library module is excluded; Collections.emptySet is shared and immutable.
		return Collections.emptySet();
	}

	@Override
	RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
		return new RequestManagerRetriever.RequestManagerFactory() {
			@Override
			public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
				// A new manager is made on every call, with Glide, the lifecycle, the tree node
				// and the context passed through unchanged.
				return new AppRequestManager(glide, lifecycle, treeNode, context);
			}
		};
	}
}
