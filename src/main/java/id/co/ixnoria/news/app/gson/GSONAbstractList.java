/*
 * Gson target for a paged list response: a Meta block plus a tree of Cards. Each Card pairs a
 * Cover, which holds how it is drawn, with an Action, which holds what a tap does, and may hold
 * child Cards of its own. Snake_case JSON keys reach camelCase fields through @SerializedName, and
 * fields without it must match their keys exactly.
 */
package id.co.ixnoria.news.app.gson;

import com.google.gson.annotations.SerializedName;

import id.co.ixnoria.news.app.component.AbstractText;
import id.co.ixnoria.news.app.object.Photo;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.object.Video;

import java.util.ArrayList;

public class GSONAbstractList {

    public Meta meta;

    public ArrayList<Card> cards;

    /**
     * Recursive: cards nests Card objects to any depth, and it stays null when the JSON has no
     * cards key for that Card.
     */
    public class Card {
        public Cover cover;
        public Action action;
        public ArrayList<Card> cards;
    }

    public class Cover {
        public String type;
        @SerializedName("sub_title")
        public AbstractText subTitle;
        public String title;
        public String padding;
        public String margin;
        public String style;
        public String color;
        @SerializedName("image_url")
        public String imageURL;
        @SerializedName("logo_url")
        public String logoURL;
        public String align;
        /**
         * Numeric style values such as corner_radius, elevation, number and size fall back to 0
         * when their key is absent, while String fields such as padding and margin stay null.
         */
        @SerializedName("corner_radius")
        public int cornerRadius;
        public int elevation;
        public String duration;
        @SerializedName("bg_color")
        public String bgColor;

        @SerializedName("image_aspect_ratio")
        public String imageAspectRatio;
        @SerializedName("ad_unit_id")
        public String adUnitId;
        @SerializedName("ad_sizes")
        public String adSizes;
        @SerializedName("child_width")
        public String childWidth;

        public int number;
        public int size;
        public long timestamp;
    }

    /**
     * The only static nested type here, so it can be built without an enclosing GSONAbstractList
     * instance.
     */
    public static class Action {
        public String type;
        public String url;
        public String parent;
        @SerializedName("api_url")
        public String apiURL;

        public Photo photo;
        public Video video;
        @SerializedName("api_method")
        public int apiMethod;
        @SerializedName("app_bundle")
        public String appBundle;
        public String id;
        public TheToolbar toolbar;
        public String content;
    }

    /**
     * Paging data for the list, where page and row read 0 if their keys are missing.
     */
    public class Meta {
        @SerializedName("message_empty")
        public String messageEmpty;
        public String next;
        public String keyword;
        public int page;
        public int row;
    }

}
