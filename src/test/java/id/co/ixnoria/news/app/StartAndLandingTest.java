/*
 * Checks the splash screen's timed image sequence, its move to the landing screen when the server
 * stays silent, and the landing screen's stored config, navigation and list switching. Time is
 * driven on Robolectric's main looper: idleUntil advances uptime to an absolute target, so checks
 * land just before and at each deadline. glideModel reads the model of the Glide request kept in
 * an ImageView's tag to tell which splash image is loading, and rows counts the list fragment's
 * items in the landing container, returning 0 until it exists.
 */
package id.co.ixnoria.news.app;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.SplashActivity;
import id.co.ixnoria.news.app.fragment.AbstractListFragment;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.util.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start (splash screen) and the landing screen. */
public class StartAndLandingTest extends ServerTestBase {

    @Test
    public void splashShowsEachImageForItsDurationAndATapSkipsToLanding() {
        // Taken before setup, so it is no later than the moment the first image could start.
        long started = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.dynamic);
        waitFor(() -> String.valueOf(glideModel(image)).contains("splash1.png"));
        // Taken after the first image is requested, so the image started between started and
        // answered.
        long answered = SystemClock.uptimeMillis();

        // The first image (1500 ms) was shown at the answer, some time between the two.
        idleUntil(started + 1499);
        assertTrue(String.valueOf(glideModel(image)).contains("splash1.png"));
        // answered + 1500 is at or after the latest possible switch time, so the second image must
        // be showing.
        idleUntil(answered + 1500);
        assertTrue(String.valueOf(glideModel(image)).contains("splash2.png"));
        assertNull(shadowOf(splash).getNextStartedActivity());

        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // follow fails unless the tap started ActLanding.
        follow(splash, ActLanding.class);
    }

    @Test
    public void splashReachesLandingWhenTheServerGivesNoAnswerIn2Seconds() throws Exception {
        // Port 0 takes a free port on loopback; the socket is never accepted or answered, so
        // requests to it hang until they time out.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))) {
            String silentUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            System.setProperty("remote_config.base_url", silentUrl);
            // Both the system property and the stored base_url point at the silent socket, so
            // neither source reaches the real server.
            Function.getSharedPreferences(context).edit().putString("base_url", silentUrl).commit();

            long started = SystemClock.uptimeMillis();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // One millisecond before the 2-second limit nothing has been started; at the limit the
            // landing screen has.
            idleUntil(started + 1999);
            assertNull(shadowOf(splash).getNextStartedActivity());
            idleUntil(started + 2000);
            follow(splash, ActLanding.class);

            // The request's own 2-second timeout comes later and opens nothing more.
            long end = System.currentTimeMillis() + 3000;
            // The request timeout runs on network threads in real time, not looper time, so real
            // time passes here while the looper keeps delivering callbacks.
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // A second started activity here would mean the timeout opened the landing screen
            // again.
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void landingStoresTheMainConfigShowsTheMenusAndListsAndSwitchesList() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ImageView image = splash.findViewById(R.id.dynamic);
        waitFor(() -> glideModel(image) != null);
        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ActLanding landing = follow(splash, ActLanding.class);

        LinearLayout navigation = landing.findViewById(R.id.navigation);
        // Both the menu and the first list must be loaded before the stored config is checked.
        waitFor(() -> navigation.getChildCount() > 0 && rows(landing) > 0);
        // The expected timestamp comes from the server's own data, so the check holds whatever
        // value is seeded.
        long timestamp = server.data().getAsJsonObject("mainconf").get("timestamp").getAsLong();
        Prefs prefs = Prefs.getInstance(context);
        assertEquals(timestamp, prefs.getLong("local_main_config_timestamp", 0));
        assertTrue(prefs.getString("config_ads", "").contains("/6499/newsportal/terkini_sticky"));
        assertEquals(3, DB.getInstance(context).getAllPattern().size());
        assertEquals(11, navigation.getChildCount());
        assertEquals("Berita Terkini", ((TextView) navigation.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals(1, server.requests("list/terkini").size());

        navigation.getChildAt(1).performClick();
        waitFor(() -> server.requests("kanal/ekonomi").size() == 1 && rows(landing) > 0);
        Fragment list = landing.getSupportFragmentManager().findFragmentById(R.id.container_landing);
        // The list fragment's api_url is the server base URL followed by "kanal/ekonomi".
        assertEquals(server.baseUrl() + "kanal/ekonomi", list.getArguments().getString("api_url"));
    }

    private static void idleUntil(long uptime) {
        // Idles for the remaining time, for example started at 100 and now at 350 with target
        // started + 1499 idles 1249 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    private static Object glideModel(ImageView view) {
        Object request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // Glide keeps its request in the view tag; the private "model" field holds what is loaded,
        // read by reflection, and null is returned when no request is tagged.
        return request instanceof Request ? ReflectionHelpers.getField(request, "model") : null;
    }

    private static int rows(ActLanding landing) {
        Fragment list = landing.getSupportFragmentManager().findFragmentById(R.id.container_landing);
        // 0 until the container holds a list fragment with its view created.
        if (!(list instanceof AbstractListFragment) || list.getView() == null) {
            return 0;
        }
        RecyclerView recycler = list.getView().findViewById(R.id.recycler);
        return recycler.getAdapter().getItemCount();
    }
}
