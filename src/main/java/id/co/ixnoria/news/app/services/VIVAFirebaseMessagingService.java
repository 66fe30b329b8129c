/*
 * Turns FCM data messages into tapped-to-open notifications, or into a cached-article deletion
 * when the message is not meant to be shown. onMessageReceived copies the payload into fields,
 * drops expired or already-seen ids, and calls initNotification. initNotification maps the action
 * to a target Intent and a notification type, then reads that type's user settings through
 * initNotificationSettings. It sets up the "regular" channel and the builder, then starts an image
 * download whose callbacks call sendNotification. The notification is posted only when that
 * download finishes or fails.
 */
package id.co.ixnoria.news.app.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.app.NotificationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.ImageRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.AbstractListActivity;
import id.co.ixnoria.news.app.activity.ArticleDetailActivity;
import id.co.ixnoria.news.app.activity.LiveTvActivity;
import id.co.ixnoria.news.app.activity.LiveTvDailyMotionActivity;
import id.co.ixnoria.news.app.activity.PaymentActivity;
import id.co.ixnoria.news.app.activity.PhotoDetailPagerActivity;
import id.co.ixnoria.news.app.activity.TriviaActivity;
import id.co.ixnoria.news.app.activity.VideoLoaderActivity;
import id.co.ixnoria.news.app.activity.WebContentActivity;
import id.co.ixnoria.news.app.gson.GSONNotification;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.util.FCM;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;

import java.util.ArrayList;
import java.util.Map;

/**
 * Receives FCM data messages and turns each one into at most one notification. Payload values are
 * kept in instance fields, so a key missing from a message leaves whatever value the field already
 * held, except the notification id.
 */
public class VIVAFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Used as the log tag and as the prefix of the Volley request tag, which becomes TAG + "_" +
     * notification id.
     */
    private static final String TAG = VIVAFirebaseMessagingService.class.getSimpleName();

    /**
     * Payload keys of the FCM data map, each copied into the field of the same meaning below.
     */
    private static final String KEY_ACTION = "act";
    private static final String KEY_NOTIFICATION_ID = "nid";
    private static final String KEY_CATEGORY = "cat";
    private static final String KEY_ID = "id";
    private static final String KEY_URL = "url";
    private static final String KEY_DM_VIDEO_ID = "dm_video_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_MESSAGE = "msg";
    private static final String KEY_IMAGE = "img";
    private static final String KEY_AB_COLOR = "ab";
    private static final String KEY_TIMESTAMP = "ts_ms";

    /**
     * Selects a case in initNotification's switch; the empty default falls through to launching
     * the app itself.
     */
    private String action = "";
    private int notificationId = 0;
    private String category = "";
    private String contentId = "";
    private String url = "";
    private String dmVideoId = "";
    private String title = "";
    private String message = "";
    private String image = "";
    /**
     * Passed as the toolbar or background colour to most target activities; red until a message
     * carries "ab".
     */
    private String abColor = "#FF0000";
    /**
     * Expiry time in milliseconds; 0 means the message never expires.
     */
    private long timestamp = 0;

    /**
     * Set by initNotificationSettings on every initNotification call, before they are read for
     * posting, vibration and sound.
     */
    private boolean isNotification;
    private boolean isNotificationSound;
    private boolean isNotificationVibrate;

    /**
     * Notification types that select which group of per-type user settings applies; actions
     * without a type get the fixed defaults.
     */
    private static final String NEWS = "news";
    private static final String STREAMING = "streaming";
    private static final String PHOTO = "photo";
    private static final String VIDEO = "video";

    /**
     * Rebuilt for each posted message; the image callbacks use a final copy of it instead of this
     * field.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Only re-registers through FCM.initToken; the token argument itself is not stored here.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e(TAG, "onNewToken");

        FCM.getInstance(getApplicationContext()).initToken();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Loads local configuration before any payload value or preference is read.
        Function.initLocalConfig(getApplicationContext());

        Map<String, String> data = remoteMessage.getData();
        // Fields are only overwritten for keys that are present, except the id, which is 0 without
        // "nid". A non-numeric "nid" or "ts_ms" makes parseInt or parseLong throw, and the message
        // is dropped.
        if (data.size() > 0) {
            if (data.containsKey(KEY_ACTION))
                action = data.get(KEY_ACTION);
            notificationId = data.containsKey(KEY_NOTIFICATION_ID) ? Integer.parseInt(data.get(KEY_NOTIFICATION_ID)) : 0;
            if (data.containsKey(KEY_CATEGORY))
                category = data.get(KEY_CATEGORY);
            if (data.containsKey(KEY_ID))
                contentId = data.get(KEY_ID);
            if (data.containsKey(KEY_URL))
                url = data.get(KEY_URL);
            if (data.containsKey(KEY_DM_VIDEO_ID))
                dmVideoId = data.get(KEY_DM_VIDEO_ID);
            if (data.containsKey(KEY_TITLE))
                title = data.get(KEY_TITLE);
            if (data.containsKey(KEY_MESSAGE))
                message = data.get(KEY_MESSAGE);
            if (data.containsKey(KEY_IMAGE))
                image = data.get(KEY_IMAGE);
            if (data.containsKey(KEY_AB_COLOR))
                abColor = data.get(KEY_AB_COLOR);
            if (data.containsKey(KEY_TIMESTAMP))
                timestamp = Long.parseLong(data.get(KEY_TIMESTAMP));

            // Replaces the "[version]" placeholder in the url with Constant.API_VERSION, so one
            // pushed url follows the app's API version.
            if (url != null)
                url = url.replace("[version]", Constant.API_VERSION);
        }

        // A message is shown only with a non-zero id and a timestamp that is 0 or in the future.
        // For example, a ts_ms one minute in the past, or a missing "nid", sends control to the
        // else branch.
        if (notificationId != 0 && (timestamp == 0 || timestamp > System.currentTimeMillis())) {
            Prefs prefs = Prefs.getInstance(this);
            Log.e(TAG, "notificationIds=" + new Gson().toJson(prefs.notificationIds));
            // Keeps the last ten shown ids, so a redelivered id is ignored. When an 11th id is
            // added, size 11 exceeds 10 and index 0, the oldest, is removed. The id is recorded
            // only after initNotification returns, so an exception there leaves it unrecorded.
            if (!prefs.notificationIds.contains(String.valueOf(notificationId))) {
                initNotification();
                prefs.notificationIds.add(String.valueOf(notificationId));
                if (prefs.notificationIds.size() > 10) {
                    Log.e(TAG, "notificationIds over 10=" + new Gson().toJson(prefs.notificationIds));
                    prefs.notificationIds.remove(0);
                }
                Log.e(TAG, "notificationIds=" + new Gson().toJson(prefs.notificationIds));
                prefs.storeNotificationIds();
            }
        } else {
            // Runs only for messages that are not shown. An id-less "delete-article" message
            // removes the cached article whose id came in "id".
            if (action != null) {
                if (action.equals("delete-article")) {
                    DB db = DB.getInstance(this);
                    db.deleteCacheArticle(contentId);
                }
            }
        }
    }

    /**
     * Picks the target activity from action, applies the type's settings, and, if allowed, builds
     * the notification and queues the image load that posts it.
     */
    private void initNotification() {
        Log.e(TAG, "initNotification");

        String notificationType = null;
        Intent intent = null;

        switch (action) {
            // Builds the list screen's toolbar from the default one, using the pushed title and
            // colour and dropping the logo, and passes it as JSON.
            case "abstract-list":
                notificationType = NEWS;
                int numberOfPreviews = 0;
                TheToolbar defaultTheToolbar = Function.getDefaultTheToolbar();
                defaultTheToolbar.title.text = title;
                defaultTheToolbar.logo = null;
                defaultTheToolbar.background.color = abColor;

                intent = AbstractListActivity.newInstance(this, contentId, new Gson().toJson(defaultTheToolbar), url, numberOfPreviews, true, true);
                break;
            case "content":
                notificationType = NEWS;
                ArrayList<String> articleIds = new ArrayList<>();
                articleIds.add(contentId);

                intent = ArticleDetailActivity.newInstance(this, abColor, title, category, contentId, articleIds, true, true);
                break;
            // No type is set here, so initNotificationSettings uses its defaults: always shown,
            // with no sound and no vibration. The same applies to trivia, payment, browse and the
            // default case.
            case "web-content":
                intent = WebContentActivity.newInstance(this, abColor, contentId, title, url, null, true, true);
                break;
            case "detail-photo":
                notificationType = PHOTO;
                intent = PhotoDetailPagerActivity.newInstance(this, abColor, category, title, contentId, true, true);
                break;
            case "detail-video":
                notificationType = VIDEO;
                intent = VideoLoaderActivity.newInstance(this, abColor, category, title, contentId, true, true);
                break;
            case "trivia":
                intent = TriviaActivity.newInstance(this, contentId, true, true);
                break;
            case "payment":
                intent = PaymentActivity.newInstance(this, contentId, "", abColor, true, true);
                break;
            // Stores the stream as a Video keyed by contentId, adding it or updating the existing
            // row, so the live-TV activity can load it by id. A non-empty dmVideoId selects the
            // DailyMotion player.
            case "live-tv":
                notificationType = STREAMING;
                Video video = new Video(contentId, title, null, image, null, url, dmVideoId, null, 0, 0, 0, 0, null, null, null);
                DB db = DB.getInstance(this);
                if (db.getVideo(contentId) == null)
                    db.addVideo(video);
                else
                    db.updateVideo(video, video.videoId);
                if (!video.dmVideoId.isEmpty())
                    intent = LiveTvDailyMotionActivity.newInstance(this, video.videoId, category, abColor, title, true, true);
                else
                    intent = LiveTvActivity.newInstance(this, video.videoId, category, abColor, title, true, true);
                break;
            // Opens url in whatever app handles ACTION_VIEW, not in an activity of this app.
            case "browse":
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                break;
            // Any other action, including an empty one, opens the app's launch activity. If there
            // is none, intent stays null and nothing is posted.
            default:
                PackageManager pm = getPackageManager();
                try {
                    intent = pm.getLaunchIntentForPackage(getPackageName());
                    if (intent == null) {
                        throw new PackageManager.NameNotFoundException();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.getMessage();
                }
                break;
        }

        // Must run before the isNotification check below, since it sets the three flags for this
        // message's type.
        initNotificationSettings(notificationType);

        if (intent != null && isNotification) {
            // NEW_TASK is required to start an activity from a service context. CLEAR_TASK drops
            // the app's existing back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The request code comes from the current time cast to int, so each message gets its
            // own PendingIntent and keeps its own extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Since android Oreo notification channel is needed
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                int importance = NotificationManager.IMPORTANCE_HIGH;

                // Must match the channel id passed to the builder below. Once the channel exists,
                // Android ignores later changes to its vibration and importance, so those take the
                // settings from the first creation.
                String channelId = "regular";
                CharSequence channelName = "Regular";

                NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.enableVibration(isNotificationVibrate);
                // Vibration settings on the channel apply on Oreo and later. The builder's
                // setVibrate and setSound below cover older releases.
                channel.setVibrationPattern(isNotificationVibrate ? new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400} : new long[0]);
                try {
                    notificationManager.createNotificationChannel(channel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            notificationBuilder = new NotificationCompat.Builder(this, "regular");
            notificationBuilder.setSmallIcon(R.drawable.ic_notification);
            notificationBuilder.setTicker(title + "\n" + message);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setAutoCancel(true);
            // PRIORITY_MAX stands in for the channel's high importance on releases before Oreo.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            notificationBuilder.setSound(isNotificationSound ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) : null);
            notificationBuilder.setVibrate(isNotificationVibrate ? new long[]{0, 500, 100, 500} : new long[0]);

            if (contentIntent != null) notificationBuilder.setContentIntent(contentIntent);

            // The image callbacks post with this message's builder, id and texts, since a newer
            // message may replace the fields before the image arrives.
            final NotificationCompat.Builder builder = notificationBuilder;
            final int id = notificationId;
            final String bigTitle = title;
            final String summary = message;

            // Width and height 0 ask Volley for the image at its decoded size. RGB_565 uses two
            // bytes per pixel. An empty or failing url goes to the error callback.
            ImageRequest imageRequest = new ImageRequest(image, response -> {
                try {
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(response)
                            .setBigContentTitle(bigTitle)
                            .setSummaryText(summary);
                    builder.setStyle(bigPictureStyle);
                } finally {
                    sendNotification(id, builder);
                }
            }, 0, 0, ImageView.ScaleType.CENTER_CROP, Bitmap.Config.RGB_565, error -> {
                // Falls back to a bundled picture, so the notification keeps the big-picture
                // layout. In both callbacks the finally block posts even if building the style
                // throws.
                try {
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_image_notification);
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
                            .bigPicture(bitmap)
                            .setBigContentTitle(bigTitle)
                            .setSummaryText(summary);
                    builder.setStyle(bigPictureStyle);
                } finally {
                    sendNotification(id, builder);
                }
            });
            // Waits up to 10 seconds, with no retry and a backoff multiplier of 1, before the
            // error callback posts with the fallback image.
            imageRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1f));
            // Tagged by id, so a later message does not cancel this image.
            VolleySingleton.getInstance(this).cancelPendingRequests(TAG + "_" + id);
            VolleySingleton.getInstance(this).addToRequestQueue(imageRequest, TAG + "_" + id);
        }
    }

    /**
     * Called only from the image callbacks, with the id and builder captured when the request was
     * made.
     */
    private void sendNotification(int id, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // An existing notification with the same id is replaced.
        notificationManager.notify(id, builder.build());
    }

    /**
     * Reads the JSON stored under "settings_notifications". An empty or unparsable value leaves
     * gsonNotification null, and a fresh GSONNotification with its own defaults is used.
     */
    private void initNotificationSettings(String notificationType) {
        Prefs prefs = Prefs.getInstance(this);
        String jsonNotification = prefs.getString("settings_notifications", "");
        GSONNotification gsonNotification = null;
        try {
            gsonNotification = new Gson().fromJson(jsonNotification, GSONNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (gsonNotification == null)
            gsonNotification = new GSONNotification();

        if (notificationType != null) {
            switch (notificationType) {
                case NEWS:
                    isNotification = gsonNotification.isNotificationNews;
                    isNotificationSound = gsonNotification.isNotificationNewsSound;
                    isNotificationVibrate = gsonNotification.isNotificationNewsVibrate;
                    break;
                case STREAMING:
                    isNotification = gsonNotification.isNotificationStreaming;
                    isNotificationSound = gsonNotification.isNotificationStreamingSound;
                    isNotificationVibrate = gsonNotification.isNotificationStreamingVibrate;
                    break;
                case PHOTO:
                    isNotification = gsonNotification.isNotificationPhoto;
                    isNotificationSound = gsonNotification.isNotificationPhotoSound;
                    isNotificationVibrate = gsonNotification.isNotificationPhotoVibrate;
                    break;
                case VIDEO:
                    isNotification = gsonNotification.isNotificationVideo;
                    isNotificationSound = gsonNotification.isNotificationVideoSound;
                    isNotificationVibrate = gsonNotification.isNotificationVideoVibrate;
                    break;
            }
        } else {
            // Used for actions without a type: always posted, with no sound and no vibration.
            isNotification = true;
            isNotificationSound = false;
            isNotificationVibrate = false;
        }
    }
}
