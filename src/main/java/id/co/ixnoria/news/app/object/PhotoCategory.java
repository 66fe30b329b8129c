/*
 * Links a category name to a photo id, read under the JSON key photo_id.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class PhotoCategory {

    public String category = "";

    @SerializedName("photo_id")
    public String photoId = "";

    /**
     * Leaves both fields as empty strings for callers that fill them in later.
     */
    public PhotoCategory(){

    }

    public PhotoCategory(String category, String photoId){
        this.category = category;
        this.photoId = photoId;
    }

}
