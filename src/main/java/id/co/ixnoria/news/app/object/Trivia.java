/*
 * One element of a trivia form, chosen by type: a title, an image, input and result kinds for
 * options and for text, or a submit button. Strings default to empty, color to "#ffffff" and
 * bgcolor to "#000000".
 */
package id.co.ixnoria.news.app.object;

public class Trivia {

    public static final String TYPE_TITLE = "title";
    public static final String TYPE_IMAGE = "image";

    public static final String TYPE_INPUT_OPTION        = "input-option";
    public static final String TYPE_RESULT_OPTION       = "result-option";

    public static final String TYPE_INPUT_TEXT          = "input-text";
    public static final String TYPE_RESULT_TEXT         = "result-text";

    public static final String TYPE_BUTTON_SUBMIT         = "button-submit";

    public String type = "";
    public String name = "";
    public String image_url = "";
    public String text = "";
    public String value = "";
    public String hint = "";

    public String color = "#ffffff";
    public String bgcolor = "#000000";

    /**
     * Selection state kept on the element itself; it starts false.
     */
    public boolean is_selected = false;

    public String alert = "";
}
