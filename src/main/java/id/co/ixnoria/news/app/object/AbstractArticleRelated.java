/*
 * Summary of a related article, with its id, title, image URL and channel, plus an ab colour and
 * title.
 */
package id.co.ixnoria.news.app.object;

public class AbstractArticleRelated {

    public String articleId;
    public String title;
    public String abColor;
    public String abTitle;
    public String imageURL;
    public String channel;

    /**
     * Parameters come in a different order from the fields (abColor, abTitle and channel first),
     * so check the order at call sites.
     */
    public AbstractArticleRelated(String abColor, String abTitle, String channel, String articleId, String title, String imageURL){
        this.abColor = abColor;
        this.abTitle = abTitle;
        this.channel = channel;
        this.articleId = articleId;
        this.title = title;
        this.imageURL = imageURL;
    }

}
