/*
 * Holds one article's text fields together with its paragraphs, comments and related articles, and
 * can be shallow-copied through clone.
 */
package id.co.ixnoria.news.app.object;

import java.util.ArrayList;

public class Article implements Cloneable{

    public String articleId, title, subTitle, shareURL, imageURL, imageCaption, imageSource, publishDate, reporter;
    /**
     * Starts at 1 and is never set by the constructor.
     */
    public int page = 1;

    public ArrayList<String> contents = new ArrayList<>();
    public ArrayList<Comment> comments = new ArrayList<>();
    public ArrayList<Article> relateds = new ArrayList<>();

    /**
     * The three lists are stored as given and replace the empty defaults. A null argument leaves
     * that list null, and later changes to a passed list show up here.
     */
    public Article(String articleId, String title,  String subTitle, String shareURL, String imageURL,
                   String imageCaption, String imageSource, String publishDate, String reporter, ArrayList<String> contents,
                   ArrayList<Comment> comments, ArrayList<Article> relateds){

        this.articleId = articleId;
        this.title = title;
        this.subTitle = subTitle;
        this.shareURL = shareURL;
        this.imageURL = imageURL;
        this.imageCaption = imageCaption;
        this.imageSource = imageSource;
        this.publishDate = publishDate;
        this.reporter = reporter;
        this.contents = contents;
        this.comments = comments;
        this.relateds = relateds;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
