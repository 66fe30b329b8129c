/*
 * Keeps downloaded bitmaps in memory for Volley's ImageLoader, keyed by URL. The budget is one
 * eighth of the heap limit, counted in kilobytes. Each bitmap handed in is first rescaled by
 * resizeBitmap to cover the screen. The horizontal flag, set at construction, decides which screen
 * side the bitmap is fitted to first. Display metrics are read from the context on every put.
 */
package id.co.ixnoria.news.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruBitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    private Context context;
    private boolean horizontal;

    private static int getDefaultLruCacheSize() {
        // With a 256 MB heap limit, 262144 KB divided by 8 gives a 32768 KB budget.
        return (int) (Runtime.getRuntime().maxMemory() / 1024L) / 8;
    }

    public LruBitmapCache(Context context, boolean horizontal) {
        this(getDefaultLruCacheSize());
        this.context = context;
        this.horizontal = horizontal;
    }

    private LruBitmapCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts in kilobytes to match the budget, with integer division truncating. For example,
        // a 1080-pixel ARGB row of 4320 bytes times 1920 rows gives 8100.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, resizeBitmap(bitmap));
    }

    // Scales the bitmap, keeping its aspect ratio, so that it covers the whole screen
    private Bitmap resizeBitmap (Bitmap bitmap) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int resultWidth;
        int resultHeight;
        if (horizontal) {
            // For an 800x600 image on a 1080x1920 screen, scaledHeight is 600*1080/800 = 810. That
            // is below 1920, so the result becomes 2560x1920.
            int scaledHeight = (originalHeight * screenWidth / originalWidth);
            if (scaledHeight < screenHeight) {
                resultWidth = (originalWidth * screenHeight / originalHeight);
                resultHeight = screenHeight;
            } else {
                resultWidth = screenWidth;
                resultHeight = scaledHeight;
            }
        } else {
            int scaledWidth = (originalWidth * screenHeight / originalHeight);
            if (scaledWidth < screenWidth) {
                resultWidth = screenWidth;
                resultHeight = (originalHeight * screenWidth / originalWidth);
            } else {
                resultWidth = scaledWidth;
                resultHeight = screenHeight;
            }
        }
        return Bitmap.createScaledBitmap(bitmap, resultWidth, resultHeight, true);
    }
}
