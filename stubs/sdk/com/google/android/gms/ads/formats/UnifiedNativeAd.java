// Stand-in for Google Mobile Ads' UnifiedNativeAd: the native ad an AdLoader delivers. No ad
// network is reachable here, so it has no headline and no icon.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    public String getHeadline() {
        return null;
    }

    public NativeAd.Image getIcon() {
        return null;
    }

    public void destroy() {
        // Holds nothing to free.
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
