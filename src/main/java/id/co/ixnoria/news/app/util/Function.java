/*
 * Static helpers for an Android news app. They cover several jobs: reading and writing the
 * package-named SharedPreferences file, applying Firebase Remote Config values to the mutable
 * static fields of Constant, launching screens with a fade transition, routing incoming URLs and
 * list-card actions to detail screens, formatting values, and sharing links. Configuration follows
 * one path. initRemoteConfig fetches and stores remote values, then always calls initLocalConfig.
 * initLocalConfig copies the stored values into Constant and rebuilds every endpoint URL, so other
 * code that reads those URL fields depends on it having run. Most open* helpers cast their Context
 * to Activity to set the transition, so they must be given an Activity.
 */
package id.co.ixnoria.news.app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.AbstractListActivity;
import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.ActRating;
import id.co.ixnoria.news.app.activity.ArticleDetailActivity;
import id.co.ixnoria.news.app.activity.CommentActivity;
import id.co.ixnoria.news.app.activity.LiveTvActivity;
import id.co.ixnoria.news.app.activity.LiveTvDailyMotionActivity;
import id.co.ixnoria.news.app.activity.PaymentActivity;
import id.co.ixnoria.news.app.activity.PhotoDetailPagerActivity;
import id.co.ixnoria.news.app.activity.TriviaActivity;
import id.co.ixnoria.news.app.activity.VideoDailyMotionActivity;
import id.co.ixnoria.news.app.activity.VideoDetailActivity;
import id.co.ixnoria.news.app.activity.VideoLoaderActivity;
import id.co.ixnoria.news.app.activity.VideoUploadActivity;
import id.co.ixnoria.news.app.activity.WebContentActivity;
import id.co.ixnoria.news.app.dialog.PremiumContentDialog;
import id.co.ixnoria.news.app.dialog.PremiumContentSupportDialog;
import id.co.ixnoria.news.app.gson.GSONAbstractList;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.CurrentVersion;
import id.co.ixnoria.news.app.object.Pattern;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.share.Prefs;

import java.io.File;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;

public class Function {

    /**
     * Log tag used by the log calls in this class.
     */
    public static final String TAG = "Function";

    /**
     * The methods that call this share one private preferences file named after the app package.
     * getAd and isMainConfigUpdated read through Prefs instead.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Reads the legacy int versionCode of this app's own package. The lookup of the running
     * package is expected to succeed, so a NameNotFoundException is rethrown as an unchecked
     * exception instead of being declared.
     */
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Same lookup as getAppVersionCode, but returns the user-visible version string.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Builds a map of eleven login_states_* entries. Each key is stored under its own name.
     * Because every read uses an empty-string default, a key that was never saved appears in the
     * map as "", so callers can test for "not logged in" by checking emptiness, as openVideo does
     * with the email.
     */
    public static Map<String, String> getLoginPreference(Context context) {
        Map<String, String> preference = new HashMap<>();
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        String username = sharedPreferences.getString("login_states_username", "");
        if (username != null) {
            preference.put("login_states_username", username);
        }

        String email = sharedPreferences.getString("login_states_email", "");
        if (email != null) {
            preference.put("login_states_email", email);
        }

        String fullname = sharedPreferences.getString("login_states_fullname", "");
        if (fullname != null) {
            preference.put("login_states_fullname", fullname);
        }

        String avatar = sharedPreferences.getString("login_states_avatar", "");
        if (avatar != null) {
            preference.put("login_states_avatar", avatar);
        }

        String gender = sharedPreferences.getString("login_states_gender", "");
        if (gender != null) {
            preference.put("login_states_gender", gender);
        }

        String birthDate = sharedPreferences.getString("login_states_birth_date", "");
        if (birthDate != null) {
            preference.put("login_states_birth_date", birthDate);
        }

        String phone = sharedPreferences.getString("login_states_phone", "");
        if (phone != null) {
            preference.put("login_states_phone", phone);
        }

        String address = sharedPreferences.getString("login_states_address", "");
        if (address != null) {
            preference.put("login_states_address", address);
        }

        String city = sharedPreferences.getString("login_states_city", "");
        if (city != null) {
            preference.put("login_states_city", city);
        }

        String appId = sharedPreferences.getString("login_states_app_id", "");
        if (appId != null) {
            preference.put("login_states_app_id", appId);
        }

        String usersocialId = sharedPreferences.getString("login_states_user_social_id", "");
        if (usersocialId != null) {
            preference.put("login_states_user_social_id", usersocialId);
        }

        return preference;
    }

    /**
     * Writes the five remote-config values in one editor. initLocalConfig reads them back under
     * the same key names, so the keys must stay in step. apply() updates memory at once and writes
     * to disk in the background.
     */
    private static void saveRemoteConfigPreference(Context context, String api_version, String base_url, String base_url_2, int cache_age, boolean is_dynamic_link) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("api_version", api_version);
        editor.putString("base_url", base_url);
        editor.putString("base_url_2", base_url_2);
        editor.putInt("cache_age", cache_age);
        editor.putBoolean("is_dynamic_link", is_dynamic_link);
        editor.apply();
    }

    /**
     * Supplies the current Constant values as in-app defaults so that a key missing on the server
     * resolves to today's value. The completion listener is registered with the activity, so the
     * Task API drops it if the activity stops first. In that case initLocalConfig is not reached
     * from here.
     */
    public static void initRemoteConfig(final Activity activity) {
        Map<String, Object> defaultsRemoteConfig = new HashMap<>();
        defaultsRemoteConfig.put("api_version", Constant.API_VERSION);
        defaultsRemoteConfig.put("base_url", Constant.BASE_URL);
        defaultsRemoteConfig.put("base_url_2", Constant.BASE_URL_2);
        defaultsRemoteConfig.put("cache_age", Constant.CACHE_AGE);
        defaultsRemoteConfig.put("is_dynamic_link", Constant.IS_DYNAMIC_LINK);

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setFetchTimeoutInSeconds(2)
                .setMinimumFetchIntervalInSeconds(0) // fetch every time
                .build();

        // Both setters return tasks that are not awaited. fetchAndActivate is issued right after
        // them with a 2-second fetch timeout.
        firebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        firebaseRemoteConfig.setDefaultsAsync(defaultsRemoteConfig);
        firebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(@NonNull Task<Boolean> task) {
                // Logs whether the fetch succeeded. On failure nothing is stored, and
                // initLocalConfig below falls back to whatever was saved by an earlier run.
                Log.e(TAG, "task.isSuccessful()=" + task.isSuccessful());
                if (task.isSuccessful()) {
                    Log.e(TAG, "api_version=" + firebaseRemoteConfig.getString("api_version"));
                    Log.e(TAG, "base_url=" + firebaseRemoteConfig.getString("base_url"));

                    Log.e(TAG, Constant.API_VERSION + " --- " + firebaseRemoteConfig.getString("api_version"));
                    // This compares the API version currently held in Constant with the fetched
                    // one. On a mismatch, local_main_config_timestamp is set to 0 so a cached main
                    // config is treated as stale. For example, with a server timestamp of 5, a
                    // local value of 0 makes isMainConfigUpdated-style checks return false.
                    if (!Constant.API_VERSION.equals(firebaseRemoteConfig.getString("api_version"))) {
                        // invalidate the cached main config
                        SharedPreferences sharedPreferences = getSharedPreferences(activity);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putLong("local_main_config_timestamp", 0);
                        editor.apply();
                    }

                    // cache_age arrives as a long and is narrowed to int. Values outside the int
                    // range would wrap.
                    saveRemoteConfigPreference(
                            activity,
                            firebaseRemoteConfig.getString("api_version"),
                            firebaseRemoteConfig.getString("base_url"),
                            firebaseRemoteConfig.getString("base_url_2"),
                            (int) firebaseRemoteConfig.getLong("cache_age"),
                            firebaseRemoteConfig.getBoolean("is_dynamic_link")
                    );
                    // is_performance_monitoring has no entry in the defaults map. When the server
                    // omits it, Remote Config returns its static boolean default of false, which
                    // turns collection off.
                    FirebasePerformance.getInstance().setPerformanceCollectionEnabled(firebaseRemoteConfig.getBoolean("is_performance_monitoring"));
                }
                // Runs whether the fetch succeeded or not, so Constant always ends up with stored
                // or built-in values before the URLs are rebuilt.
                initLocalConfig(activity);
            }
        });
    }

    /**
     * Copies each stored value into Constant, using the current field value as the fallback. On a
     * first run with nothing stored, the compiled defaults stay. It then derives every endpoint by
     * string concatenation. A base of "X/" gives LOGIN "X/login" and NEWS_CHANNEL "X/kanal/". The
     * base URLs must therefore keep their trailing slash, and this must run again after any base
     * URL change.
     */
    public static void initLocalConfig(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        Constant.API_VERSION = sharedPreferences.getString("api_version", Constant.API_VERSION);
        Constant.BASE_URL = sharedPreferences.getString("base_url", Constant.BASE_URL);
        Constant.BASE_URL_2 = sharedPreferences.getString("base_url_2", Constant.BASE_URL_2);
        Constant.CACHE_AGE = sharedPreferences.getInt("cache_age", Constant.CACHE_AGE);
        Constant.IS_DYNAMIC_LINK = sharedPreferences.getBoolean("is_dynamic_link", Constant.IS_DYNAMIC_LINK);

        Log.e(TAG, "API_VERSION=" + Constant.API_VERSION);
        Log.e(TAG, "BASE_URL=" + Constant.BASE_URL);
        Log.e(TAG, "BASE_URL_2=" + Constant.BASE_URL_2);
        Log.e(TAG, "CACHE_AGE=" + Constant.CACHE_AGE);
        Log.e(TAG, "IS_DYNAMIC_LINK=" + Constant.IS_DYNAMIC_LINK);

        // balikin nilai url
        Constant.URL_PHOTO_DETAIL = Constant.BASE_URL + "gatal_push/galid/";
        Constant.URL_VIDEO_DETAIL = Constant.BASE_URL + "videodetail/video_id/";
        Constant.URL_SPLASH = Constant.BASE_URL + "splash";
        Constant.URL_FCM_SERVER = Constant.BASE_URL + "gcmregister/";
        Constant.MAIN_CONFIG = Constant.BASE_URL + "mainconf/app/android";
        Constant.TUTORIAL_IMAGES_URL = Constant.BASE_URL + "coach";
        Constant.NEWS_AROUND_URL = Constant.BASE_URL + "find";
        Constant.NEWS_CHANNEL = Constant.BASE_URL + "kanal/";
        Constant.NEWS_DETAIL = Constant.BASE_URL + "detail/";
        Constant.NEWS_SEARCH = Constant.BASE_URL + "search";
        Constant.LOGIN = Constant.BASE_URL + "login";
        Constant.SOCIAL_LOGIN = Constant.BASE_URL + "soclogin";
        Constant.REGISTER = Constant.BASE_URL + "register2";
        Constant.URL_LIST_COMMENT = Constant.BASE_URL + "commentlist";
        Constant.URL_SEND_COMMENT = Constant.BASE_URL + "sendcomment/";
        Constant.URL_LIKE = Constant.BASE_URL + "sendlove";
        Constant.NEWS_RATES = Constant.BASE_URL + "sendrate/";
        Constant.FORGOT_PASSWORD = Constant.BASE_URL + "forgotpass";
        Constant.GET_PROVINCE = Constant.BASE_URL + "location/";
        Constant.URL_UPDATE_PROFILE = Constant.BASE_URL + "updateprofile";
        // The only endpoint here built from BASE_URL_2. All the others use BASE_URL.
        Constant.URL_VIDEO_UPLOAD = Constant.BASE_URL_2 + "uservideo";
        Constant.URL_VIDEO_USER = Constant.BASE_URL + "vuser";
        Constant.URL_TRIVIA = Constant.BASE_URL + "trivia";
        Constant.URL_TRIVIA_SUBMIT = Constant.BASE_URL + "submittrivia";
        Constant.URL_GET_PAYMENT_PACKAGES = Constant.BASE_URL + "vPaymentPackage";
        Constant.URL_SUBMIT_PAYMENT_TRANSACTION = Constant.BASE_URL + "vCheckOut";
        Constant.URL_UPDATE_PAYMENT_TRANSACTION = Constant.BASE_URL + "vCheckOutUpdate";
        Constant.URL_PROFILE_SUBSCRIBE = Constant.BASE_URL + "vMemberCtg";
        Constant.URL_UPDATE_PASSWORD = Constant.BASE_URL + "update-password";
        Constant.URL_ADD_FAVORITE = Constant.BASE_URL + "favorite/add";
        Constant.URL_DELETE_FAVORITE = Constant.BASE_URL + "favorite/delete";
    }

    /**
     * Wipes the whole preferences file once per upgrade, including login state and saved
     * remote-config values. If the version lookup fails, the code falls back to 1. The stored code
     * defaults to 0, so a fresh install also clears. For example, stored 0 and installed 12 clears
     * and stores 12; the next launch compares 12 < 12 and does nothing.
     */
    public static void resetPreferences(Context context) {
        int versionCode = 1;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        SharedPreferences sharedPreferences = getSharedPreferences(context);

        int lastVersionCode = sharedPreferences.getInt(Constant.APP_VERSION_CODE, 0);
        Log.e("BUG", lastVersionCode + " < " + versionCode);
        if (lastVersionCode < versionCode) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            // commit() is synchronous, so the clear finishes before the new version is written. If
            // the clear fails, no version is stored and the next launch tries again.
            if (editor.commit()) {
                editor.putInt(Constant.APP_VERSION_CODE, versionCode);
                editor.commit();
            }
        }
    }

    /**
     * Rebuilds the last saved CurrentVersion. When nothing was saved, it returns code 0 with empty
     * strings. The keys pair with saveCurrentVersion.
     */
    public static CurrentVersion getCurrentVersion(Context context) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        return new CurrentVersion(
                sharedPreferences.getInt(Constant.CURRENT_VERSION_CODE, 0),
                sharedPreferences.getString(Constant.CURRENT_VERSION_NAME, ""),
                sharedPreferences.getString(Constant.CURRENT_UPDATE_TITLE, ""),
                sharedPreferences.getString(Constant.CURRENT_UPDATE_MESSAGE, "")
        );
    }

    /**
     * Stores the four CurrentVersion fields under the same Constant keys that getCurrentVersion
     * reads.
     */
    public static void saveCurrentVersion(Context context, CurrentVersion currentVersion) {
        SharedPreferences sharedPreferences = getSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constant.CURRENT_VERSION_CODE, currentVersion.versionCode);
        editor.putString(Constant.CURRENT_VERSION_NAME, currentVersion.versionName);
        editor.putString(Constant.CURRENT_UPDATE_TITLE, currentVersion.updateTitle);
        editor.putString(Constant.CURRENT_UPDATE_MESSAGE, currentVersion.updateMessage);
        editor.apply();
    }

    /**
     * Maps a Volley error to a short label. The order of the instanceof tests matters: Volley's
     * NoConnectionError is a subclass of NetworkError. If the NetworkError test came first, a
     * missing connection would be reported as "Network Error".
     */
    public static String parseVolleyError(VolleyError error) {
        String message;
        if (error instanceof NoConnectionError) {
            message = "No Connection Error";
        } else if (error instanceof ServerError) {
            // Appends the HTTP status, for example "Server Error 500".
            message = "Server Error " + ((ServerError) error).networkResponse.statusCode;
        } else if (error instanceof AuthFailureError) {
            message = "Auth Failure Error";
        } else if (error instanceof ParseError) {
            message = "Parse Error";
        } else if (error instanceof NetworkError) {
            message = "Network Error";
        } else if (error instanceof TimeoutError) {
            message = "Timeout Error";
        } else {
            message = "Unknown Error";
        }
        return message;
    }

    /**
     * Returns the ActivityInfo orientation constant for the current rotation, which can be used to
     * lock the screen as it is. The Context must be an Activity because of the cast.
     */
    public static int getScreenOrientation(Context context) {
        Activity activity = (Activity) context;
        int rotationMode;
        @SuppressWarnings("deprecation")
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthInPixels = dm.widthPixels;
        int heightInPixels = dm.heightPixels;
        // The first branch applies when rotation and shape agree with a natural-portrait device:
        // rotation 0 or 180 while taller than wide, or rotation 90 or 270 while wider than tall.
        // Any other case is treated as a natural-landscape device, and the mapping shifts by a
        // quarter turn. A square display also falls into the else branch.
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180
        ) && heightInPixels > widthInPixels
                || (rotation == Surface.ROTATION_90
                || rotation == Surface.ROTATION_270
        ) && widthInPixels > heightInPixels) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            // Natural-landscape mapping. On a tablet held at rotation 0 and wider than tall, the
            // result is LANDSCAPE. At rotation 90 and taller than wide, the result is PORTRAIT.
            switch (rotation) {
                case Surface.ROTATION_0:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    rotationMode = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }
        return rotationMode;
    }

    /**
     * Returns a new formatter on each call. DecimalFormat is not thread-safe, so callers should
     * not share one across threads. The separators are forced whatever the locale: '.' for
     * grouping and ',' for decimals, with at most two fraction digits. 1234567.891 formats as
     * "1.234.567,89".
     */
    public static DecimalFormat decimalFormat() {
        DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols(Locale.getDefault());
        decimalFormatSymbol.setGroupingSeparator('.');
        decimalFormatSymbol.setDecimalSeparator(',');
        return new DecimalFormat("#,###.##", decimalFormatSymbol);
    }

    /**
     * Uses the flag-taking overload from API 24 (N) onward and the older one-argument overload
     * below that. Legacy mode keeps the same paragraph handling on both.
     */
    public static Spanned fromHtml(String text) {
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            //noinspection deprecation
            spanned = Html.fromHtml(text);
        }
        return spanned;
    }

    /**
     * Formats the current position in milliseconds in the same shape as the total duration, so the
     * two strings line up. Hours, minutes and seconds come from integer division. Minutes and
     * seconds are zero-padded only when a larger unit precedes them. A lone seconds value, such as
     * 5000 ms, gives "5".
     */
    public static String ConvertMSTOHMS(int currentDuration, int totalDuration) {
        //Convert MiliSeconds to Hours Minutes Seconds
        int cSecond = currentDuration / 1000;
        int cHours = cSecond / 3600;
        if (cHours > 0) cSecond = cSecond - cHours * 3600;
        int cMinutes = cSecond / 60;
        if (cMinutes > 0) cSecond = cSecond - cMinutes * 60;

        int tSecond = totalDuration / 1000;
        int tHours = tSecond / 3600;
        if (tHours > 0) tSecond = tSecond - tHours * 3600;
        int tMinutes = tSecond / 60;
        if (tMinutes > 0) tSecond = tSecond - tMinutes * 60;

        String cTime = "";
        if (cHours > 0) {
            cTime += cHours + ":";

            if (cMinutes < 10) cTime += "0";

            cTime += cMinutes + ":";

            if (cSecond < 10) cTime += "0";

            cTime += cSecond;
        } else {
            if (cMinutes > 0) {
                cTime += cMinutes + ":";

                if (cSecond < 10) cTime += "0";
            }
            cTime += cSecond;
        }

        String tTime = "";
        if (tHours > 0) {
            tTime += tHours + ":";

            if (tMinutes < 10) tTime += "0";

            tTime += tMinutes + ":";

            if (tSecond < 10) tTime += "0";

            tTime += tSecond;
        } else {
            if (tMinutes > 0) {
                tTime += tMinutes + ":";

                if (tSecond < 10) tTime += "0";
            }
            tTime += tSecond;
        }

        // Turns the total into a zero template and overlays the current time from the right. Take
        // current 65000 and total 3725000. cTime is "1:05" and tTime is "1:02:05", which becomes
        // "0:00:00". Its first 3 characters "0:0" plus "1:05" give "0:01:05". If the current
        // string is as long as or longer than the template, it is returned unchanged.
        tTime = tTime.replaceAll("\\d", "0");
        if (tTime.length() > cTime.length()) {
            tTime = tTime.substring(0, tTime.length() - cTime.length()) + cTime;
        } else {
            tTime = cTime;
        }
        return tTime;
    }

    /**
     * Switches an existing dialog in place to the progress type, so one dialog can move from
     * progress to success or failure. It is made non-cancelable so the user cannot dismiss it
     * while the request runs.
     */
    public static void dialogLikeProgress(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        sweetAlertDialog.setTitleText("MEMROSES");
        sweetAlertDialog.setContentText("Harap tunggu..");
        sweetAlertDialog.setCancelable(false);
    }

    /**
     * Turns the same dialog into a cancelable success state with an OK button. Passing null clears
     * any confirm listener set earlier.
     */
    public static void dialogLikeSuccess(SweetAlertDialog sweetAlertDialog) {
        sweetAlertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        sweetAlertDialog.setTitleText("SUKSES");
        sweetAlertDialog.setContentText("Berhasil menyukai video ini");
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.setConfirmText("OK");
        sweetAlertDialog.setConfirmClickListener(null);
    }

    /**
     * Error variant of the like dialog. When message is null, it shows the fixed fallback text
     * instead.
     */
    public static void dialogLikeFailed(SweetAlertDialog sweetAlertDialog, String message) {
        sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        sweetAlertDialog.setTitleText("GAGAL");
        sweetAlertDialog.setContentText(message == null ? "Gagal menyukai video ini.\nUlangi beberapa saat lagi." : message);
        sweetAlertDialog.setCancelable(true);
        sweetAlertDialog.setConfirmText("OK");
        sweetAlertDialog.setConfirmClickListener(null);
    }

    /**
     * Every helper that calls overridePendingTransition after startActivity needs the Context to
     * be an Activity, because of the cast. The transition applies to the activity just started.
     */
    public static void openPhotoDetailPager(Context context, String name, String abColor, String title, String photoId, boolean isOpenMain) {
        context.startActivity(PhotoDetailPagerActivity.newInstance(context, abColor, name, title, photoId, isOpenMain, false));
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Access gate for a video, followed by the choice of player. The support-library and platform
     * fragments each get their own premium dialog. The payment screen is started for result from
     * that fragment with request code 1, so its result goes to the fragment. If both fragments are
     * null for a premium status, nothing is shown and the method simply returns.
     */
    public static void openVideo(final Context context, final Fragment fragment, final android.app.Fragment fragmentApp, DB db, String videoId, String channel, final String abColor, String title, String apiURL, int status, final String categoryId, final boolean isOpenMain, boolean isPushNotification) {
        // status 0 and 2 open directly, 4 needs a logged-in user, any other status is premium content
        if (status != 0 && status != 2) {
            if (status != 4) {
                if (fragment != null) {
                    final PremiumContentSupportDialog premiumContentDialog = PremiumContentSupportDialog.newInstance();
                    premiumContentDialog.setOnNextClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            premiumContentDialog.dismiss();
                            fragment.startActivityForResult(PaymentActivity.newInstance(context, categoryId, "", abColor, isOpenMain, isPushNotification), 1);
                            ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
                        }
                    });
                    premiumContentDialog.show(fragment.getFragmentManager(), "dialog_premium_content");
                    return;
                } else if (fragmentApp != null) {
                    final PremiumContentDialog premiumContentDialog = PremiumContentDialog.newInstance();
                    premiumContentDialog.setOnNextClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            premiumContentDialog.dismiss();
                            fragmentApp.startActivityForResult(PaymentActivity.newInstance(context, categoryId, "", abColor, isOpenMain, isPushNotification), 1);
                            ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
                        }
                    });
                    premiumContentDialog.show(fragmentApp.getFragmentManager(), "dialog_premium_content");
                }
                return;
            }

            // Status 4 only: a stored email that is non-null and empty means no one is logged in.
            // In that case a toast is shown and the login screen opens through whichever fragment
            // is present. With no fragment, only the toast appears. A logged-in user falls through
            // to open the video.
            SharedPreferences sharedPreferences = Function.getSharedPreferences(context);
            String email = sharedPreferences.getString("login_states_email", "");
            if (email != null && email.isEmpty()) {
                Toast.makeText(context, context.getString(R.string.need_login_to_use_feature), Toast.LENGTH_LONG).show();
                Intent intent = ActLogin.newInstance(context);
                if (fragment != null) {
                    fragment.startActivity(intent);
                } else if (fragmentApp != null) {
                    fragmentApp.startActivity(intent);
                }
                return;
            }

        }

        // Ids starting with "live" are live channels. For those, the title comes from the stored
        // Video row rather than from the title argument. All other ids go to the regular detail
        // flow.
        if (videoId.startsWith("live")) {
            Video video = db.getVideo(videoId);
            openLiveTv(context, db, videoId, channel, abColor, video.title, isOpenMain, isPushNotification);
        } else {
            openVideoDetail(context, db, abColor, channel, title, videoId, isOpenMain, isPushNotification);
        }
    }

    /**
     * Chooses the screen from the local DB. With no stored row, VideoLoaderActivity is used, with
     * the same arguments. With a row whose dmVideoId is non-empty, VideoDailyMotionActivity is
     * used. Otherwise VideoDetailActivity opens.
     */
    public static void openVideoDetail(Context context, DB db, String abColor, String channel, String title, String videoId, boolean isOpenMain, boolean isPushNotification) {
        Video video = db.getVideo(videoId);
        Intent intent;
        if (video == null) {
            intent = VideoLoaderActivity.newInstance(context, abColor, channel, title, videoId, isOpenMain, isPushNotification);
        } else {
            intent = !video.dmVideoId.isEmpty() ? VideoDailyMotionActivity.newInstance(context, abColor, channel, title, videoId, isOpenMain, isPushNotification) : VideoDetailActivity.newInstance(context, abColor, channel, title, videoId, isOpenMain, isPushNotification);
        }
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Relies on a stored row for name. Its dmVideoId decides between LiveTvDailyMotionActivity,
     * when the id is non-empty, and LiveTvActivity.
     */
    public static void openLiveTv(Context context, DB db, String name, String channel, String abColor, String title, boolean isOpenMain, boolean isPushNotification) {
        Video video = db.getVideo(name);
        Intent intent = !video.dmVideoId.isEmpty() ? LiveTvDailyMotionActivity.newInstance(context, name, channel, abColor, title, isOpenMain, isPushNotification) : LiveTvActivity.newInstance(context, name, channel, abColor, title, isOpenMain, isPushNotification);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Starts ActRating with the article id, title and image URL as extras under the keys shown.
     */
    public static void openRate(Context context, String articleId, String abTitle, String imagePath, String channel) {
        Intent rateIntent = new Intent(context, ActRating.class);
        rateIntent.putExtra("article_id", articleId);
        rateIntent.putExtra("title", abTitle);
        rateIntent.putExtra("image_url", imagePath);
        context.startActivity(rateIntent);
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * When a fragment is given, the screen starts for result so that fragment's onActivityResult
     * receives requestCode. The support fragment is tried first. With no fragment, it is a plain
     * start and requestCode plays no part.
     */
    public static void openComment(Context context, Fragment fragment, android.app.Fragment fragmentApp, int requestCode, String abColor, String objectType, String objectId, String abTitle, String imagePath) {
        Intent intent = CommentActivity.newInstance(context, abColor, objectType, objectId, abTitle, imagePath);
        if (fragment != null)
            fragment.startActivityForResult(intent, requestCode);
        else if (fragmentApp != null)
            fragmentApp.startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Opens WebContentActivity with either a URL to load or inline HTML. urlHandler passes null
     * HTML, and processAction passes both fields from the card.
     */
    public static void openWebContent(Context context, String name, String abColor, String abTitle, String urlContent, String htmlContent, boolean isOpenMain) {
        Intent intent = WebContentActivity.newInstance(context, abColor, name, abTitle, urlContent, htmlContent, isOpenMain, false);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * An empty bundle skips the installed-app check and goes to the URL. getPackageInfo throwing
     * NameNotFoundException is how an absent app is detected.
     */
    public static void openAppUrl(Context context, String app_bundle, String url) {
        System.out.println("OPEN APP URL");
        boolean isAppInstalled = false;
        PackageManager pm = context.getPackageManager();
        if (!app_bundle.isEmpty()) {
            try {
                pm.getPackageInfo(app_bundle, PackageManager.GET_ACTIVITIES);
                isAppInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isAppInstalled = false;
            }
        }
        if (isAppInstalled) {
            // If the app is installed, its launcher intent is started. An
            // ActivityNotFoundException is only logged.
            Intent myAppIntent = pm.getLaunchIntentForPackage(app_bundle);
            try {
                context.startActivity(myAppIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Browser fallback when the app is absent. If the URL is empty as well, nothing is
            // started.
            if (!url.isEmpty()) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(url));
                context.startActivity(browserIntent);
            }
        }
    }

    /**
     * Unlike the other open* helpers, this one uses the platform fade_in and fade_out animations
     * rather than the app's own.
     */
    public static void openDetailArticle(Context context, String abColor, String abTitle, String channel, String articleId, ArrayList<String> latestArticles, boolean isOpenMain) {
        Intent intent = ArticleDetailActivity.newInstance(context, abColor, abTitle, channel, articleId, latestArticles, isOpenMain, false);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public static void openTrivia(Context context, String url) {
        Intent intent = TriviaActivity.newInstance(context, url, false, false);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    public static void openVideoUpload(Context context, String name, String abColor, String abTitle) {
        Intent intent = VideoUploadActivity.newInstance(context, name, abColor, abTitle, false, false);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Parses the HTML with images loaded through UILImageGetter into the given TextView. Every
     * link is then replaced with a span that toasts its URL, and a tappable span is added over
     * every image. ClickableSpan taps only fire if the caller's TextView has a movement method
     * such as LinkMovementMethod.
     */
    public static SpannableStringBuilder initClickable(Context context, TextView textView, String html) {

        Html.ImageGetter imgGetter = new UILImageGetter(textView, context);

        Spanned spanned;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imgGetter, null);
        } else {
            //noinspection deprecation
            spanned = Html.fromHtml(html, imgGetter, null);
        }

        SpannableStringBuilder strBuilder = new SpannableStringBuilder(spanned);
        // The spanned text and the builder have the same length, so this range covers the whole
        // text.
        URLSpan[] urls = strBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for(URLSpan span : urls){
            makeURLClickable(context, strBuilder, span);
        }

        ImageSpan[] imgs = strBuilder.getSpans(0, spanned.length(), ImageSpan.class);
        for (ImageSpan span: imgs){
            makeImageClickable(context, strBuilder, span);
        }
        return strBuilder;
    }

    /**
     * Range and flags must be read before the original span is removed. The new span is set first,
     * then the URLSpan is dropped, so tapping shows the URL in a toast instead of opening it.
     */
    public static void makeURLClickable(final Context context, SpannableStringBuilder strBuilder, final URLSpan span){

        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Toast.makeText(context, span.getURL(), Toast.LENGTH_SHORT).show();
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * The image source is wrapped in a URLSpan subclass over the same range. The ImageSpan is left
     * in place so the picture still renders, and a tap toasts the source string.
     */
    public static void makeImageClickable(final Context context, SpannableStringBuilder strBuilder, ImageSpan span){

        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new URLSpan(span.getSource()) {
            public void onClick(View view) {
                Toast.makeText(context, getURL(), Toast.LENGTH_SHORT).show();
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
    }

    public static void urlHandler(Context context, DB db, String url, boolean isOpenMain) {
        String compareURL = url;
        compareURL = compareURL.replaceAll("https://", "");
        compareURL = compareURL.replaceAll("http://", "");
        compareURL = compareURL.replaceAll("/", "");
        compareURL = compareURL.replace("www.", "");
        compareURL = compareURL.replace("m.", "");

        if (compareURL.isEmpty() || compareURL.equals("newsportal.example")) {
            context.startActivity(new Intent(context, ActLanding.class));
            return;
        }

        boolean isFound = false;
        // Server patterns from the DB are tried first, in stored order, against the original url.
        // matches() must cover the whole string, and group 1 must capture the id. The first
        // matching pattern ends the loop. If its action is not one of the three below, isFound
        // stays false and the built-in list runs.
        ArrayList<Pattern> patterns = db.getAllPattern();
        for (Pattern pattern : patterns) {
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(pattern.pattern);
            Matcher m = p.matcher(url);
            if (m.matches()) {
                String id = m.group(1);
                String action = pattern.action;

                switch (action) {

                    case "detail-photo":
                        isFound = true;
                        Function.openPhotoDetailPager(
                                context,
                                "channel",
                                "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.toolbar)),
                                "FOTO",
                                id,
                                isOpenMain
                        );
                        break;

                    case "detail-video":
                        isFound = true;
                        Function.openVideoDetail(
                                context,
                                db,
                                "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.toolbar)),
                                "channel",
                                "VIDEO",
                                id,
                                isOpenMain,
                                false
                        );
                        break;

                    case "detail-article":
                        isFound = true;
                        Function.openDetailArticle(
                                context,
                                "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.toolbar)),
                                "NewsPortal",
                                "channel",
                                id,
                                new ArrayList<>(Arrays.asList(id)),
                                isOpenMain
                        );
                        break;

                }

                break;
            }
        }

        if (!isFound) {

            // Built-in fallback patterns. Index i pairs patternStrings[i] with
            // urlPropertiesActions[i], so both arrays must keep the same length and order. The
            // specific paths come before the catch-all last entry; otherwise video and photo links
            // would open as articles. A path ending in "/video/<channel>/12345-title" matches
            // index 4 and opens video "12345".
            String[] patternStrings = {
                    ".*?newsportal.example/amp/video/.*?/([0-9]+)-.*?",
                    ".*?newsportal.example/amp/tvone/.*?/([0-9]+)-.*?",
                    ".*?newsportal.example/amp/antv/.*?/([0-9]+)-.*?",
                    ".*?newsportal.example/amp/foto/.*?/([0-9]+)-.*?",
                    ".*?newsportal.example/video/.*?/([0-9]+)-.*?",
                    ".*?newsportal.example/tvone/.*?/([0-9]+)-.*?",
                    ".*?newsportal.example/antv/.*?/([0-9]+)-.*?",
                    ".*?newsportal.example/foto/.*?/([0-9]+)-.*?",
                    ".*?newsportal.example/.*?/([0-9]+)-.*?",
            };

            String[] urlPropertiesActions = {
                    "detail-video",
                    "detail-video",
                    "detail-video",
                    "detail-photo",
                    "detail-video",
                    "detail-video",
                    "detail-video",
                    "detail-photo",
                    "detail-article",
            };

            for (int i = 0, len = patternStrings.length; i < len; i++) {
                java.util.regex.Pattern p = java.util.regex.Pattern.compile(patternStrings[i]);
                Matcher m = p.matcher(url);
                if (m.matches()) {
                    String id = m.group(1);
                    isFound = true;
                    String action = urlPropertiesActions[i];

                    switch (action) {

                        case "detail-photo":
                            Function.openPhotoDetailPager(
                                    context,
                                    "channel",
                                    "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.toolbar)),
                                    "FOTO",
                                    id,
                                    isOpenMain
                            );
                            break;

                        case "detail-video":
                            Function.openVideoDetail(
                                    context,
                                    db,
                                    "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.toolbar)),
                                    "channel",
                                    "VIDEO",
                                    id,
                                    isOpenMain,
                                    false
                            );
                            break;

                        case "detail-article":
                            Function.openDetailArticle(
                                    context,
                                    "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.toolbar)),
                                    "NewsPortal",
                                    "channel",
                                    id,
                                    new ArrayList<>(Arrays.asList(id)),
                                    isOpenMain
                            );
                            break;

                    }

                    break;
                }
            }

            // When neither list matches, the raw url is shown in the in-app web screen with no
            // inline HTML.
            if (!isFound) {
                openWebContent(
                        context,
                        "url_handler",
                        "#" + Integer.toHexString(ContextCompat.getColor(context, R.color.toolbar)),
                        "NewsPortal",
                        url,
                        null,
                        isOpenMain
                );
            }
        }
    }

    /**
     * Reads MediaStore's _data file-path column for the content URI. It returns null when the
     * cursor has no rows, and it closes the cursor in finally on every path.
     */
    public static String getRealPathFromURI(Context context, Uri contentURI) {
        Cursor cursor = context.getContentResolver().query(contentURI, new String[]{"_data"}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Tries the store app's market: scheme first. If no activity handles it, it opens the web
     * store page for the same package id.
     */
    public static void openGooglePlay(Context context) {
        final String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * The toolbar is passed as a Gson JSON string, so AbstractListActivity must parse the same
     * TheToolbar shape. The HTTP method int is passed through unchanged.
     */
    private static void openAbstractList(Context context, String name, TheToolbar theToolbar, String apiURL, int method) {
        Intent intent = AbstractListActivity.newInstance(context, name, new Gson().toJson(theToolbar), apiURL, method, false, false);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Dispatches a list card by action.type. Without a toolbar on the action, the colour defaults
     * to black and the title to null. An unrecognized type does nothing.
     */
    public static void processAction(Context context, GSONAbstractList.Card card, ArrayList<String> latestArticles){
        String colorStr = "#000000";
        String abTitle = null;
        if (card.action.toolbar != null) {
            colorStr = card.action.toolbar.background.color;
            abTitle = card.action.toolbar.title.text;
        }

        switch (card.action.type) {
            case "abstract-list":
                openAbstractList(context, card.action.id, card.action.toolbar, card.action.apiURL, card.action.apiMethod);
                break;

            case "web-content":
                openWebContent(context, card.action.id, colorStr, abTitle, card.action.url, card.action.content, false);
                break;

            case "photo-detail":
                openPhotoDetailPager(context, card.action.parent, colorStr, abTitle, card.action.id, false);
                break;

            case "video-detail":
                // Same live-id rule as openVideo: a "live" prefix goes to the live TV screen, and
                // any other id goes to video detail. Both get the DB singleton.
                if (card.action.id.startsWith("live")) {
                    Function.openLiveTv(context, DB.getInstance(context), card.action.id, card.action.parent, colorStr, abTitle, false, false);
                } else {
                    Function.openVideoDetail(context, DB.getInstance(context), colorStr, card.action.parent, abTitle, card.action.id, false, false);
                }
                break;

            case "article-detail":
                Function.openDetailArticle(context, colorStr, abTitle, card.action.parent, card.action.id, latestArticles, false);
                break;

            case "app-url":
                Function.openAppUrl(context, card.action.appBundle, card.action.url);
                break;
        }
    }

    /**
     * Parses the config_ads JSON array and returns the first ad whose screen name and slot both
     * equal the arguments. It returns null when none match. Any exception, including a missing or
     * unparsable list, is caught and logged, and null is returned.
     */
    public static Ad getAd(Context context, String screenName, String slotName) {
        Ad theAd = null;
        String jsonData = Prefs.getInstance(context).getString("config_ads", "");
        try {
            Type type = new TypeToken<ArrayList<Ad>>(){}.getType();
            ArrayList<Ad> adList = new Gson().fromJson(jsonData, type);
            for (Ad ad : adList) {
                if (ad.screenName.equals(screenName) && ad.slot.equals(slotName)  ) {
                    theAd = ad;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return theAd;
    }

    /**
     * True only when a server timestamp exists and the local copy is at least as new. Server 0
     * gives false. Server 5 with local 3 gives false. Server 5 with local 5 or more gives true.
     * initRemoteConfig zeroes a key of the local name in the package-named preferences.
     */
    public static boolean isMainConfigUpdated(Context context) {
        long serverMainConfigTimestamp = Prefs.getInstance(context).getLong("server_main_config_timestamp", 0);
        long localMainConfigTimestamp = Prefs.getInstance(context).getLong("local_main_config_timestamp", 0);
        return !(serverMainConfigTimestamp == 0 || (localMainConfigTimestamp < serverMainConfigTimestamp));
    }

    public static boolean isNetworkConnected(Context context) { // need permission
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only checks that an active network object exists. It does not check whether that network
        // is connected.
        return cm != null && cm.getActiveNetworkInfo() != null;
    }

    /**
     * Deletes depth-first because File.delete removes only empty directories. A directory named
     * uil-images is skipped at any depth, along with its contents. A parent that holds one
     * therefore stays non-empty, and its delete logs false.
     */
    public static void deleteDir(File file) {
        if (file != null && file.isDirectory() && !file.getName().equals("uil-images")) {
            for (String child : file.list()) {
                deleteDir(new File(file, child));
            }

            boolean isDeleteDirectory = file.delete();
            Log.e(TAG, file.getName() + " isDeleteDirectory " + isDeleteDirectory);
        } else if (file != null && file.isFile() ) {
            boolean isDeleteFile = file.delete();
            Log.e(TAG, file.getName() + " isDeleteFile " + isDeleteFile);
        }
    }

    /**
     * Appends utm_source, utm_medium and utm_campaign only when each name is absent. The check is
     * case-insensitive and scans the whole URL, including the path. '?' starts the query and '&'
     * joins later pairs. "X/a?id=3" gains "&utm_source=...&utm_medium=...&utm_campaign=...", and
     * "X/a" gains "?utm_source=..." first.
     */
    public static String generateCampaignURL(String url, String utmMedium, String utmCampaign) {
        String result = url;

        String defaultSource = "newsportal_android_app";

        String str_source = "utm_source";
        if (!result.toLowerCase().contains(str_source)) {
            result += result.contains("?") ? "&" : "?";
            result += str_source + "=" + defaultSource;
        }

        String str_medium = "utm_medium";
        if (!result.toLowerCase().contains(str_medium)) {
            result += result.contains("?") ? "&" : "?";
            result += str_medium + "=" + utmMedium;
        }

        String str_campaign = "utm_campaign";
        if (!result.toLowerCase().contains(str_campaign)) {
            result += result.contains("?") ? "&" : "?";
            result += str_campaign + "=" + utmCampaign;
        }

        return result;
    }

    /**
     * Shares a content link with the title two newlines below it. toShare, the campaign-tagged
     * long URL plus title, is prepared up front. It is used directly when dynamic links are off,
     * and again as the fallback if shortening fails.
     */
    public static void shareDynamicLink(final Context context, final Uri longLink, final String title, boolean fromPushNotification) {
        Toast.makeText(context, R.string.share_generating_url, Toast.LENGTH_SHORT).show();

        final String dynamicLinkDomain = "https://links.newsportal.example";

        final String utmSource = "newsportal_android_app";
        final String utmMedium = "share_button";
        final String utmCampaign = fromPushNotification ? "share_content_push" : "share_content";

        final String toShare = generateCampaignURL(longLink.toString(), utmMedium, fromPushNotification ? "share_content_push" : "share_content")
                + "\n\n" + title;

        if (!Constant.IS_DYNAMIC_LINK) {
            shareIntent(context, toShare);
            return;
        }

        // Building the long dynamic link is local and needs no network. It carries the same
        // source, medium and campaign values as the campaign URL.
        Uri dynamicLinkUri = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(longLink)
                .setDomainUriPrefix(dynamicLinkDomain)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build()
                ).setGoogleAnalyticsParameters(
                        new DynamicLink.GoogleAnalyticsParameters.Builder()
                                .setSource(utmSource)
                                .setMedium(utmMedium)
                                .setCampaign(fromPushNotification ? utmCampaign : "share_content")
                                .build()
                )
                .buildDynamicLink()
                .getUri();

        // Shortening is asynchronous and not tied to an activity lifecycle, so the chooser opens
        // later from this context. A failed task or a null result both share toShare instead.
        com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLongLink(dynamicLinkUri)
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                Uri shortLink = task.getResult().getShortLink();
                                shareIntent(context, shortLink.toString() + "\n\n" + title);
                            } else {
                                shareIntent(context, toShare);
                            }
                        } else {
                            shareIntent(context, toShare);
                        }
                    }
                });
    }

    /**
     * Wraps plain text in an ACTION_SEND intent and shows the system chooser, so the user picks
     * the target app each time.
     */
    private static void shareIntent(Context context, String textToShare) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare);
        sendIntent.setType("text/plain");
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share_via)));
    }

    /**
     * Builds a new default toolbar on each call, so callers may change it freely. It has an empty
     * black, bold, left-aligned title, a centered logo drawn from a named resource, and a white
     * background.
     */
    public static TheToolbar getDefaultTheToolbar() {
        return new TheToolbar(
                new TheToolbar.Title(
                        "",
                        "#000000",
                        "bold",
                        "left"
                ), new TheToolbar.Logo(
                        "logo_viva_co_id",
                        null,
                        "center"
                ), new TheToolbar.Background(
                        "#ffffff",
                        null,
                        true,
                        null
                ), null
        );
    }

    /**
     * Builds a toolbar with the same values as getDefaultTheToolbar, as a separate instance for
     * search screens.
     */
    public static TheToolbar getDefaultTheToolbarSearch() {
        return new TheToolbar(
                new TheToolbar.Title(
                        "",
                        "#000000",
                        "bold",
                        "left"
                ),
                new TheToolbar.Logo(
                        "logo_viva_co_id",
                        null,
                        "center"
                ),
                new TheToolbar.Background(
                        "#ffffff",
                        null,
                        true,
                        null
                ),
                null
        );
    }

}
