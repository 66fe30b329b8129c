/*
 * Opens a screen that hosts VideoLoaderFragment and styles its toolbar from the colour and title
 * it was launched with. newInstance packs six values into an Intent, and onCreate unpacks them
 * into fields. onCreate then fills a TheToolbar configuration, installs the toolbar as the action
 * bar with a white back arrow, and passes the same six values on to the fragment. The
 * configuration is only applied from onCreateOptionsMenu, so theToolbar must already be set by
 * then. Going back, by the up arrow or the system key, closes the screen and opens ActLanding when
 * isOpenMain is set.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.VideoLoaderFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

public class VideoLoaderActivity extends AppCompatActivity {

    public static final String TAG = "VideoLoaderActivity";

    /**
     * newInstance writes these keys and onCreate reads them; if the two sides used different keys,
     * the values would arrive as null or false.
     */
    private static final String ARG_AB_COLOR = "extra_ab_color";
    private static final String ARG_CHANNEL = "extra_channel";
    private static final String ARG_TITLE = "extra_title";
    private static final String ARG_VIDEO_ID = "extra_video_id";
    private static final String ARG_IS_OPEN_MAIN = "extra_is_open_main";
    private static final String ARG_IS_PUSH_NOTIFICATION = "extra_is_push_notification";

    private String abColor;
    private String channel;
    private String title;
    private String videoId;
    private boolean isOpenMain = false;
    private boolean isPushNotification = false;

    private VIVAToolbar vivaToolbar;
    private TheToolbar theToolbar;

    /**
     * Any string argument may be null and is stored as is; this screen applies no fallback colour
     * or title.
     */
    public static Intent newInstance(Context context, String abColor, String channel,
                                     String title, String videoId, boolean isOpenMain,
                                     boolean isPushNotification) {
        Intent intent = new Intent(context, VideoLoaderActivity.class);
        intent.putExtra(ARG_AB_COLOR, abColor);
        intent.putExtra(ARG_CHANNEL, channel);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_VIDEO_ID, videoId);
        intent.putExtra(ARG_IS_OPEN_MAIN, isOpenMain);
        intent.putExtra(ARG_IS_PUSH_NOTIFICATION, isPushNotification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            abColor = intent.getStringExtra(ARG_AB_COLOR);
            channel = intent.getStringExtra(ARG_CHANNEL);
            title = intent.getStringExtra(ARG_TITLE);
            videoId = intent.getStringExtra(ARG_VIDEO_ID);
            // Missing boolean extras read as false, so an Intent built without newInstance neither
            // opens ActLanding on back nor marks a push notification.
            isOpenMain = intent.getBooleanExtra(ARG_IS_OPEN_MAIN, false);
            isPushNotification = intent.getBooleanExtra(ARG_IS_PUSH_NOTIFICATION, false);
        }

        // This configuration is filled before the layout exists and is only handed to the toolbar
        // later, in onCreateOptionsMenu.
        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = title;
        theToolbar.logo = null;
        theToolbar.background.color = abColor;

        setContentView(R.layout.activity_video_loader);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP paints only the arrow's opaque pixels white, so its shape is kept.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar's own title is hidden; the title text travels in theToolbar instead.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // replace discards any fragment already in the container, so a recreated activity shows a
        // freshly built fragment with the Intent's values.
        VideoLoaderFragment fragment = VideoLoaderFragment.newInstance(abColor, channel, title, videoId, isOpenMain, isPushNotification);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_video_detail, fragment)
                .commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after onCreate has finished, so the content view and the fragment transaction
        // are already set up.
        Function.initLocalConfig(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Posting defers initToolbar until the toolbar's message queue runs, after the current
        // layout pass; the configuration built in onCreate is used then.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in onCreate; it is routed through onBackPressed so
        // both paths share the ActLanding and animation logic.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // super.onBackPressed has already closed this screen; ActLanding is started afterwards
        // only when the launcher asked for it.
        if (isOpenMain)
            startActivity(new Intent(this, ActLanding.class));

        // The fade pair replaces the default closing transition and applies to the ActLanding
        // start as well.
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }
}
