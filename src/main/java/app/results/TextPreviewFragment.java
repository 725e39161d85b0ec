/*
 * Shows a local text file in a web view by loading its file URI. Load results come back through
 * PathChangeListener, and tap and hide requests come through BarToggleListener. filePath holds the
 * URI string; onViewCreated sets it before calling loadContent, and error matching relies on it.
 * isTextFile decides by file extension.
 */
package app.results;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.widgets.TextWebView;

public class TextPreviewFragment extends PreviewFragment {
    /**
     * Compared, ignoring case, with the text from the last dot of a name.
     */
    private static final String[] TEXT_EXTENSIONS = {".txt", ".html", ".htm", ".xml", ".csv"};
    private String filePath;
    private TextWebView webView;

    public static TextPreviewFragment newInstance(String str) {
        TextPreviewFragment textPreviewFragment = new TextPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_file_path", str);
        textPreviewFragment.setArguments(bundle);
        return textPreviewFragment;
    }

    /**
     * Examples: "notes.TXT" returns true and "data.json" returns false. Null, empty or dotless
     * names return false.
     */
    public static boolean isTextFile(String str) {
        if (TextUtils.isEmpty(str) || !str.contains(".")) {
            return false;
        }
        String substring = str.substring(str.lastIndexOf("."));
        for (String extension : TEXT_EXTENSIONS) {
            if (substring.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets PathChangeListener compare failing URLs with this fragment's file.
     */
    static String getFilePath(TextPreviewFragment textPreviewFragment) {
        return textPreviewFragment.filePath;
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_preview_text, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextWebView textWebView = (TextWebView) view.findViewById(R.id.webveiw);
        this.webView = textWebView;
        textWebView.setPageListener(new BarToggleListener(this));
        this.webView.setUrlListener(new PathChangeListener(this));
        String fileName = getArguments().getString("arg_file_path");
        this.filePath = Uri.fromFile(new File(fileName)).toString();
        loadContent();
    }

    @Override
    public final void loadContent() {
        TextWebView textWebView = this.webView;
        if (textWebView != null) {
            textWebView.loadUrl(this.filePath);
        }
    }
}
