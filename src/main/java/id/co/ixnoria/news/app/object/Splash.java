/*
 * Splash image URL plus an integer duration; the URL defaults to empty.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class Splash {

    @SerializedName("image_url")
    public String imageURL = "";

    public int duration;

}
