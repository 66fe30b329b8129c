/*
 * Gson target for saving the FCM token: status and client_id.
 */
package id.co.ixnoria.news.app.gson;

import com.google.gson.annotations.SerializedName;

public class GSONSaveFCM {

    public int status;

    @SerializedName("client_id")
    public String clientId;

}
