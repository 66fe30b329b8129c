/*
 * Plays one live video stream inside a fragment, using a record loaded from the local DB by the
 * name in the arguments (stream URL, poster, title, like and comment counts). Playback runs in an
 * ExoPlayer with an optional IMA pre-roll ad and an optional middle banner. Lifecycle callbacks
 * create and release the player at points chosen by API level, and playerState, a play/stop flag
 * set by the user and by player events, decides whether a rebuild may happen. Player, ad and tap
 * events all drive one shared overlay of controls, which a Handler message hides three seconds
 * after it is shown. Like and comment actions update the video record, write it back to the DB and
 * redraw the counters through fillData.
 */
package id.co.ixnoria.news.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.comscore.Analytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.LiveTvActivity;
import id.co.ixnoria.news.app.gson.GSONLike;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Serves as the click listener for the video frame, player, play/pause and full-screen views, and
 * as the ExoPlayer event listener, so taps arrive in onClick and playback changes in the Player
 * callbacks below.
 */
public class LiveTvFragment extends Fragment implements View.OnClickListener, Player.EventListener {
    public static final String TAG = "LiveTvFragment";

    private static final String BUNDLE_NAME = "bundle_name";
    private static final String BUNDLE_CHANNEL = "bundle_channel";
    private static final String BUNDLE_AB_COLOR = "bundle_ab_color";
    private static final String BUNDLE_TITLE = "bundle_title";
    private static final String BUNDLE_IS_PUSH_NOTIFICATION = "bundle_is_push_notification";
    private static final String BUNDLE_IS_FULL_SCREEN = "bundle_is_full_screnn";
    /**
     * The only Handler message, and it only hides the overlay; callers remove it before each
     * reschedule so at most one hide is pending.
     */
    private static final int HANDLER_CONTROL = 0;
    /**
     * Values for playerState: STATE_PLAY lets initializePlayer build a player, STATE_STOP blocks
     * any build until play is tapped again.
     */
    private static final int STATE_STOP = 0;
    private static final int STATE_PLAY = 1;

    private String name, channel, abColor, title, videoId, screenName;
    private boolean isFullScreen;
    private boolean isPushNotification = false;

    /**
     * Content type sent to the like endpoint and to the comment screen together with videoId.
     */
    private String type = "live";

    private FrameLayout layoutAds;
    private LinearLayout viewLayout, viewControllers;
    private TextView viewStatus, viewLikeNum, viewCommentNum, viewMessage;
    private ImageView viewLikeImage, viewImage, viewPlayPause, viewFullScreen;
    private FrameLayout viewFrameVideo, viewActionLike, viewActionComment;
    private PlayerView viewPlayer;

    private Video video;
    private PublisherAdView adMidle;
    private ImaAdsLoader adsLoader;
    public static final String TAG_LIKE = "tag_like";
    public static final int REQUEST_COMMENT = 1001;
    private String username, email, fullname, appId;

    // DB
    private DB db;
    /**
     * Starts as STATE_PLAY so the first lifecycle pass builds and starts the player without a tap.
     */
    private int playerState = STATE_PLAY;
    // Exoplayer
    private SimpleExoPlayer player;
    private DisplayMetrics displayMetrics;
    /**
     * Base length for the video frame, fixed once in onCreate: the display height when the
     * fragment starts full screen, otherwise the display width.
     */
    private int width;

    /**
     * Stores all six values in the arguments bundle so they survive recreation of the fragment;
     * onCreate reads them back.
     */
    public static LiveTvFragment newInstance(String name, String channel, String abColor, String title, boolean isPushNotification, boolean isFullScreen) {
        LiveTvFragment fragment = new LiveTvFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_NAME, name);
        args.putString(BUNDLE_CHANNEL, channel);
        args.putString(BUNDLE_AB_COLOR, abColor);
        args.putString(BUNDLE_TITLE, title);
        args.putBoolean(BUNDLE_IS_PUSH_NOTIFICATION, isPushNotification);
        args.putBoolean(BUNDLE_IS_FULL_SCREEN, isFullScreen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each key is read only when present, so a missing key leaves the field default: null for
        // the strings, false for the two flags.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(BUNDLE_NAME)) {
                name = args.getString(BUNDLE_NAME);
            }
            if (args.containsKey(BUNDLE_CHANNEL)) {
                channel = args.getString(BUNDLE_CHANNEL);
            }
            if (args.containsKey(BUNDLE_AB_COLOR)) {
                abColor = args.getString(BUNDLE_AB_COLOR);
            }
            if (args.containsKey(BUNDLE_TITLE)) {
                title = args.getString(BUNDLE_TITLE);
            }
            if (args.containsKey(BUNDLE_IS_FULL_SCREEN)) {
                isFullScreen = args.getBoolean(BUNDLE_IS_FULL_SCREEN);
            }
            if (args.containsKey(BUNDLE_IS_PUSH_NOTIFICATION)) {
                isPushNotification = args.getBoolean(BUNDLE_IS_PUSH_NOTIFICATION);
            }
        }

        // The name is both the DB key and the ad screen prefix, so a name "tv1" gives videoId
        // "tv1" and screenName "tv1_screen", which initAds uses for its lookups.
        videoId = name;
        screenName = name + "_screen";

        db = DB.getInstance(getActivity());

        displayMetrics = new DisplayMetrics();
        // Without an attached activity the metrics stay zero, so width, and the frame height
        // derived from it, would be 0.
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
        width = isFullScreen ? displayMetrics.heightPixels : displayMetrics.widthPixels;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_tv, container, false);

        viewLayout = (LinearLayout) view.findViewById(R.id.layout);

        viewFrameVideo = (FrameLayout) view.findViewById(R.id.frame_video);
        viewPlayer = (PlayerView) view.findViewById(R.id.player);
        viewImage = (ImageView) view.findViewById(R.id.image);
        viewControllers = (LinearLayout) view.findViewById(R.id.controllers);
        viewPlayPause = (ImageView) view.findViewById(R.id.play_pause);
        viewStatus = (TextView) view.findViewById(R.id.status);
        viewFullScreen = (ImageView) view.findViewById(R.id.full_screen);

        viewActionLike = (FrameLayout) view.findViewById(R.id.action_like);
        viewLikeImage = (ImageView) view.findViewById(R.id.like_image);
        viewLikeNum = (TextView) view.findViewById(R.id.like_num);

        viewActionComment = (FrameLayout) view.findViewById(R.id.action_comment);
        viewCommentNum = (TextView) view.findViewById(R.id.comment_num);

        layoutAds = (FrameLayout) view.findViewById(R.id.layout_ads);

        viewMessage = (TextView) view.findViewById(R.id.message);

        // Must come after the view lookups because initScreen resizes viewFrameVideo.
        initScreen(isFullScreen);

        viewFrameVideo.setOnClickListener(this);
        // The stock ExoPlayer controller is turned off; the custom overlay of viewControllers and
        // viewPlayPause is shown and hidden through showControl instead.
        viewPlayer.setUseController(false);
        viewPlayer.setOnClickListener(this);
        viewPlayPause.setOnClickListener(this);
        viewFullScreen.setOnClickListener(this);

        viewActionLike.setOnClickListener(v -> likeVideo());
        viewActionComment.setOnClickListener(v -> openComment());

        viewMessage.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The record is loaded here, before fillData and before onStart or onResume reach
        // initializePlayer, which reads video.videoURL.
        video = db.getVideo(videoId);
        // The poster covers the player until onPlayerStateChanged hides it on STATE_READY; the
        // default image is shown while it loads and if it fails.
        Glide.with(this).load(video.imageURL).placeholder(R.drawable.default_image).error(R.drawable.default_image).into(viewImage);

        fillData();
        initAds();

        // Start counting analytics
        Analytics.start(getActivity());

        // Firebase Analytics
        id.co.ixnoria.news.app.services.Analytics.sendFirebaseScreenAnalytic(getActivity(), (isPushNotification ? "push_notification_" : "") + screenName + "_" + videoId + (video != null ? ("-" + video.title.toLowerCase(Locale.getDefault()).replaceAll("\\s+", "-")) : ""));
        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
        // Openings from a push notification are logged under a different event name than normal
        // openings, each keyed by videoId.
        if (!isPushNotification) {
            logger.logEvent("ActLiveTvStart_" + videoId, 1);
        } else {
            logger.logEvent("ScrPushNotif_" + videoId, 1);
        }
    }

    /**
     * Looks up two ad slots for screenName. The "middle" banner is added only when its type is
     * "banner" and its sizes parse to at least one size; it stays hidden until onAdLoaded, and the
     * load itself is started later by requestAds in onStart. A "pre_roll" entry creates an
     * ImaAdsLoader that uses its unitId as the ad tag URI, and initializePlayer then wraps the
     * stream with it.
     */
    private void initAds() {
        Log.e(TAG, screenName);
        Ad adPortraitMiddle = Function.getAd(getActivity(), screenName, "middle");
        if (adPortraitMiddle != null && adPortraitMiddle.type.equals("banner") && Ad.parseAdSizes(adPortraitMiddle.sizes).length > 0) {
            adMidle = new PublisherAdView(getActivity());
            adMidle.setAdSizes(Ad.parseAdSizes(adPortraitMiddle.sizes));
            adMidle.setAdUnitId(adPortraitMiddle.unitId);
            adMidle.setVisibility(View.GONE);
            adMidle.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adMidle.setVisibility(View.VISIBLE);
                }
            });
            // The banner is centred at its own size inside layoutAds.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            layoutAds.addView(adMidle, layoutParams);
        }

        Ad adPreRoll = Function.getAd(getActivity(), screenName, "pre_roll");
        if (adPreRoll != null) {
            adsLoader = new ImaAdsLoader(getActivity(), Uri.parse(adPreRoll.unitId));
            // Ad playback drives the same overlay: while an ad plays the controls are hidden and
            // no hide is pending, and when it ends they reappear with the usual three second hide
            // scheduled; the other callbacks only log.
            adsLoader.addCallback(new VideoAdPlayer.VideoAdPlayerCallback() {
                @Override
                public void onPlay() {
                    Log.e(TAG, "onPlay()");
                    showControl(false);
                    handler.removeMessages(HANDLER_CONTROL);
                }

                @Override
                public void onVolumeChanged(int i) {
                    Log.e(TAG, "onVolumeChanged(" + i + ")");
                }

                @Override
                public void onPause() {
                    Log.e(TAG, "onPause()");
                }

                @Override
                public void onLoaded() {
                    Log.e(TAG, "onLoaded()");
                }

                @Override
                public void onResume() {
                    Log.e(TAG, "onResume()");
                }

                @Override
                public void onEnded() {
                    Log.e(TAG, "onEnded()");
                    showControl(true);
                    handler.removeMessages(HANDLER_CONTROL);
                    handler.sendEmptyMessageDelayed(HANDLER_CONTROL, 3000);
                }

                @Override
                public void onError() {
                    Log.e(TAG, "onError()");
                }

                @Override
                public void onBuffering() {
                    Log.e(TAG, "onBuffering()");
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Login values are read again on every start, so a login completed in ActLogin, opened
        // from likeVideo, is seen when the user comes back.
        Map<String, String> userMap = Function.getLoginPreference(getActivity());
        username = userMap.get("login_states_username");
        email = userMap.get("login_states_email");
        fullname = userMap.get("login_states_fullname");
        appId = userMap.get("login_states_app_id");

        // Each start resets the overlay to visible with the pause icon and an empty status; the
        // player state callbacks then update it as playback progresses.
        viewStatus.setText("");
        viewPlayPause.setImageResource(R.drawable.ic_pause_white_48dp);
        showControl(true);

        // Above API 23 the player is built here (onResume builds it on API 23 and below) and
        // released in onStop, so it lives while the screen is visible.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            initializePlayer();
            if (viewPlayer != null) {
                viewPlayer.onResume();
            }
        }

        // The banner request is sent on every start; with no banner configured adMidle is null and
        // nothing is loaded.
        requestAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Above API 23 the player is built only when none exists. On API 23 and below onPause
        // releases it; above that onStop does, so it survives a pause.
        if ((Util.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
            initializePlayer();
            if (viewPlayer != null) {
                viewPlayer.onResume();
            }
        }

        // comScore foreground and background notifications are paired across onResume and onPause.
        Analytics.notifyEnterForeground();
        if (adMidle != null) {
            adMidle.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            if (viewPlayer != null) {
                viewPlayer.onPause();
            }

            releasePlayer();
        }

        Analytics.notifyExitForeground();
        if (adMidle != null) {
            adMidle.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            if (viewPlayer != null) {
                viewPlayer.onPause();
            }

            releasePlayer();
        }
    }

    @Override
    public void onDestroy() {
        // Ad objects live for the whole fragment, unlike the player, so they are released here;
        // removing the pending hide message keeps the Handler from touching overlay views after
        // the fragment is destroyed.
        if (adMidle != null) {
            adMidle.destroy();
        }
        if (adsLoader != null) {
            adsLoader.release();
        }

        handler.removeMessages(HANDLER_CONTROL);

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The comment screen opened with REQUEST_COMMENT returns how many comments it posted; only
        // a positive count changes the record, e.g. 12 comments plus 2 posted gives 14, saved to
        // the DB and shown by fillData.
        if (requestCode == REQUEST_COMMENT) {
            if (resultCode == Activity.RESULT_OK) {
                int numOfSuccessfulComment = data.getIntExtra("intent_success_comment", 0);
                if (numOfSuccessfulComment > 0) {
                    video.commentNum += numOfSuccessfulComment;
                    db.updateVideo(video, videoId);
                    fillData();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Play/pause flips playerState. Starting sets STATE_PLAY before calling initializePlayer,
        // because that method builds nothing while the state is STATE_STOP. Stopping releases the
        // player and drops the pending hide, so the overlay stays up with the play icon.
        int id = v.getId();
        if (id == R.id.play_pause) {
            if (playerState == STATE_STOP) {
                playerState = STATE_PLAY;
                viewPlayPause.setImageResource(R.drawable.ic_pause_white_48dp);
                initializePlayer();
            } else {
                viewStatus.setText("");
                playerState = STATE_STOP;
                viewPlayPause.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                releasePlayer();

                handler.removeMessages(HANDLER_CONTROL);
            }
        } else if (id == R.id.frame_video || id == R.id.player) {
            // Taps on the frame, or on the player that fills it, toggle the controls only while
            // playing. Showing them schedules a hide after 3 seconds.
            if (playerState == STATE_PLAY) {
                // The visibility of viewPlayPause stands for the whole overlay, since showControl
                // always changes both views together.
                boolean isShow = viewPlayPause.getVisibility() == View.VISIBLE ? false : true;
                showControl(isShow);
                if (isShow) {
                    handler.removeMessages(HANDLER_CONTROL);
                    handler.sendEmptyMessageDelayed(HANDLER_CONTROL, 3000);
                }
            }
        } else if (id == R.id.full_screen) {
            // Asks for the opposite of the current mode; rotateScreen updates isFullScreen through
            // initScreen.
            rotateScreen(!isFullScreen);
        }
    }

    /**
     * Redraws only the like icon and the two counters from the in-memory record: like == 1 shows
     * the red icon, any other value the gray one, and the counts go through
     * Function.decimalFormat.
     */
    private void fillData() {
        DecimalFormat decimalFormat = Function.decimalFormat();
        viewLikeImage.setImageResource(video.like == 1 ? R.drawable.ic_like_red : R.drawable.ic_like_gray);
        viewLikeNum.setText(decimalFormat.format(video.likeNum));
        viewCommentNum.setText(decimalFormat.format(video.commentNum));
    }

    private void requestAds() {
        PublisherAdRequest request = new PublisherAdRequest.Builder().build();
        if (adMidle != null) {
            adMidle.loadAd(request);
        }
    }

    /**
     * Sets the frame height from width: full screen uses width itself, otherwise a 16:9 height
     * with integer division, so a width of 1080 gives 1080 * 9 / 16 = 607.
     */
    public void initScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;

        viewFrameVideo.getLayoutParams().height = isFullScreen ? width : (width * 9 / 16);
    }

    /**
     * The host activity must be a LiveTvActivity or the cast throws. It performs the rotation,
     * then the frame is resized, and the hide timer is restarted only while playing, so a stopped
     * player keeps its controls on screen.
     */
    private void rotateScreen(boolean isFullScreen) {
        if (getActivity() != null) {
            ((LiveTvActivity) getActivity()).rotateScreen(isFullScreen);
            initScreen(isFullScreen);

            handler.removeMessages(HANDLER_CONTROL);
            if (playerState == STATE_PLAY) {
                handler.sendEmptyMessageDelayed(HANDLER_CONTROL, 3000);
            }
        }
    }

    /**
     * Hiding uses GONE, so the hidden controls also give up their layout space.
     */
    private void showControl(boolean isShow) {
        if (!isShow) {
            viewPlayPause.setVisibility(View.GONE);
            viewControllers.setVisibility(View.GONE);
        } else {
            viewPlayPause.setVisibility(View.VISIBLE);
            viewControllers.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created with the Looper of the thread that constructs the fragment, so the delayed hide runs
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HANDLER_CONTROL) {
                showControl(false);
            }
        }
    };

    //<editor-fold desc="Exoplayer">
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        /*
        STATE_IDLE, STATE_BUFFERING, STATE_READY, or STATE_ENDED
         */
        Log.e(TAG, "playbackState=" + playbackState);
        // Maps ExoPlayer states onto playerState and the overlay. IDLE and ENDED switch to
        // STATE_STOP and keep the controls visible with no pending hide; ENDED also releases the
        // player, so a later play tap builds a fresh one. BUFFERING only shows a status text, and
        // READY hides the poster and schedules the three second hide.
        switch (playbackState) {
            case Player.STATE_IDLE: {
                viewStatus.setText("");
                playerState = STATE_STOP;
                viewPlayPause.setImageResource(R.drawable.ic_play_arrow_white_48dp);

                handler.removeMessages(HANDLER_CONTROL);
                showControl(true);
                break;
            }
            case Player.STATE_BUFFERING: {
                viewStatus.setText("buffering...");
                playerState = STATE_PLAY;
                viewPlayPause.setImageResource(R.drawable.ic_pause_white_48dp);
                break;
            }
            case Player.STATE_READY: {
                viewStatus.setText("");
                playerState = STATE_PLAY;
                viewPlayPause.setImageResource(R.drawable.ic_pause_white_48dp);
                viewImage.setVisibility(View.GONE);

                handler.removeMessages(HANDLER_CONTROL);
                handler.sendEmptyMessageDelayed(HANDLER_CONTROL, 3000);
                break;
            }
            case Player.STATE_ENDED: {
                viewStatus.setText("");
                playerState = STATE_STOP;
                viewPlayPause.setImageResource(R.drawable.ic_play_arrow_white_48dp);

                releasePlayer();

                handler.removeMessages(HANDLER_CONTROL);
                showControl(true);
                break;
            }
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorString = null;
        // Takes the message from the cause that matches the error type; other types get a fixed
        // text.
        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                errorString = error.getSourceException().getMessage();
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                errorString = error.getRendererException().getMessage();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                errorString = error.getUnexpectedException().getMessage();
                break;
            default:
                errorString = "UNKNOWN ERROR";
                break;
        }

        // An exception may carry no message.
        if (errorString == null) {
            errorString = "UNKNOWN ERROR";
        }
        // Any message containing "Unable to connect to" is replaced by a short fixed text, which
        // then goes to both the status line and a toast.
        if (errorString.contains("Unable to connect to")) {
            errorString = "Unable to connect to server.";
        }

        viewStatus.setText(errorString);
        // After an error the state is STATE_STOP and the player is released, so onStart and
        // onResume will not rebuild it until the user taps play.
        playerState = STATE_STOP;
        viewPlayPause.setImageResource(R.drawable.ic_play_arrow_white_48dp);
        releasePlayer();

        Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
    }

    /**
     * Builds and prepares a player only when none exists and playerState is STATE_PLAY, so the
     * calls from onStart, onResume and a play tap create at most one player between releases.
     * playWhenReady is set before preparing, so playback begins as soon as the source is ready.
     */
    private void initializePlayer() {
        Uri uri = Uri.parse(video.videoURL);
        if (player == null && playerState == STATE_PLAY) {
            player = ExoPlayerFactory.newSimpleInstance(getActivity());
            player.addListener(this);
            player.setPlayWhenReady(true);
            viewPlayer.setPlayer(player);

            if (getActivity() != null) {
                DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(getActivity(), Util.getUserAgent(getActivity(), "ixnoria.co.id"));
                MediaSource mediaSource = buildMediaSource(dataSourceFactory, uri);

                // With a pre-roll loader, the loader is bound to the player and the stream is
                // wrapped in an AdsMediaSource, which plays the ads in viewPlayer before the
                // content. Ad media are built through the same buildMediaSource and are limited to
                // DASH, HLS and other types.
                if (adsLoader != null) {
                    adsLoader.setPlayer(player);
                    AdsMediaSource.MediaSourceFactory mediaSourceFactory =
                            new AdsMediaSource.MediaSourceFactory() {
                                @Override
                                public MediaSource createMediaSource(Uri uri) {
                                    return buildMediaSource(dataSourceFactory, uri);
                                }

                                @Override
                                public int[] getSupportedTypes() {
                                    return new int[]{C.TYPE_DASH, C.TYPE_HLS, C.TYPE_OTHER};
                                }
                            };

                    MediaSource adsMediaSource = new AdsMediaSource(mediaSource, mediaSourceFactory, adsLoader, viewPlayer);
                    player.prepare(adsMediaSource);
                } else {
                    player.prepare(mediaSource);
                }
            }
        }
    }

    /**
     * Nulling the field after release is what lets initializePlayer, and the null check in
     * onResume, build a new player later; with no player this does nothing.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // Picks the media source by the content type inferred from the uri; rtmp streams use the RTMP data source
    private MediaSource buildMediaSource(DataSource.Factory dataSourceFactory, Uri uri) {
        // The type comes from the uri, e.g. a path ending in .m3u8 gives TYPE_HLS and one ending
        // in .mpd gives TYPE_DASH; unrecognised uris, rtmp ones included, fall to TYPE_OTHER and
        // are read with an extractor source.
        int type = Util.inferContentType(uri);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                if (uri.getScheme() != null && uri.getScheme().equals("rtmp")) {
                    DataSource.Factory rtmpMediaSourceFactory = new RtmpDataSourceFactory();
                    return new ExtractorMediaSource.Factory(rtmpMediaSourceFactory).createMediaSource(uri);
                }

                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }
    //</editor-fold>

    //<editor-fold desc="Like">

    public void likeVideo() {
        // A non-empty stored email counts as logged in; otherwise a toast explains the need to log
        // in and the login screen is opened.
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
     * The dialog shown by likeVideo is reused for every outcome: with no network it switches
     * straight to failure, otherwise it shows progress until the POST finishes.
     */
    private void startRequestLikeVideo(final SweetAlertDialog dialog) {
        if (getActivity() != null) {
            if (!Function.isNetworkConnected(getActivity())) {
                Function.dialogLikeFailed(dialog, getString(R.string.title_no_connection));
            } else {
                Function.dialogLikeProgress(dialog);

                // The response is parsed as GSONLike. Status 1 marks the video liked and adds one,
                // e.g. 41 likes become 42; any other status still marks it liked and raises a
                // count of 0 to 1 while showing the server message. Both paths save the record and
                // redraw the counters, while a parse exception only shows the failure dialog and
                // saves nothing.
                VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.URL_LIKE, response -> {
                    Gson gson = new GsonBuilder().create();
                    try {
                        GSONLike object = gson.fromJson(response, GSONLike.class);
                        if (object.status == 1) {
                            // Firebase Analytics
                            id.co.ixnoria.news.app.services.Analytics.sendFirebaseAnalytic(getActivity(), "interaction_event", "event", "interaction", "like", type + "_" + videoId + "-" + (video != null ? video.title.toLowerCase(Locale.getDefault()).replace(" ", "-") : ""), 1);
                            AppEventsLogger.newLogger(getActivity()).logEvent("ActLikeVideo_" + videoId, 1);

                            video.like = 1;
                            video.likeNum++;

                            Function.dialogLikeSuccess(dialog);
                        } else {
                            video.like = 1;
                            if (video.likeNum == 0) video.likeNum = 1;
                            Function.dialogLikeFailed(dialog, object.message);
                        }

                        db.updateVideo(video, videoId);
                        fillData();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Function.dialogLikeFailed(dialog, e.getMessage());
                    }
                }, error -> Function.dialogLikeFailed(dialog, Function.parseVolleyError(error))) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Form fields for the POST: the login values read in onStart plus the
                        // content type and id.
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

                // Earlier requests under TAG_LIKE are cancelled first, so repeated taps leave at
                // most one like request from this tag in the queue.
                VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_LIKE);
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_LIKE);
            }
        }
    }

    //</editor-fold>

    private void openComment() {
        // Opens the comment screen for a result under REQUEST_COMMENT, so onActivityResult
        // receives the number of comments posted; abColor, type, videoId and the video title and
        // image URL are passed along.
        Function.openComment(getContext(), this, null, REQUEST_COMMENT, abColor, type, videoId, video.title, video.imageURL);
    }

}
