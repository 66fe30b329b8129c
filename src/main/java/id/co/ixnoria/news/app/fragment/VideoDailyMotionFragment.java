/*
 * Shows one stored video in an embedded web player, with a scrolling list underneath: a
 * description row, a like/comment row, an optional middle ad and links to other videos from the
 * same channel. onCreate reads the arguments and builds the adapter. onViewCreated loads the video
 * from the local DB, starts playback and fills the list. The player's event callbacks send
 * analytics and switch between full-screen and inline layouts. The like request and comment
 * results change the row at index 1 of datas and write its counts back to the stored video, so
 * that row must stay at index 1.
 */
package id.co.ixnoria.news.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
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
import id.co.ixnoria.news.app.activity.VideoDailyMotionActivity;
import id.co.ixnoria.news.app.adapter.VideoDetailAdapter;
import id.co.ixnoria.news.app.gson.GSONLike;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.ItemView;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.object.VideoCategory;
import id.co.ixnoria.news.app.services.Analytics;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;
import id.co.ixnoria.news.app.widget.PlayerWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class VideoDailyMotionFragment extends Fragment {
    public static final String TAG = VideoDailyMotionFragment.class.getSimpleName();
    /**
     * Request code that onActivityResult checks for; a matching OK result carries the number of
     * comments just posted.
     */
    public static final int REQUEST_COMMENT = 1001;

    private static final String ARG_AB_COLOR = "bundle_ab_color";
    private static final String ARG_CHANNEL = "bundle_channel";
    private static final String ARG_TITLE = "bundle_title";
    private static final String ARG_VIDEO_ID = "bundle_video_id";
    private static final String ARG_IS_PUSH_NOTIFICATION = "bundle_is_push_notification";
    private static final String ARG_IS_FULL_SCREEN = "bundle_is_full_screnn";
    private static final String TAG_LIKE = "tag_like";

    private String abColor, channel, title, videoId;
    private boolean isPushNotification = false, isFullScreen;

    private Video video;

    /**
     * Base analytics name; onCreate derives screenName and screenNameAd from it.
     */
    private String name = "detail_dailymotion";
    private String type = "video";
    private String screenName, screenNameAd;
    /**
     * Counts video_end events, so the next video_start can be reported as a replay rather than a
     * first play.
     */
    private int replay = 0;

    /**
     * Packs every option into the arguments Bundle so onCreate can read them back after the
     * fragment is recreated; a missing string key reads back as an empty string.
     */
    public static VideoDailyMotionFragment newInstance(String abColor, String channel, String title, String videoId, boolean isPushNotification, boolean isFullScreen) {
        VideoDailyMotionFragment fragment = new VideoDailyMotionFragment();
        Bundle args = new Bundle();
        args.putString(ARG_AB_COLOR, abColor);
        args.putString(ARG_CHANNEL, channel);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_VIDEO_ID, videoId);
        args.putBoolean(ARG_IS_PUSH_NOTIFICATION, isPushNotification);
        args.putBoolean(ARG_IS_FULL_SCREEN, isFullScreen);
        fragment.setArguments(args);
        return fragment;
    }

    private DB db;
    private FrameLayout viewFrameVideo, viewFrameRecycler;
    private PlayerWebView viewVideo;
    private ImageView viewImage, viewLoading;
    private RecyclerView viewRecycler;

    private int width;
    private DisplayMetrics displayMetrics;

    /**
     * Backing list for the adapter; fillData rebuilds it, and index 1 is always the like/comment
     * row.
     */
    private ArrayList<ItemView> datas = new ArrayList<>();
    private VideoDetailAdapter adapter;
    private LinearLayoutManager layoutManager;

    private String username, email, fullname, appId;
    private Ad adMiddle;

    /**
     * Middle-ad views handed to the adapter at construction; removeAdsFromList destroys and clears
     * them, so both sides work on the same map.
     */
    private SparseArray<PublisherAdView> adViewMiddles = new SparseArray<>();
    private PublisherAdView adViewBottomSticky;

    /**
     * Runs before any view exists, so it only reads arguments, derives names and sizes, and
     * creates the adapter and layout manager that onViewCreated later attaches.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            abColor = getArguments().getString(ARG_AB_COLOR, "");
            channel = getArguments().getString(ARG_CHANNEL, "");
            title = getArguments().getString(ARG_TITLE, "");
            videoId = getArguments().getString(ARG_VIDEO_ID, "");
            isPushNotification = getArguments().getBoolean(ARG_IS_PUSH_NOTIFICATION, false);
            isFullScreen = getArguments().getBoolean(ARG_IS_FULL_SCREEN, false);
        }

        screenName = name + "_screen";
        // With channel "sports" this gives "detail_dailymotion_sports_screen"; with an empty
        // channel it gives "detail_dailymotion_screen". Ads are looked up under this name.
        screenNameAd = name + ((channel != null && !channel.isEmpty()) ? "_" + channel : "") + "_screen";
        db = DB.getInstance(getActivity());

        displayMetrics = new DisplayMetrics();
        if (getActivity() != null)
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Picks the display's height when starting full screen. initScreen later uses this value
        // as the video frame's height, or as the base for the 16:9 inline height.
        width = isFullScreen ? displayMetrics.heightPixels : displayMetrics.widthPixels;

        // The adapter gets this fragment and the shared adViewMiddles map together with datas, so
        // list rows can call back into public methods such as likeVideo and openVideoDetail.
        adapter = new VideoDetailAdapter(getActivity(), this, null, datas, adViewMiddles);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_daily_motion, container, false);

        viewFrameVideo = view.findViewById(R.id.frame_video);
        viewVideo = view.findViewById(R.id.video);
        viewImage = view.findViewById(R.id.image);
        viewLoading = view.findViewById(R.id.loading);

        viewFrameRecycler = view.findViewById(R.id.frame_recycler);
        viewRecycler = view.findViewById(R.id.recycler);

        initScreen(isFullScreen);

        // Player events arrive as strings. Analytics labels are the videoId plus the lower-cased
        // title with each single space turned into a dash, e.g. "x1" and "Hello World" give
        // "x1-hello-world".
        viewVideo.setEventListener((event, data) -> {
            String label;
            switch (event) {
                case "error":
                    label = videoId + "-" + (video != null ? video.title.toLowerCase(Locale.getDefault()).replace(" ", "-") : "");
                    Analytics.sendFirebaseAnalytic(getActivity(), "video_event", "event", "video", "error", label, 1);
                    AppEventsLogger.newLogger(getActivity()).logEvent("ActErrorVideo_" + videoId, 1);
                    break;
                case "pause":
                    label = videoId + "-" + (video != null ? video.title.toLowerCase(Locale.getDefault()).replace(" ", "-") : "");
                    // The playback position is sent as the event value, cast down to int.
                    Analytics.sendFirebaseAnalytic(getActivity(), "video_event", "event", "video", "pause", label, (int) viewVideo.getPosition());
                    AppEventsLogger.newLogger(getActivity()).logEvent("ActPauseVideo_" + videoId, 1);
                    break;
                // Once the player API is ready, the placeholder image and loading animation set up
                // in onViewCreated are hidden.
                case "apiready": {
                    viewImage.setVisibility(View.GONE);
                    viewLoading.setVisibility(View.GONE);
                    break;
                }
                case "video_end":
                    label = videoId + "-" + (video != null ? video.title.toLowerCase(Locale.getDefault()).replace(" ", "-") : "");
                    Analytics.sendFirebaseAnalytic(getActivity(), "video_event", "event", "video", "complete", label, (int) viewVideo.getPosition());
                    AppEventsLogger.newLogger(getActivity()).logEvent("ActVideoComplete_" + videoId, 1);
                    replay++;
                    break;
                // The first start is reported as "play" with value 0. After one video_end, replay
                // is 1, so the next start is reported as "replay" with value 1.
                case "video_start": {
                    String action;
                    if (replay == 0) {
                        action = "play";
                    } else {
                        action = "replay";
                    }
                    label = videoId + "-" + (video != null ? video.title.toLowerCase(Locale.getDefault()).replace(" ", "-") : "");
                    Analytics.sendFirebaseAnalytic(getActivity(), "video_event", "event", "video", action, label, replay);
                    AppEventsLogger.newLogger(getActivity()).logEvent("ActVideoStart_" + videoId, 1);
                    break;
                }
                // Flips whatever state the player currently reports, so a second request switches
                // back to the inline layout.
                case "fullscreen_toggle_requested":
                    rotateScreen(!viewVideo.isFullScreen());
                    break;
            }
        });

        return view;
    }

    /**
     * initAds runs before fillData, so on a first creation datas is still empty and the middle ad
     * is only added later by fillData's own call to addAdsToList.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewRecycler.setHasFixedSize(true);

        viewRecycler.setLayoutManager(layoutManager);
        viewRecycler.setAdapter(adapter);

        // The video must already be stored locally, because its fields are read right after this
        // without a null check.
        video = db.getVideo(videoId);

        initAds();
        // load video
        viewVideo.load(video.dmVideoId);

        // set View image
        Glide.with(this).load(video.imageURL).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(viewImage);
        // set View loading
        viewLoading.setBackgroundResource(R.drawable.wr);
        ((AnimationDrawable) viewLoading.getBackground()).start();

        fillData();
    }

    /**
     * Login details are re-read on every start, so a user who returns from the login screen opened
     * by likeVideo is seen at once.
     */
    @Override
    public void onStart() {
        super.onStart();
        Map<String, String> map = Function.getLoginPreference(getActivity());
        username = map.get("login_states_username");
        email = map.get("login_states_email");
        fullname = map.get("login_states_fullname");
        appId = map.get("login_states_app_id");
        // Requests a new bottom banner each time the fragment starts, if initAds created one.
        requestAds();
    }

    /**
     * Forwards resume to the player and the banner, and tells comScore that the app is in the
     * foreground; onPause does the reverse.
     */
    @Override
    public void onResume() {
        super.onResume();
        com.comscore.Analytics.notifyEnterForeground();
        viewVideo.onResume();
        if (adViewBottomSticky != null) {
            adViewBottomSticky.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        viewVideo.onPause();
        com.comscore.Analytics.notifyExitForeground();
        if (adViewBottomSticky != null) {
            adViewBottomSticky.pause();
        }
    }

    /**
     * Pauses the player again when stopping, in case it was not paused earlier.
     */
    @Override
    public void onStop() {
        super.onStop();
        viewVideo.onPause();
    }

    /**
     * Releases the player and the bottom banner; the banner only exists when initAds found a
     * matching ad setting.
     */
    @Override
    public void onDestroy() {
        viewVideo.destroy();
        super.onDestroy();
        if (adViewBottomSticky != null) {
            adViewBottomSticky.destroy();
        }
    }

    /**
     * Adds newly posted comments to the action row and saves the total. For example, 5 stored
     * comments plus an extra of 2 shows and stores 7; a count of 0 or less changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK) {
            int numberComment = data.getIntExtra("intent_success_comment", 0);
            if (numberComment > 0) {
                datas.get(1).int_3 += numberComment;
                adapter.setDatas(datas);
                adapter.notifyItemChanged(1);

                // update comment number
                video.commentNum = datas.get(1).int_3;
                db.updateVideo(video, videoId);
            }
        }
    }

    /**
     * Sets up the bottom sticky banner only for a "banner" ad config with at least one parsed
     * size. It stays hidden until an ad loads, and it sits at the bottom of the list's frame.
     */
    private void initAds() {
        Log.e(TAG, screenNameAd);
        Ad ad = Function.getAd(getActivity(), screenNameAd, "bottom_sticky");
        if (ad != null && ad.type.equals("banner")) {
            AdSize[] adSizes = Ad.parseAdSizes(ad.sizes);
            if (adSizes.length > 0) {
                adViewBottomSticky = new PublisherAdView(getActivity());
                adViewBottomSticky.setAdSizes(adSizes);
                adViewBottomSticky.setAdUnitId(ad.unitId);
                adViewBottomSticky.setVisibility(View.GONE);
                adViewBottomSticky.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adViewBottomSticky.setVisibility(View.VISIBLE);
                        // The banner height is only known after layout, so the list's bottom
                        // padding is set in post(), letting the last rows scroll clear of the
                        // banner.
                        adViewBottomSticky.post(() -> {
                            int padding = (int) (0 * displayMetrics.density);
                            viewRecycler.setPadding(padding, padding, padding, adViewBottomSticky.getHeight() + padding);
                        });
                    }
                });

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                viewFrameRecycler.addView(adViewBottomSticky, params);
            }
        }

        // The middle ad config is kept in adMiddle. addAdsToList reads it every time fillData
        // rebuilds the list.
        adMiddle = Function.getAd(getActivity(), screenNameAd, "middle");
        if (adMiddle != null) {
            removeAdsFromList();
            // Old ad rows are removed first, so a list kept from an earlier view does not end up
            // with two ad rows.
            if (datas.size() > 0) {
                addAdsToList();
            }
        }
    }

    /**
     * Does nothing when no bottom banner was created.
     */
    private void requestAds() {
        if (adViewBottomSticky != null) {
            adViewBottomSticky.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    /**
     * Does nothing when datas is empty, and in that case the cached middle ad views are left as
     * they are.
     */
    private void removeAdsFromList() {
        if (datas.size() > 0) {
            // remove existing ad items
            for (int i = datas.size() - 1; i >= 0; i--) {
                // The loop walks backwards, so removing a row does not shift the indices still to
                // be checked, and the adapter gets each removal at its correct position.
                if (datas.get(i).type == VideoDetailAdapter.TYPE_AD) {
                    datas.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }

            // destroy existing adview and remove it
            for (int i = 0; i < adViewMiddles.size(); i++) {
                int key = adViewMiddles.keyAt(i);
                PublisherAdView adView = adViewMiddles.get(key);
                if (adView != null) {
                    adView.destroy();
                }
            }
            // Cleared after destroying so the adapter cannot reuse a destroyed view.
            adViewMiddles.clear();
        }
    }

    /**
     * Inserts at most one ad row, and only when a middle ad config exists.
     */
    private void addAdsToList() {
        if (adMiddle != null) {
            // After the description and the like/comment row, which likes and comments update as
            // datas.get(1).
            int offset = 2;
            // fillData always adds two rows first, so after a fill the ad lands right before the
            // "other videos" header, or at the end if there is no header.
            if (offset <= datas.size()) {
                datas.add(offset, new ItemView(VideoDetailAdapter.TYPE_AD, adMiddle));
                adapter.notifyItemInserted(offset);
            }
        }
    }

    /**
     * Rebuilds the whole list from the local DB: a description at 0, likes/comments at 1, then an
     * optional header and other-video rows. It then sends screen analytics, updates the host's
     * menu and adds the middle ad.
     */
    private void fillData() {
        datas.clear();

        // add View 0 video desc
        datas.add(new ItemView(VideoDetailAdapter.TYPE_DESCRIPTION, video.title, video.publishDate, video.story));

        // add View 1 button
        datas.add(new ItemView(VideoDetailAdapter.TYPE_ACTION, abColor, type, videoId, video.title, video.imageURL, video.like, video.likeNum, video.commentNum));

        // get other videos
        ArrayList<VideoCategory> videoCategories = db.getAllVideoCategoryOtherThan(channel, videoId);
        if (videoCategories.size() > 0) {
            datas.add(new ItemView(VideoDetailAdapter.TYPE_HEADER, getString(R.string.label_other_video), "#000000"));
            for (VideoCategory videoCategory : videoCategories) {
                // This local video shadows the field, so the field still refers to the video being
                // shown.
                Video video = db.getVideo(videoCategory.video_id);
                if (video != null) {
                    datas.add(new ItemView(VideoDetailAdapter.TYPE_VIDEO, video.videoId, video.title, video.imageURL, video.categoryId, video.status));
                } else {
                    // A category link whose video is no longer stored is deleted, so it is skipped
                    // on later fills as well.
                    db.deleteVideoCategory(channel, videoCategory.video_id);
                }
            }
        }
        adapter.setDatas(datas);
        adapter.notifyDataSetChanged();

        sendAnalytics();

        // The menu is only updated when the host is VideoDailyMotionActivity.
        if (getActivity() instanceof VideoDailyMotionActivity) {
            ((VideoDailyMotionActivity) getActivity()).updateOptionMenu(video);
        }
        addAdsToList();
    }

    /**
     * Starts comScore and logs the screen. For example, push flag on, channel "news", id "x1" and
     * title "Big  News" give "push_notification_detail_dailymotion_screen_news_x1-big-news",
     * because runs of whitespace become one dash.
     */
    private void sendAnalytics() {
        // send analytics
        com.comscore.Analytics.start(getActivity());
        String label = (isPushNotification ? "push_notification_" : "") + screenName + "_" + channel + "_" + videoId + (video != null ? "-" + video.title.toLowerCase(Locale.getDefault()).replaceAll("\\s+", "-") : "");
        Analytics.sendFirebaseScreenAnalytic(getActivity(), label);

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        // Push-opened screens are logged under a different event name than normal opens.
        if (!isPushNotification) {
            logger.logEvent("ActDaily_" + videoId, 1);
        } else {
            logger.logEvent("ScrPushNotif_" + videoId, 1);
        }
    }

    /**
     * Public so the layout can be switched from outside as well as by rotateScreen. It hides the
     * list in full screen and sizes the video frame.
     */
    public void initScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        viewFrameRecycler.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        ViewGroup.LayoutParams params = viewFrameVideo.getLayoutParams();
        // With width 1080, the inline height is 1080 * 9 / 16 = 607 after integer division; in
        // full screen the frame height is the whole width value.
        params.height = isFullScreen ? width : width * 9 / 16;
        viewFrameVideo.requestLayout();
        viewVideo.setFullscreenButton(isFullScreen);
    }

    /**
     * Asks the hosting activity to rotate first, then re-lays out this fragment to match.
     */
    private void rotateScreen(boolean isFullscreen) {
        if (getActivity() != null) {
            ((VideoDailyMotionActivity) getActivity()).rotateScreen(isFullscreen);
        }
        initScreen(isFullscreen);
    }

    /**
     * Opens another video with this fragment's channel, colour and push flag, so the next detail
     * screen uses the same context.
     */
    public void openVideoDetail(String videoId, int status, String categoryId) {
        Function.openVideo(getActivity(), this, null, db, videoId, channel, abColor, getString(R.string.label_video), null, status, categoryId, false, isPushNotification);
    }

    /**
     * A non-empty email counts as logged in. Otherwise a toast is shown and the login screen opens
     * instead of sending a request.
     */
    public void likeVideo() {
        if (!email.isEmpty()) {
            SweetAlertDialog dialog = new SweetAlertDialog(getActivity());
            dialog.show();

            startRequestLikeVideo(dialog);
        } else {
            Toast.makeText(getActivity(), getString(R.string.need_login_to_use_feature), Toast.LENGTH_LONG).show();
            startActivity(ActLogin.newInstance(getActivity()));
        }
    }

    /**
     * Shows a progress dialog, posts the like and updates the action row from the reply. Any
     * earlier like request still queued under TAG_LIKE is cancelled first, so only the latest one
     * runs.
     */
    private void startRequestLikeVideo(final SweetAlertDialog dialog) {
        if (getActivity() != null) {
            if (!Function.isNetworkConnected(getActivity())) {
                Function.dialogLikeFailed(dialog, getString(R.string.title_no_connection));
            } else {
                Function.dialogLikeProgress(dialog);
                VolleyStringRequest stringRequest = new VolleyStringRequest(Request.Method.POST, Constant.URL_LIKE, response -> {
                    Gson gson = new GsonBuilder().create();
                    try {
                        GSONLike gsonLike = gson.fromJson(response, GSONLike.class);
                        // Status 1 marks the row as liked and adds one to its count, e.g. 4
                        // becomes 5.
                        if (gsonLike.status == 1) {
                            String label = type + "_" + videoId + "-" + (video != null ? video.title.toLowerCase(Locale.getDefault()).replace(" ", "-") : "");
                            Analytics.sendFirebaseAnalytic(getActivity(), "interaction_event", "event", "interaction", "like", label, 1);
                            AppEventsLogger.newLogger(getActivity()).logEvent("ActLikeVideo_" + videoId, 1);
                            datas.get(1).int_1 = 1;
                            datas.get(1).int_2++;

                            adapter.setDatas(datas);
                            adapter.notifyItemChanged(1);

                            Function.dialogLikeSuccess(dialog);
                        } else {
                            // On any other status the row is still marked as liked and the count
                            // is raised to at least 1, while the server's message is shown.
                            datas.get(1).int_1 = 1;
                            if (datas.get(1).int_2 == 0) {
                                datas.get(1).int_2 = 1;
                            }

                            adapter.setDatas(datas);
                            adapter.notifyItemChanged(1);

                            Function.dialogLikeFailed(dialog, gsonLike.message);
                        }

                        // update data
                        video.like = datas.get(1).int_1;
                        // Both outcomes are saved to the local DB, so the like state survives a
                        // rebuild by fillData.
                        video.likeNum = datas.get(1).int_2;
                        db.updateVideo(video, videoId);
                    } catch (Exception e) {
                        // A reply that cannot be parsed ends up here, which skips the DB update
                        // and shows the error text.
                        e.printStackTrace();
                        Function.dialogLikeFailed(dialog, e.getMessage());
                    }
                }, error -> Function.dialogLikeFailed(dialog, Function.parseVolleyError(error))) {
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
                // Cancel then add under the same tag, so rapid taps leave only one like request
                // pending.
                VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_LIKE);
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, TAG_LIKE);
            }
        }
    }
}
