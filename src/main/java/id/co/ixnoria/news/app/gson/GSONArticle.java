/*
 * Gson target for an article response, wrapped in one response object that holds the article
 * Detail, its comments and its related articles. Field names are kept in snake_case so they match
 * JSON keys directly without @SerializedName.
 */
package id.co.ixnoria.news.app.gson;

import java.util.ArrayList;

public class GSONArticle {

    public Response response;

    public class Response {
        public Detail detail;
        public ArrayList<CommentList> comment_list;
        public ArrayList<RelatedArticle> related_article;
    }

    public class Detail {
        public String id;
        public String title;
        public String sub_title;
        public String sub_kanal;
        public String editor_name;
        public String reporter_name;
        public String contributor_name;
        public String kanal;
        public String author_name;
        public String date_publish;
        public String source;
        public String slug;
        public String type;
        public String channel_level_1_id;
        public String channel_id;
        public String image_url;
        public String image_src;
        public String image_caption;
        /**
         * The body arrives as a list of strings rather than as one text.
         */
        public ArrayList<String> content;
        /**
         * Reads false when the key is missing.
         */
        public boolean is_bacajuga;
        public String url;
        /**
         * Held as a String, so any numeric use needs parsing first.
         */
        public String comment_count;
        public ArrayList<ContentImages> content_images;
        public ArrayList<ContentVideo> content_video;
        public ArrayList<ContentLinks> content_links;

    }

    public class CommentList {
        public String id;
        public String parent_id;
        public String article_id;
        public String name;
        public String email;
        public String comment_text;
        public String submitted_date;
        public String status;
        public String app_id;
        public String fullname;
    }

    public class RelatedArticle {
        public String id;
        public String url;
        public String image;
        public String kanal;
        public String article_id;
        public String channel_id;
        public String related_article_id;
        public String related_channel_level_1_id;
        public String related_title;
        public String related_date_publish;
    }

    /**
     * Has no fields, so Gson skips every key inside each element; a list of these still holds one
     * empty object per JSON element.
     */
    public class ContentImages {
    }

    /**
     * Like ContentImages, only the number of elements survives deserialization.
     */
    public class ContentVideo {
    }

    public class ContentLinks {
        public String text;
        public String href;
    }

    public class Adses {
    }

}
