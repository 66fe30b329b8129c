/*
 * One image entry with its id, description, image URL and source, all empty strings by default.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class PhotoItem {

    @SerializedName("photo_item_id")
    public String photoItemId = "";

    public String description = "";

    @SerializedName("image_url")
    public String imageURL = "";

    public String source = "";

}
