/*
 * User profile read from JSON by Gson, mapping user_name, full_name and image_url onto fields next
 * to email.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class Profile {

    @SerializedName("user_name")
    public String userName;

    public String email;

    @SerializedName("full_name")
    public String fullName;

    @SerializedName("image_url")
    public String imageURL;

    /**
     * Sets all four fields as given, with no checks.
     */
    public Profile(String userName, String email, String fullName, String imageURL){
        this.userName = userName;
        this.email = email;
        this.fullName = fullName;
        this.imageURL = imageURL;
    }

}
