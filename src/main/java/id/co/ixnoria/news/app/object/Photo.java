/*
 * Photo entry read from JSON by Gson, with snake_case keys such as photo_id, api_url and
 * publish_date mapped onto fields. Every string defaults to empty and type and num to 0, so keys
 * missing from the JSON leave those values.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class Photo {

    public int type = 0;

    @SerializedName("photo_id")
    public String photoId = "";

    public String title = "";

    public String story = "";

    @SerializedName("api_url")
    public String apiURL = "";

    @SerializedName("image_url")
    public String imageURL = "";

    @SerializedName("logo_url")
    public String logoURL = "";

    public int num = 0;

    @SerializedName("publish_date")
    public String publishDate = "";

    public String url = "";

}
