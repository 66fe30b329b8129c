/*
 * Fetches one video's detail from the server and stores it in the local DB, then hands off to the
 * video detail screen and closes the hosting activity. onCreate reads the newInstance arguments
 * and the saved login username and email. onCreateView binds the views and fires the first request
 * straight away. A good response goes through addVideo, which saves the video and calls
 * openTarget. Any other outcome shows the error layout, whose retry button sends the same request
 * again.
 */
package id.co.ixnoria.news.app.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.gson.GSONVideoDetail;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

public class VideoLoaderFragment extends Fragment {
    public static final String TAG = VideoLoaderFragment.class.getSimpleName();
    /**
     * Request tags are this prefix plus "_" plus the video id, so id "42" gives the tag
     * "video_detail__42".
     */
    public static final String TAG_VIDEO_DETAIL = "video_detail_";
    private static final String ARG_AB_COLOR = "bundle_ab_color";
    private static final String ARG_CHANNEL = "bundle_channel";
    private static final String ARG_TITLE = "bundle_title";
    private static final String ARG_VIDEO_ID = "bundle_video_id";
    private static final String ARG_IS_OPEN_MAIN = "bundle_is_open_main";
    private static final String ARG_IS_PUSH_NOTIFICATION = "bundle_is_push_notification";
    private String abColor;
    private String channel;
    private String title;
    private String videoId;
    private boolean isOpenMain = false;
    private boolean isPushNotification = false;
    private FrameLayout viewProgress;
    private LinearLayout viewErrorLayout;
    private TextView viewMessage;
    private CardView viewRetryLayout;
    private TextView viewRetry;
    private DB db;
    private String username;
    private String email;

    public VideoLoaderFragment() {
    }

    /**
     * The values go into the arguments Bundle rather than fields, because the framework keeps the
     * arguments when it recreates the fragment; onCreate reads them back.
     */
    public static VideoLoaderFragment newInstance(String abColor, String channel, String title, String videoId, boolean isOpenMain, boolean isPushNotification) {
        VideoLoaderFragment fragment = new VideoLoaderFragment();
        Bundle b = new Bundle();
        b.putString(ARG_AB_COLOR, abColor);
        b.putString(ARG_CHANNEL, channel);
        b.putString(ARG_TITLE, title);
        b.putString(ARG_VIDEO_ID, videoId);
        b.putBoolean(ARG_IS_OPEN_MAIN, isOpenMain);
        b.putBoolean(ARG_IS_PUSH_NOTIFICATION, isPushNotification);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Login state is read only while the fragment is attached; otherwise username and email
        // stay null, and those nulls are what getParams sends.
        if (getActivity() != null) {
            SharedPreferences sp = Function.getSharedPreferences(getActivity());
            username = sp.getString("login_states_username", "");
            email = sp.getString("login_states_email", "");
        }

        // Without arguments, abColor, channel, title and videoId stay null and both flags stay
        // false.
        Bundle b = this.getArguments();
        if (b != null) {
            abColor = b.getString(ARG_AB_COLOR);
            channel = b.getString(ARG_CHANNEL);
            title = b.getString(ARG_TITLE);
            videoId = b.getString(ARG_VIDEO_ID);
            isOpenMain = b.getBoolean(ARG_IS_OPEN_MAIN);
            isPushNotification = b.getBoolean(ARG_IS_PUSH_NOTIFICATION);
        }

        db = DB.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_loader, container, false);

        viewProgress = (FrameLayout) v.findViewById(R.id.progress);
        viewErrorLayout = (LinearLayout) v.findViewById(R.id.error_layout);
        viewMessage = (TextView) v.findViewById(R.id.message);
        viewRetryLayout = (CardView) v.findViewById(R.id.retry_layout);
        viewRetry = (TextView) v.findViewById(R.id.retry);

        // An empty abColor falls back to the app's base colour; any other value is handed to
        // Color.parseColor, so it must be a colour string such as "#FF0000".
        if (getActivity() != null) {
            // Paint
            int colorBase = !abColor.isEmpty()
                    ? Color.parseColor(abColor)
                    : ContextCompat.getColor(getActivity(), R.color.news_base_color);

            // Retry Layout
            viewRetryLayout.setCardBackgroundColor(colorBase);
        }

        // Event
        viewRetry.setOnClickListener(view -> startRequestVideoDetail());

        // This call must come after the findViewById calls, because the request method and its
        // callbacks write to viewProgress, viewErrorLayout and viewMessage.
        startRequestVideoDetail();

        return v;
    }

    /**
     * Saves the video as an insert-or-update keyed by the videoId argument, not by any id inside
     * the response, then moves on to the detail screen.
     */
    private void addVideo(Video video) {
        Video sVideo = db.getVideo(videoId);
        if (sVideo == null) {
            db.addVideo(video);
        } else {
            db.updateVideo(video, videoId);
        }

        openTarget();
    }

    /**
     * The detail screen gets the same DB and arguments; the loader activity then finishes so Back
     * skips it, and the exit uses a fade.
     */
    private void openTarget() {
        if (getActivity() != null) {
            Function.openVideoDetail(getActivity(), db, abColor, channel, title, videoId, isOpenMain, isPushNotification);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
        }
    }

    /**
     * Each call resets the screen to the loading state, so a retry hides the previous error until
     * the new answer arrives.
     */
    private void startRequestVideoDetail() {
        viewProgress.setVisibility(View.VISIBLE);
        viewErrorLayout.setVisibility(View.GONE);

        // A parsed response whose video is null shows the error with retry, as a parse failure
        // does.
        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.URL_VIDEO_DETAIL + videoId, response -> {
            Gson gson = new GsonBuilder().create();
            try {
                GSONVideoDetail gsonVideoDetail = gson.fromJson(response, GSONVideoDetail.class);
                // The returned video is saved only when the parsed response actually contains one.
                if (gsonVideoDetail.video != null) {
                    addVideo(gsonVideoDetail.video);
                } else {
                    viewMessage.setText(getString(R.string.label_error_json));
                    viewErrorLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A JSON failure shows the exception's own message rather than the fixed error
                // label.
                viewMessage.setText(e.getMessage());
                viewErrorLayout.setVisibility(View.VISIBLE);
            }
            // This runs after both the success and the error branches, including the caught
            // exception, so the spinner never stays up after a response.
            viewProgress.setVisibility(View.GONE);
        }, error -> {
            viewProgress.setVisibility(View.GONE);
            viewMessage.setText(Function.parseVolleyError(error));
            viewErrorLayout.setVisibility(View.VISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                // These become the POST form fields, filled from the login state read in onCreate.
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("email", email);
                return params;
            }
        };

        // Cancelling first leaves at most one request queued per video tag, so repeated retry taps
        // do not stack duplicate responses.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_VIDEO_DETAIL + "_" + videoId);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_VIDEO_DETAIL + "_" + videoId);
    }
}
