/*
 * Shows a live TV stream through a LiveTVDailyMotionFragment placed in container_live_tv. The
 * structure matches the other live TV activity: a static newInstance packs extras, onCreate reads
 * them, sets up a toolbar and action bar, and adds the fragment. The differences are that the
 * toolbar here comes from the search variant with a fixed title and no background color from the
 * extras. Its styling is posted from both onCreate and onCreateOptionsMenu, and both the toolbar
 * layout and the toolbar gap are hidden in full screen. Full-screen state is kept in isFullScreen
 * and changed only through rotateScreen.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.LiveTVDailyMotionFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

public class LiveTvDailyMotionActivity extends AppCompatActivity {

    public static final String TAG = "LiveTvDailyMotionActivity";

    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_CHANNEL = "extra_channel";
    private static final String EXTRA_AB_COLOR = "extra_ab_color";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_IS_OPEN_MAIN = "extra_is_open_main";
    private static final String EXTRA_IS_PUSH_NOTIFICATION = "extra_is_push_notification";

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    private String name;
    private String channel;
    private String abColor;
    private String title;
    private Fragment fragment;
    private boolean isOpenMain = false;
    private boolean isPushNotification = false;

    /**
     * Packs the launch arguments under the same key names that onCreate checks; both flags are
     * always written, even when false.
     */
    public static Intent newInstance(Context context, String name, String channel, String abColor,
                                     String title, boolean isOpenMain, boolean isPushNotification) {
        Intent intent = new Intent(context, LiveTvDailyMotionActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_CHANNEL, channel);
        intent.putExtra(EXTRA_AB_COLOR, abColor);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IS_OPEN_MAIN, isOpenMain);
        intent.putExtra(EXTRA_IS_PUSH_NOTIFICATION, isPushNotification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Missing extras leave the fields at their defaults, which are null strings and false
        // flags.
        if (intent != null) {
            if (intent.hasExtra(EXTRA_NAME)) {
                name = intent.getStringExtra(EXTRA_NAME);
            }

            if (intent.hasExtra(EXTRA_CHANNEL)) {
                channel = intent.getStringExtra(EXTRA_CHANNEL);
            }

            if (intent.hasExtra(EXTRA_AB_COLOR)) {
                abColor = intent.getStringExtra(EXTRA_AB_COLOR);
            }

            if (intent.hasExtra(EXTRA_TITLE)) {
                title = intent.getStringExtra(EXTRA_TITLE);
            }

            if (intent.hasExtra(EXTRA_IS_OPEN_MAIN)) {
                isOpenMain = intent.getBooleanExtra(EXTRA_IS_OPEN_MAIN, false);
            }

            if (intent.hasExtra(EXTRA_IS_PUSH_NOTIFICATION)) {
                isPushNotification = intent.getBooleanExtra(EXTRA_IS_PUSH_NOTIFICATION, false);
            }
        }

        // Uses the search toolbar default with a constant title. The abColor extra is not applied
        // to the toolbar here and only reaches the fragment.
        theToolbar = Function.getDefaultTheToolbarSearch();
        theToolbar.title.text = "TVONE LIVE STREAMING";
        theToolbar.logo = null;

        // The layout must be set before VIVAToolbar is created from this activity and its toolbar
        // is installed as the support action bar.
        setContentView(R.layout.activity_live_tv_daily_motion);
        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());

        // The Up arrow is drawn in black by an SRC_ATOP color filter, which keeps the icon's alpha
        // shape.
        final Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The platform title is hidden; the title shown comes from theToolbar through
            // initToolbar.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The toolbar styling is queued here, and again from onCreateOptionsMenu, so initToolbar
        // can run more than once with the same description.
        vivaToolbar.getToolbar().post(() ->
                vivaToolbar.initToolbar(theToolbar));

        // A landscape configuration at creation starts the screen in full screen; rotateScreen
        // then applies the matching orientation lock and window flags.
        isFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        rotateScreen(isFullScreen);

        // The fragment is told the initial full-screen state so its layout matches; replace swaps
        // in a new instance each time onCreate runs.
        fragment = LiveTVDailyMotionFragment.newInstance(name, channel, abColor,
                title, isPushNotification, isFullScreen);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_live_tv, fragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Local config setup is deferred until after onCreate and uses the application context.
        Function.initLocalConfig(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Posting runs initToolbar on the UI thread after menu creation returns, reapplying the
        // same TheToolbar.
        vivaToolbar.getToolbar().post(() ->
                vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The Up button is routed through onBackPressed, so it also leaves full screen first.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the current full-screen request; only onCreate and rotateScreen assign it.
     */
    private boolean isFullScreen = false;

    @Override
    public void onBackPressed() {
        // Example: pressing back in landscape full screen calls initScreen(false) and rotates to
        // portrait; a second press with isFullScreen false finishes the activity.
        if (isFullScreen) {
            ((LiveTVDailyMotionFragment) fragment).initScreen(!isFullScreen);
            rotateScreen(!isFullScreen);
        } else {
            super.onBackPressed();
            // If the caller set isOpenMain, ActLanding is started as this screen finishes.
            if (isOpenMain) {
                startActivity(new Intent(this, ActLanding.class));
            }
            overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
        }
    }

    /**
     * Saves the state, then locks the orientation to sensor landscape or sensor portrait and swaps
     * FULLSCREEN with FORCE_NOT_FULLSCREEN. Both the toolbar layout and the toolbar gap are hidden
     * together in full screen.
     */
    public void rotateScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        vivaToolbar.getToolbarLayout().setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        vivaToolbar.getToolbarGap().setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
    }
}
