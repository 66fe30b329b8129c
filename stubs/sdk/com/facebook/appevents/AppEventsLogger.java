// Stand-in for Facebook's AppEventsLogger: app events are kept in a process-wide record
// (getLoggedEvents, for tests to look at) instead of being sent to Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    private static final List<String> loggedEvents = Collections.synchronizedList(new ArrayList<>());

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, double valueToSum) {
        Log.d(TAG, eventName + " " + valueToSum);
        loggedEvents.add(eventName);
    }

    /** The names of the events logged in this process, oldest first. */
    public static List<String> getLoggedEvents() {
        return loggedEvents;
    }
}
