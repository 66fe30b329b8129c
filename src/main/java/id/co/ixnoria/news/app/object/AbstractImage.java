/*
 * Image URL paired with its caption.
 */
package id.co.ixnoria.news.app.object;

public class AbstractImage {

    public String imageURL;
    public String imageCaption;

    public AbstractImage(String imageURL, String imageCaption){
        this.imageURL = imageURL;
        this.imageCaption = imageCaption;
    }

}
