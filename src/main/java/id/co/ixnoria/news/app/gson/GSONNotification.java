/*
 * Gson target for notification settings, mapped from snake_case keys: news, photo, video and
 * streaming each get an on switch plus sound and vibrate switches.
 */
package id.co.ixnoria.news.app.gson;

import com.google.gson.annotations.SerializedName;

public class GSONNotification {

    /**
     * Every switch starts true, and since the class has a no-argument constructor Gson runs these
     * initializers, so a key absent from the JSON stays enabled and only an explicit false turns
     * it off.
     */
    @SerializedName("notification_news")
    public boolean isNotificationNews = true;

    @SerializedName("notification_news_sound")
    public boolean isNotificationNewsSound = true;

    @SerializedName("notification_news_vibrate")
    public boolean isNotificationNewsVibrate = true;

    @SerializedName("notification_photo")
    public boolean isNotificationPhoto = true;

    @SerializedName("notification_photo_sound")
    public boolean isNotificationPhotoSound = true;

    @SerializedName("notification_photo_vibrate")
    public boolean isNotificationPhotoVibrate = true;

    @SerializedName("notification_video")
    public boolean isNotificationVideo = true;

    @SerializedName("notification_video_sound")
    public boolean isNotificationVideoSound = true;

    @SerializedName("notification_video_vibrate")
    public boolean isNotificationVideoVibrate = true;

    @SerializedName("notification_streaming")
    public boolean isNotificationStreaming = true;

    @SerializedName("notification_streaming_sound")
    public boolean isNotificationStreamingSound = true;

    @SerializedName("notification_streaming_vibrate")
    public boolean isNotificationStreamingVibrate = true;

}
