/*
 * Keeps the logged-in user's profile in Function's shared preferences. saveLoginStates writes all
 * eleven fields plus isLogin after a login, deleteLoginStates removes them, and
 * saveAttributesUserProfile overwrites the six editable fields.
 */
package id.co.ixnoria.news.app.services;

import android.content.Context;
import android.content.SharedPreferences;

import id.co.ixnoria.news.app.gson.GSONLogin;
import id.co.ixnoria.news.app.util.Function;

/**
 * Writes and clears the login_states_* keys and isLogin in Function's preference file, where
 * Function.getLoginPreference reads them.
 */
public class UserAccount {

    private static final String IS_LOGIN = "isLogin";

    /**
     * Paired by index with the values array in saveLoginStates, so a key added here needs its
     * value at the same position there.
     */
    private static final String[] LOGIN_STATES = {
            "login_states_username",
            "login_states_email",
            "login_states_fullname",
            "login_states_avatar",
            "login_states_gender",
            "login_states_birth_date",
            "login_states_phone",
            "login_states_address",
            "login_states_city",
            "login_states_app_id",
            "login_states_user_social_id"
    };

    /**
     * Each write fetches the preferences through this context.
     */
    private Context context;

    public UserAccount(Context context) {
        this.context = context;
    }

    /**
     * Null values are stored as "", the default getLoginPreference gives for a missing key.
     */
    public void saveLoginStates(GSONLogin.User user) {
        String[] values = {user.username, user.email, user.fullname, user.avatar, user.gender,
                user.birthDate, user.phone, user.address, user.city, user.appId, user.userSocialId};

        SharedPreferences.Editor editor = Function.getSharedPreferences(context).edit();
        // Index 1, for example, pairs login_states_email with user.email.
        for (int i = 0; i < LOGIN_STATES.length; i++) {
            editor.putString(LOGIN_STATES[i], values[i] == null ? "" : values[i]);
        }
        // Written in the same edit as the profile, so isLogin becomes true together with the
        // fields.
        editor.putBoolean(IS_LOGIN, true);
        editor.apply();
    }

    public void deleteLoginStates() {
        SharedPreferences.Editor editor = Function.getSharedPreferences(context).edit();
        for (String key : LOGIN_STATES) {
            // The keys are removed rather than blanked, so reads fall back to their defaults.
            editor.remove(key);
        }
        editor.remove(IS_LOGIN);
        editor.apply();
    }

    /**
     * apply() updates the in-memory values at once, so a read right after sees the new profile.
     */
    public void saveAttributesUserProfile(String fullname, String gender, String birthDate, String phone, String address, String city) {
        SharedPreferences.Editor editor = Function.getSharedPreferences(context).edit();
        // Unlike saveLoginStates, these values are written as given, with no null-to-empty step,
        // and isLogin is left alone.
        editor.putString("login_states_fullname", fullname);
        editor.putString("login_states_gender", gender);
        editor.putString("login_states_birth_date", birthDate);
        editor.putString("login_states_phone", phone);
        editor.putString("login_states_address", address);
        editor.putString("login_states_city", city);
        editor.apply();
    }
}
