package id.co.ixnoria.news.app.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of login, register2 and forgotpass. status 1 means success; user comes with a login only.
 */
public class GSONLogin {

    public int status;
    public String message;
    public User user;

    public static class User {
        public String username;
        public String email;
        public String fullname;
        public String avatar;
        /**
         * "1" male, "2" female.
         */
        public String gender;
        @SerializedName("birth_date")
        public String birthDate;
        public String phone;
        public String address;
        public String city;
        @SerializedName("app_id")
        public String appId;
        @SerializedName("user_social_id")
        public String userSocialId;
    }

}
