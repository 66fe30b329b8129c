package id.co.ixnoria.news.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.CommentActivity;
import id.co.ixnoria.news.app.activity.PaymentActivity;
import id.co.ixnoria.news.app.activity.VideoDailyMotionActivity;
import id.co.ixnoria.news.app.activity.VideoDetailActivity;
import id.co.ixnoria.news.app.activity.VideoLoaderActivity;
import id.co.ixnoria.news.app.adapter.VideoDetailAdapter;
import id.co.ixnoria.news.app.dialog.PremiumContentSupportDialog;
import id.co.ixnoria.news.app.gson.GSONVideoDetail;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.object.VideoCategory;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.share.Prefs;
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
 * Watching videos: open by id, the web player screen, the stream player screen, like, comments,
 * share, favourite and paid videos.
 */
public class VideoTest extends ServerTestBase {

    /** Stores a video and its channel link as a video card of the channel's list does. */
    static void storeVideo(NewsServer server, Context context, String channel, String videoId) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "videodetail/video_id/" + videoId).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            String email = Function.getSharedPreferences(context).getString("login_states_email", "");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(("email=" + URLEncoder.encode(email, "UTF-8")).getBytes(StandardCharsets.UTF_8));
            }
            Video video = new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), GSONVideoDetail.class).video;
            DB db = DB.getInstance(context);
            db.addVideoCategory(new VideoCategory(channel, "video", videoId));
            db.addVideo(video);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Stores the server's ads as the landing screen does, plus the given ones. */
    static void storeAds(NewsServer server, Context context, JsonObject... extra) {
        JsonArray ads = server.data().getAsJsonObject("mainconf").getAsJsonArray("ads").deepCopy();
        for (JsonObject ad : extra) {
            ads.add(ad);
        }
        Prefs.getInstance(context).putString("config_ads", ads.toString());
    }

    static JsonObject banner(String screenName, String slot) {
        JsonObject ad = new JsonObject();
        ad.addProperty("type", "banner");
        ad.addProperty("slot", slot);
        ad.addProperty("positions", "");
        ad.addProperty("sizes", "BANNER|320x50");
        ad.addProperty("screen_name", screenName);
        ad.addProperty("unit_id", "/6499/newsportal/" + slot);
        return ad;
    }

    /** Opens video 2001 of channel "berita", with 2002 and 2003 as the channel's other videos. */
    private VideoDailyMotionActivity openWebPlayer(boolean isPushNotification) {
        storeAds(server, context, banner("detail_dailymotion_berita_screen", "middle"),
                banner("detail_dailymotion_berita_screen", "bottom_sticky"));
        storeVideo(server, context, "berita", "2002");
        storeVideo(server, context, "berita", "2003");
        Activity loader = Robolectric.buildActivity(VideoLoaderActivity.class,
                VideoLoaderActivity.newInstance(context, "#0277bd", "berita", "Video", "2001", false, isPushNotification)).setup().get();
        waitFor(loader::isFinishing);
        VideoDailyMotionActivity activity = follow(loader, VideoDailyMotionActivity.class);
        idle();
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(Activity activity, int position) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 5000);
        return recycler.getLayoutManager().findViewByPosition(position);
    }

    /** The like/comment row. */
    private static View actionRow(Activity activity) {
        for (int i = 0; ; i++) {
            if (row(activity, i).findViewById(R.id.action_like) != null) {
                return row(activity, i);
            }
        }
    }

    private static Fragment fragment(androidx.fragment.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_video_detail);
    }

    @Test
    public void openById() {
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Function.openVideoDetail(host, DB.getInstance(context), "#0277bd", "berita", "Video", "2001", false, false);
        VideoLoaderActivity loader = follow(host, VideoLoaderActivity.class);

        waitFor(loader::isFinishing);
        assertEquals(NewsServer.SEED_USER_EMAIL, server.lastRequest("videodetail/video_id/2001").param("email"));
        assertEquals("x8nw3a1", DB.getInstance(context).getVideo("2001").dmVideoId);
        Intent next = shadowOf(loader).getNextStartedActivity();
        assertEquals(VideoDailyMotionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2001", next.getStringExtra("extra_video_id"));
    }

    @Test
    public void openByIdErrorAndRetry() {
        VideoLoaderActivity loader = Robolectric.buildActivity(VideoLoaderActivity.class,
                VideoLoaderActivity.newInstance(context, "", "berita", "Video", "2999", false, false)).setup().get();
        waitFor(() -> loader.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals("Server Error 404", ((TextView) loader.findViewById(R.id.message)).getText().toString());

        // The video is published meanwhile: the retry opens it.
        synchronized (server) {
            JsonObject video = server.data().getAsJsonArray("videos").get(0).getAsJsonObject().deepCopy();
            video.addProperty("id", "2999");
            server.data().getAsJsonArray("videos").add(video);
        }
        loader.findViewById(R.id.retry).performClick();
        waitFor(loader::isFinishing);
        assertEquals(2, server.requests("videodetail/video_id/2999").size());
        assertEquals("2999", shadowOf(loader).getNextStartedActivity().getStringExtra("extra_video_id"));
    }

    @Test
    public void webPlayer() {
        VideoDailyMotionActivity activity = openWebPlayer(false);
        PlayerWebView player = activity.findViewById(R.id.video);
        assertTrue(shadowOf(player).getLastLoadedUrl().startsWith("https://www.dailymotion.com/embed/?api=nativeBridge"));

        // The player page calls the bridge; the video is loaded once the player is ready.
        PlayerWebView bridge = (PlayerWebView) shadowOf(player).getJavascriptInterface("dmpNativeBridge");
        bridge.triggerEvent("event=apiready");
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.image).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals("player.load(\"x8nw3a1\")", shadowOf(player).getLastEvaluatedJavascript());

        // Description, like/comment row, middle ad, header, the channel's other videos.
        assertEquals("Detik-detik Evakuasi Warga Terdampak Banjir", ((TextView) row(activity, 0).findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) row(activity, 1).findViewById(R.id.like_num)).getText().toString());
        assertEquals(VideoDetailAdapter.TYPE_AD, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemViewType(2));
        assertEquals("Video Lainnya", ((TextView) row(activity, 3).findViewById(R.id.text)).getText().toString());
        assertEquals("Cara Membuat Rendang Padang yang Empuk", ((TextView) row(activity, 4).findViewById(R.id.text)).getText().toString());
        assertEquals(6, ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount());
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.frame_recycler)).getChildCount());

        // The player's full-screen button: landscape without the list and the toolbar; Back leaves it.
        bridge.triggerEvent("event=fullscreen_toggle_requested");
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(View.GONE, activity.findViewById(R.id.frame_recycler).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_layout).getVisibility());
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void streamPlayer() {
        storeVideo(server, context, "berita", "2002");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Function.openVideoDetail(host, DB.getInstance(context), "#6d4c41", "berita", "Video", "2002", true, false);
        VideoDetailActivity activity = follow(host, VideoDetailActivity.class);

        assertEquals("Cara Membuat Rendang Padang yang Empuk", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Resep rendang dari juru masak Bukittinggi.", ((TextView) activity.findViewById(R.id.story)).getText().toString());
        Object player = ReflectionHelpers.getField(activity, "player");
        Object source = ReflectionHelpers.getField(player, "mediaSource");
        assertEquals("ExtractorMediaSource(" + server.baseUrl() + "media/2002.mp4)", source.toString());

        activity.onBackPressed();
        assertEquals(ActLanding.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void like() {
        login();
        VideoDailyMotionActivity activity = openWebPlayer(false);
        actionRow(activity).findViewById(R.id.action_like).performClick();

        waitFor(() -> DB.getInstance(context).getVideo("2001").like == 1);
        idle();
        assertEquals("3", ((TextView) actionRow(activity).findViewById(R.id.like_num)).getText().toString());
        NewsServer.Request request = server.lastRequest("sendlove");
        assertEquals("video", request.param("content_type"));
        assertEquals("2001", request.param("content_id"));
        assertEquals(NewsServer.SEED_USER_EMAIL, request.param("email"));
        Video stored = DB.getInstance(context).getVideo("2001");
        assertEquals(1, stored.like);
        assertEquals(3, stored.likeNum);
    }

    @Test
    public void likeWithoutLogin() {
        VideoDailyMotionActivity activity = openWebPlayer(false);
        actionRow(activity).findViewById(R.id.action_like).performClick();

        assertEquals(context.getString(R.string.need_login_to_use_feature), ShadowToast.getTextOfLatestToast());
        assertEquals(ActLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.lastRequest("sendlove"));
    }

    @Test
    public void comments() {
        VideoDailyMotionActivity activity = openWebPlayer(false);
        actionRow(activity).findViewById(R.id.action_comment).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CommentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1001, started.requestCode & 0xffff);
        assertEquals("2001", started.intent.getStringExtra("extra_id"));

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(CommentActivity.INTENT_SUCCESS_COMMENT, 2));
        assertEquals(3, DB.getInstance(context).getVideo("2001").commentNum);
        idle();
        assertEquals("3", ((TextView) actionRow(activity).findViewById(R.id.comment_num)).getText().toString());
    }

    @Test
    public void share() {
        VideoDailyMotionActivity activity = openWebPlayer(false);
        shadowOf(activity).clickMenuItem(R.id.action_share);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://newsportal.example/video/berita/2001-detik-detik-evakuasi-warga-terdampak-banjir"
                        + "?utm_source=newsportal_android_app&utm_medium=share_button&utm_campaign=share_content"
                        + "\n\nDetik-detik Evakuasi Warga Terdampak Banjir",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favourite() {
        login();
        VideoDailyMotionActivity activity = openWebPlayer(false);
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

        waitFor(() -> "Berhasil ditambahkan ke favorit.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("video", server.lastRequest("favorite/add").param("content_type"));
        assertEquals("2001", server.lastRequest("favorite/add").param("content_id"));
    }

    @Test
    public void paidVideoOpensForItsBuyer() {
        Function.getSharedPreferences(context).edit().putString("login_states_email", "sari@example.com").commit();
        VideoDailyMotionActivity activity = openWebPlayer(false);
        row(activity, 5).findViewById(R.id.layer).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDailyMotionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2003", next.getStringExtra("extra_video_id"));
    }

    @Test
    public void lockedVideo() {
        login();
        VideoDailyMotionActivity activity = openWebPlayer(true);
        row(activity, 5).findViewById(R.id.layer).performClick();
        idle();

        PremiumContentSupportDialog dialog = (PremiumContentSupportDialog) fragment(activity).getFragmentManager()
                .findFragmentByTag("dialog_premium_content");
        assertNotNull(dialog);
        dialog.getView().findViewById(R.id.next).performClick();

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PaymentActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode & 0xffff);
        assertEquals("premium", started.intent.getStringExtra("category_id"));
        assertTrue(started.intent.getBooleanExtra("is_push_notification", false));
    }

    @Test
    public void trialVideoNeedsLogin() {
        storeVideo(server, context, "berita", "2004");
        VideoDailyMotionActivity activity = openWebPlayer(false);
        row(activity, 4).findViewById(R.id.layer).performClick();

        assertEquals(context.getString(R.string.need_login_to_use_feature), ShadowToast.getTextOfLatestToast());
        assertEquals(ActLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
