/*
 * Shows a local image file in a PhotoView loaded through Glide. Success comes back through
 * onResourceReady and notifyLoaded, which enables the hide timer, and failure through the
 * inherited onLoadFailed. Taps on the image toggle the bar and any touch restarts the hide
 * countdown. isImageFile decides by file extension alone.
 */
package app.results;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import net.serverdata.sharesync.ui.R;
import net.evvotec.sync.ui.widgets.photoview.PhotoView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import app.image.glide.AppRequestBuilder;
import app.image.glide.AppRequestManager;

public class ImagePreviewFragment extends PreviewFragment implements com.bumptech.glide.request.RequestListener {
    /**
     * Compared, ignoring case, with the text from the last dot of a name.
     */
    private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".jpeg", ".bmp", ".gif"};
    private PhotoView imageView;

    /**
     * Examples: "photo.JPG" gives ".JPG", which matches ".jpg"; "a.tar.gz" gives ".gz", which does
     * not match. Null, empty or dotless names return false, and "name." gives "." and so returns
     * false.
     */
    public static boolean isImageFile(String str) {
        if (TextUtils.isEmpty(str) || !str.contains(".")) {
            return false;
        }
        String substring = str.substring(str.lastIndexOf("."));
        for (String extension : IMAGE_EXTENSIONS) {
            if (substring.equalsIgnoreCase(extension)) {
                return true;
            }
        }
        return false;
    }

    public static ImagePreviewFragment newInstance(String str) {
        ImagePreviewFragment imagePreviewFragment = new ImagePreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("arg_file_path", str);
        imagePreviewFragment.setArguments(bundle);
        return imagePreviewFragment;
    }

    @Override // j2.d_2
    public final boolean onResourceReady(Object obj, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
        Drawable drawable = (Drawable) obj;
        notifyLoaded();
        return false;
    }

    @Override // androidx.fragment.app.Fragment
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_preview_image, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public final void onDestroyView() {
        super.onDestroyView();
        // Clearing the drawable releases the loaded image from the view when the view is torn
        // down.
        PhotoView photoView = this.imageView;
        if (photoView != null) {
            photoView.setImageDrawable(null);
        }
    }

    @Override // androidx.fragment.app.Fragment
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.imageView = (PhotoView) view.findViewById(R.id.image_view);
        // Clicks go through toggleBar; touches go to ResetHideTimerTouchListener, which restarts
        // the hide countdown.
        this.imageView.setOnClickListener(new ToggleClickListener(this));
        this.imageView.setOnPhotoTouchListener(new ResetHideTimerTouchListener(this));
        loadContent();
    }

    @Override
    public final void loadContent() {
        String str = null;
        if (getArguments() != null) {
            str = getArguments().getString("arg_file_path");
        }
        PhotoView photoView = this.imageView;
        if (photoView != null) {
            AppRequestManager glideRequestManager = (AppRequestManager) Glide.with(photoView);
            Uri path = Uri.parse("file://" + str);
            RequestBuilder builder = glideRequestManager.asDrawable();
            builder.load(path);
            RequestBuilder request = ((AppRequestBuilder) builder).diskCacheStrategy(DiskCacheStrategy.ALL).optionalFitCenter();
            request.listener(this);
            request.into(this.imageView);
        }
    }
}
