/*
 * Tests the two live TV screens reached through Function.openLiveTv: LiveTvActivity, whose
 * LiveTvFragment plays a stream, for video live1, and LiveTvDailyMotionActivity, with a web
 * player, for live2. open() stores the ad config and the video in DB through VideoTest's helpers,
 * and lets a blank host activity call openLiveTv. It then asserts which screen was picked and
 * builds that screen from the intent. The tests read the fragment's player by reflection and
 * advance the main looper clock for timed UI. They check likes and comment counts on screen, in
 * the DB video row and in the server's request log.
 */
package id.co.ixnoria.news.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.ExoPlaybackException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;

import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.CommentActivity;
import id.co.ixnoria.news.app.activity.LiveTvActivity;
import id.co.ixnoria.news.app.activity.LiveTvDailyMotionActivity;
import id.co.ixnoria.news.app.fragment.LiveTvFragment;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.widget.PlayerWebView;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live TV: the stream player (live1) and the web player channel (live2), likes and comments.
 */
public class LiveTvTest extends ServerTestBase {

    /** Opens a live video of the "live" channel as its card does. */
    private <T extends Activity> ActivityController<T> open(String videoId, Class<T> type) {
        // Ads and the video go into DB first, since openLiveTv is handed the DB and only the video
        // id.
        VideoTest.storeAds(server, context);
        VideoTest.storeVideo(server, context, "live", videoId);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openLiveTv picks the screen from the stored video, and the assert checks the pick
        // against the class each test expects: live1 gets LiveTvActivity, live2 the web player
        // screen.
        Function.openLiveTv(host, DB.getInstance(context), videoId, "live", "#b71c1c", "Live", false, false);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static LiveTvFragment fragment(FragmentActivity activity) {
        return (LiveTvFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container_live_tv);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void liveStream() {
        LiveTvActivity activity = open("live1", LiveTvActivity.class).get();

        // The stream, after the pre-roll of the seed config, and the middle banner.
        Object player = ReflectionHelpers.getField(fragment(activity), "player");
        Object source = ReflectionHelpers.getField(player, "mediaSource");
        assertEquals("AdsMediaSource(HlsMediaSource(" + server.baseUrl() + "media/live1.m3u8))", source.toString());
        // The single child of layout_ads is the middle banner.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.layout_ads)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());
        // The like and comment numbers come from the stored live1 entry.
        assertEquals("1", text(activity, R.id.like_num));
        assertEquals("0", text(activity, R.id.comment_num));

        // The controls hide after 3 s; a tap on the video shows them.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_pause).getVisibility());
        // The main looper is paused, so the 3 s hide timer fires only when its clock is advanced
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.play_pause).getVisibility());
        activity.findViewById(R.id.frame_video).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.controllers).getVisibility());

        // Pause stops the stream; play starts it again, buffering first.
        activity.findViewById(R.id.play_pause).performClick();
        // Pause releases the player and nulls the field, not just playback.
        assertNull(ReflectionHelpers.getField(fragment(activity), "player"));
        activity.findViewById(R.id.play_pause).performClick();
        // Runs at most 10 single tasks until the status text appears, to catch "buffering..."
        // before a full idle clears it.
        for (int i = 0; i < 10 && text(activity, R.id.status).isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals("buffering...", text(activity, R.id.status));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", text(activity, R.id.status));

        // Full screen in landscape; Back leaves it.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        activity.findViewById(R.id.full_screen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_layout).getVisibility());
        // In full screen the frame height equals the portrait width. After Back it returns to
        // 16:9; for a width of 1080, integer division gives 1080 * 9 / 16 = 607.
        assertEquals(width, activity.findViewById(R.id.frame_video).getLayoutParams().height);
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(width * 9 / 16, activity.findViewById(R.id.frame_video).getLayoutParams().height);
        // Back only leaves full screen, and the activity stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void tapOnThePlayerShowsTheControls() {
        LiveTvActivity activity = open("live1", LiveTvActivity.class).get();
        // Same 3 s wait as in liveStream, so the controls are hidden before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.play_pause).getVisibility());

        // The player fills the video frame, so a tap on the video lands on it.
        activity.findViewById(R.id.player).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play_pause).getVisibility());
    }

    @Test
    public void playerReleasedWhenScreenCloses() {
        ActivityController<LiveTvActivity> controller = open("live1", LiveTvActivity.class);
        Object player = ReflectionHelpers.getField(fragment(controller.get()), "player");
        assertNotNull(player);

        // Back, then pause and stop. released is a private flag on the player object taken before
        // closing, read by reflection.
        controller.get().onBackPressed();
        controller.pause().stop();
        assertTrue(ReflectionHelpers.<Boolean>getField(player, "released"));
    }

    @Test
    public void playerError() {
        LiveTvActivity activity = open("live1", LiveTvActivity.class).get();
        // The message names the server URL. The status shows "Unable to connect to server."
        // instead of the URL.
        fragment(activity).onPlayerError(ExoPlaybackException.createForSource(new IOException("Unable to connect to " + server.baseUrl())));
        assertEquals("Unable to connect to server.", text(activity, R.id.status));
        assertNull(ReflectionHelpers.getField(fragment(activity), "player"));

        // An error without a message.
        activity.findViewById(R.id.play_pause).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fragment(activity).onPlayerError(ExoPlaybackException.createForSource(new IOException()));
        assertEquals("UNKNOWN ERROR", text(activity, R.id.status));
        assertEquals("UNKNOWN ERROR", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webPlayerChannel() {
        LiveTvDailyMotionActivity activity = open("live2", LiveTvDailyMotionActivity.class).get();
        PlayerWebView player = activity.findViewById(R.id.video);
        // The web player loads an embed URL with the native bridge API. The placeholder image
        // stays visible until the player reports ready.
        assertTrue(shadowOf(player).getLastLoadedUrl().startsWith("https://www.dailymotion.com/embed/?api=nativeBridge"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image).getVisibility());

        // The JavaScript interface registered as dmpNativeBridge is the PlayerWebView itself.
        // triggerEvent feeds it events as the page script would.
        PlayerWebView bridge = (PlayerWebView) shadowOf(player).getJavascriptInterface("dmpNativeBridge");
        bridge.triggerEvent("event=apiready");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // apiready hides the placeholder and the loading view and loads the video through
        // evaluated player.load JavaScript.
        assertEquals("player.load(\"x8live2\")", shadowOf(player).getLastEvaluatedJavascript());

        // A full-screen request from the page switches to landscape and hides the toolbar, as the
        // native full-screen button does on the stream screen.
        bridge.triggerEvent("event=fullscreen_toggle_requested");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_layout).getVisibility());
        assertTrue(player.isFullScreen());
    }

    @Test
    public void like() {
        // Logged out, the login opens; back from it, the like is sent.
        ActivityController<LiveTvActivity> controller = open("live1", LiveTvActivity.class);
        // Logged out, the tap starts ActLogin instead of sending a like.
        controller.get().findViewById(R.id.action_like).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        login();
        // Running the lifecycle back through restart lets the screen see the login.
        controller.pause().stop().restart().start().resume();
        controller.get().findViewById(R.id.action_like).performClick();
        // The count goes from the stored 1 to 2 once sendlove is answered.
        waitFor(() -> "2".equals(text(controller.get(), R.id.like_num)));
        assertEquals("live", server.lastRequest("sendlove").param("content_type"));
        assertEquals("live1", server.lastRequest("sendlove").param("content_id"));
        assertEquals(NewsServer.SEED_USER_EMAIL, server.lastRequest("sendlove").param("email"));

        // No second login is needed: the login from above still holds for the web player screen.
        LiveTvDailyMotionActivity channel = open("live2", LiveTvDailyMotionActivity.class).get();
        channel.findViewById(R.id.action_like).performClick();
        waitFor(() -> "1".equals(text(channel, R.id.like_num)));
        assertEquals("live2", server.lastRequest("sendlove").param("content_id"));
        // The new count is also written to the DB video row.
        assertEquals(1, DB.getInstance(context).getVideo("live2").like);
    }

    @Test
    public void comments() {
        comment(open("live1", LiveTvActivity.class).get(), "live1");
        comment(open("live2", LiveTvDailyMotionActivity.class).get(), "live2");
    }

    private void comment(Activity activity, String videoId) {
        activity.findViewById(R.id.action_comment).performClick();

        // Gives both the intent and the request code of the comment screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), started.intent.getComponent().getClassName());
        // & 0xffff keeps the low 16 bits, so the check holds whether or not higher bits were added
        // to the code on its way out.
        assertEquals(1001, started.requestCode & 0xffff);
        assertEquals("live", started.intent.getStringExtra("extra_type"));
        assertEquals(videoId, started.intent.getStringExtra("extra_id"));

        // Feeds back the result CommentActivity sets after a post. The extra value 2 becomes both
        // the shown count and the DB commentNum.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(CommentActivity.INTENT_SUCCESS_COMMENT, 2));
        assertEquals("2", text(activity, R.id.comment_num));
        assertEquals(2, DB.getInstance(context).getVideo(videoId).commentNum);
    }
}
