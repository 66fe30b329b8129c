/*
 * Tests profile editing, password change and notification settings through ProfileActivity,
 * ResetPasswordActivity and NotificationsActivity under Robolectric. It covers validation that
 * blocks requests, choosing province, city and birth date through dialogs, and saving to the
 * server and the login preferences. It also checks that a save survives the screen leaving and
 * returning, and the JSON stored for the notification switches. text and type read and write
 * EditTexts by id. pick waits for a list dialog and taps an item, and success messages are read
 * through AccountTest.dialogMessage.
 */
package id.co.ixnoria.news.app;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import id.co.ixnoria.news.app.activity.NotificationsActivity;
import id.co.ixnoria.news.app.activity.ProfileActivity;
import id.co.ixnoria.news.app.activity.ResetPasswordActivity;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit profile, change password and the notification settings, as UserFragment opens them. */
public class ProfileTest extends ServerTestBase {

    private static String text(android.app.Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits for the list dialog titled title and taps its item. */
    private void pick(String title, int item) {
        // The condition needs a showing AlertDialog whose list has more than item entries, so the
        // tap cannot land before the list is filled.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount() > item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Checking the title makes sure the tap goes to the intended dialog, for example the city
        // list and not the province list still on screen.
        assertEquals(title, ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // performItemClick with a null view still runs the dialog's item listener, with position
        // and id both set to item.
        dialog.getListView().performItemClick(null, item, item);
    }

    @Test
    public void editProfileSavesTheNewValues() {
        login();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(context, ProfileActivity.class)).setup().get();
        assertEquals("Budi Santoso", text(profile, R.id.fullname));

        // "081" fails phone validation: the field gets the error and no updateprofile request is
        // sent.
        type(profile, R.id.phone, "081");
        profile.findViewById(R.id.save).performClick();
        assertEquals(context.getString(R.string.label_registrasi_phone_validation),
                ((EditText) profile.findViewById(R.id.phone)).getError().toString());
        assertNull(server.lastRequest("updateprofile"));

        profile.findViewById(R.id.city).performClick();
        // Province at index 1, then city at index 0, gives "Bandung" in the city field.
        pick("Pilih Propinsi", 1);
        pick("Pilih Kota", 0);
        waitFor(() -> text(profile, R.id.city).equals("Bandung"));

        profile.findViewById(R.id.birth_date).performClick();
        waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("date_dialog") != null);
        DatePickerDialog date = (DatePickerDialog) ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("date_dialog")).getDialog();
        // DatePicker months are zero-based, so (1990, 0, 5) is 5 January. The field shows
        // day-month-year without padding: "5-1-1990".
        date.updateDate(1990, 0, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen date reaches the field through the main looper, so it is run before reading.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5-1-1990", text(profile, R.id.birth_date));

        ((Spinner) profile.findViewById(R.id.gender)).setSelection(0);
        type(profile, R.id.phone, "081234567890");
        type(profile, R.id.address, "Jl. Braga No. 5");
        profile.findViewById(R.id.save).performClick();
        waitFor(() -> "Profil berhasil diperbarui.".equals(AccountTest.dialogMessage()));

        NewsServer.Request request = server.lastRequest("updateprofile");
        assertEquals(NewsServer.SEED_USER_EMAIL, request.param("email"));
        assertEquals("1", request.param("gender"));
        // A successful save also copies the new values into the login preferences.
        assertEquals("Bandung", Function.getLoginPreference(context).get("login_states_city"));
        assertEquals("5-1-1990", Function.getLoginPreference(context).get("login_states_birth_date"));
        assertEquals("Jl. Braga No. 5", Function.getLoginPreference(context).get("login_states_address"));
        assertEquals("1", Function.getLoginPreference(context).get("login_states_gender"));
    }

    @Test
    public void profileSavedJustBeforeLeavingTheAppStillGetsItsAnswer() {
        login();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class,
                new Intent(context, ProfileActivity.class)).setup();
        ProfileActivity profile = controller.get();
        type(profile, R.id.phone, "081234567890");
        profile.findViewById(R.id.save).performClick();

        // Another app comes up before the answer does, and the user comes back.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> "Profil berhasil diperbarui.".equals(AccountTest.dialogMessage()));
        assertEquals("081234567890", Function.getLoginPreference(context).get("login_states_phone"));
    }

    @Test
    public void changePasswordClearsTheForm() {
        login();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent(context, ResetPasswordActivity.class)).setup().get();
        type(reset, R.id.old_password, NewsServer.SEED_USER_PASSWORD);
        type(reset, R.id.new_password, "kenanga77");
        type(reset, R.id.retype_password, "kenanga77");
        reset.findViewById(R.id.save).performClick();
        waitFor(() -> "Kata sandi berhasil diubah.".equals(AccountTest.dialogMessage()));

        NewsServer.Request request = server.lastRequest("update-password");
        assertEquals(NewsServer.SEED_USER_EMAIL, request.param("email"));
        assertEquals("kenanga77", request.param("password_new"));
        // After success the old and retyped password fields are emptied.
        assertEquals("", text(reset, R.id.old_password));
        assertEquals("", text(reset, R.id.retype_password));
    }

    @Test
    public void passwordChecksStopTheRequest() {
        login();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, new Intent(context, ResetPasswordActivity.class)).setup().get();
        type(reset, R.id.old_password, "abc");
        type(reset, R.id.new_password, "kenanga77");
        type(reset, R.id.retype_password, "kenanga78");
        reset.findViewById(R.id.save).performClick();

        // All three fields are checked in one tap and do not stop at the first error: "abc" is too
        // short, the new password passes, and the retype does not match.
        assertEquals(context.getString(R.string.label_update_old_password_character_length),
                ((EditText) reset.findViewById(R.id.old_password)).getError().toString());
        assertNull(((EditText) reset.findViewById(R.id.new_password)).getError());
        assertEquals(context.getString(R.string.label_update_retype_password_not_match),
                ((EditText) reset.findViewById(R.id.retype_password)).getError().toString());
        // Any failed check keeps the update-password request from being sent.
        assertNull(server.lastRequest("update-password"));
    }

    @Test
    public void notificationSwitchesAreStored() {
        // No login is needed for these settings.
        NotificationsActivity settings = Robolectric.buildActivity(NotificationsActivity.class, new Intent(context, NotificationsActivity.class)).setup().get();
        Switch news = settings.findViewById(R.id.switch_notifications_news);
        Switch sound = settings.findViewById(R.id.switch_notifications_news_sound);
        Switch vibrate = settings.findViewById(R.id.switch_notifications_news_vibrate);
        assertTrue(news.isChecked());

        // Turning news off also unchecks sound and vibrate. The whole state is stored as JSON
        // under "settings_notifications", and the photo setting keeps its true value.
        news.performClick();
        assertFalse(sound.isChecked());
        assertFalse(vibrate.isChecked());
        JsonObject stored = JsonParser.parseString(Prefs.getInstance(context).getString("settings_notifications", "")).getAsJsonObject();
        assertFalse(stored.get("notification_news").getAsBoolean());
        assertFalse(stored.get("notification_news_sound").getAsBoolean());
        assertTrue(stored.get("notification_photo").getAsBoolean());

        // Turning sound on switches news back on, while vibrate stays off.
        sound.performClick();
        assertTrue(news.isChecked());
        assertFalse(vibrate.isChecked());
        stored = JsonParser.parseString(Prefs.getInstance(context).getString("settings_notifications", "")).getAsJsonObject();
        assertTrue(stored.get("notification_news").getAsBoolean());
    }
}
