// Stand-in for Google Mobile Ads' formats.NativeAd: holds the Image type of a native ad's assets.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {

        public abstract Drawable getDrawable();
    }
}
