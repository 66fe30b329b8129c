/*
 * Registers the device for push messages. initToken asks Firebase Instance ID for the token,
 * stores it in Prefs, subscribes to the all topic and then posts the token to
 * Constant.URL_FCM_SERVER. The POST body combines the language, the token, the stored client id,
 * account details when the shared preferences mark the user as logged in, and device and app info.
 * When the server answers with status 1, its client id is saved in Prefs, so the next registration
 * sends it as client_id.
 */
package id.co.ixnoria.news.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.gson.GSONSaveFCM;
import id.co.ixnoria.news.app.share.Prefs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FCM {

    private static FCM instance;

    private static final String TAG = FCM.class.getSimpleName();

    private static final String TOPIC_ALL = "all";
    private static final String TOPIC_DEBUG = "debug";
    private static final String TOPIC_PREVIEW = "preview";

    private Context context;
    private Prefs prefs;
    private SharedPreferences prefGlobal;

    private static final String TAG_SAVE_FCM = "save_fcm";

    private static final String INFO_PACKAGE_NAME = "package_name";
    private static final String INFO_APP_VERSION = "app_version";
    private static final String INFO_APP_VERSION_CODE = "app_version_code";
    private static final String INFO_APP_VERSION_NAME = "app_version_name";
    private static final String INFO_OS_VERSION = "os_version";
    private static final String INFO_MODEL = "model";
    private static final String INFO_COUNTRY = "country";
    private static final String INFO_OPERATOR = "operator";
    private static final String INFO_MSISDN = "msisdn";

    /**
     * Keeps the first call's context; later calls return that instance whatever context they pass.
     */
    public static FCM getInstance(Context context) {
        if (instance == null) {
            instance = new FCM(context);
        }
        return instance;
    }

    public FCM(Context context) {
        this.context = context;
        prefs = Prefs.getInstance(context);
        prefGlobal = Function.getSharedPreferences(context);

    }

    /**
     * Each step runs asynchronously in a Task listener. On a failed task, a null result or an
     * empty token, only a log line is written, and nothing is stored or sent.
     */
    public void initToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() != null) {
                                String token = task.getResult().getToken();

                                // Only a non-empty token is kept. prefs.fcmToken is set before the
                                // subscription, so it already holds this token when getParams
                                // reads it for the server request.
                                if (!token.isEmpty()) {
                                    Log.e(TAG, "token received");
                                    prefs.fcmToken = token;
                                    prefs.storeFCM();

                                    // subscribe to topic
                                    FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_ALL)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {
                                                    // startRegisterToServer runs whether or not the
                                                    // subscription succeeded; isSuccessful is only
                                                    // logged.
                                                    Log.e(TAG, "token subscribe to topic " + TOPIC_ALL + " " + task.isSuccessful());

                                                    // register to server
                                                    startRegisterToServer();
                                                }
                                            });

                                } else {
                                    Log.e(TAG, "token empty");
                                }
                            } else {
                                Log.e(TAG, "token error getResult");
                            }
                        } else {
                            Log.e(TAG, "token getInstanceId failed", task.getException());
                        }
                    }
                });
    }

    /**
     * app_version and app_version_code both carry prefs.appVersionCode, while country, operator
     * and msisdn are sent as empty strings.
     */
    private Map<String, String> getClientInfo() {
        Map<String, String> map = new HashMap<>();

        map.put(INFO_PACKAGE_NAME, context.getPackageName());
        map.put(INFO_APP_VERSION, String.valueOf(prefs.appVersionCode));
        map.put(INFO_APP_VERSION_CODE, String.valueOf(prefs.appVersionCode));
        map.put(INFO_APP_VERSION_NAME, String.valueOf(prefs.appVersionName));

        map.put(INFO_OS_VERSION, Build.VERSION.RELEASE);
        // For example, manufacturer "maker" and model "M1" give "maker M1".
        map.put(INFO_MODEL, Build.MANUFACTURER + " " + Build.MODEL);

        // dikosongkan saja
        map.put(INFO_COUNTRY, "");
        map.put(INFO_OPERATOR, "");
        map.put(INFO_MSISDN, "");

        return map;
    }

    // mendaftarkan token ke server
    private void startRegisterToServer() {
        String apiURL = Constant.URL_FCM_SERVER;
        VolleyStringRequest vsr = new VolleyStringRequest(Request.Method.POST, apiURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new GsonBuilder().create();
                try {
                    GSONSaveFCM result = gson.fromJson(response, GSONSaveFCM.class);
                    // Only status 1 updates fcmClientId; any other status keeps the previous id.
                    // Malformed JSON makes fromJson throw, and an empty body makes it return null
                    // so result.status throws; both end in the catch, which only prints the stack
                    // trace.
                    if (result.status == 1) {
                        prefs.fcmClientId = result.clientId;
                        prefs.storeFCM();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, null) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                map.put("lang", Locale.getDefault().getLanguage());
                map.put("token", prefs.fcmToken);
                map.put("client_id", String.valueOf(prefs.fcmClientId));

                // kirim data akun
                // bila sudah login
                if (prefGlobal.getBoolean("isLogin", false)) {

                    map.put("username", prefGlobal.getString("login_states_username", ""));
                    map.put("email", prefGlobal.getString("login_states_email", ""));
                    map.put("app_id", prefGlobal.getString("login_states_app_id", ""));
                    map.put("social_id", prefGlobal.getString("login_states_user_social_id", ""));

                }

                // info client dikirim setiap kali sync token ke server
                map.putAll(getClientInfo());

                // The client info is added last, so a key in it would overwrite a token or account
                // key of the same name; none of the keys shown here overlap.
                return map;
            }
        };

        // A 5000 ms timeout, zero retries and a backoff multiplier of 1, so the request is tried
        // only once.
        vsr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));

        // The cancel and the add use the same tag, so each sync first cancels whatever the queue
        // holds under save_fcm and then queues the new request.
        VolleySingleton.getInstance(context).cancelPendingRequests(TAG_SAVE_FCM);
        VolleySingleton.getInstance(context).addToRequestQueue(vsr, TAG_SAVE_FCM);
    }
}
