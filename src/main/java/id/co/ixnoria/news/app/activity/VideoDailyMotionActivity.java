/*
 * Plays one video through VideoDailyMotionFragment in container_video_detail, under a toolbar
 * whose title and colour come from the launch extras. Full-screen state is tracked here. onCreate
 * starts in full screen when the device is already landscape. rotateScreen switches the
 * orientation, the window flags and the toolbar visibility. Back first leaves full screen and only
 * then finishes. The fragment hands the loaded Video back through updateOptionMenu, and share and
 * favorite show a toast until it arrives. In onStart, a favorite add flagged on favoriteUtil is
 * started when a login email exists, and the flag is then cleared; onStop cancels the request.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.VideoDailyMotionFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.util.FavoriteUtil;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

import java.util.Map;

public class VideoDailyMotionActivity extends AppCompatActivity {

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
    private String email;

    private Fragment fragment;

    private Video video;

    private FavoriteUtil favoriteUtil;

    private boolean isOpenMain;
    private boolean isPushNotification;
    private boolean isFullScreen;

    private VIVAToolbar vivaToolbar;
    private TheToolbar theToolbar;

    /**
     * onCreate reads each of these extras back under the same key.
     */
    public static Intent newInstance(Context context, String abColor, String channel, String title, String videoId, boolean isOpenMain, boolean isPushNotification) {
        Intent intent = new Intent(context, VideoDailyMotionActivity.class);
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
            isOpenMain = intent.getBooleanExtra(ARG_IS_OPEN_MAIN, false);
            isPushNotification = intent.getBooleanExtra(ARG_IS_PUSH_NOTIFICATION, false);
        }

        theToolbar = Function.getDefaultTheToolbar();
        // The default toolbar config is changed to show the extra title and background colour and
        // no logo.
        theToolbar.title.text = title;
        theToolbar.logo = null;
        theToolbar.background.color = abColor;

        // "video" is the content type FavoriteUtil is built with for favorites from this screen.
        favoriteUtil = new FavoriteUtil(VideoDailyMotionActivity.this, "video");

        setContentView(R.layout.activity_video_daily_motion);

        vivaToolbar = new VIVAToolbar(VideoDailyMotionActivity.this);
        setSupportActionBar(vivaToolbar.getToolbar());

        Drawable drawable = ContextCompat.getDrawable(VideoDailyMotionActivity.this, R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP keeps the arrow's shape but paints it black.
        drawable.setColorFilter(ContextCompat.getColor(VideoDailyMotionActivity.this, R.color.black), PorterDuff.Mode.SRC_ATOP);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Posted so initToolbar runs after the toolbar has been set as the action bar and the
        // current work on the queue is done.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

        // Example: launched while landscape, isLandscape is true, so rotateScreen(true) locks
        // sensor landscape, makes the window full screen and hides the toolbar.
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        isFullScreen = isLandscape;
        rotateScreen(isLandscape);

        // The fragment is created after rotateScreen, so it gets the full-screen value already
        // set.
        fragment = VideoDailyMotionFragment.newInstance(abColor, channel, title, videoId, isPushNotification, isFullScreen);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_video_detail, fragment).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();

        getProfile();

        // The add runs only with a non-empty email and the isOnAddFavorite flag set. It reuses the
        // loaded video's id and title.
        if (email != null && !email.isEmpty() && favoriteUtil.isOnAddFavorite) {
            favoriteUtil.email = email;
            favoriteUtil.contentId = video.videoId;
            favoriteUtil.contentTitle = video.title;
            favoriteUtil.startRequestAddFavorite();
        }

        // The flag is cleared in every case, so a later onStart does not start the same add again.
        favoriteUtil.isOnAddFavorite = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        favoriteUtil.cancelRequestAddFavorite();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_detail, menu);
        // This runs again after every menu rebuild, including the one that updateOptionMenu
        // triggers with invalidateOptionsMenu.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_share:
                share();
                // Share and favorite fall through to the superclass result instead of returning
                // true.
                break;
            case R.id.action_favorite:
                // video stays null until the fragment calls updateOptionMenu.
                if (video == null) {
                    Toast.makeText(this, R.string.waiting_content, Toast.LENGTH_SHORT).show();
                } else {
                    favoriteUtil.email = email;
                    favoriteUtil.contentId = video.videoId;
                    favoriteUtil.contentTitle = video.title;
                    favoriteUtil.addFavorite();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // In full screen, back only returns the fragment and window to portrait and consumes the
        // press, so a second press is needed to leave.
        if (isFullScreen) {
            ((VideoDailyMotionFragment) fragment).initScreen(false);
            rotateScreen(false);
            return;
        }
        super.onBackPressed();
        if (isOpenMain) {
            // When isOpenMain is set, the landing screen is started after this activity finishes.
            startActivity(new Intent(this, ActLanding.class));
        }
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * The fragment calls this with the loaded video. Invalidating the menu rebuilds it through
     * onCreateOptionsMenu.
     */
    public void updateOptionMenu(Video video) {
        this.video = video;
        invalidateOptionsMenu();
    }

    private void getProfile() {
        Map<String, String> maps = Function.getLoginPreference(this);
        // email is null when the preferences hold no login email, and the onStart check then skips
        // the pending favorite.
        email = maps.get("login_states_email");
    }

    private void share() {
        // Sharing needs a loaded video with a non-empty URL; otherwise only an error toast is
        // shown.
        if (video == null || video.url == null || video.url.isEmpty()) {
            Toast.makeText(this, R.string.share_error_url, Toast.LENGTH_SHORT).show();
            return;
        }

        // isPushNotification is passed on to the link builder unchanged.
        Function.shareDynamicLink(this, Uri.parse(video.url), video.title, isPushNotification);
    }

    public void rotateScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        if (isFullScreen) {
            // Sensor landscape allows either landscape rotation. FORCE_NOT_FULLSCREEN is cleared
            // before FULLSCREEN is set, so the two window flags are never both on.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            // The reverse of the full-screen branch: portrait is locked and FULLSCREEN is swapped
            // for FORCE_NOT_FULLSCREEN.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        // The toolbar and its gap view are hidden in full screen and shown otherwise.
        vivaToolbar.getToolbarLayout().setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        vivaToolbar.getToolbarGap().setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
    }
}
