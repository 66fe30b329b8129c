package id.co.ixnoria.news.app.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One request queue for the app. Requests carry a tag so a screen can cancel its own.
 */
public class VolleySingleton {

    private static final String TAG_DEFAULT = VolleySingleton.class.getSimpleName();

    private static VolleySingleton instance;

    private Context context;
    private RequestQueue requestQueue;

    /**
     * A context of another application (a new one per Robolectric test) gets a new instance; the
     * queue of the old one is stopped.
     */
    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    private VolleySingleton(Context context) {
        this.context = context.getApplicationContext();
        requestQueue = Volley.newRequestQueue(this.context);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(tag);
        requestQueue.add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        addToRequestQueue(req, TAG_DEFAULT);
    }

    public void cancelPendingRequests(Object tag) {
        requestQueue.cancelAll(tag);
    }

    /**
     * Cancels only the requests added without a tag.
     */
    public void cancelPendingRequests() {
        cancelPendingRequests(TAG_DEFAULT);
    }
}
