/*
 * Version details read from JSON by Gson under snake_case keys: a numeric code, a display name,
 * and the title and message of an update prompt.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class CurrentVersion {

    @SerializedName("version_code")
    public int versionCode = 0;
    @SerializedName("version_name")
    public String versionName = "";
    @SerializedName("update_title")
    public String updateTitle = "";
    @SerializedName("update_message")
    public String updateMessage = "";



    /**
     * Every argument overwrites the field defaults of 0 and empty strings, a null included.
     */
    public CurrentVersion(int versionCode, String versionName, String updateTitle, String updateMessage){
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.updateTitle = updateTitle;
        this.updateMessage = updateMessage;
    }

}
