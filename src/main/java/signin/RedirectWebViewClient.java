/*
 * Watches navigation in the sign-in WebView and reports to the host activity, which is cast to
 * WebViewCallback. A URL starting with the redirect prefix, compared case-insensitively, yields
 * the access code and pod id; paths with an "authError" or "error" segment and failed loads are
 * turned into LoginError values. It also drives the fragment's progress bar and shows the WebView
 * container once the first page finishes. The redirected flag set on redirect keeps the spinner up
 * until an error report clears it.
 */
package signin;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import errors.LoginError;

@SuppressWarnings("deprecation")
final class RedirectWebViewClient extends WebViewClient {
  final WebViewFragment fragment;
  private final String redirectPrefix;
  /**
   * After the first finished page, onPageStarted stops touching the progress bar.
   */
  private boolean pageFinished;
  private boolean redirected;
  /**
   * Guards the one-time reveal of the container and the onPageLoaded callback.
   */
  private boolean ready;

  RedirectWebViewClient(WebViewFragment fragment, String redirectPrefix) {
    super();

    this.fragment = fragment;
    this.redirectPrefix = redirectPrefix.toLowerCase();
    this.redirected = false;
    this.ready = false;
  }

  private boolean handleErrorPath(Uri uri) {
    List<String> segments = uri == null ? null : uri.getPathSegments();

    if (segments != null) {
      if (segments.contains("authError")) {
        if (uri.toString().contains("type=DeviceLimitExceeded"))
          reportError(-100, false);
        else
          reportError(-4, false);

        // Returning true stops the WebView from loading the error URL.
        return true;
      }

      if (segments.contains("error")) {
        // Code -1 with ignore false falls to the default case and reports UNKNOWN.
        reportError(-1, false);

        return true;
      }
    }

    return false;
  }

  private boolean handleRedirect(Uri uri) {
    boolean redirect =
        uri != null && uri.toString().toLowerCase().startsWith(redirectPrefix);

    if (redirect) {
      // A finishing activity gets no callback; a host that is not a WebViewCallback would fail on
      // the cast.
      WebViewCallback listener =
          fragment.getActivity() != null && !fragment.getActivity().isFinishing()
              ? (WebViewCallback)fragment.getActivity()
              : null;

      if (listener != null)
        listener.onAccessCodeReceived(
            uri.getQueryParameter("accesscode"),
            uri.getQueryParameter("pod_id")
        );

      // The redirect is still marked and the spinner shown even when no listener was reached.
      redirected = true;

      fragment.getProgressBar().setVisibility(View.VISIBLE);
    }

    return redirect;
  }

  /**
   * Codes -12, -10, -8, -7, -6 and -2 map to NETWORK and -4 to AUTH; -100 comes only from
   * handleErrorPath. Other codes report UNKNOWN unless ignore is set.
   */
  private void reportError(int statusCode, boolean ignore) {
    WebViewCallback listener =
        fragment.getActivity() != null && !fragment.getActivity().isFinishing()
            ? (WebViewCallback)fragment.getActivity()
            : null;

    if (listener != null) {
      switch (statusCode) {
        case -100:
          listener.onError(LoginError.DEVICE_LIMIT);

          break;
        case -12:
        case -10:
          listener.onError(LoginError.NETWORK);

          break;
        case -8:
        case -7:
        case -6:
        case -2:
          listener.onError(LoginError.NETWORK);

          break;
        case -4:
          listener.onError(LoginError.AUTH);

          break;
        default:
          if (!ignore)
            listener.onError(LoginError.UNKNOWN);
      }
    }

    // Cleared on every report, even with no listener, so the next finished page hides the spinner.
    redirected = false;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    Uri uri = request != null ? request.getUrl() : null;
    // Order matters: the redirect is checked before error paths, and the default handling runs
    // only if neither matched.
    boolean result =
        handleRedirect(uri) || handleErrorPath(uri) || super.shouldOverrideUrlLoading(view, request);

    return result;
  }

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Same decision path as the request-based overload above, starting from a URL string.
    Uri uri = url == null ? null : Uri.parse(url);
    boolean result =
        handleRedirect(uri) || handleErrorPath(uri) || super.shouldOverrideUrlLoading(view, url);

    return result;
  }

  @Override
  public final void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);

    pageFinished = true;

    // Stays visible after a redirect so the screen keeps showing progress while the host acts on
    // the code.
    fragment
        .getProgressBar()
        .setVisibility(redirected ? View.VISIBLE : View.GONE);

    if (!ready) {
      ready = true;

      fragment.getWebViewContainer().setVisibility(View.VISIBLE);

      WebViewCallback listener =
          fragment.getActivity() != null && !fragment.getActivity().isFinishing()
              ? (WebViewCallback)fragment.getActivity()
              : null;

      if (listener != null)
        listener.onPageLoaded();
    }
  }

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {
    super.onPageStarted(view, url, favicon);

    // Only until the first page finishes does a page start show the spinner.
    if (!pageFinished)
      fragment
          .getProgressBar()
          .setVisibility(redirected ? View.VISIBLE : View.VISIBLE);
  }

  @Override
  public final void onReceivedError(WebView view, int requestId, String error, String url) {
    super.onReceivedError(view, requestId, error, url);

    // The error code is passed through unchanged, so known codes map as in reportError.
    reportError(requestId, false);
  }

  @Override
  public final void onReceivedError(
      WebView view,
      WebResourceRequest request,
      WebResourceError error
  ) {
    super.onReceivedError(view, request, error);

    // A missing error object counts as -1.
    int statusCode = error == null ? -1 : error.getErrorCode();
    boolean ignore = request
        .getUrl()
        .toString()
        .contains("callbackservice/signalr/connect?transport=serverSentEvents");

    // Only a -1 failure on the server-sent-events connect URL is silenced; other codes on that URL
    // are still reported. For example -1 there gives ignore true and no callback, but redirected
    // is still cleared.
    reportError(statusCode, ignore && (statusCode == -1));
  }

  @Override
  public final void onReceivedHttpError(
      WebView view,
      WebResourceRequest request,
      WebResourceResponse response
  ) {
    super.onReceivedHttpError(view, request, response);

    int statusCode = response.getStatusCode();

    // 403 maps to AUTH; 404 is ignored without clearing redirected; any other status, 500 for
    // example, goes through as -1 with ignore set, so it only clears redirected.
    switch (statusCode) {
      case 403:
        reportError(-4, true);

        break;
      case 404:
        break;
      default:
        reportError(-1, true);
    }
  }

  @Override
  public final void onReceivedSslError(
      WebView view,
      SslErrorHandler handler,
      SslError error
  ) {
    // Leaves the default handling in place, which cancels the load on an SSL error.
    super.onReceivedSslError(view, handler, error);
  }
}
