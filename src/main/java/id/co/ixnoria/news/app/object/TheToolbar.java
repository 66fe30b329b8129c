/*
 * Toolbar setup made of four nested parts: the title text, the logo, the background and the gap
 * flags. Each part keeps its choices as strings and offers constants for the values it names, such
 * as alignments and text styles. Nothing here checks that a field holds one of those values.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class TheToolbar {

    public Title title;
    public Logo logo;
    public Background background;

    public Gap gap;

    public TheToolbar(Title title, Logo logo, Background background, Gap gap){
        this.title = title;
        this.logo = logo;
        this.background = background;
        this.gap = gap;
    }

    /**
     * Two flags held as strings, with "no" and "yes" as the named values, read from the keys
     * status_bar and action_bar.
     */
    public static class Gap {

        public static final String GAP_NO = "no";
        public static final String GAP_YES = "yes";

        @SerializedName("status_bar")
        public String statusBar;

        @SerializedName("action_bar")
        public String actionBar;

        public Gap(String statusBar, String actionBar){
            this.statusBar = statusBar;
            this.actionBar = actionBar;
        }
    }

    public static class Background {

        /**
         * A named fallback colour; the color field itself has no default and stays as given.
         */
        public static final String DEFAULT_COLOR = "#ffffff";

        public static final String ALIGN_LEFT = "left";
        public static final String ALIGN_CENTER = "center";
        public static final String ALIGN_RIGHT = "right";

        public String color;
        public String image;
        /**
         * The only constructor always replaces this "center" default with its align argument, a
         * null included.
         */
        public String align = "center";

        @SerializedName("is_stretch")
        public boolean isStretch;

        public Background(String color, String image, boolean isStretch, String align){

            this.color = color;
            this.image = image;
            this.isStretch = isStretch;
            this.align = align;

        }
    }

    public static class Logo {

        public static final String ALIGN_LEFT = "left";
        public static final String ALIGN_CENTER = "center";
        public static final String ALIGN_RIGHT = "right";

        /**
         * Logo's constructor likewise replaces "left" with whatever align is passed.
         */
        public String align = "left";

        /**
         * A logo can be named by image_resource or given by image_url; both are stored and neither
         * is preferred here.
         */
        @SerializedName("image_resource")
        public String imageResource;

        @SerializedName("image_url")
        public String imageURL;

        public Logo(String imageResource, String imageURL, String align){

            this.imageResource = imageResource;
            this.imageURL = imageURL;
            this.align = align;
        }

    }

    public static class Title{

        public static final String DEFAULT_COLOR = "#000000";
        /**
         * Holds the same value as DEFAULT_COLOR but is a separate constant, so the two can be
         * changed apart.
         */
        public static final String DEFAULT_COLOR_SEARCH = "#000000";

        public static final String ALIGN_LEFT = "left";
        public static final String ALIGN_CENTER = "center";
        public static final String ALIGN_RIGHT = "right";

        public static final String STYLE_NORMAL = "normal";
        public static final String STYLE_BOLD = "bold";
        public static final String STYLE_ITALIC = "italic";
        public static final String STYLE_BOLD_ITALIC = "bold-italic";

        public String text;
        public String color;
        /**
         * Every constructor call replaces the style and align defaults, a null included.
         */
        public String style = "normal";
        public String align = "left";

        public Title(String text, String color, String style, String align){
            this.text = text;
            this.color = color;
            this.style = style;
            this.align = align;
        }
    }

}
