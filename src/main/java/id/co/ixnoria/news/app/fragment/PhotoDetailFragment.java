/*
 * Loads and shows one photo gallery in a child pager. Arguments are read in onCreate, and
 * onCreateView wires the three layouts and an adapter over the datas list. While datas is empty,
 * onStart calls startRequest, which takes the Photo from the DB or the detail endpoint and then
 * fetches its items from photo.apiURL. Both requests are tagged with photoId, so onStop cancels
 * only this gallery's requests. Caption state lives in isCaptionShow, and the adapter pushes it to
 * the pages.
 */
package id.co.ixnoria.news.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.PhotoDetailPagerActivity;
import id.co.ixnoria.news.app.adapter.PhotoItemPagerAdapter;
import id.co.ixnoria.news.app.gson.GSONListPhotoItem;
import id.co.ixnoria.news.app.gson.GSONPhotoDetail;
import id.co.ixnoria.news.app.object.Photo;
import id.co.ixnoria.news.app.object.PhotoItem;
import id.co.ixnoria.news.app.services.Analytics;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.ArrayList;

/**
 * One gallery (title is the toolbar's, which the activity shows): the Photo comes from the DB (stored by the list) or from Constant.URL_PHOTO_DETAIL,
 * then its api_url items are shown in a pager of PhotoItemFragment. Shows exactly one of the
 * loading, content or error layouts.
 */
public class PhotoDetailFragment extends Fragment {

    /**
     * Each prefix is joined with photoId, so one gallery's requests can be cancelled without
     * touching those of other gallery pages.
     */
    public static final String TAG_PHOTO_DETAIL = "photo_detail_";
    public static final String TAG_PHOTO_ITEMS = "photo_items_";

    private static final String ARG_POSITION = "bundle_position";
    private static final String ARG_AB_COLOR = "bundle_ab_color";
    private static final String ARG_CHANNEL = "bundle_channel";
    private static final String ARG_PHOTO_ID = "bundle_photo_id";
    private static final String ARG_IS_PUSH_NOTIFICATION = "bundle_is_push_notification";

    /**
     * Handed to the activity's updateOptionMenu along with the photo, to tell which pager page the
     * photo belongs to.
     */
    private int position;
    /**
     * Must be a colour string that Color.parseColor accepts, such as "#RRGGBB", since onCreateView
     * parses it for the retry card.
     */
    private String abColor;
    private String channel;
    private String photoId;
    private boolean isPushNotification;

    private DB db;
    private Photo photo;
    /**
     * The adapter holds this very list, so results are copied into it in place; assigning a new
     * list would leave the adapter showing the old one.
     */
    private ArrayList<PhotoItem> datas = new ArrayList<>();
    private PhotoItemPagerAdapter adapter;

    /**
     * Read by each PhotoItemFragment when its view is made, so new pages follow the last toggle.
     */
    public boolean isCaptionShow = true;

    private FrameLayout layoutContent;
    private FrameLayout layoutLoading;
    private LinearLayout layoutError;
    private TextView viewErrorMessage;
    private TextView viewFullScreen;

    public static PhotoDetailFragment newInstance(int position, String abColor, String channel, String title, String photoId, boolean isPushNotification) {
        PhotoDetailFragment fragment = new PhotoDetailFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString(ARG_AB_COLOR, abColor);
        b.putString(ARG_CHANNEL, channel);
        b.putString(ARG_PHOTO_ID, photoId);
        b.putBoolean(ARG_IS_PUSH_NOTIFICATION, isPushNotification);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        // Without arguments, the fields keep their defaults: 0, null and false.
        if (b != null) {
            position = b.getInt(ARG_POSITION);
            abColor = b.getString(ARG_AB_COLOR);
            channel = b.getString(ARG_CHANNEL);
            photoId = b.getString(ARG_PHOTO_ID);
            isPushNotification = b.getBoolean(ARG_IS_PUSH_NOTIFICATION);
        }

        db = DB.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_detail, container, false);

        layoutContent = view.findViewById(R.id.layout_content);
        layoutLoading = view.findViewById(R.id.layout_loading);
        layoutError = view.findViewById(R.id.layout_error);
        viewErrorMessage = view.findViewById(R.id.error_message);
        CardView layoutRetry = view.findViewById(R.id.layout_retry);
        viewFullScreen = view.findViewById(R.id.full_screen);
        ViewPager viewPager = view.findViewById(R.id.pager_photo_item);

        layoutRetry.setCardBackgroundColor(Color.parseColor(abColor));
        view.findViewById(R.id.retry).setOnClickListener(v -> startRequest());
        // The host must be a PhotoDetailPagerActivity, which keeps the full-screen state.
        viewFullScreen.setOnClickListener(v -> ((PhotoDetailPagerActivity) getActivity()).rotateScreen());

        // Child fragments, since these pages live inside a page of the activity's pager.
        adapter = new PhotoItemPagerAdapter(getChildFragmentManager(), datas);
        viewPager.setAdapter(adapter);

        // Sets the full-screen label to match the activity's state when this view is made.
        preInitScreen();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStop cancels the requests, so a gallery not shown yet is asked for again.
        if (datas.isEmpty())
            startRequest();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels both stages, since either the detail request or the items request may be running
        // when the fragment stops.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_PHOTO_DETAIL + photoId);
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_PHOTO_ITEMS + photoId);
    }

    /**
     * Compares by identity, so only the layout passed in is visible and the other two are gone.
     */
    private void showLayout(View layout) {
        layoutContent.setVisibility(layout == layoutContent ? View.VISIBLE : View.GONE);
        layoutLoading.setVisibility(layout == layoutLoading ? View.VISIBLE : View.GONE);
        layoutError.setVisibility(layout == layoutError ? View.VISIBLE : View.GONE);
    }

    private void showError(String message) {
        viewErrorMessage.setText(message);
        showLayout(layoutError);
    }

    /**
     * A Photo already in the DB goes straight to its items; otherwise it is fetched and stored.
     */
    private void startRequest() {
        // Read again on every call, so a retry after the detail request succeeded goes straight to
        // the items request.
        photo = db.getPhoto(photoId);
        if (photo != null) {
            startRequestPhotoItems();
            return;
        }
        // Only the network path shows loading here; the DB path shows it in
        // startRequestPhotoItems.
        showLayout(layoutLoading);

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.GET, Constant.URL_PHOTO_DETAIL + photoId, response -> {
            try {
                GSONPhotoDetail data = new Gson().fromJson(response, GSONPhotoDetail.class);
                // Stored before the items request, so later visits and retries skip the detail
                // request; a response without photo throws in the DB write and lands in the catch
                // below.
                db.addPhoto(data.photo);
                photo = data.photo;
                startRequestPhotoItems();
            } catch (Exception e) {
                e.printStackTrace();
                showError(getString(R.string.label_error_json));
            }
        }, error -> showError(Function.parseVolleyError(error)));

        // Dropping any earlier request under the same tag first keeps repeated retries from
        // stacking requests for one gallery.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_PHOTO_DETAIL + photoId);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_PHOTO_DETAIL + photoId);
    }

    private void startRequestPhotoItems() {
        showLayout(layoutLoading);
        // The menu is updated as soon as the Photo is known, before its items arrive.
        updateOptionMenu();

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.GET, photo.apiURL, response -> {
            try {
                GSONListPhotoItem data = new Gson().fromJson(response, GSONListPhotoItem.class);
                // The list is refilled in place, since the adapter shares it, and the adapter is
                // told before the content layout shows.
                datas.clear();
                datas.addAll(data.photo_items);
                adapter.notifyDataSetChanged();
                showLayout(layoutContent);

                // For example, a push notification on channel news for gallery 12 gives
                // push_notification_detail_photo_screen_news_12; without a push the prefix is left
                // off.
                Analytics.sendFirebaseScreenAnalytic(getActivity(), (isPushNotification ? "push_notification_" : "") + "detail_photo_screen_" + channel + "_" + photoId);
            } catch (Exception e) {
                e.printStackTrace();
                showError(getString(R.string.label_error_json));
            }
        }, error -> showError(Function.parseVolleyError(error)));

        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_PHOTO_ITEMS + photoId);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_PHOTO_ITEMS + photoId);
    }

    /**
     * Follows the activity's full-screen state (PhotoDetailPagerActivity.rotateScreen).
     */
    public void preInitScreen() {
        // Needs the view, since viewFullScreen is set in onCreateView, and a
        // PhotoDetailPagerActivity host.
        viewFullScreen.setText(((PhotoDetailPagerActivity) getActivity()).isFullScreen ? R.string.label_exit_full_screen : R.string.label_full_screen);
    }

    /**
     * A tap on a photo shows or hides the captions of every page.
     */
    public void updateCaptionVisibiity() {
        // The field is flipped first, so pages made later read the new value; then the adapter
        // applies it to the existing pages.
        isCaptionShow = !isCaptionShow;
        adapter.updateCaptionVisibiity(isCaptionShow);
    }

    public void updateOptionMenu() {
        // Unlike the other casts here, this one is checked, so a different host just skips the
        // menu update.
        if (getActivity() instanceof PhotoDetailPagerActivity) {
            ((PhotoDetailPagerActivity) getActivity()).updateOptionMenu(position, photo);
        }
    }
}
