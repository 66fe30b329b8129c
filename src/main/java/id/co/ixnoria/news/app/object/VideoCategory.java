/*
 * Holds three strings for a category entry; each is empty by default, and the second constructor
 * sets all three together.
 */
package id.co.ixnoria.news.app.object;

public class VideoCategory {

    public String category = "";

    public String content_type = "";

    public String video_id = "";

    public VideoCategory() {
    }

    public VideoCategory(String category, String content_type, String video_id) {
        this.category = category;
        this.content_type = content_type;
        this.video_id = video_id;
    }

}
