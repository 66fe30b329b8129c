/*
 * Robolectric tests that drive the account screens against the NewsServer test server provided by
 * ServerTestBase. Most tests type into fields and click a button, then wait for an asynchronous
 * outcome, such as the activity finishing or a dialog message appearing. They then check the
 * shared preferences, the server's last request to an endpoint, or the next started activity.
 * dialogMessage lets those wait conditions read the latest SweetAlert text.
 */
package id.co.ixnoria.news.app;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.NotificationsActivity;
import id.co.ixnoria.news.app.activity.ProfileActivity;
import id.co.ixnoria.news.app.activity.ResetPasswordActivity;
import id.co.ixnoria.news.app.activity.SettingActivity;
import id.co.ixnoria.news.app.activity.UserActivity;
import id.co.ixnoria.news.app.object.Cache;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, forgot password, the account screen, log out and the info screen. */
public class AccountTest extends ServerTestBase {

    private ActLogin startLogin() {
        // setup runs the activity through create, start and resume, so its views exist before the
        // test types into them.
        return Robolectric.buildActivity(ActLogin.class, ActLogin.newInstance(context)).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The message of the SweetAlertDialog shown last. */
    static String dialogMessage() {
        // With no dialog yet it returns "", so wait conditions can call equals or startsWith on
        // the result without a null check.
        if (ShadowDialog.getLatestDialog() == null) {
            return "";
        }
        // The message view is found by the SweetAlert library's own content_text id.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    @Test
    public void logInStoresTheUserAndCloses() {
        ActLogin login = startLogin();
        type(login, R.id.login_email, NewsServer.SEED_USER_EMAIL);
        type(login, R.id.login_password, NewsServer.SEED_USER_PASSWORD);
        login.findViewById(R.id.login).performClick();
        // Login goes over the network, so the checks run only once the activity has started
        // finishing.
        waitFor(login::isFinishing);

        // The server must have received the password exactly as it was typed.
        assertEquals(NewsServer.SEED_USER_PASSWORD, server.lastRequest("login").param("password"));
        SharedPreferences prefs = Function.getSharedPreferences(context);
        assertTrue(prefs.getBoolean("isLogin", false));
        // The login preference map must hold 11 entries. This pins the set of login_states keys
        // that a login writes.
        assertEquals(11, Function.getLoginPreference(context).size());
        assertEquals("budi", prefs.getString("login_states_username", null));
        assertEquals("Budi Santoso", prefs.getString("login_states_fullname", null));
        assertEquals("17-8-1990", prefs.getString("login_states_birth_date", null));
        assertEquals("1001", prefs.getString("login_states_app_id", null));
        // The social id is stored as an empty string, not left out. The null default would show if
        // the key were missing.
        assertEquals("", prefs.getString("login_states_user_social_id", null));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        ActLogin login = startLogin();
        type(login, R.id.login_email, NewsServer.SEED_USER_EMAIL);
        type(login, R.id.login_password, "salah123");
        login.findViewById(R.id.login).performClick();
        // The dialog must show the server's own error text, and the activity must stay open with
        // isLogin unset.
        waitFor(() -> dialogMessage().equals("Email atau kata sandi salah."));

        assertFalse(login.isFinishing());
        assertFalse(Function.getSharedPreferences(context).getBoolean("isLogin", false));
    }

    @Test
    public void registerThenLogInWithTheNewEmail() {
        ActLogin login = startLogin();
        login.findViewById(R.id.open_register).performClick();
        type(login, R.id.register_fullname, "Rina Wati");
        type(login, R.id.register_email, "rina@example.com");
        type(login, R.id.register_password, "mawar99");
        login.findViewById(R.id.register).performClick();
        // After a successful registration the screen switches back to the login form with the new
        // email filled in, as the next two asserts check.
        waitFor(() -> dialogMessage().equals("Registrasi berhasil. Silakan login."));

        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_login).getVisibility());
        assertEquals("rina@example.com", ((EditText) login.findViewById(R.id.login_email)).getText().toString());
        type(login, R.id.login_password, "mawar99");
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        // The full name proves the second login used the newly registered account.
        assertEquals("Rina Wati", Function.getLoginPreference(context).get("login_states_fullname"));
    }

    @Test
    public void forgotPasswordSendsTheEmail() {
        ActLogin login = startLogin();
        login.findViewById(R.id.open_forgot_password).performClick();
        type(login, R.id.forgot_password_email, NewsServer.SEED_USER_EMAIL);
        login.findViewById(R.id.forgot_password).performClick();
        waitFor(() -> dialogMessage().startsWith("Tautan untuk mengatur ulang kata sandi"));

        assertEquals(NewsServer.SEED_USER_EMAIL, server.lastRequest("forgotpass").param("email"));
    }

    /** The landing screen's navigation item "Akun". */
    private void openAccountItem(ActLanding landing) {
        LinearLayout navigation = landing.findViewById(R.id.navigation);
        // Navigation items are added after the landing screen starts, so the loop waits until at
        // least one exists.
        waitFor(() -> navigation.getChildCount() > 0);
        for (int i = 0; i < navigation.getChildCount(); i++) {
            View item = navigation.getChildAt(i);
            // contentEquals is used because getText returns a CharSequence, not a String.
            if ("Akun".contentEquals(((TextView) item.findViewById(R.id.title)).getText())) {
                item.performClick();
                return;
            }
        }
        // Fails the test when no item carries that label.
        throw new AssertionError("no Akun item");
    }

    @Test
    public void accountScreenShowsTheUserAndOpensItsScreens() {
        ActLanding landing = Robolectric.buildActivity(ActLanding.class).setup().get();
        openAccountItem(landing);
        // While logged out, the Akun item leads to the login screen.
        follow(landing, ActLogin.class);

        login();
        Function.getSharedPreferences(context).edit()
                .putString("login_states_avatar", server.baseUrl() + "img/avatar_budi.png?w=64&h=64").commit();
        openAccountItem(landing);
        UserActivity user = follow(landing, UserActivity.class);
        assertEquals("Budi Santoso", ((TextView) user.findViewById(R.id.tv_username)).getText().toString());
        assertEquals(NewsServer.SEED_USER_EMAIL, ((TextView) user.findViewById(R.id.tv_user_email)).getText().toString());
        waitFor(() -> server.lastRequest("img/avatar_budi.png") != null);

        // These arrays run in parallel: clicking buttons[i] must open screens[i].
        int[] buttons = {R.id.button_user_profile, R.id.button_user_password, R.id.button_user_notifications, R.id.button_user_info};
        Class<?>[] screens = {ProfileActivity.class, ResetPasswordActivity.class, NotificationsActivity.class, SettingActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            user.findViewById(buttons[i]).performClick();
            // asSubclass gives follow a Class of an Activity type.
            follow(user, screens[i].asSubclass(Activity.class));
        }
    }

    @Test
    public void logOutClearsTheLoginAndOpensTheLandingScreen() {
        login();
        // Seeds a cached list so the test can check that logging out removes it.
        DB.getInstance(context).addCacheAbstractList(new Cache("terkini", "{}"));
        UserActivity user = Robolectric.buildActivity(UserActivity.class,
                UserActivity.newInstance(context, "#ffffff", "Akun", false)).setup().get();
        user.findViewById(R.id.btn_log_out).performClick();

        // After logging out, every login value is blanked to "" while the isLogin key is removed
        // entirely, as the next assert checks.
        for (String value : Function.getLoginPreference(context).values()) {
            assertEquals("", value);
        }
        assertFalse(Function.getSharedPreferences(context).contains("isLogin"));
        assertNull(DB.getInstance(context).getCacheAbstractList("terkini"));
        Intent landing = shadowOf(user).getNextStartedActivity();
        assertEquals(ActLanding.class.getName(), landing.getComponent().getClassName());
        // The flags must match exactly, so the landing screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, landing.getFlags());
        // The activity finishes only after work posted to the main looper. Idling it for 1000 ms
        // lets that work run before isFinishing is checked.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(user.isFinishing());
    }

    @Test
    public void infoShowsTheVersionAndClearsTheCache() throws Exception {
        // A placeholder file in the Glide cache directory. The clear cache button must delete it.
        File cached = new File(context.getCacheDir(), "glide/0.png");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();

        // The version text is built from the app's version name.
        assertEquals("Versi 1.0", ((TextView) setting.findViewById(R.id.version)).getText().toString());
        setting.findViewById(R.id.clear_cache).performClick();
        assertFalse(cached.exists());
    }
}
