package app.image.glide;

import a2.u_2;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import j2.a_2;
import j2.d_2;

import q1.g_2;
import q1.j_2;
import q1.o_2;

import t1.x_2;

/**
 * Request builder whose overrides recast to AppRequestBuilder so chained calls keep this type.
 */
public final class AppRequestBuilder extends RequestBuilder {
	AppRequestBuilder(Glide glide, RequestManager requestManager, Class cls, Context context) {
		super(glide, requestManager, cls, context);
	}

	@Override
	public a_2 H() {
		return (AppRequestBuilder) super.H();
	}

	@Override
	public a_2 I() {
		return (AppRequestBuilder) super.I();
	}

	@Override
	public a_2 L(int width, int height) {
		return (AppRequestBuilder) super.L(width, height);
	}

	@Override
	public a_2 N() {
		return (AppRequestBuilder) super.N();
	}

	@Override
	public a_2 P(j_2 option, Object obj) {
		return (AppRequestBuilder) super.P(option, obj);
	}

	@Override
	public a_2 Q(g_2 signature) {
		return (AppRequestBuilder) super.Q(signature);
	}

	@Override
	public a_2 R() {
		return (AppRequestBuilder) super.R();
	}

	@Override
	public a_2 U(o_2 transformation) {
		return (AppRequestBuilder) super.U(transformation);
	}

	@Override
	public a_2 W() {
		return (AppRequestBuilder) super.W();
	}

	@Override
	public RequestBuilder X(d_2 listener) {
		// X, e0, g0 and h0 return this after the super call instead of the value the super call
		// returns.
		super.X(listener);
		return this;
	}

	@Override
	public RequestBuilder Y_2(a_2 options) {
		return (AppRequestBuilder) super.Y_2(options);
	}

	@Override
	public RequestBuilder Z_2() {
		return (AppRequestBuilder) super.Z_2();
	}

	@Override
	public a_2 a(a_2 options) {
		// a merges options through Y_2, so the two behave alike.
		return (AppRequestBuilder) super.Y_2(options);
	}

	@Override
	public Object clone() {
		// clone and d_4 both copy through Z_2.
		return (AppRequestBuilder) super.Z_2();
	}

	@Override
	public a_2 d_4() {
		return (AppRequestBuilder) super.Z_2();
	}

	@Override
	public a_2 e(Class cls) {
		return (AppRequestBuilder) super.e(cls);
	}

	@Override
	public RequestBuilder e0(Uri uri) {
		super.e0(uri);
		return this;
	}

	@Override
	public RequestBuilder f0(Integer num) {
		return (AppRequestBuilder) super.f0(num);
	}

	@Override
	public a_2 g(u_2 downsampleStrategy) {
		return (AppRequestBuilder) super.g(downsampleStrategy);
	}

	@Override
	public RequestBuilder g0(Object obj) {
		super.g0(obj);
		return this;
	}

	@Override
	public RequestBuilder h0(String str) {
		super.h0(str);
		return this;
	}

	@Override
	public AppRequestBuilder f(x_2 diskCacheStrategy) {
		return (AppRequestBuilder) super.f(diskCacheStrategy);
	}

	@Override
	public AppRequestBuilder J() {
		return (AppRequestBuilder) super.J();
	}

	@Override
	public AppRequestBuilder M(int i) {
		return (AppRequestBuilder) super.M(i);
	}
}
