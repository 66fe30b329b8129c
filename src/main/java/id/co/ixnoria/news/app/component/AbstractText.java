package id.co.ixnoria.news.app.component;

import com.google.gson.annotations.SerializedName;

/**
 * A styled text of a card cover (its sub_title). Absent keys read null or 0, and the adapter then
 * uses its defaults.
 */
public class AbstractText {

    public String text;
    public float size;
    public String style;
    public String color;
    @SerializedName("bg_color")
    public String bgColor;
    public String padding;
    public String margin;
    public String gravity;
    @SerializedName("layout_gravity")
    public String layoutGravity;
    public int width;
    public int height;
}
