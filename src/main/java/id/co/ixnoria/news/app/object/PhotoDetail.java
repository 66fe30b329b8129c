/*
 * Pairs a photo id with the id of one item in it, under the JSON keys photo_id and photo_item_id.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class PhotoDetail {

    @SerializedName("photo_id")
    public String photoId = "";

    @SerializedName("photo_item_id")
    public String photoItemId = "";

    /**
     * Both ids stay empty strings until they are assigned.
     */
    public PhotoDetail(){

    }

    public PhotoDetail(String photoId, String photoItemId){
        this.photoId = photoId;
        this.photoItemId = photoItemId;
    }

}
