/*
 * Reads the video id, toolbar colour, title and open-main flag from the intent built by
 * newInstance. It then loads the stored Video from DB and shows its title and story under a 16:9
 * player. The player is built from video.videoURL in onStart only while none exists, and it is
 * released in onStop, so each return to the screen builds a new one. onCreate loads video before
 * onStart runs, as the activity lifecycle orders them. Back, from the toolbar arrow or the key,
 * may start ActLanding first and always fades out.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

/**
 * Plays a stored video that has no Dailymotion id: its video_url in ExoPlayer, with the title and
 * the story below.
 */
public class VideoDetailActivity extends AppCompatActivity {

    /**
     * Keys under which newInstance stores its arguments as intent extras.
     */
    private static final String ARG_AB_COLOR = "extra_ab_color";
    private static final String ARG_CHANNEL = "extra_channel";
    private static final String ARG_TITLE = "extra_title";
    private static final String ARG_VIDEO_ID = "extra_video_id";
    private static final String ARG_IS_OPEN_MAIN = "extra_is_open_main";
    private static final String ARG_IS_PUSH_NOTIFICATION = "extra_is_push_notification";

    private String abColor;
    private String title;
    private String videoId;
    private boolean isOpenMain;

    private Video video;
    private SimpleExoPlayer player;

    private PlayerView viewPlayer;
    private TextView viewTitle;
    private TextView viewStory;

    private VIVAToolbar vivaToolbar;
    private TheToolbar theToolbar;

    /**
     * Builds the explicit intent for this screen; the caller starts it. A true isOpenMain makes
     * Back open ActLanding.
     */
    public static Intent newInstance(Context context, String abColor, String channel, String title, String videoId, boolean isOpenMain, boolean isPushNotification) {
        Intent intent = new Intent(context, VideoDetailActivity.class);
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
            title = intent.getStringExtra(ARG_TITLE);
            videoId = intent.getStringExtra(ARG_VIDEO_ID);
            // A missing flag counts as false, so Back then only finishes this screen.
            isOpenMain = intent.getBooleanExtra(ARG_IS_OPEN_MAIN, false);
        }

        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = title;
        theToolbar.logo = null;
        // The toolbar takes abColor as its background and the intent title as its text, with the
        // logo removed.
        theToolbar.background.color = abColor;

        setContentView(R.layout.activity_video_detail);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        // SRC_ATOP keeps the arrow's shape and replaces its colour with black.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        viewPlayer = findViewById(R.id.player);
        viewTitle = findViewById(R.id.title);
        viewStory = findViewById(R.id.story);

        // A 16:9 player across the screen width.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Integer arithmetic: a 1080-pixel-wide screen gives 1080 * 9 / 16 = 9720 / 16 = 607
        // pixels of height.
        viewPlayer.getLayoutParams().height = displayMetrics.widthPixels * 9 / 16;

        // Function.openVideoDetail opens this screen only for a video stored in DB.
        video = DB.getInstance(this).getVideo(videoId);
        viewTitle.setText(video.title);
        viewStory.setText(video.story);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps to one player. onStart also runs on return from the background,
        // after onStop has released the player and set it to null.
        if (player == null) {
            Uri uri = Uri.parse(video.videoURL);
            // Util.getUserAgent builds the user agent string from the given application name plus
            // version information.
            DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "ixnoria.co.id"));
            // The type is inferred from the URI: a path ending in .m3u8 gives TYPE_HLS and .mpd
            // gives TYPE_DASH. Anything else goes to the extractor source, which reads plain files
            // such as MP4.
            int type = Util.inferContentType(uri);
            MediaSource mediaSource = type == C.TYPE_HLS ? new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                    : type == C.TYPE_DASH ? new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
                    : new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

            player = ExoPlayerFactory.newSimpleInstance(this);
            // playWhenReady is set before prepare, so playback starts as soon as enough media is
            // buffered.
            player.setPlayWhenReady(true);
            viewPlayer.setPlayer(player);
            player.prepare(mediaSource);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Released when the screen is hidden, so nothing plays on after Back.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reapplies the toolbar model each time the options menu is created, posted so it runs
        // after the current layout pass.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity first; ActLanding is then started on top of
        // whatever remains.
        super.onBackPressed();
        // Opened from a push or a link, Back leads to the landing screen.
        if (isOpenMain) {
            startActivity(new Intent(this, ActLanding.class));
        }
        // The fade applies to this exit and to ActLanding's entrance when it is started.
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }
}
