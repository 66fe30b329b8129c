/*
 * Plain data holder for one video item; Gson fills its fields from JSON keys, using SerializedName
 * where the key differs from the field name. The no-argument constructor leaves the string fields
 * empty, and the full constructor sets most fields at once.
 */
package id.co.ixnoria.news.app.object;

import com.google.gson.annotations.SerializedName;

public class Video {
    /**
     * Status codes run from 0 to 4, but the status field is a plain int, so nothing here keeps it
     * within these values.
     */
    public static final int STATUS_FREE = 0;
    public static final int STATUS_LOCK = 1;
    public static final int STATUS_UNLOCK = 2;
    public static final int STATUS_EXPIRED = 3;

    public static final int STATUS_TRIAL = 4;

    /**
     * The full constructor never sets type, contentType or url, so they stay at 0 and the empty
     * string unless assigned directly or filled from JSON.
     */
    public int type = 0;

    @SerializedName("content_type")
    public String contentType = "";

    @SerializedName("video_id")
    public String videoId = "";

    public String title = "";

    public String story = "";

    @SerializedName("image_url")
    public String imageURL = "";

    @SerializedName("logo_url")
    public String logoURL = "";

    @SerializedName("video_url")
    public String videoURL = "";

    @SerializedName("dm_video_id")
    public String dmVideoId = "";

    @SerializedName("publish_date")
    public String publishDate = "";

    @SerializedName("category_id")
    public String categoryId = "";

    @SerializedName("aspect_ratio")
    public String aspectRatio = "";

    public String url = "";

    public int like;

    @SerializedName("like_num")
    public int likeNum;

    @SerializedName("comment_num")
    public int commentNum;

    public int status;

    /**
     * Unlike the string fields above, bcVideoId has no default, so it is null after the
     * no-argument constructor and stays null when bc_id is absent from the JSON.
     */
    @SerializedName("bc_id")
    public String bcVideoId;

    public Video() {
    }

    public Video(String videoId, String title, String story, String imageURL, String logoURL, String videoURL,
                 String dmVideoId, String publishDate, int like, int likeNum, int commentNum, int status, String categoryId, String aspectRatio,
                 String bcVideoId) {
        this.videoId = videoId;
        this.title = title;
        this.story = story;
        this.imageURL = imageURL;
        this.logoURL = logoURL;
        this.videoURL = videoURL;
        this.dmVideoId = dmVideoId;
        this.publishDate = publishDate;
        this.like = like;
        this.likeNum = likeNum;
        this.commentNum = commentNum;
        this.status = status;
        this.categoryId = categoryId;
        this.aspectRatio = aspectRatio;
        this.bcVideoId = bcVideoId;
    }

}
