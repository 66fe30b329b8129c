/*
 * Sets the scale, sideways shift and alpha of each ViewPager page from its scroll position, where
 * 0 is the centred page and -1 or 1 is a page lying fully beside it.
 */
package id.co.ixnoria.news.app.component;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they slide away from the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(@NonNull View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) {
            // off screen to the left
            view.setAlpha(0f);
        } else if (position <= 1) {
            // Shrinks with distance but never below MIN_SCALE: position 0.1 gives 0.9, and
            // position 0.5 gives 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Maps scale 0.85..1 linearly onto alpha 0.5..1; scale 0.9 gives 0.5 + 0.05 / 0.15 *
            // 0.5, about 0.67.
            view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        } else {
            // off screen to the right
            view.setAlpha(0f);
        }
    }
}
