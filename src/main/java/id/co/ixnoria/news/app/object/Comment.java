/*
 * One comment: the author name, the comment text and an epoch time kept as a nullable Long.
 */
package id.co.ixnoria.news.app.object;

public class Comment {

    public String name = "", comment_text = "";
    public Long epochtime;

    /**
     * The arguments replace the empty-string defaults, so a null passed in stays null.
     */
    public Comment(String name, Long epochtime, String comment_text){

        this.name = name;
        this.epochtime = epochtime;
        this.comment_text = comment_text;

    }

}
