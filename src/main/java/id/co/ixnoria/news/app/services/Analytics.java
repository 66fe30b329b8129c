/*
 * Sends app events and screen names to Firebase Analytics. Callers pass an event name and the
 * parts of a tag. The public event method packs type, category, action, key and value into a
 * Bundle and hands it to the private method, which logs it on the Firebase instance for the given
 * context. The string constants supply ready-made event names, types, categories, actions and
 * labels. Each method returns without doing anything when context is null.
 */
package id.co.ixnoria.news.app.services;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    public static final String ACTION_COMPLETE = "complete";
    public static final String ACTION_PLAY = "play";
    public static final String ACTION_PAUSE = "pause";
    public static final String ACTION_REPLAY = "replay";
    public static final String ACTION_STOP = "stop";
    public static final String ACTION_SHARE = "share";
    public static final String ACTION_LIKE = "like";
    public static final String ACTION_COMMENT = "comment";
    public static final String ACTION_ADD_FAVORITE = "add_favorite";
    public static final String ACTION_DELETE_FAVORITE = "delete_favorite";
    public static final String ACTION_RATE = "rate";
    public static final String ACTION_BROWSER = "browser";
    public static final String ACTION_UPLOAD_VIDEO = "upload_video";
    public static final String ACTION_RESUME = "resume";
    public static final String ACTION_ERROR = "error";

    /**
     * These are Bundle keys; the public event method writes only type, category, action, label and
     * value.
     */
    private static final String PARAM_LABEL = "label";
    private static final String PARAM_VALUE = "value";
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_CATEGORY = "category";
    private static final String PARAM_KEY = "key";
    private static final String PARAM_SLUG = "slug";
    private static final String PARAM_ID = "id";
    private static final String PARAM_PAGE = "page";
    private static final String PARAM_TYPE = "type";
    public static final String ACTION_FORGOT_PASSWORD = "forgot_password";
    public static final String ACTION_CHANGE_FONT = "change_font";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_LOGIN_SOCIAL_FB = "login_social_fb";
    public static final String ACTION_LOGIN_SOCIAL_GOOGLE = "login_social_google";
    public static final String ACTION_REGISTRATION = "registration";

    public static final String TYPE_TAG = "tag";

    public static final String TYPE_TAG_WITH_KEY = "tag_with_key";

    public static final String TYPE_TAG_WITH_PAGINATION = "tag_with_pagination";

    public static final String TYPE_TAG_DETAIL = "tag_detail";

    public static final String TYPE_TAG_DETAIL_WITH_CATEGORY = "tag_detail_with_category";

    public static final String TYPE_EVENT = "event";

    public static final String CATEGORY_INTERACTION = "interaction";
    public static final String CATEGORY_VIDEO = "video";
    public static final String CATEGORY_MEMBERSHIP = "membership";

    public static final String EVENT_VIDEO = "video_event";
    public static final String EVENT_MEMBERSHIP = "membership_event";
    public static final String EVENT_INTERACTION = "interaction_event";

    public static final String LABEL_FORGOT_PASSWORD = "forgot_password";
    public static final String LABEL_FORGOT_PASSWORD_FAILED = "forgot_password_failed";
    public static final String LABEL_FORGOT_PASSWORD_SUCCESS = "forgot_password_success";

    public static final String LABEL_REGISTRATION = "registration";
    public static final String LABEL_REGISTRATION_FAILED = "registration_failed";
    public static final String LABEL_REGISTRATION_SUCCESS = "registration_success";

    public static final String LABEL_LOGIN = "login";
    public static final String LABEL_LOGIN_FAILED = "login_failed";
    public static final String LABEL_LOGIN_SUCCESS = "login_success";


    /**
     * Logs one event named by label with the given Bundle, fetching the Firebase instance from the
     * context on each call rather than caching it.
     */
    private static void sendFirebaseAnalytic(Context context, String label, Bundle params) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(label, params);
    }

    /**
     * Builds the event Bundle from its arguments and passes it on. For example, label video_event,
     * type event, category video, action play, key abc and value 1 log event video_event with
     * type=event, category=video, action=play, label=abc and value=1.
     */
    public static void sendFirebaseAnalytic(Context context, String label, String type, String category, String action, String key, int value) {
        if (context == null) {
            return;
        }
        Bundle params = new Bundle();
        params.putString(PARAM_TYPE, type);
        params.putString(PARAM_CATEGORY, category);
        params.putString(PARAM_ACTION, action);
        // The key argument is stored under the label param key, while the label argument becomes
        // the event name itself.
        params.putString(PARAM_LABEL, key);
        params.putInt(PARAM_VALUE, value);

        sendFirebaseAnalytic(context, label, params);
    }

    /**
     * Reports label as the current screen name.
     */
    public static void sendFirebaseScreenAnalytic(Context context, String label) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // context must be an Activity, since it is cast before the call, and any other Context
        // throws ClassCastException; the null argument gives no screen class override.
        mFirebaseAnalytics.setCurrentScreen((Activity) context, label, null);
    }

}
