/*
 * Pairs a pattern string with an action name; both default to empty, and the constants name the
 * three known action values.
 */
package id.co.ixnoria.news.app.object;

public class Pattern {

    public static final String ACTION_DETAIL_ARTICLE = "detail-article";
    public static final String ACTION_DETAIL_PHOTO = "detail-photo";
    public static final String ACTION_DETAIL_VIDEO = "detail-video";

    public String pattern = "", action = "";

}
