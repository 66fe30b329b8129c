/*
 * Holds the app's endpoint URLs, preference keys and a few settings as static fields, plus a
 * helper that turns an epoch-seconds timestamp into a relative-time label. The base URLs are plain
 * mutable statics, and every endpoint string is concatenated from them once, in the static block,
 * when the class is first used. Code that changes BASE_URL later must also rebuild the endpoints,
 * which Function.initLocalConfig does with the same table. getTimeAgo reads the clock on each call
 * and has no shared state.
 */
package id.co.ixnoria.news.app;

public class Constant {

    /**
     * Mutable: Function.initLocalConfig overwrites these from the stored remote config, and the
     * current values are its defaults.
     */
    public static String API_VERSION = "v1";
    /**
     * Prefix of every endpoint below except URL_VIDEO_UPLOAD; reassigning it does not change the
     * already built strings.
     */
    public static String BASE_URL = "http://localhost:8080/";
    /**
     * Used only for URL_VIDEO_UPLOAD in the static block.
     */
    public static String BASE_URL_2 = "http://localhost:8080/";
    public static int CACHE_AGE = 300;
    public static boolean IS_DYNAMIC_LINK = false;

    // keys in the package preference file
    public static final String APP_VERSION_CODE = "app_version_code";
    public static final String CURRENT_VERSION_CODE = "current_version_code";
    public static final String CURRENT_VERSION_NAME = "current_version_name";
    public static final String CURRENT_UPDATE_TITLE = "current_update_title";
    public static final String CURRENT_UPDATE_MESSAGE = "current_update_message";

    // sorted ascending for Arrays.binarySearch; Prefs' default font size is 16
    public static final int[] FONT_SIZES = {14, 16, 18};

    // the article script calls window.vivaApps.resize(...)
    public static final String JS_INTERFACE_NAME = "vivaApps";

    /**
     * Null until the static block below runs, which happens before any code can read them through
     * Constant.
     */
    public static String URL_PHOTO_DETAIL;
    public static String URL_VIDEO_DETAIL;
    public static String URL_SPLASH;
    public static String URL_FCM_SERVER;
    public static String MAIN_CONFIG;
    public static String TUTORIAL_IMAGES_URL;
    public static String NEWS_AROUND_URL;
    public static String NEWS_CHANNEL;
    public static String NEWS_DETAIL;
    public static String NEWS_SEARCH;
    public static String LOGIN;
    public static String SOCIAL_LOGIN;
    public static String REGISTER;
    public static String URL_LIST_COMMENT;
    public static String URL_SEND_COMMENT;
    public static String URL_LIKE;
    public static String NEWS_RATES;
    public static String FORGOT_PASSWORD;
    public static String GET_PROVINCE;
    public static String URL_UPDATE_PROFILE;
    public static String URL_VIDEO_UPLOAD;
    public static String URL_VIDEO_USER;
    public static String URL_TRIVIA;
    public static String URL_TRIVIA_SUBMIT;
    public static String URL_GET_PAYMENT_PACKAGES;
    public static String URL_SUBMIT_PAYMENT_TRANSACTION;
    public static String URL_UPDATE_PAYMENT_TRANSACTION;
    public static String URL_PROFILE_SUBSCRIBE;
    public static String URL_UPDATE_PASSWORD;
    public static String URL_ADD_FAVORITE;
    public static String URL_DELETE_FAVORITE;

    // the same table as Function.initLocalConfig, so the URLs are set before it first runs
    static {
        // Each value is a fixed copy made at class load, so it keeps the BASE_URL of that moment.
        URL_PHOTO_DETAIL = BASE_URL + "gatal_push/galid/";
        URL_VIDEO_DETAIL = BASE_URL + "videodetail/video_id/";
        URL_SPLASH = BASE_URL + "splash";
        URL_FCM_SERVER = BASE_URL + "gcmregister/";
        MAIN_CONFIG = BASE_URL + "mainconf/app/android";
        TUTORIAL_IMAGES_URL = BASE_URL + "coach";
        NEWS_AROUND_URL = BASE_URL + "find";
        NEWS_CHANNEL = BASE_URL + "kanal/";
        NEWS_DETAIL = BASE_URL + "detail/";
        NEWS_SEARCH = BASE_URL + "search";
        LOGIN = BASE_URL + "login";
        SOCIAL_LOGIN = BASE_URL + "soclogin";
        REGISTER = BASE_URL + "register2";
        URL_LIST_COMMENT = BASE_URL + "commentlist";
        URL_SEND_COMMENT = BASE_URL + "sendcomment/";
        URL_LIKE = BASE_URL + "sendlove";
        NEWS_RATES = BASE_URL + "sendrate/";
        FORGOT_PASSWORD = BASE_URL + "forgotpass";
        GET_PROVINCE = BASE_URL + "location/";
        URL_UPDATE_PROFILE = BASE_URL + "updateprofile";
        // The one endpoint built from the second base URL.
        URL_VIDEO_UPLOAD = BASE_URL_2 + "uservideo";
        URL_VIDEO_USER = BASE_URL + "vuser";
        URL_TRIVIA = BASE_URL + "trivia";
        URL_TRIVIA_SUBMIT = BASE_URL + "submittrivia";
        URL_GET_PAYMENT_PACKAGES = BASE_URL + "vPaymentPackage";
        URL_SUBMIT_PAYMENT_TRANSACTION = BASE_URL + "vCheckOut";
        URL_UPDATE_PAYMENT_TRANSACTION = BASE_URL + "vCheckOutUpdate";
        URL_PROFILE_SUBSCRIBE = BASE_URL + "vMemberCtg";
        URL_UPDATE_PASSWORD = BASE_URL + "update-password";
        URL_ADD_FAVORITE = BASE_URL + "favorite/add";
        URL_DELETE_FAVORITE = BASE_URL + "favorite/delete";
    }

    /**
     * timestamp is in epoch seconds. Example: one taken 90 s ago gives "1 menit yang lalu".
     */
    public static String getTimeAgo(long timestamp) {
        // The clock is converted to seconds to match the timestamp; a timestamp in the future
        // gives a negative diff, which lands in the first branch.
        long diff = System.currentTimeMillis() / 1000 - timestamp;
        if (diff < 60) {
            return "Baru saja";
        } else if (diff < 60 * 60) {
            return (diff / 60) + " menit yang lalu";
        } else if (diff < 24 * 60 * 60) {
            return (diff / (60 * 60)) + " jam yang lalu";
        } else if (diff < 30L * 24 * 60 * 60) {
            return (diff / (24 * 60 * 60)) + " hari yang lalu";
        } else if (diff < 365L * 24 * 60 * 60) {
            // 364 days gives 12 here, because 31,449,600 / 2,592,000 truncates to 12.
            return (diff / (30L * 24 * 60 * 60)) + " bulan yang lalu";
        }
        // Reached from 365 days on; 400 days still gives 1.
        return (diff / (365L * 24 * 60 * 60)) + " tahun yang lalu";
    }
}
