package cc.popin.sdk;

import android.content.Context;
import android.webkit.WebView;

/**
 * The WebView PopinRecommendView shows the popIn page in; PopinRecommendView sets it up.
 */
public class PopinWebView extends WebView {

    public PopinWebView(Context context) {
        super(context);
    }
}
