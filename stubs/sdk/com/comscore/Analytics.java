// Stand-in for comScore's Analytics: keeps whether measurement was started and whether the app
// is in the foreground, instead of sending comScore beacons.
package com.comscore;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static final String TAG = "comScore";
    private static boolean started;
    private static int foregroundCount;

    private Analytics() {
    }

    public static synchronized void start(Context context) {
        started = true;
        Log.d(TAG, "start");
    }

    public static synchronized void notifyEnterForeground() {
        foregroundCount++;
        Log.d(TAG, "enter foreground, started=" + started);
    }

    public static synchronized void notifyExitForeground() {
        if (foregroundCount > 0) {
            foregroundCount--;
        }
        Log.d(TAG, "exit foreground, started=" + started);
    }
}
