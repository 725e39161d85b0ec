/*
 * Hosts the sign-in WebView, which loads the "arg_url" argument as a POST when "arg_request_body"
 * is given and a GET otherwise, with JavaScript on and no cache. RedirectWebViewClient watches its
 * navigation for the "arg_redirect_url" prefix. The container stays hidden on a fresh start until
 * that client sees the first page finish. WebView history is saved with the fragment's state and
 * restored on recreation, and all cookies are removed when the fragment is destroyed.
 */
package signin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.nio.charset.Charset;

import net.serverdata.sharesync.ui.R;

public class WebViewFragment extends Fragment {
  public static final int NONE = 0;

  private View webViewContainer;
  private View progressBar;
  private WebView webView;

  View getWebViewContainer() {
    return webViewContainer;
  }

  View getProgressBar() {
    return progressBar;
  }

  @Override()
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
    View view = inflater.inflate(R.layout.fragment_web_view, container, false);

    this.webViewContainer = view.findViewById(R.id.web_view_container);

    // On recreation the container keeps its inflated visibility instead of waiting for the first
    // page.
    if (state == null)
      this.webViewContainer.setVisibility(View.GONE);

    return view;
  }

  @Override
  public final void onDestroy() {
    super.onDestroy();

    CookieManager cookies = CookieManager.getInstance();

    // Passing null removes every cookie in the app's WebView store without a completion callback.
    if (cookies != null)
      cookies.removeAllCookies(null);

    if (webView != null) {
      webView.destroy();

      // Cleared so a later state save skips the destroyed view.
      webView = null;
    }
  }

  @Override()
  public final void onPause() {
    super.onPause();

    // Relies on onViewCreated having set webView; the WebView's own pause and resume follow the
    // fragment's.
    webView.onPause();
  }

  @Override()
  public final void onResume() {
    super.onResume();

    webView.onResume();
  }

  @Override()
  public final void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);

    if (webView != null)
      webView.saveState(state);
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override()
  public final void onViewCreated(View view, Bundle state) {
    super.onViewCreated(view, state);

    // Arguments are required here; the redirect prefix must be non-null because the client
    // lowercases it.
    String redirectUrl = getArguments().getString("arg_redirect_url");

    webView = view.findViewById(R.id.web_view);
    progressBar = view.findViewById(R.id.progressbar);

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    webView.setWebViewClient(new RedirectWebViewClient(this, redirectUrl));

    // Restoring first means restored history gives a non-null URL, so the initial load below is
    // skipped after recreation.
    if (state != null)
      webView.restoreState(state);

    if (webView.getUrl() == null) {
      String url = getArguments().getString("arg_url");
      String body = getArguments().getString("arg_request_body");

      // The body is sent as UTF-8 bytes in a POST; without a body the URL is loaded with a plain
      // GET.
      if (body != null)
        webView.postUrl(url, body.getBytes(Charset.forName("UTF-8")));
      else
        webView.loadUrl(url);
    }
  }
}
