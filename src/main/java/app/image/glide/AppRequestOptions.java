package app.image.glide;

import a2.u_2;

import j2.a_2;
import j2.e_2;

import q1.g_2;
import q1.j_2;
import q1.o_2;

import t1.x_2;

/**
 * Options subclass whose overrides only narrow the return type, so chained calls stay
 * AppRequestOptions.
 */
public final class AppRequestOptions extends e_2 {
	public AppRequestOptions() {
	}

	@Override
	public a_2 G() {
		// super.G() is called for its effect and this instance is returned, not the result of the
		// call.
		super.G();
		return this;
	}

	@Override
	public a_2 H() {
		return (AppRequestOptions) super.H();
	}

	@Override
	public a_2 I() {
		return (AppRequestOptions) super.I();
	}

	@Override
	public a_2 J() {
		return (AppRequestOptions) super.J();
	}

	@Override
	public a_2 L(int width, int height) {
		return (AppRequestOptions) super.L(width, height);
	}

	@Override
	public a_2 M(int i) {
		return (AppRequestOptions) super.M(i);
	}

	@Override
	public a_2 N() {
		return (AppRequestOptions) super.N();
	}

	@Override
	public a_2 P(j_2 option, Object obj) {
		return (AppRequestOptions) super.P(option, obj);
	}

	@Override
	public a_2 Q(g_2 signature) {
		return (AppRequestOptions) super.Q(signature);
	}

	@Override
	public a_2 R() {
		return (AppRequestOptions) super.R();
	}

	@Override
	public a_2 U(o_2 transformation) {
		return (AppRequestOptions) super.U(transformation);
	}

	@Override
	public a_2 W() {
		return (AppRequestOptions) super.W();
	}

	@Override
	public AppRequestOptions a(a_2 options) {
		return (AppRequestOptions) super.a(options);
	}

	@Override
	public a_2 b() {
		return (AppRequestOptions) super.b();
	}

	@Override
	public Object clone() {
		// clone goes through d_4, so both give the same copy of type AppRequestOptions.
		return (AppRequestOptions) super.d_4();
	}

	@Override
	public a_2 d_4() {
		return (AppRequestOptions) super.d_4();
	}

	@Override
	public a_2 e(Class cls) {
		return (AppRequestOptions) super.e(cls);
	}

	@Override
	public a_2 f(x_2 diskCacheStrategy) {
		return (AppRequestOptions) super.f(diskCacheStrategy);
	}

	@Override
	public a_2 g(u_2 downsampleStrategy) {
		return (AppRequestOptions) super.g(downsampleStrategy);
	}
}
