package id.co.ixnoria.news.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import id.co.ixnoria.news.app.util.CacheManager;
import id.co.ixnoria.news.app.util.FCM;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in news server for each test and points the app at it, as a run after the
 * first one finds it: remote config answers with the server's address and the prefs already hold
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {

    protected NewsServer server;
    protected Context context;

    @Before
    public void startServer() {
        server = NewsServer.start();
        context = RuntimeEnvironment.getApplication();
        System.setProperty("remote_config.base_url", server.baseUrl());
        System.setProperty("remote_config.base_url_2", server.baseUrl());
        ReflectionHelpers.setStaticField(FCM.class, "instance", null);
        ReflectionHelpers.setStaticField(CacheManager.class, "instance", null);
        Function.getSharedPreferences(context).edit()
                .putInt(Constant.APP_VERSION_CODE, 1)
                .putString("base_url", server.baseUrl())
                .putString("base_url_2", server.baseUrl())
                .commit();
        Function.initLocalConfig(context);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley answers on its own threads). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in 10 s");
    }

    /** Stores the seeded user's login the way a login does. */
    protected void login() {
        Function.getSharedPreferences(context).edit()
                .putBoolean("isLogin", true)
                .putString("login_states_email", NewsServer.SEED_USER_EMAIL)
                .putString("login_states_username", "budi")
                .putString("login_states_fullname", "Budi Santoso")
                .commit();
    }

    /** The activity the given one started last, built and shown. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
