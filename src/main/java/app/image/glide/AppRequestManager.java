package app.image.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import j2.e_2;

/**
 * Request manager that makes sure every options object it applies is AppRequestOptions.
 */
public final class AppRequestManager extends RequestManager {
	@Override
	protected void n(e_2 options) {
		// Options of another type are copied onto a new AppRequestOptions first, so later casts to
		// that type hold.
		if (options instanceof AppRequestOptions) {
			super.n(options);
		} else {
			super.n(new AppRequestOptions().a(options));
		}
	}

	@Override
	public AppRequestBuilder i(Class cls) {
		// Builders are created as AppRequestBuilder, so the casts in j and asDrawable succeed.
		return new AppRequestBuilder(this.e, this, cls, f);
	}

	@Override
	public RequestBuilder j() {
		return (AppRequestBuilder) super.j();
	}

	protected AppRequestManager() {
		super(null, null, null, null);
	}

	public RequestBuilder asDrawable() {
		return (AppRequestBuilder) i(Drawable.class);
	}
}
