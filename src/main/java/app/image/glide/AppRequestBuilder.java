/*
 * Glide request builder subclass that sends each fluent option and load call to the inherited
 * implementation and hands back the result narrowed to this class, so chains started from
 * AppRequestManager keep this type. Most overrides cast whatever the superclass returns.
 * addListener and the load overloads for Uri, Object and String instead discard that value and
 * return this. No state of its own is kept: options, listeners and the model all live in the
 * inherited RequestBuilder.
 */
package app.image.glide;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public final class AppRequestBuilder extends RequestBuilder {
	/**
	 * Package-private; AppRequestManager.as creates each instance with the resource class to
	 * decode into, such as Drawable.
	 */
	AppRequestBuilder(Glide glide, RequestManager requestManager, Class cls, Context context) {
		super(glide, requestManager, cls, context);
	}

	/**
	 * Each cast below throws ClassCastException at the call if the superclass returns a builder of
	 * another class, so every builder in a chain must be this object or a copy of the same class.
	 */
	@Override
	public BaseRequestOptions optionalCenterCrop() {
		return (AppRequestBuilder) super.optionalCenterCrop();
	}

	@Override
	public BaseRequestOptions optionalCenterInside() {
		return (AppRequestBuilder) super.optionalCenterInside();
	}

	@Override
	public BaseRequestOptions override(int width, int height) {
		return (AppRequestBuilder) super.override(width, height);
	}

	@Override
	public BaseRequestOptions priority(com.bumptech.glide.Priority priority) {
		return (AppRequestBuilder) super.priority(priority);
	}

	@Override
	public BaseRequestOptions set(Option option, Object obj) {
		return (AppRequestBuilder) super.set(option, obj);
	}

	@Override
	public BaseRequestOptions signature(Key signature) {
		return (AppRequestBuilder) super.signature(signature);
	}

	@Override
	public BaseRequestOptions skipMemoryCache(boolean skip) {
		return (AppRequestBuilder) super.skipMemoryCache(skip);
	}

	@Override
	public BaseRequestOptions transform(Transformation transformation) {
		return (AppRequestBuilder) super.transform(transformation);
	}

	@Override
	public BaseRequestOptions useAnimationPool(boolean flag) {
		return (AppRequestBuilder) super.useAnimationPool(flag);
	}

	/**
	 * Returns this rather than super's value, so the caller keeps this very builder.
	 */
	@Override
	public RequestBuilder addListener(RequestListener listener) {
		super.addListener(listener);
		return this;
	}

	@Override
	public RequestBuilder apply(BaseRequestOptions options) {
		return (AppRequestBuilder) super.apply(options);
	}

	@Override
	public RequestBuilder clone() {
		// The copy must also be of this class for the cast to succeed and for later chained calls
		// on it to keep working.
		return (AppRequestBuilder) super.clone();
	}

	@Override
	public BaseRequestOptions decode(Class cls) {
		return (AppRequestBuilder) super.decode(cls);
	}

	/**
	 * Like addListener, the load overloads for Uri, Object and String return this instead of
	 * super's result; the Integer overload casts super's result.
	 */
	@Override
	public RequestBuilder load(Uri uri) {
		super.load(uri);
		return this;
	}

	@Override
	public RequestBuilder load(Integer num) {
		return (AppRequestBuilder) super.load(num);
	}

	@Override
	public BaseRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
		return (AppRequestBuilder) super.downsample(downsampleStrategy);
	}

	@Override
	public RequestBuilder load(Object obj) {
		super.load(obj);
		return this;
	}

	@Override
	public RequestBuilder load(String str) {
		super.load(str);
		return this;
	}

	@Override
	public AppRequestBuilder diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestBuilder) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	public AppRequestBuilder optionalFitCenter() {
		return (AppRequestBuilder) super.optionalFitCenter();
	}

	@Override
	public AppRequestBuilder placeholder(int i) {
		return (AppRequestBuilder) super.placeholder(i);
	}
}
