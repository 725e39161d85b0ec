/*
 * Builds a bare WebView as the fragment's whole view and loads the address from its arguments when
 * one is given.
 */
package consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

/**
 * Shows one of the terms documents, whose address is in "arg_url_to_show", inside the app.
 */
public class ConsentFragment extends Fragment {
    private static final String ARG_URL_TO_SHOW = "arg_url_to_show";

    public static String fragmentTag() {
        return "consent";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        // A plain WebViewClient keeps links opening inside this WebView instead of handing them to
        // an outside browser.
        webView.setWebViewClient(new WebViewClient());
        Bundle arguments = getArguments();
        String url = arguments == null ? null : arguments.getString(ARG_URL_TO_SHOW);
        // With no arguments or no address, the WebView stays blank rather than failing.
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
