/*
 * Gson target wrapping a single video object under the video key.
 */
package id.co.ixnoria.news.app.gson;

import id.co.ixnoria.news.app.object.Video;

public class GSONVideoDetail {

    public Video video;

}
