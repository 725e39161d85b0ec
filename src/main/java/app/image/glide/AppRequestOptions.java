/*
 * Glide request options subclass whose overrides call the inherited option setters and return the
 * result cast to this class. Chains such as new AppRequestOptions().override(w, h).placeholder(id)
 * therefore keep this type. It holds no state of its own, and AppRequestManager converts any other
 * options into this class with apply before storing them.
 */
package app.image.glide;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class AppRequestOptions extends RequestOptions {
	public AppRequestOptions() {
	}

	@Override
	public AppRequestOptions lock() {
		super.lock();
		return this;
	}

	/**
	 * Each cast assumes the superclass hands back this object or a copy of the same class;
	 * otherwise a ClassCastException surfaces at the call.
	 */
	@Override
	public AppRequestOptions optionalCenterCrop() {
		return (AppRequestOptions) super.optionalCenterCrop();
	}

	@Override
	public AppRequestOptions optionalCenterInside() {
		return (AppRequestOptions) super.optionalCenterInside();
	}

	@Override
	public AppRequestOptions optionalFitCenter() {
		return (AppRequestOptions) super.optionalFitCenter();
	}

	@Override
	public AppRequestOptions override(int width, int height) {
		return (AppRequestOptions) super.override(width, height);
	}

	@Override
	public AppRequestOptions placeholder(int i) {
		return (AppRequestOptions) super.placeholder(i);
	}

	@Override
	public AppRequestOptions priority(com.bumptech.glide.Priority priority) {
		return (AppRequestOptions) super.priority(priority);
	}

	@Override
	public AppRequestOptions set(Option option, Object obj) {
		return (AppRequestOptions) super.set(option, obj);
	}

	@Override
	public AppRequestOptions signature(Key signature) {
		return (AppRequestOptions) super.signature(signature);
	}

	@Override
	public AppRequestOptions skipMemoryCache(boolean skip) {
		return (AppRequestOptions) super.skipMemoryCache(skip);
	}

	@Override
	public AppRequestOptions transform(Transformation transformation) {
		return (AppRequestOptions) super.transform(transformation);
	}

	@Override
	public AppRequestOptions useAnimationPool(boolean flag) {
		return (AppRequestOptions) super.useAnimationPool(flag);
	}

	@Override
	public AppRequestOptions apply(BaseRequestOptions options) {
		return (AppRequestOptions) super.apply(options);
	}

	@Override
	public AppRequestOptions autoClone() {
		// autoClone and clone must also yield this class so that later casts in a chain succeed.
		return (AppRequestOptions) super.autoClone();
	}

	@Override
	public AppRequestOptions clone() {
		return (AppRequestOptions) super.clone();
	}

	@Override
	public AppRequestOptions decode(Class cls) {
		return (AppRequestOptions) super.decode(cls);
	}

	@Override
	public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	public AppRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
		return (AppRequestOptions) super.downsample(downsampleStrategy);
	}
}
