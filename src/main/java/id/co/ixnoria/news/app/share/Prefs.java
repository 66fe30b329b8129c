/*
 * Keeps one Prefs per application context over the shared preference file from
 * Function.getSharedPreferences. The constructor loads the FCM token and client id, the font size
 * and the notification id list from that file, and the app version from Function. Callers change a
 * public field, then call its store method to write it back; getString, putString, getLong and
 * putLong go straight to the file without touching the fields. Every write uses apply, so memory
 * is updated at once and the disk write happens in the background.
 */
package id.co.ixnoria.news.app.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.co.ixnoria.news.app.util.Function;

import java.util.ArrayList;

/**
 * Works on the same preference file as Function.getSharedPreferences, so keys written there
 * (local_main_config_timestamp) are read here and the other way round. The public fields are read
 * once when the instance is made and written back by their store methods.
 */
public class Prefs {

    private static final String KEY_FCM_TOKEN = "fcm_token";
    private static final String KEY_FCM_CLIENT_ID = "fcm_client_id";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_NOTIFICATION_IDS = "notification_ids";

    private static Prefs instance;

    private Context context;
    private SharedPreferences sharedPreferences;

    public String fcmToken;
    public String fcmClientId;
    public int appVersionCode;
    public String appVersionName;
    public int fontSize;
    public ArrayList<String> notificationIds;

    /**
     * A context of another application (a new one per Robolectric test) gets a new instance.
     */
    public static Prefs getInstance(Context context) {
        // The check compares references with the application context, so an activity, a service or
        // the application itself of the same app all get the same instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new Prefs(context);
        }
        return instance;
    }

    private Prefs(Context context) {
        this.context = context.getApplicationContext();
        sharedPreferences = Function.getSharedPreferences(this.context);

        fcmToken = sharedPreferences.getString(KEY_FCM_TOKEN, "");
        fcmClientId = sharedPreferences.getString(KEY_FCM_CLIENT_ID, "");
        // The version values come from the installed package rather than the file, and no store
        // method writes them.
        appVersionCode = Function.getAppVersionCode(this.context);
        appVersionName = Function.getAppVersionName(this.context);
        // When no size has been stored yet, the font size falls back to 16.
        fontSize = sharedPreferences.getInt(KEY_FONT_SIZE, 16);

        // Gson turns the stored JSON array text into a list. The "[]" default gives an empty list
        // rather than null when nothing has been stored.
        notificationIds = new Gson().fromJson(sharedPreferences.getString(KEY_NOTIFICATION_IDS, "[]"),
                new TypeToken<ArrayList<String>>(){}.getType());
    }

    public String getString(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Both values go in one edit, so the token and the client id are written together.
     */
    public void storeFCM() {
        sharedPreferences.edit()
                .putString(KEY_FCM_TOKEN, fcmToken)
                .putString(KEY_FCM_CLIENT_ID, fcmClientId)
                .apply();
    }

    public void storeFontSize() {
        sharedPreferences.edit().putInt(KEY_FONT_SIZE, fontSize).apply();
    }

    public void storeNotificationIds() {
        // The whole list replaces the previous value. For example ["a","b"] is stored as that JSON
        // text, which the constructor parses back.
        sharedPreferences.edit().putString(KEY_NOTIFICATION_IDS, new Gson().toJson(notificationIds)).apply();
    }
}
