/*
 * Hosts a full-size web view that shows recommendations for an article, with a hidden cover layout
 * and a progress bar stacked above it. Each constructor calls init, which builds these children
 * and installs a WebViewClient that routes link clicks and records load errors. loadUrl checks
 * connectivity, builds the service URL from the encoded article URL, the network type and the
 * client id, and loads it. Offline loads, page finishes and size changes all pass through
 * fireFinishingCallbackWithDelay, which reports mFullUrl and mStatus to the listener once events
 * stop arriving. mStatus is shared state: loadUrl and onReceivedError set it, and the posted
 * runnable reads and then clears it.
 */
package cc.popin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.TimerTask;

public class PopinRecommendView extends RelativeLayout {
    private static final String LOG_TAG = "PopinRecommendView";
    private static final String POPIN_SDK_URL_PREFIX = "https://api.popin.cc/sdk/index.html?url=";
    @Deprecated
    private RelativeLayout mCoverLayout;
    private boolean isDebuggable = false;
    private String mFullUrl;
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructs
     * the view; FilterTask and mRunnable run there.
     */
    private Handler mHandler = new Handler();
    private PopinRecommendViewListener mListener;
    private ProgressBar mProgressBar;
    /**
     * Null means no problem has been recorded for the current load; the listener receives null on
     * a successful finish.
     */
    private PopinStatus mStatus;
    private PopinWebView mWebView;

    /**
     * Last size seen by onSizeChanged; starting at 0 makes the first nonzero layout count as a
     * change.
     */
    private int mWidth = 0;
    private int mHeight = 0;

    /**
     * Empty means no recent click; it is only ever set to a clicked URL or back to empty, so the
     * equals check in shouldOverrideUrlLoading never runs on null.
     */
    private String mLastClickedUrl = "";

    /**
     * Read each time a click is handled, so changing it affects the next click only.
     */
    public int CLICK_FILTER_DELAY = 1500;
    private int LOAD_DELAY = 1500;
    private boolean isProgressBarVisible = true;

    /**
     * Must be set before loadUrl, which reads it while building the URL.
     */
    private boolean isPopinTest = false;

    public enum PopinStatusType {
        WebResourceError,
        NetworkNotAvailable,
        Unknown
    }

    // Clears the last clicked URL so the same link can be handled again after the filter delay
    private class FilterTask extends TimerTask {
        private FilterTask() {
        }

        @Override
        public void run() {
            if (PopinRecommendView.this == null) {
                return;
            }
            PopinRecommendView.this.mLastClickedUrl = "";
        }
    }

    public static class PopinStatus {
        PopinStatusType mType;
        WebResourceError mWebResourceError;

        /**
         * The Unknown and null defaults are overwritten at once, so the fields end up holding
         * exactly the arguments.
         */
        public PopinStatus(PopinStatusType aType, WebResourceError aError) {
            this.mType = PopinStatusType.Unknown;
            this.mWebResourceError = null;
            this.mType = aType;
            this.mWebResourceError = aError;
        }

        /**
         * The error stays null; this form is used for the offline case, where there is no
         * WebResourceError.
         */
        public PopinStatus(PopinStatusType aType) {
            this.mType = PopinStatusType.Unknown;
            this.mWebResourceError = null;
            this.mType = aType;
        }

        public PopinStatusType getStatusType() {
            return this.mType;
        }

        public WebResourceError getWebResourceError() {
            return this.mWebResourceError;
        }

        @Override
        public String toString() {
            switch (this.mType) {
                case NetworkNotAvailable:
                    return "NetworkNotAvailable";
                case WebResourceError:
                    return "WebResourceError";
                default:
                    return "Unknown";
            }
        }
    }

    public PopinRecommendView(Context context) {
        super(context);
        init();
    }

    public PopinRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PopinRecommendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Repeated calls with the same size are ignored; for example, 1080x600 followed by
        // 1080x600 fires nothing, while 1080x640 restarts the finish delay and notifies the
        // listener.
        if (this.mWidth != w || this.mHeight != h) {
            this.mWidth = w;
            this.mHeight = h;
            fireFinishingCallbackWithDelay();

            if (this.mListener != null) {
                this.mListener.onPopinRecommendSizeChanged(w, h);
            }
        }
    }

    public void setDefaultProgressBarVisible(boolean isAble) {
        this.isProgressBarVisible = isAble;
    }

    public void setIsPopinTest(boolean isPopinTest) {
        this.isPopinTest = isPopinTest;
    }

    /**
     * Returns 0 when init skipped creating the web view, in edit mode or with no context.
     */
    public int getInnerScrollY() {
        if (this.mWebView != null) {
            return this.mWebView.getScrollY();
        }
        return 0;
    }

    private void init() {
        // In a layout preview no children are created, so mWebView and mProgressBar stay null.
        if (isInEditMode()) {
            return;
        }
        Context context = getContext();
        if (context == null) {
            return;
        }
        this.mStatus = null;
        this.mWebView = new PopinWebView(getContext());
        // Keyed to the app's own debuggable manifest flag; the call is static, so it turns on
        // remote debugging for every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        this.mWebView.clearCache(true);
        // Together with clearCache, LOAD_NO_CACHE makes every load fetch fresh content.
        this.mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The four alignment rules stretch the web view to the parent's bounds despite the
        // WRAP_CONTENT height.
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        webLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        webLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        webLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        webLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(this.mWebView, webLayoutParams);
        this.mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (PopinRecommendView.this.isDebuggable) {
                    Log.d(PopinRecommendView.LOG_TAG, "=== Debug === shouldOverrideUrlLoading - url: " + url);
                }
                // Every branch returns true, so the WebView never navigates by itself; with no
                // listener all clicks are dropped, and a second click on the same URL within the
                // filter delay is ignored.
                if (PopinRecommendView.this.mLastClickedUrl.equals(url) || PopinRecommendView.this.mListener == null) {
                    return true;
                }
                PopinRecommendView.this.mLastClickedUrl = url;
                // Links starting with this prefix leave the app through an ACTION_VIEW intent; all
                // other links go to the listener.
                if (PopinRecommendView.this.mLastClickedUrl.startsWith("https://a.popin.cc")) {
                    // The pipe character is replaced by its percent escape before Uri.parse.
                    String escapedUrl = PopinRecommendView.this.mLastClickedUrl.replace("|", "%7C");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(escapedUrl));
                    PopinRecommendView.this.getContext().startActivity(intent);
                } else {
                    PopinRecommendView.this.mListener.onClickRecommendContent(url);
                }
                // For either kind of link, FilterTask runs on the UI thread and clears
                // mLastClickedUrl after CLICK_FILTER_DELAY ms.
                PopinRecommendView.this.mHandler.postDelayed(new FilterTask(), PopinRecommendView.this.CLICK_FILTER_DELAY);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (PopinRecommendView.this.isDebuggable) {
                    Log.d(PopinRecommendView.LOG_TAG, "=== Debug === onPageStarted - url: " + url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (PopinRecommendView.this.isDebuggable) {
                    Log.d(PopinRecommendView.LOG_TAG, "=== Debug === onPageFinished - url: " + url);
                }
                // The delayed runnable reports whatever mStatus holds when it fires, and then
                // clears it.
                PopinRecommendView.this.mProgressBar.setVisibility(View.GONE);
                PopinRecommendView.this.fireFinishingCallbackWithDelay();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (PopinRecommendView.this.isDebuggable) {
                    Log.e(PopinRecommendView.LOG_TAG, "=== Debug === request: " + request.toString() + " - error: " + error.toString());
                }
                // Only records the error; the next delayed callback reports it.
                PopinRecommendView.this.mStatus = new PopinStatus(PopinStatusType.WebResourceError, error);
            }
        });
        this.mWebView.getSettings().setJavaScriptEnabled(true);
        this.mWebView.getSettings().setAllowContentAccess(true);
        // These setters exist only from API 16, so older devices keep the platform defaults.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
            this.mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        }
        // Added after the web view so it draws over it; loadUrl shows it only when there is no
        // active network.
        this.mCoverLayout = new RelativeLayout(getContext());
        this.mCoverLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        coverLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        coverLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        coverLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(this.mCoverLayout, coverLayoutParams);
        // Added last so it draws above both other children; loadUrl shows it when enabled and
        // onPageFinished hides it.
        this.mProgressBar = new ProgressBar(getContext());
        this.mProgressBar.setVisibility(View.GONE);
        addView(this.mProgressBar, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * May be null, in which case clicks are dropped and no finish callback is sent.
     */
    public void setListener(PopinRecommendViewListener aListener) {
        this.mListener = aListener;
    }

    public void setDebuggable(boolean enable) {
        this.isDebuggable = enable;
    }

    @Deprecated
    public RelativeLayout getCoverLayout() {
        return this.mCoverLayout;
    }

    /**
     * An empty font ratio makes the three-argument form add no FONT_SIZE_RATIO parameter.
     */
    public void loadUrl(String articleUrl, String clientId) {
        loadUrl(articleUrl, clientId, "");
    }

    public void loadUrl(String articleUrl, String clientId, String fontSizeRatio) {
        // Returns without touching state or posting a callback, so the listener hears nothing.
        if (getContext() == null || getContext().getApplicationContext() == null) {
            if (this.isDebuggable) {
                Log.d(LOG_TAG, "No Context");
                return;
            }
            return;
        }
        // Clears any error left by an earlier load so it is not reported for this one.
        this.mStatus = null;
        NetworkInfo network = ((ConnectivityManager) getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network: the cover is shown, the web view hidden, mFullUrl emptied, and
        // NetworkNotAvailable is reported after the delay with no page loaded.
        if (network == null) {
            if (this.mCoverLayout != null) {
                this.mCoverLayout.setVisibility(View.VISIBLE);
            }
            this.mStatus = new PopinStatus(PopinStatusType.NetworkNotAvailable);
            this.mWebView.setVisibility(View.GONE);
            this.mFullUrl = "";
            fireFinishingCallbackWithDelay();
            return;
        }
        if (this.mCoverLayout != null) {
            this.mCoverLayout.setVisibility(View.GONE);
        }
        this.mWebView.setVisibility(View.VISIBLE);
        String networkParam = "VIA_OTHER";
        // Only the exact type name "WIFI" gives VIA_WIFI; any other network type gives VIA_OTHER.
        if (network.getTypeName().equals("WIFI")) {
            networkParam = "VIA_WIFI";
        }
        if (this.isProgressBarVisible) {
            this.mProgressBar.setVisibility(View.VISIBLE);
        }

        // Example: article "a b/c", client "x1", Wi-Fi, ratio "1.2" gives the prefix, then
        // "a%20b%2Fc", then "#network=VIA_WIFI&id=x1&FONT_SIZE_RATIO=1.2"; the test flag, when
        // set, sits before the "#" in the query.
        StringBuilder urlBuf = new StringBuilder();
        urlBuf.append(POPIN_SDK_URL_PREFIX);
        urlBuf.append(urlEncodeRFC2396(articleUrl));

        if (this.isPopinTest) {
            urlBuf.append("?popintest=true");
        }

        // Everything after "#" is a URL fragment, so network, id and font ratio reach the loaded
        // page but are not sent in the request; clientId is inserted without encoding.
        urlBuf.append(String.format("#network=%s&id=%s", networkParam, clientId));

        if (fontSizeRatio.length() > 0) {
            urlBuf.append("&FONT_SIZE_RATIO=");
            urlBuf.append(fontSizeRatio);
        }

        this.mFullUrl = urlBuf.toString();
        if (this.isDebuggable) {
            Log.d(LOG_TAG, "loadUrl: " + this.mFullUrl);
        }
        this.mWebView.loadUrl(this.mFullUrl);
    }

    /**
     * Uri.encode leaves only letters, digits and _-!.~'()* unescaped, so any "/", "?", "&" or "#"
     * in the article URL is escaped and cannot split the outer query.
     */
    private String urlEncodeRFC2396(String url) {
        return Uri.encode(url);
    }

    /**
     * A single shared instance, so removeCallbacks in fireFinishingCallbackWithDelay can cancel
     * the one pending post.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The status may be null, which the listener should read as a load without a recorded
            // error.
            if (PopinRecommendView.this.mListener != null && PopinRecommendView.this != null) {
                PopinRecommendView.this.mListener.onPopinRecommendLoadFinished(PopinRecommendView.this.mFullUrl, PopinRecommendView.this.mStatus);
            }
            PopinRecommendView.this.mStatus = null;
        }
    };

    /**
     * Removing the pending runnable before reposting turns a burst of size changes and page
     * finishes into one onPopinRecommendLoadFinished call, 1500 ms after the last event. The
     * runnable reads mFullUrl and mStatus when it runs, not when it is posted, and then clears
     * mStatus.
     */
    private void fireFinishingCallbackWithDelay() {
        this.mHandler.removeCallbacks(this.mRunnable);
        this.mHandler.postDelayed(this.mRunnable, LOAD_DELAY);
    }
}
