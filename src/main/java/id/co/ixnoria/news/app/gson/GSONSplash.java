/*
 * Gson target for the splash call: its splash screen entries, the current version info and the
 * timestamp of the main config.
 */
package id.co.ixnoria.news.app.gson;

import com.google.gson.annotations.SerializedName;

import id.co.ixnoria.news.app.object.CurrentVersion;
import id.co.ixnoria.news.app.object.Splash;

import java.util.ArrayList;

public class GSONSplash {

    @SerializedName("splash_screen")
    public ArrayList<Splash> splashScreen;

    @SerializedName("current_version")
    public CurrentVersion currentVersion;

    /**
     * Stays 0 when the key is missing from the JSON.
     */
    @SerializedName("main_config_timestamp")
    public long mainConfigTimestamp;

}
