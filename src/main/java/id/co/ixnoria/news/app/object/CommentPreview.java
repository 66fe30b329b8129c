/*
 * Preview of a set of comments under an id, title, image and colour, with an index into the
 * comment list.
 */
package id.co.ixnoria.news.app.object;

import java.util.ArrayList;

public class CommentPreview {

    public String id, title, imageURL, bgColor = "#aa0000";

    /**
     * Starts at 0 and is never set by the constructor.
     */
    public int comment_position = 0;

    public ArrayList<Comment> comments = new ArrayList<>();

    /**
     * The list is stored as given in place of the empty default, and bgColor always replaces
     * "#aa0000".
     */
    public CommentPreview(String id, String title, String imageURL, String bgColor, ArrayList<Comment> comments){
        this.id = id;
        this.title = title;
        this.imageURL = imageURL;
        this.bgColor = bgColor;
        this.comments = comments;
    }
}
