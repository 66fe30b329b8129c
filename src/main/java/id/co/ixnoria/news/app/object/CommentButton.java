/*
 * Data for a comment button: id, title, image URL, text and background colour.
 */
package id.co.ixnoria.news.app.object;

public class CommentButton  {

    public String id, title, imageURL, text, bgColor = "#aa0000";

    /**
     * This only constructor always overwrites bgColor, so the "#aa0000" initializer never
     * survives; pass a colour explicitly.
     */
    public CommentButton(String id, String title, String imageURL, String text, String bgColor){

        this.id = id;
        this.title = title;
        this.imageURL = imageURL;
        this.text = text;
        this.bgColor = bgColor;

    }

}
