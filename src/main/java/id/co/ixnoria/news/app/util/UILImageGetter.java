/*
 * Html.fromHtml calls getDrawable synchronously for each img tag and puts the returned UrlDrawable
 * in the text. It then loads the image in the background. That UrlDrawable is a wrapper whose
 * inner drawable is swapped from the placeholder to the loaded bitmap. Each swap goes through
 * setDrawable, which sizes both the wrapper and the inner drawable from the TextView's current
 * content width. The callback then sets the text again so the span is measured with the new
 * bounds.
 */
package id.co.ixnoria.news.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import id.co.ixnoria.news.app.R;

/**
 * Gives Html.fromHtml a placeholder for each image and loads the image with Glide. When it
 * arrives the placeholder shows it, and the TextView's text is set again so the line is laid out
 * at the image's size (scaled down to the TextView's width when wider).
 */
public class UILImageGetter implements Html.ImageGetter {

    private TextView textView;
    private Context context;

    public UILImageGetter(TextView textView, Context context) {
        this.textView = textView;
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        // The placeholder is sized by the same rule, so the span takes up space before the image
        // arrives.
        urlDrawable.setDrawable(ContextCompat.getDrawable(context, R.drawable.default_image));

        Glide.with(context)
                .asBitmap()
                .load(source)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        urlDrawable.setDrawable(new BitmapDrawable(context.getResources(), resource));
                        // Layout reads the span's size only when the text is laid out. Setting the
                        // same text again forces a new layout at the bitmap's bounds. Without it,
                        // the line keeps the placeholder's size.
                        textView.setText(textView.getText());
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

        return urlDrawable;
    }

    /**
     * The drawable held by the ImageSpan; it draws whatever was set last.
     */
    private class UrlDrawable extends Drawable {

        private Drawable drawable;

        void setDrawable(Drawable drawable) {
            this.drawable = drawable;
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            // This is the width available for content. It is 0 or less before the TextView has
            // been laid out, and in that case no scaling happens.
            int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
            if (maxWidth > 0 && width > maxWidth) {
                // Multiplying before dividing keeps integer precision. For example, a 1200x800
                // image with maxWidth 600 gives height 800*600/1200 = 400 and width 600.
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
            // The outer bounds must match the inner ones, because the span reserves space from the
            // wrapper's bounds while draw paints the inner drawable.
            setBounds(0, 0, width, height);
        }

        @Override
        public void draw(@NonNull Canvas canvas) {
            drawable.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            drawable.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(@Nullable ColorFilter colorFilter) {
            drawable.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // The result is TRANSLUCENT whatever the inner drawable is, so any alpha in a loaded
            // image is allowed for.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
