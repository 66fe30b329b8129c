/*
 * Navigation entry read from JSON by Gson, with an optional nested toolbar setup and snake_case
 * keys such as icon_url and ab_color mapped onto fields.
 */
package id.co.ixnoria.news.app.model;

import com.google.gson.annotations.SerializedName;

import id.co.ixnoria.news.app.object.TheToolbar;

public class NavigationItem {

    public String action;
    public TheToolbar toolbar;

    @SerializedName("icon_url")
    public String iconURL;
    @SerializedName("ab_color")
    public String abColor;

    public String name;
    /**
     * type and method start at 0 when the JSON leaves them out.
     */
    public int type = 0;
    public String url;
    public int method = 0;
    public String title;
}
