/*
 * Applies the Signika typeface from assets when the view is inflated from XML. It has only the
 * two-argument constructor that layout inflation uses.
 */
package id.co.ixnoria.news.app.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A TextView in the Signika font (assets/fonts/Signika-Regular.ttf).
 */
public class TextViewSignika extends AppCompatTextView {

    public TextViewSignika(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Signika-Regular.ttf"));
    }
}
