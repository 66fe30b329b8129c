/*
 * Exercises VIVAFirebaseMessagingService and the start-up version check. It covers token
 * registration with the logged-in user, a push message becoming a notification that opens its
 * screen, and duplicate nids shown once. It also covers two messages in quick succession,
 * categories switched off, delete-article messages and a forced update from the splash screen.
 * Messages are built from key/value pairs by message, and notifications are read from the shadow
 * NotificationManager. service builds a new service instance on every call, so
 * repeatedNidIsShownOnce shows that the seen nids persist across instances, in
 * Prefs.notificationIds.
 */
package id.co.ixnoria.news.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.ForceUpdateActivity;
import id.co.ixnoria.news.app.activity.NotificationsActivity;
import id.co.ixnoria.news.app.activity.SplashActivity;
import id.co.ixnoria.news.app.activity.TriviaActivity;
import id.co.ixnoria.news.app.object.Cache;
import id.co.ixnoria.news.app.services.VIVAFirebaseMessagingService;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The push token, push messages and the forced update. */
public class PushTest extends ServerTestBase {

    private VIVAFirebaseMessagingService service() {
        return Robolectric.buildService(VIVAFirebaseMessagingService.class).create().get();
    }

    /**
     * The arguments are read in pairs: ("act", "trivia", "nid", "5") adds act=trivia and nid=5. An
     * odd count throws on keyValues[i + 1].
     */
    private static RemoteMessage message(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs the main looper for a while, long enough for an image request to reach the server. */
    private void settle() throws InterruptedException {
        // Twenty-five rounds of idle plus 20 ms sleep give roughly half a second. This is used
        // where the expected result is that nothing happens, so there is no condition to wait for.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void newTokenIsRegisteredWithTheLogin() {
        login();
        service().onNewToken("refreshed");
        // fcmClientId is filled from the answer to the register request, so waiting for it means
        // that request has completed.
        waitFor(() -> !Prefs.getInstance(context).fcmClientId.isEmpty());

        NewsServer.Request register = server.lastRequest("gcmregister");
        // The token sent is the one from FirebaseInstanceId, not the string passed to onNewToken.
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), register.param("token"));
        assertEquals(NewsServer.SEED_USER_EMAIL, register.param("email"));
        assertEquals("budi", register.param("username"));
        assertEquals(context.getPackageName(), register.param("package_name"));
        assertEquals("101", Prefs.getInstance(context).fcmClientId);
        // The topics set is read by reflection to check the subscription to "all".
        Set<String> topics = ReflectionHelpers.getField(FirebaseMessaging.getInstance(), "topics");
        assertTrue(topics.contains("all"));
    }

    @Test
    public void messageShowsANotificationThatOpensItsScreen() {
        service().onMessageReceived(message("act", "trivia", "nid", "5", "id", "7", "title", "Kuis baru",
                "msg", "Ikuti kuis pekan ini", "img", server.baseUrl() + "img/push5.png"));
        // The notification appears only after its image is handled; the next line checks that the
        // image was requested.
        waitFor(() -> notifications().size() == 1);

        assertTrue(server.lastRequest("img/push5.png") != null);
        Notification notification = notifications().get(0);
        assertEquals("Kuis baru", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertTrue(notification.extras.containsKey(NotificationCompat.EXTRA_PICTURE));
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(TriviaActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly NEW_TASK and CLEAR_TASK, so the screen opens in a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertTrue((shadowOf(notification.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

        TriviaActivity trivia = Robolectric.buildActivity(TriviaActivity.class, intent).setup().get();
        waitFor(() -> server.lastRequest("trivia") != null);
        assertEquals("7", server.lastRequest("trivia").param("trivia_id"));
        // A trivia screen opened this way goes on to ActLanding when Back is pressed.
        trivia.onBackPressed();
        follow(trivia, ActLanding.class);
    }

    @Test
    public void repeatedNidIsShownOnce() {
        VIVAFirebaseMessagingService service = service();
        service.onMessageReceived(message("act", "trivia", "nid", "5", "id", "7", "title", "Kuis baru", "img", server.baseUrl() + "img/push5.png"));
        waitFor(() -> notifications().size() == 1);
        // This second message reuses nid 5 and comes through a new service instance. It is
        // dropped: the nid is stored once, its image is never fetched, and the first title stays.
        service().onMessageReceived(message("act", "trivia", "nid", "5", "id", "7", "title", "Kuis lagi", "img", server.baseUrl() + "img/push5b.png"));

        assertEquals(Collections.singletonList("5"), Prefs.getInstance(context).notificationIds);
        assertNull(server.lastRequest("img/push5b.png"));
        assertEquals("Kuis baru", notifications().get(0).extras.getString(NotificationCompat.EXTRA_TITLE));
    }

    @Test
    public void secondMessageBeforeTheFirstImageShowsBoth() {
        VIVAFirebaseMessagingService service = service();
        service.onMessageReceived(message("act", "trivia", "nid", "8", "id", "7", "title", "Kuis baru", "img", server.baseUrl() + "img/push8.png"));
        service.onMessageReceived(message("act", "trivia", "nid", "9", "id", "8", "title", "Kuis lagi", "img", server.baseUrl() + "img/push9.png"));
        waitFor(() -> notifications().size() == 2);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are posted under their nid as id, so both 8 and 9 exist even though the
        // second arrived before the first image.
        assertEquals("Kuis baru", shadowOf(manager).getNotification(8).extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Kuis lagi", shadowOf(manager).getNotification(9).extras.getString(NotificationCompat.EXTRA_TITLE));
    }

    @Test
    public void categorySwitchedOffShowsNothing() throws InterruptedException {
        NotificationsActivity settings = Robolectric.buildActivity(NotificationsActivity.class).setup().get();
        settings.findViewById(R.id.switch_notifications_news).performClick();

        // With news switched off, a "content" message in category "berita" is dropped before its
        // image is fetched.
        service().onMessageReceived(message("act", "content", "nid", "6", "id", "1001", "cat", "berita",
                "title", "Banjir", "img", server.baseUrl() + "img/push6.png"));
        settle();
        assertTrue(notifications().isEmpty());
        assertNull(server.lastRequest("img/push6.png"));

        // A photo message still shows, because the photo setting stays on.
        service().onMessageReceived(message("act", "detail-photo", "nid", "7", "id", "3001", "title", "Car Free Day",
                "img", server.baseUrl() + "img/push7.png"));
        waitFor(() -> notifications().size() == 1);
    }

    @Test
    public void deleteArticleMessageDropsItsCache() {
        DB.getInstance(context).addCacheArticle(new Cache("1001", "{}"));
        DB.getInstance(context).addCacheArticle(new Cache("1002", "{}"));
        // Only the cached article with the message's id is removed, and the message shows no
        // notification.
        service().onMessageReceived(message("act", "delete-article", "id", "1001"));

        assertNull(DB.getInstance(context).getCacheArticle("1001"));
        assertTrue(DB.getInstance(context).getCacheArticle("1002") != null);
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void newerServerVersionForcesTheUpdate() {
        synchronized (server) {
            JsonObject version = server.data().getAsJsonObject("splash").getAsJsonObject("current_version");
            // The server's current version is raised to code 2, name "2.0", above the app's own
            // version.
            version.addProperty("version_code", 2);
            version.addProperty("version_name", "2.0");
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // This waits until the splash answer has been stored as the current version.
        waitFor(() -> server.lastRequest("splash") != null && Function.getCurrentVersion(context).versionCode == 2);
        // The dynamic view is tapped three times, with the looper idled after each tap, before the
        // splash moves on to ActLanding.
        for (int i = 0; i < 3; i++) {
            splash.findViewById(R.id.dynamic).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ActLanding landing = follow(splash, ActLanding.class);
        // Landing sees the newer required version and opens ForceUpdateActivity.
        ForceUpdateActivity update = follow(landing, ForceUpdateActivity.class);

        assertEquals("Versi baru tersedia", Function.getCurrentVersion(context).updateTitle);
        assertEquals("Versi 1.0 sudah tidak didukung. Perbarui ke versi 2.0 untuk menikmati fitur terbaru.",
                ((TextView) update.findViewById(R.id.message)).getText().toString());
        assertEquals("UPDATE KE VERSI 2.0", ((TextView) update.findViewById(R.id.button)).getText().toString());
        update.findViewById(R.id.button).performClick();
        // The update button opens the market details page for the app's own package.
        assertEquals("market://details?id=" + context.getPackageName(),
                shadowOf(update).getNextStartedActivity().getDataString());
    }
}
