/*
 * Plays one live TV stream in an embedded web player and shows its like and comment counts, which
 * come from a video record in the local DB. It also hosts an optional middle banner ad. onCreate
 * reads the arguments and screen size, onCreateView wires the views and player events, and
 * onViewCreated loads the record, starts the player and builds the ad view, which onStart then
 * loads. Likes go to the server through Volley, and new comment counts come back through
 * onActivityResult. In both cases the changed record is written back to the DB and the counters
 * are redrawn by fillData.
 */
package id.co.ixnoria.news.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.comscore.Analytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.LiveTvDailyMotionActivity;
import id.co.ixnoria.news.app.gson.GSONLike;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;
import id.co.ixnoria.news.app.widget.PlayerWebView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LiveTVDailyMotionFragment extends Fragment {

    public static final String TAG = "LiveTVDailyMotionFragment";

    /**
     * These keys must match between newInstance and onCreate; onCreate only reads a value when its
     * key is present.
     */
    private static final String BUNDLE_NAME = "bundle_name";
    private static final String BUNDLE_CHANNEL = "bundle_channel";
    private static final String BUNDLE_AB_COLOR = "bundle_ab_color";
    private static final String BUNDLE_TITLE = "bundle_title";
    private static final String BUNDLE_IS_FULL_SCREEN = "bundle_is_full_screnn";
    private static final String BUNDLE_IS_PUSH_NOTIFICATION = "bundle_is_push_notification";

    /**
     * Built in onCreate as name + "_screen"; it selects the ad slot configuration and forms part
     * of the analytics screen name.
     */
    private String screenName;

    private String name;
    private String channel;
    private String abColor;
    private String title;
    /**
     * Sent as content_type in the like request, passed when opening comments, and used as the
     * prefix of the like analytics label.
     */
    private String type = "live";

    public static final String TAG_LIKE = "tag_like";
    /**
     * The request code passed to Function.openComment and matched again in onActivityResult.
     */
    public static final int REQUEST_COMMENT = 1001;

    /**
     * Copied from the name argument; it is both the DB key for the video record and the content_id
     * posted when liking.
     */
    private String videoId;
    /**
     * The login fields are refreshed from login preferences on every onStart, so they are unset
     * until the fragment has started.
     */
    private String username;
    private String email;
    private String fullname;
    private String appId;

    private DB db;
    private Video video;

    private DisplayMetrics displayMetrics;
    /**
     * Base pixel size for the video frame, taken from the display height when the fragment starts
     * full screen and from the display width otherwise.
     */
    private int width;

    private FrameLayout viewFrameVideo;
    private PlayerWebView viewVideo;
    private AppCompatImageView viewImage;
    private AppCompatImageView viewLoading;
    private FrameLayout viewActionLike;
    private ImageView viewLikeImage;
    private TextView viewLikeNum;
    private FrameLayout viewActionComment;
    private TextView viewCommentNum;
    private FrameLayout layoutAds;
    /**
     * Stays null unless initAds finds a banner config with at least one size, which is why every
     * lifecycle use checks for null.
     */
    private PublisherAdView adMidle;

    private boolean isFullScreen;
    private boolean isPushNotification = false;

    /**
     * Packs all six values into the arguments Bundle so they survive fragment re-creation and are
     * read back in onCreate.
     */
    public static LiveTVDailyMotionFragment newInstance(String name, String channel, String abColor,
                                                        String title, boolean isPushNotification, boolean isFullScreen) {
        LiveTVDailyMotionFragment fragment = new LiveTVDailyMotionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_NAME, name);
        bundle.putString(BUNDLE_CHANNEL, channel);
        bundle.putString(BUNDLE_AB_COLOR, abColor);
        bundle.putString(BUNDLE_TITLE, title);
        bundle.putBoolean(BUNDLE_IS_PUSH_NOTIFICATION, isPushNotification);
        bundle.putBoolean(BUNDLE_IS_FULL_SCREEN, isFullScreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // A missing key leaves the field default: type stays "live", and both isFullScreen and
        // isPushNotification stay false.
        if (arguments != null) {
            if (arguments.containsKey(BUNDLE_NAME)) {
                name = arguments.getString(BUNDLE_NAME);
            }
            if (arguments.containsKey(BUNDLE_CHANNEL)) {
                channel = arguments.getString(BUNDLE_CHANNEL);
            }
            if (arguments.containsKey(BUNDLE_AB_COLOR)) {
                abColor = arguments.getString(BUNDLE_AB_COLOR);
            }
            if (arguments.containsKey(BUNDLE_TITLE)) {
                title = arguments.getString(BUNDLE_TITLE);
            }
            if (arguments.containsKey(BUNDLE_IS_FULL_SCREEN)) {
                isFullScreen = arguments.getBoolean(BUNDLE_IS_FULL_SCREEN);
            }
            if (arguments.containsKey(BUNDLE_IS_PUSH_NOTIFICATION)) {
                isPushNotification = arguments.getBoolean(BUNDLE_IS_PUSH_NOTIFICATION);
            }
        }

        videoId = name;
        screenName = name + "_screen";
        db = DB.getInstance(getActivity());

        displayMetrics = new DisplayMetrics();
        // Without an activity, width stays 0, so initScreen later gives the video frame a height
        // of 0.
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            width = isFullScreen ? displayMetrics.heightPixels : displayMetrics.widthPixels;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_live_tv_daily_motion, container, false);
        viewFrameVideo = view.findViewById(R.id.frame_video);
        viewVideo = view.findViewById(R.id.video);
        viewImage = view.findViewById(R.id.image);
        viewLoading = view.findViewById(R.id.loading);
        viewActionLike = view.findViewById(R.id.action_like);
        viewLikeImage = view.findViewById(R.id.like_image);
        viewLikeNum = view.findViewById(R.id.like_num);
        viewActionComment = view.findViewById(R.id.action_comment);
        viewCommentNum = view.findViewById(R.id.comment_num);
        layoutAds = view.findViewById(R.id.layout_ads);

        // Needs width from onCreate and viewFrameVideo from just above, so it must stay after the
        // findViewById calls.
        initScreen(isFullScreen);

        // A fullscreen toggle flips whatever state the player currently reports, and "apiready"
        // hides the thumbnail and the loading animation started in onViewCreated.
        viewVideo.setEventListener((event, data) -> {
            switch (event) {
                case "fullscreen_toggle_requested":
                    rotateScreen(!viewVideo.isFullScreen());
                    break;
                case "apiready":
                    viewImage.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    break;
                default:
            }
        });

        viewActionLike.setOnClickListener(v -> {
            likeVideo();
        });

        viewActionComment.setOnClickListener(v -> {
            openComment();
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The record looked up by videoId supplies the thumbnail URL, the player video id, the
        // title used in analytics, and the like and comment counts.
        video = db.getVideo(videoId);
        Glide.with(this)
                .load(video.imageURL)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(viewImage);
        // The cast below only works because this drawable resource is an AnimationDrawable; a
        // different background would throw ClassCastException.
        viewLoading.setBackgroundResource(R.drawable.wr);
        AnimationDrawable frameAnimation = (AnimationDrawable) viewLoading.getBackground();
        frameAnimation.start();

        fillData();
        viewVideo.load(video.dmVideoId);
        Analytics.start(getActivity());
        // Example: name "abc" and title "Live  News" give "abc_screen_abc-live-news", because runs
        // of whitespace become one hyphen. A push-notification launch prefixes
        // "push_notification_".
        id.co.ixnoria.news.app.services.Analytics.sendFirebaseScreenAnalytic(getActivity(),
                (isPushNotification ? "push_notification_" : "") + screenName + "_" + videoId
                        + (video != null ? "-" + video.title.toLowerCase(Locale.getDefault()).replaceAll("\\s+", "-") : ""));
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        // The event name differs by entry point, so push launches are counted separately from
        // normal ones.
        if (!isPushNotification) {
            logger.logEvent("ActDaily_" + videoId, 1.0);
        } else {
            logger.logEvent("ScrPushNotif_" + videoId, 1.0);
        }

        // This only builds and attaches the ad view. The ad is requested in onStart, which runs
        // after onViewCreated, so adMidle exists by the first requestAds.
        initAds();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reading login data on each start lets a return from ActLogin pick up new credentials
        // before the next like.
        Map<String, String> userData = Function.getLoginPreference(getActivity());
        username = userData.get("login_states_username");
        email = userData.get("login_states_email");
        fullname = userData.get("login_states_fullname");
        appId = userData.get("login_states_app_id");

        // A fresh ad is requested every time the fragment starts, not only the first time.
        requestAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player and the ad are resumed and paused together with the fragment.
        viewVideo.onResume();
        Analytics.notifyEnterForeground();

        if (adMidle != null) {
            adMidle.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        viewVideo.onPause();
        Analytics.notifyExitForeground();
        if (adMidle != null) {
            adMidle.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The player is paused again here, so it stays paused even if onStop is reached without a
        // matching onPause call on the player.
        viewVideo.onPause();
    }

    @Override
    public void onDestroy() {
        // The player and the ad view are released before the superclass teardown.
        viewVideo.destroy();
        if (adMidle != null) {
            adMidle.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_COMMENT:
                if (resultCode == Activity.RESULT_OK) {
                    // This is the number of comments just added, and a missing extra counts as 0.
                    // For example, commentNum 5 plus 2 becomes 7, which is saved and redrawn; 0
                    // changes nothing.
                    int num = data.getIntExtra("intent_success_comment", 0);
                    if (num > 0) {
                        video.commentNum = video.commentNum + num;
                        db.updateVideo(video, videoId);
                        fillData();
                    }
                }
                break;
        }
    }

    private void fillData() {
        DecimalFormat decimalFormat = Function.decimalFormat();
        // like == 1 shows the red icon, and any other value shows the gray one; counts are
        // formatted with the app's shared DecimalFormat.
        viewLikeImage.setImageResource(video.like == 1 ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        viewLikeNum.setText(decimalFormat.format(video.likeNum));
        viewCommentNum.setText(decimalFormat.format(video.commentNum));
    }

    /**
     * Full screen makes the frame height equal to width. Otherwise it uses 16:9 with integer
     * division: width 1080 gives 1080*9/16 = 607.
     */
    public void initScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        ViewGroup.LayoutParams lp = viewFrameVideo.getLayoutParams();
        lp.height = isFullScreen ? width : width * 9 / 16;
        viewFrameVideo.requestLayout();

        viewVideo.setFullscreenButton(isFullScreen);
    }

    /**
     * The host must be LiveTvDailyMotionActivity or the cast throws. The activity rotates first,
     * and then the frame is resized with the new mode.
     */
    private void rotateScreen(boolean isFullScreen) {
        if (getActivity() != null) {
            ((LiveTvDailyMotionActivity) getActivity()).rotateScreen(isFullScreen);
            initScreen(isFullScreen);
        }
    }

    private void initAds() {
        Log.e(TAG, screenName);
        // The ad config is looked up by screenName and the "middle" position. Only a "banner" type
        // whose size string parses to at least one AdSize creates a view.
        Ad adPortraitMiddle = Function.getAd(getActivity(), screenName, "middle");
        if (adPortraitMiddle != null) {
            if (adPortraitMiddle.type.equals("banner")) {
                AdSize[] adSizes = Ad.parseAdSizes(adPortraitMiddle.sizes);
                if (adSizes.length > 0) {
                    adMidle = new PublisherAdView(getActivity());
                    adMidle.setAdSizes(adSizes);
                    adMidle.setAdUnitId(adPortraitMiddle.unitId);
                    // The ad stays hidden until onAdLoaded, so an ad that fails to load leaves no
                    // empty box in layoutAds.
                    adMidle.setVisibility(View.GONE);
                    adMidle.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adMidle.setVisibility(View.VISIBLE);
                        }
                    });
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.gravity = Gravity.CENTER;
                    layoutAds.addView(adMidle, layoutParams);
                }
            }
        }
    }

    private void requestAds() {
        if (adMidle != null) {
            // A new empty request is built for each load.
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adMidle.loadAd(adRequest);
        }
    }

    public void likeVideo() {
        // An empty email means no login, so the user is sent to ActLogin instead of sending a
        // request. The progress dialog is created here and later reused to show the result.
        if (!email.isEmpty()) {
            SweetAlertDialog progressDialog = new SweetAlertDialog(getActivity());
            progressDialog.show();
            startRequestLikeVideo(progressDialog);
        } else {
            Toast.makeText(getActivity(), getString(R.string.need_login_to_use_feature), Toast.LENGTH_LONG).show();
            startActivity(ActLogin.newInstance(getActivity()));
        }
    }

    private void startRequestLikeVideo(final SweetAlertDialog dialog) {
        if (getActivity() != null) {
            // When offline, the failure is shown in the same dialog and no request is queued.
            if (!Function.isNetworkConnected(getActivity())) {
                Function.dialogLikeFailed(dialog, getString(R.string.title_no_connection));
            } else {
                Function.dialogLikeProgress(dialog);
                VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.URL_LIKE,
                        response -> {
                            Gson gson = new GsonBuilder().create();
                            try {
                                GSONLike gsonLike = gson.fromJson(response, GSONLike.class);
                                // Status 1 marks the video liked and adds one to the count. Any
                                // other status still marks it liked, raises a zero count to 1, and
                                // shows the server message. Both branches save the record and
                                // redraw.
                                if (gsonLike.status == 1) {
                                    id.co.ixnoria.news.app.services.Analytics.sendFirebaseAnalytic(getActivity(), "interaction_event", "event", "interaction",
                                            "like", type + "_" + videoId + "-" + (video != null ? video.title.toLowerCase(Locale.getDefault()).replace(" ", "-") : ""), 1);
                                    AppEventsLogger.newLogger(getActivity()).logEvent("ActLikeVideo_" + videoId, 1.0);
                                    video.like = 1;
                                    video.likeNum++;
                                    Function.dialogLikeSuccess(dialog);
                                } else {
                                    video.like = 1;
                                    if (video.likeNum == 0) {
                                        video.likeNum = 1;
                                    }
                                    Function.dialogLikeFailed(dialog, gsonLike.message);
                                }
                                db.updateVideo(video, videoId);
                                fillData();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Function.dialogLikeFailed(dialog, e.getMessage());
                            }
                        },
                        error -> Function.dialogLikeFailed(dialog, Function.parseVolleyError(error))) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("username", username);
                        params.put("email", email);
                        params.put("fullname", fullname);
                        params.put("content_type", type);
                        params.put("content_id", videoId);
                        params.put("app_id", appId);
                        return params;
                    }
                };

                // Requests still queued under TAG_LIKE are cancelled before this one is added with
                // the same tag, so quick repeated taps don't pile up like requests.
                VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_LIKE);
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_LIKE);
            }
        }
    }

    private void openComment() {
        // REQUEST_COMMENT and this fragment are passed so that the returned comment count reaches
        // the onActivityResult branch above.
        Function.openComment(getContext(), this, null, REQUEST_COMMENT, abColor, type, videoId,
                video.title, video.imageURL);
    }
}
