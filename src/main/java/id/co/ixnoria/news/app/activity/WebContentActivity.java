/*
 * Reads the toolbar colour, title, analytics name and content from the intent built by
 * newInstance. It styles the toolbar, then loads either the URL or the HTML string into a WebView.
 * A screen-view event goes to Firebase Analytics at creation, with a prefix when the screen came
 * from a push notification. Up and Back share onBackPressed, which can open ActLanding before
 * fading out.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.services.Analytics;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

/**
 * In-app browser: loads urlContent, or htmlContent when there is no URL, in a WebView under a
 * toolbar coloured abColor and titled abTitle. name is the screen name sent to analytics.
 */
public class WebContentActivity extends AppCompatActivity {

    private static final String EXTRA_AB_COLOR = "extra_ab_color";
    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_AB_TITLE = "extra_ab_title";
    private static final String EXTRA_URL_CONTENT = "extra_url_content";
    private static final String EXTRA_HTML_CONTENT = "extra_html_content";
    private static final String EXTRA_IS_OPEN_MAIN = "extra_is_open_main";
    private static final String EXTRA_IS_PUSH_NOTIFICATION = "extra_is_push_notification";

    private String abColor;
    private String name;
    private String abTitle;
    private String urlContent;
    private String htmlContent;
    /**
     * The defaults stay false when there is no intent.
     */
    private boolean isOpenMain = false;
    private boolean isPushNotification = false;

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    /**
     * Both content arguments are stored. A non-empty urlContent takes precedence, and htmlContent
     * is then ignored.
     */
    public static Intent newInstance(Context context, String abColor, String name, String abTitle,
                                     String urlContent, String htmlContent, boolean isOpenMain,
                                     boolean isPushNotification) {
        Intent intent = new Intent(context, WebContentActivity.class);
        intent.putExtra(EXTRA_AB_COLOR, abColor);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_AB_TITLE, abTitle);
        intent.putExtra(EXTRA_URL_CONTENT, urlContent);
        intent.putExtra(EXTRA_HTML_CONTENT, htmlContent);
        intent.putExtra(EXTRA_IS_OPEN_MAIN, isOpenMain);
        intent.putExtra(EXTRA_IS_PUSH_NOTIFICATION, isPushNotification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            abColor = intent.getStringExtra(EXTRA_AB_COLOR);
            name = intent.getStringExtra(EXTRA_NAME);
            abTitle = intent.getStringExtra(EXTRA_AB_TITLE);
            urlContent = intent.getStringExtra(EXTRA_URL_CONTENT);
            htmlContent = intent.getStringExtra(EXTRA_HTML_CONTENT);
            isOpenMain = intent.getBooleanExtra(EXTRA_IS_OPEN_MAIN, false);
            isPushNotification = intent.getBooleanExtra(EXTRA_IS_PUSH_NOTIFICATION, false);
        }

        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = abTitle;
        theToolbar.logo = null;
        theToolbar.background.color = abColor;

        setContentView(R.layout.activity_web_content);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());
        // The back arrow is recoloured black with SRC_ATOP before it is set as the Up indicator.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(drawable);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        // Posted so the toolbar model is applied after the toolbar is laid out;
        // onCreateOptionsMenu posts the same call again.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

        WebView viewWeb = findViewById(R.id.web);
        WebSettings setting = viewWeb.getSettings();
        // JavaScript and DOM storage are switched on, so pages that run scripts or use local
        // storage work inside the view.
        setting.setJavaScriptEnabled(true);
        setting.setDomStorageEnabled(true);
        // Links stay in this view instead of leaving for an outside browser.
        viewWeb.setWebViewClient(new WebViewClient());

        // A null or empty urlContent falls back to htmlContent. That string is loaded with a null
        // base URL, which WebView treats as about:blank.
        if (urlContent != null && !urlContent.isEmpty())
            viewWeb.loadUrl(urlContent);
        else
            viewWeb.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);

        // For example, name "about" gives "about_screen", or "push_notification_about_screen" when
        // the push flag is set. A null name is concatenated as the text "null".
        Analytics.sendFirebaseScreenAnalytic(this, (isPushNotification ? "push_notification_" : "") + name + "_screen");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reapplies the toolbar model after the options menu is created, posted like the call in
        // onCreate.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow takes the same route as the Back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After this activity finishes, ActLanding is started when the screen was opened with
        // isOpenMain, so Back leads to the landing screen.
        if (isOpenMain)
            startActivity(new Intent(this, ActLanding.class));
        // The fade applies to this exit and to ActLanding's start when there is one.
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }
}
