package id.co.ixnoria.news.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The Dailymotion web player in a WebView. The player page calls the JS bridge
 * "dmpNativeBridge.triggerEvent(query)" with URL-encoded events such as "event=apiready"; they are
 * handed to the event listener on the main thread. Player commands wait until "apiready".
 */
public class PlayerWebView extends WebView {

    private static final String PLAYER_URL = "https://www.dailymotion.com/embed/";
    private static final String BRIDGE_NAME = "dmpNativeBridge";

    public interface EventListener {
        void onEvent(String event, HashMap<String, String> data);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> commands = new ArrayList<>();
    private EventListener eventListener;

    private boolean isInitialized, isApiReady, isFullScreen;
    private long position;

    public PlayerWebView(Context context) {
        super(context);
    }

    public PlayerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * The first call loads the player page; the video itself is loaded once the player is ready.
     */
    public void load(String videoId) {
        if (!isInitialized) {
            initialize();
        }
        queueCommand("player.load(" + JSONObject.quote(videoId) + ")");
    }

    /**
     * Records the screen mode and tells the player, so its own button shows the right state.
     */
    public void setFullscreenButton(boolean fullScreen) {
        if (fullScreen != isFullScreen) {
            isFullScreen = fullScreen;
            queueCommand("player.notifyFullscreenChanged()");
        }
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    /**
     * Playback position in milliseconds, from the player's last "timeupdate".
     */
    public long getPosition() {
        return position;
    }

    @Override
    public void onPause() {
        if (isApiReady) {
            evaluateJavascript("player.pause()", null);
        }
        super.onPause();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initialize() {
        isInitialized = true;

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        setBackgroundColor(Color.BLACK);
        setWebChromeClient(new WebChromeClient());
        addJavascriptInterface(this, BRIDGE_NAME);

        // fullscreen-action=trigger_event makes the player's own button send
        // fullscreen_toggle_requested instead of going full screen inside the page.
        loadUrl(PLAYER_URL + "?api=nativeBridge&app=" + getContext().getPackageName()
                + "&fullscreen-action=trigger_event&sharing-enable=false&like-enable=false"
                + "&watchlater-enable=false&collections-enable=false&client_type=androidapp"
                + "&locale=" + Locale.getDefault().getLanguage());
    }

    private void queueCommand(String command) {
        commands.add(command);
        if (isApiReady) {
            flushCommands();
        }
    }

    private void flushCommands() {
        for (String command : commands) {
            evaluateJavascript(command, null);
        }
        commands.clear();
    }

    /**
     * Called by the player page from the bridge thread, e.g. "event=timeupdate&time=12.5".
     */
    @JavascriptInterface
    public void triggerEvent(final String query) {
        handler.post(() -> handleEvent(query));
    }

    private void handleEvent(String query) {
        HashMap<String, String> data = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] keyValue = pair.split("=", 2);
            try {
                data.put(URLDecoder.decode(keyValue[0], "UTF-8"), keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        String event = data.get("event");
        if (event == null) {
            return;
        }
        switch (event) {
            case "apiready":
                isApiReady = true;
                flushCommands();
                break;
            case "timeupdate":
            case "ad_timeupdate":
                try {
                    position = (long) (Double.parseDouble(data.get("time")) * 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        if (eventListener != null) {
            eventListener.onEvent(event, data);
        }
    }
}
