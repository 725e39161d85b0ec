/*
 * Glide request manager that makes every builder it creates an AppRequestBuilder and stores
 * default options only as AppRequestOptions.
 */
package app.image.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {
	@Override
	protected void setRequestOptions(RequestOptions options) {
		// Options of another class are copied into a fresh AppRequestOptions with apply, so the
		// stored defaults always have the subclass type.
		if (options instanceof AppRequestOptions) {
			super.setRequestOptions(options);
		} else {
			super.setRequestOptions(new AppRequestOptions().apply(options));
		}
	}

	@Override
	public AppRequestBuilder as(Class cls) {
		return new AppRequestBuilder(this.glide, this, cls, context);
	}

	@Override
	public RequestBuilder asBitmap() {
		// The cast holds only if the inherited asBitmap builds its builder through the as override
		// above.
		return (AppRequestBuilder) super.asBitmap();
	}

	public AppRequestManager(com.bumptech.glide.Glide glide, com.bumptech.glide.manager.Lifecycle lifecycle, com.bumptech.glide.manager.RequestManagerTreeNode treeNode, android.content.Context context) {
		super(glide, lifecycle, treeNode, context);
	}

	public RequestBuilder asDrawable() {
		return (AppRequestBuilder) as(Drawable.class);
	}
}
