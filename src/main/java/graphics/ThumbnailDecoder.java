package graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files into thumbnails.
 */
public final class ThumbnailDecoder {

    private ThumbnailDecoder() {
    }

    /**
     * Decodes the image at path, scaled down by a power of two while it stays at least width by
     * height. A width or height of 0 keeps the full size. Returns null when the file is not an
     * image that can be decoded.
     */
    public static Bitmap decodeBitmap(int width, int height, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (width > 0 && height > 0) {
            // The first pass reads only the image size, without decoding pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sampleSize = 1;
            // For example, 4000x3000 with a target of 1000x750 gives a sample size of 4, since 8
            // would leave 500x375.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
        }
        return BitmapFactory.decodeFile(path, options);
    }
}
