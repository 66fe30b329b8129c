/*
 * Shows a paged list of cards loaded from a configured API URL, keeps the merged pages in a local
 * database cache keyed by the list name, and places ads in the list and in a sticky banner along
 * the bottom. onCreate reads the arguments and builds the adapter, passing it the same row list
 * and ad maps that this class later fills. onStart posts initData, which shows the cache and
 * decides whether to call startRequestAbstractList. Each response is merged, written back to the
 * cache and handed to fillData, which rebuilds or extends the rows and then creates ads for card
 * rows by position. Scrolling to the footer row, or a list short enough that the footer is already
 * on screen, requests the next page.
 */
package id.co.ixnoria.news.app.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.comscore.Analytics;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.adapter.AbstractAdapter;
import id.co.ixnoria.news.app.gson.GSONAbstractList;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.Cache;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.object.PhotoCategory;
import id.co.ixnoria.news.app.object.VideoCategory;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.FavoriteUtil;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AbstractListFragment extends Fragment {

    /**
     * The ARG_ keys carry the factory parameters in the arguments Bundle, and TAG_ABSTRACT_LIST
     * joined with the name forms the Volley tag used to cancel this list's requests.
     */
    public static final String TAG = "AbstractListFragment";
    private static final String ARG_NAME = "name";
    private static final String ARG_KEYWORD = "keyword";
    private static final String ARG_API_URL = "api_url";
    private static final String ARG_API_METHOD = "api_method";
    private static final String ARG_IS_PUSH_NOTIFICATION = "is_push_notification";
    private static final String TAG_ABSTRACT_LIST = "abstract_list";

    /**
     * name is normalised in onCreate and then used as the cache key, the Volley tag suffix and the
     * base of screenName.
     */
    private String name, keyword, apiURL;
    private int apiMethod;
    private boolean isPushNotification = false;
    private String screenName;

    private DB db;
    /**
     * A null cache at the start of initData marks the first load in this instance, in which case
     * the cached rows are shown at once.
     */
    private Cache cache;
    /**
     * Holds every page received so far, with the cards appended in order and the meta of the
     * latest page. It is what gets serialised into the cache.
     */
    private GSONAbstractList gsonAbstractList;
    private PublisherAdView adViewBottomSticky;
    /**
     * The ad maps are keyed by adapter row position and passed to the adapter by reference, so
     * they are only cleared and never reassigned. adLoaders is kept only so that a position is not
     * requested twice.
     */
    private SparseArray<PublisherAdView> adBannerDFPs = new SparseArray<>();
    private SparseArray<AdLoader> adLoaders = new SparseArray<>();
    private SparseArray<UnifiedNativeAd> unifiedNativeAds = new SparseArray<>();
    private SparseArray<NativeAd> adNativeFBs = new SparseArray<>();
    private SparseArray<NativeBannerAd> adNativeBannerFBs = new SparseArray<>();
    private FavoriteUtil favoriteUtil;
    /**
     * The rows shared with the adapter. When more pages exist, the last row is a footer of type
     * TYPE_STATE or TYPE_LOADING rather than a card.
     */
    private ArrayList<ItemObject> datas = new ArrayList<>();
    private AbstractAdapter adapter;
    private String email;

    private FrameLayout layout;
    private SwipeRefreshLayout viewSwipeRefresh;
    private RecyclerView viewRecycler;
    private AppCompatTextView viewMessage;

    /**
     * Puts the parameters in the arguments Bundle instead of fields, so onCreate can read them
     * again when the fragment is recreated.
     */
    public static AbstractListFragment newInstance(String name, String keyword, String apiURL,
            int apiMethod, boolean isPushNotification) {
        AbstractListFragment fragment = new AbstractListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        args.putString(ARG_KEYWORD, keyword);
        args.putString(ARG_API_URL, apiURL);
        args.putInt(ARG_API_METHOD, apiMethod);
        args.putBoolean(ARG_IS_PUSH_NOTIFICATION, isPushNotification);
        fragment.setArguments(args);
        return fragment;
    }

    public AbstractListFragment() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            name = getArguments().getString(ARG_NAME, "");
            keyword = getArguments().getString(ARG_KEYWORD, "");
            apiURL = getArguments().getString(ARG_API_URL, "");
            apiMethod = getArguments().getInt(ARG_API_METHOD, 0);
            isPushNotification = getArguments().getBoolean(ARG_IS_PUSH_NOTIFICATION, false);
        }

        // Lower-cases the name in the default locale and turns each run of whitespace into one
        // dash. For example, "Top News" becomes "top-news" and screenName becomes
        // "top-news_screen".
        name = name.toLowerCase(Locale.getDefault()).replaceAll("\\s+", "-");
        screenName = name + "_screen";

        setHasOptionsMenu(true);

        // The favourite helper and the database are built from the activity, so this has to run
        // after the fragment is attached.
        favoriteUtil = new FavoriteUtil(getActivity());
        db = DB.getInstance(getActivity());
        getProfile();

        // The adapter gets the very list and SparseArray instances held here, so later changes to
        // them need only a notify call.
        adapter = new AbstractAdapter(getActivity(), this, datas, adBannerDFPs, unifiedNativeAds,
                adNativeFBs, adNativeBannerFBs);
    }

    @Override public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_abstract_list, container, false);

        layout = view.findViewById(R.id.layout);
        viewSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        viewRecycler = view.findViewById(R.id.recycler);
        viewMessage = view.findViewById(R.id.message);

        return view;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pulling down reloads from page 1, which replaces all rows.
        viewSwipeRefresh.setOnRefreshListener(() -> {
            startRequestAbstractList(false);
        });

        viewRecycler.setHasFixedSize(true);
        viewRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        viewRecycler.setAdapter(adapter);
        // Starts a load-more request when the footer row becomes the last visible row after some
        // other row had been last.
        viewRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set true while the last visible row is not the final row, and false once the final
            // row is reached. A request fires only on that change, so repeated scroll callbacks
            // with the footer still visible do not send repeated requests.
            private boolean isFirstVisible;

            @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (recyclerView.getLayoutManager() != null) {
                    int lastVisibleItemPosition =
                            ((LinearLayoutManager) recyclerView.getLayoutManager())
                                    .findLastVisibleItemPosition();

                    // Ignores positions outside the rows, such as -1 when nothing is laid out.
                    if (lastVisibleItemPosition > -1 &&
                            lastVisibleItemPosition < datas.size()) {
                        if (lastVisibleItemPosition == datas.size() - 1) {
                            // TYPE_STATE is the "load more" item at the bottom
                            if (isFirstVisible && datas.get(
                                    lastVisibleItemPosition).type == AbstractAdapter.TYPE_STATE) {
                                // Posted so that the row changes made by startRequestAbstractList
                                // happen after the scroll callback has returned, not during it.
                                recyclerView.post(
                                        () -> startRequestAbstractList(true));
                            }

                            isFirstVisible = false;
                        } else {
                            isFirstVisible = true;
                        }
                    }
                }
            }
        });

        viewMessage.setVisibility(View.GONE);

        initAds();
    }

    @Override public void onStart() {
        super.onStart();

        // Reads the email again, so that requests after returning to the screen use the login
        // currently stored.
        getProfile();

        // Posted so that initData runs after the view is attached. isAdded covers a fragment that
        // is detached before the runnable runs.
        viewSwipeRefresh.post(() -> {
            if (isAdded()) {
                initData();
            }
        });
    }

    @Override public void onResume() {
        super.onResume();

        // Tells the comScore analytics that the screen is in the foreground. onPause sends the
        // matching exit.
        Analytics.notifyEnterForeground();

        if (adViewBottomSticky != null) {
            adViewBottomSticky.resume();
        }
    }

    @Override public void onPause() {
        Analytics.notifyExitForeground();

        if (adViewBottomSticky != null) {
            adViewBottomSticky.pause();
        }

        super.onPause();
    }

    @Override public void onStop() {
        super.onStop();

        // Cancelling by tag means Volley delivers no callback for a list request still in flight,
        // so no response reaches a stopped fragment.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(
                TAG_ABSTRACT_LIST + "_" + name);
        favoriteUtil.cancelRequestDeleteFavorite();
    }

    @Override public void onDestroy() {
        if (adViewBottomSticky != null) {
            adViewBottomSticky.destroy();
        }

        // The middle ads are kept for the fragment's lifetime, not the view's, so they are
        // released here together with the banner.
        clearMiddleAds();

        super.onDestroy();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the adapter recompute its layout for the new orientation. This callback only
        // arrives when the activity handles the configuration change itself.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adapter.initScreenOrientation();
        }
    }

    private void getProfile() {
        // Can be null when no login is stored, and getParams then sends an empty string.
        email = Function.getLoginPreference(getActivity())
                .get("login_states_email");
    }

    /**
     * Decides between showing cached rows and fetching from the network. On the first call with a
     * cache, it shows the cache at once and refreshes in the background only when the cache is
     * stale. On later calls, such as a return to the screen, it refreshes when stale and otherwise
     * rebuilds the rows from the cache.
     */
    private void initData() {
        boolean isNewCache = false;
        if (cache == null) {
            isNewCache = true;
        }

        // Overwrites the field, so if the database has no entry the field becomes null and the
        // next call counts as a first load again.
        cache = db.getCacheAbstractList(name);
        if (cache != null) {
            gsonAbstractList = new Gson().fromJson(cache.json, GSONAbstractList.class);

            if (isNewCache) {
                requestAds();
                fillData(gsonAbstractList, false);
            }

            // refresh when the cached list is older than 5 minutes
            if (System.currentTimeMillis()
                    - Long.parseLong(cache.ts)
                    > 300000L) {
                startRequestAbstractList(false);
            } else {
                if (!isNewCache) {
                    requestAds();
                    fillData(gsonAbstractList, false);
                }
            }
        } else {
            // With no cache there is nothing to show yet, so page 1 is requested at once.
            startRequestAbstractList(false);
        }
    }

    /**
     * Picks where an error or empty message goes. With no rows, the centred text view shows it
     * along with the pull hint. When the last row is the footer or the progress row, that row
     * becomes a tappable TYPE_STATE row with the tap hint and a short toast shows the plain
     * message. Otherwise only a toast with the pull hint appears.
     */
    private void showMessage(String message) {
        String messageTap = message + "\n" + getString(R.string.label_pull_down_to_refresh);

        viewMessage.setVisibility(View.GONE);

        if (datas.size() > 0) {
            ItemObject item = datas.get(datas.size() - 1);

            if (item.type == AbstractAdapter.TYPE_STATE || item.type == AbstractAdapter.TYPE_LOADING) {
                item.type = AbstractAdapter.TYPE_STATE;
                item.object = message + "\n" + getString(R.string.label_tap_to_refresh);
                adapter.notifyItemChanged(datas.size() - 1);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), messageTap, Toast.LENGTH_SHORT).show();
            }
        } else {
            viewMessage.setVisibility(View.VISIBLE);
            viewMessage.setText(messageTap);
        }
    }

    private void showEmptyMessage(GSONAbstractList gson) {
        // Only shows the message when there are no rows at all. The server's meta.messageEmpty is
        // used when present and non-empty, and the resource string otherwise.
        if (datas.size() == 0) {
            String message = gson.meta != null && gson.meta.messageEmpty != null &&
                    !gson.meta.messageEmpty.isEmpty() ? gson.meta.messageEmpty :
                    getString(R.string.label_empty_list);
            showMessage(message);
        }
    }

    private void setSwipeRefresh(boolean isNeedRefresh, boolean isLoadMore) {
        // Changes the spinner only when the wanted state differs from the current one. A load-more
        // call passes false into setRefreshing, so the top spinner never shows for it; the footer
        // row shows progress instead. For example, not refreshing plus (true, true) calls
        // setRefreshing(false), which changes nothing.
        if (viewSwipeRefresh.isRefreshing() != isNeedRefresh) {
            viewSwipeRefresh.setRefreshing(!isLoadMore && isNeedRefresh);
        }
    }

    private void showProgress(boolean isLoadMore) {
        // The top spinner covers a full reload, so only load-more needs the row-level progress
        // indicator.
        if (isLoadMore && datas.size() > 0) {
            // Turns the last row, expected to be the load-more footer, into the TYPE_LOADING
            // progress row.
            datas.get(datas.size() - 1).type = AbstractAdapter.TYPE_LOADING;
            adapter.notifyItemChanged(datas.size() - 1);
        }
    }

    /**
     * For load-more, drops the footer and appends the new page's cards. Otherwise it empties the
     * rows and the position-keyed ads and then adds the cards. Either way it records the new
     * cards' details in the database, adds a new footer when meta.next is set, and requests ads
     * for the new rows. gson is only the page just received when loading more, but the whole
     * cached list when called from initData.
     */
    private void fillData(GSONAbstractList gson, boolean isLoadMore) {
        if (isLoadMore) {
            datas.remove(datas.size() - 1);
            // After the removal, datas.size() equals the footer's old index.
            adapter.notifyItemRemoved(datas.size());
        } else {
            datas.clear();

            adapter.lastPosition = -1;
            // Ads are keyed by row position, which a full rebuild makes invalid, so they are
            // destroyed before the new rows come in.
            clearMiddleAds();

            // Reports the list as empty before the cards are added, so that the range insert below
            // starts from a matching state.
            adapter.notifyDataSetChanged();
        }

        // The first index of the new rows. For example, 10 rows with a footer, after load-more
        // removes the footer, leave 9. Then 10 cards and a new footer bring the total to 20, and
        // notifyItemRangeInserted(9, 11) follows.
        int dataSize = datas.size();

        ArrayList<String> articleIds = new ArrayList<>();

        for (GSONAbstractList.Card card : gson.cards) {
            datas.add(new ItemObject(AbstractAdapter.TYPE_NONE, card));

            // A container card is a single row, but its details are stored through each of its
            // sub-cards and not through the container itself.
            if (card.cover.type.equals("container")) {
                for (GSONAbstractList.Card subCard : card.cards) {
                    saveCardAction(subCard, articleIds);
                }
            } else {
                saveCardAction(card, articleIds);
            }
        }

        if (gson.meta != null && gson.meta.next != null && !gson.meta.next.isEmpty()) {
            datas.add(new ItemObject(AbstractAdapter.TYPE_STATE, getString(R.string.label_load_more)));

            // If the new footer is already the last visible row, which happens when the list is
            // shorter than the screen, no scroll event would come, so the next page is requested
            // here once layout has run.
            viewRecycler.post(() -> {
                if (viewRecycler.getLayoutManager() != null) {
                    int lastVisibleItemPosition =
                            ((LinearLayoutManager) viewRecycler.getLayoutManager())
                                    .findLastVisibleItemPosition();

                    if (datas.size() - 1 == lastVisibleItemPosition &&
                            lastVisibleItemPosition > -1) {
                        startRequestAbstractList(true);
                    }
                }
            });
        }

        if (dataSize < datas.size()) {
            adapter.notifyItemRangeInserted(dataSize, datas.size() - dataSize);
        }

        // Only shows a message when the page produced no rows and had no next link.
        showEmptyMessage(gson);

        // Runs over all rows, but any position that already has an ad entry is skipped, so after
        // load-more only the new rows get ads.
        initMiddleAds();
    }

    /**
     * Mirrors photo and video detail items into the database. A category link is added if it is
     * missing, and the item is inserted when its id is new and updated otherwise. Article items
     * only add their id to articleIds. A card with no action, or an action of another type, is
     * ignored.
     */
    private void saveCardAction(GSONAbstractList.Card card, ArrayList<String> articleIds) {
        if (card.action != null) {
            switch (card.action.type) {
                case "photo-detail":
                    if (db.getPhotoCategory(card.action.parent, card.action.id) == null) {
                        PhotoCategory category = new PhotoCategory(card.action.parent,
                                card.action.id);
                        db.addPhotoCategory(category);
                    }
                    if (card.action.photo != null) {
                        if (db.getPhoto(card.action.id) == null) {
                            db.addPhoto(card.action.photo);
                        } else {
                            db.updatePhoto(card.action.photo, card.action.id);
                        }
                    }
                    break;
                case "video-detail":
                    if (db.getVideoCategory(card.action.parent, card.action.id) == null) {
                        VideoCategory category = new VideoCategory(card.action.parent, "video",
                                card.action.id);
                        db.addVideoCategory(category);
                    }
                    if (card.action.video != null) {
                        if (db.getVideo(card.action.id) == null) {
                            db.addVideo(card.action.video);
                        } else {
                            db.updateVideo(card.action.video, card.action.id);
                        }
                    }
                    break;
                case "article-detail":
                    articleIds.add(card.action.id);
                    break;
            }
        }
    }

    private void initAds() {
        // Logs the screen name as an error-level message.
        Log.e(TAG, screenName);

        // Reads the ad configuration for the "bottom_sticky" slot of this screen. The banner is
        // created only for type "banner" with at least one size that parses.
        Ad adBottomSticky = Function.getAd(getActivity(), screenName, "bottom_sticky");

        if (adBottomSticky != null) {
            if (adBottomSticky.type.equals("banner")) {
                if (Ad.parseAdSizes(adBottomSticky.sizes).length > 0) {
                    // A view made again for this fragment gets a new banner, so the banner of the
                    // earlier view is destroyed first.
                    if (adViewBottomSticky != null) {
                        adViewBottomSticky.destroy();
                    }
                    adViewBottomSticky = new PublisherAdView(getActivity());
                    adViewBottomSticky.setAdSizes(Ad.parseAdSizes(adBottomSticky.sizes));
                    adViewBottomSticky.setAdUnitId(adBottomSticky.unitId);
                    // Kept hidden until an ad has loaded, so an empty slot takes no space. The
                    // loading itself happens in requestAds.
                    adViewBottomSticky.setVisibility(View.GONE);
                    adViewBottomSticky.setAdListener(new AdListener() {
                        @Override public void onAdLoaded() {
                            super.onAdLoaded();

                            adViewBottomSticky.setVisibility(View.VISIBLE);
                            // Posted so that the banner's height is read after it has been laid
                            // out. The bottom padding keeps the last rows from being covered by
                            // the banner, which sits on top of the list in the FrameLayout.
                            adViewBottomSticky.post(() ->
                                    viewRecycler.setPadding(0, 0, 0, adViewBottomSticky.getHeight()));
                        }
                    });

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    layout.addView(adViewBottomSticky, params);
                }
            }
        }
    }

    /**
     * Loads a new ad into the bottom banner on every list request and every fill from cache.
     * Without the banner it does nothing.
     */
    private void requestAds() {
        if (adViewBottomSticky != null) {
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

            // Start loading the ad in the background.
            adViewBottomSticky.loadAd(adRequest);
        }
    }

    /**
     * Creates the ad for each card row whose cover type names an ad, keyed by that row's position.
     * Inside a container, only ad_native_fb sub-cards are handled, and all of them are keyed by
     * the container's position, so after the first one the others at that position find an entry
     * and are skipped.
     */
    private void initMiddleAds() {
        for (int i = 0; i < datas.size(); i++) {
            ItemObject item = datas.get(i);

            if (item.object instanceof GSONAbstractList.Card) {
                GSONAbstractList.Card card = (GSONAbstractList.Card) item.object;

                switch (card.cover.type) {
                    case "ad_banner":
                        initMiddleBanner(i, card.cover.adUnitId, card.cover.adSizes);
                        break;
                    case "ad_native_banner_fb":
                        initMiddleAdNativeBannerFB(i, card.cover.adUnitId);
                        break;
                    case "ad_native":
                        initMiddleUnifiedNativeAd(i, card.cover.adUnitId);
                        break;
                    case "ad_native_fb":
                        initMiddleAdNativeFB(i, card.cover.adUnitId);
                        break;
                    case "container":
                        for (GSONAbstractList.Card subCard : card.cards) {
                            switch (subCard.cover.type) {
                                case "ad_native_fb":
                                    initMiddleAdNativeFB(i, subCard.cover.adUnitId);
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Creates, hides and loads a display banner for one row, unless that row already has one.
     */
    private void initMiddleBanner(final int position, String adUnitId, String adSizes) {
        PublisherAdView adBannerDFP = adBannerDFPs.get(position);

        if (adBannerDFP == null) {
            adBannerDFP = new PublisherAdView(getActivity());
            adBannerDFP.setAdSizes(Ad.parseAdSizes(adSizes));
            adBannerDFP.setAdUnitId(adUnitId);
            adBannerDFP.setFocusable(false);
            adBannerDFP.setVisibility(View.GONE);
            adBannerDFP.setAdListener(new AdListener() {
                @Override public void onAdLoaded() {
                    Log.e(TAG, "DFP onAdLoaded " + position);

                    // Looks the banner up again instead of using the captured one, so a callback
                    // that arrives after clearMiddleAds has emptied the map does nothing.
                    PublisherAdView adBanner = adBannerDFPs.get(position);
                    if (adBanner != null) {
                        adBanner.setVisibility(View.VISIBLE);
                        // Rebinds the row so the adapter can show the banner, which is now
                        // visible.
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override public void onAdClosed() {
                    Log.e(TAG, "DFP onAdClosed " + position);
                }

                @Override public void onAdFailedToLoad(int error) {
                    Log.e(TAG, "DFP onAdFailedToLoad " + position + " error " + error);
                }

                @Override public void onAdLeftApplication() {
                    Log.e(TAG, "DFP onAdLeftApplication " + position);
                }

                @Override public void onAdOpened() {
                    Log.e(TAG, "DFP onAdOpened " + position);
                }

                @Override public void onAdClicked() {
                    Log.e(TAG, "DFP onAdClicked " + position);
                }

                @Override public void onAdImpression() {
                    Log.e(TAG, "DFP onAdImpression " + position);
                }
            });

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

            // Start loading the ad in the background.
            adBannerDFP.loadAd(adRequest);

            adBannerDFPs.put(position, adBannerDFP);
        }
    }

    /**
     * Builds an AdLoader for one row when the fragment is attached and the row has none. The
     * loaded ad goes into unifiedNativeAds, which the adapter reads, and onAdLoaded rebinds the
     * row.
     */
    private void initMiddleUnifiedNativeAd(final int position, String adUnitId) {
        AdLoader adLoader = adLoaders.get(position);

        if (getActivity() != null && adLoader == null) {
            adLoader = new AdLoader.Builder(getActivity(), adUnitId)
                    .forUnifiedNativeAd(unifiedNativeAd -> {
                        Log.e(TAG, "forUnifiedNativeAd");
                        unifiedNativeAds.put(position, unifiedNativeAd);
                    })
                    .withAdListener(new AdListener() {
                        @Override public void onAdClosed() {
                            super.onAdClosed();
                            Log.e(TAG, "onAdClosed()");
                        }

                        @Override public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.e(TAG, "onAdFailedToLoad()");
                        }

                        @Override public void onAdLeftApplication() {
                            super.onAdLeftApplication();
                            Log.e(TAG, "onAdLeftApplication()");
                        }

                        @Override public void onAdOpened() {
                            super.onAdOpened();
                            Log.e(TAG, "onAdOpened()");
                        }

                        @Override public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e(TAG, "onAdLoaded()");

                            adapter.notifyItemChanged(position);
                        }

                        @Override public void onAdClicked() {
                            super.onAdClicked();
                            Log.e(TAG, "onAdClicked()");
                        }

                        @Override public void onAdImpression() {
                            super.onAdImpression();
                            Log.e(TAG, "onAdImpression()");
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder().build())
                    .build();

            PublisherAdRequest request = new PublisherAdRequest.Builder().build();

            // Start loading the ad in the background.
            adLoader.loadAd(request);

            // Stored at once, before any result, so that another call for the same position does
            // not start a second load.
            adLoaders.put(position, adLoader);
        }
    }

    /**
     * Creates and loads a native ad for one row, stored under the row's position before it has
     * loaded, so that repeat calls are skipped. onAdLoaded rebinds that row.
     */
    private void initMiddleAdNativeFB(final int position, String adUnitId) {
        NativeAd adNativeFB = adNativeFBs.get(position);

        if (adNativeFB == null) {
            adNativeFB = new NativeAd(getActivity(), adUnitId);

            adNativeFB.setAdListener(new NativeAdListener() {
                @Override public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                    Log.e(TAG, "FB Native ad finished downloading all assets.");
                }

                @Override public void onError(com.facebook.ads.Ad ad, AdError adError) {
                    Log.e(TAG, "FB Native ad failed to load: " + adError.getErrorMessage());
                }

                @Override public void onAdLoaded(com.facebook.ads.Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.e(TAG, "FB Native ad is loaded and ready to be displayed!");
                    adapter.notifyItemChanged(position);
                }

                @Override public void onAdClicked(com.facebook.ads.Ad ad) {
                    // Native ad clicked
                    Log.e(TAG, "FB Native ad clicked!");
                }

                @Override public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    // Native ad impression
                    Log.e(TAG, "FB Native ad impression logged!");
                }
            });

            // Request an ad
            adNativeFB.loadAd();

            adNativeFBs.put(position, adNativeFB);
        }
    }

    /**
     * Works like initMiddleAdNativeFB but uses the native banner format and its own map.
     */
    private void initMiddleAdNativeBannerFB(final int position, String adUnitId) {
        NativeBannerAd adNativeBannerFB = adNativeBannerFBs.get(position);

        if (adNativeBannerFB == null) {
            adNativeBannerFB = new NativeBannerAd(getActivity(), adUnitId);

            adNativeBannerFB.setAdListener(new NativeAdListener() {
                @Override public void onMediaDownloaded(com.facebook.ads.Ad ad) {
                    Log.e(TAG, "FB Native Banner ad finished downloading all assets.");
                }

                @Override public void onError(com.facebook.ads.Ad ad, AdError adError) {
                    Log.e(TAG, "FB Native Banner ad failed to load: " + adError.getErrorMessage());
                }

                @Override public void onAdLoaded(com.facebook.ads.Ad ad) {
                    // Native ad is loaded and ready to be displayed
                    Log.e(TAG, "FB Native Banner ad is loaded and ready to be displayed!");

                    adapter.notifyItemChanged(position);
                }

                @Override public void onAdClicked(com.facebook.ads.Ad ad) {
                    // Native ad clicked
                    Log.e(TAG, "FB Native Banner ad clicked!");
                }

                @Override public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    // Native ad impression
                    Log.e(TAG, "FB Native Banner ad impression logged!");
                }
            });

            adNativeBannerFB.loadAd();

            adNativeBannerFBs.put(position, adNativeBannerFB);
        }
    }

    /**
     * Destroys every display banner, unified native ad and native ad in the maps and then empties
     * them. The AdLoaders are only dropped from their map, so the next initMiddleAds starts fresh
     * requests for every ad row.
     */
    private void clearMiddleAds() {
        // SparseArray is read by index through keyAt, which covers every stored position,
        // including positions that are not next to each other.
        for (int i = 0; i < adBannerDFPs.size(); i++) {
            int keyPosition = adBannerDFPs.keyAt(i);
            PublisherAdView adBannerDFP = adBannerDFPs.get(keyPosition);

            if (adBannerDFP != null) {
                adBannerDFP.destroy();
            }
        }

        adBannerDFPs.clear();

        for (int i = 0; i < unifiedNativeAds.size(); i++) {
            int keyPosition = unifiedNativeAds.keyAt(i);
            UnifiedNativeAd unifiedNativeAd = unifiedNativeAds.get(keyPosition);

            if (unifiedNativeAd != null) {
                unifiedNativeAd.destroy();
            }
        }

        unifiedNativeAds.clear();
        adLoaders.clear();

        for (int i = 0; i < adNativeFBs.size(); i++) {
            int keyPosition = adNativeFBs.keyAt(i);
            NativeAd adNativeFB = adNativeFBs.get(keyPosition);

            if (adNativeFB != null) {
                adNativeFB.destroy();
            }
        }

        adNativeFBs.clear();

        for (int i = 0; i < adNativeBannerFBs.size(); i++) {
            int keyPosition = adNativeBannerFBs.keyAt(i);
            NativeBannerAd adNativeBannerFB = adNativeBannerFBs.get(keyPosition);

            if (adNativeBannerFB != null) {
                adNativeBannerFB.destroy();
            }
        }

        adNativeBannerFBs.clear();
    }

    /**
     * Fetches page 1, or the next page when isLoadMore is true, after logging screen analytics for
     * that page. When offline it shows a message and stops the spinner. Otherwise it sends the
     * request under this list's tag, cancelling any earlier one, merges the result into
     * gsonAbstractList, writes the merged list to the cache and updates the rows.
     */
    public void startRequestAbstractList(boolean isLoadMore) {
        int page = 1;
        if (isLoadMore && gsonAbstractList != null && gsonAbstractList.meta != null) {
            // The page number only names the analytics screen and event. For example, a meta.page
            // of 2 with isLoadMore gives "top-news_screen_3" and "ScreenAbstractList_3", or
            // "ScrPushNotif3" for a push notification. The URL uses meta.next instead.
            page = gsonAbstractList.meta.page + 1;
        }

        Analytics.start(getActivity());
        id.co.ixnoria.news.app.services.Analytics.sendFirebaseScreenAnalytic(getActivity(),
                (isPushNotification ? "push_notification_" : "") + screenName + "_" + page);

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

        if (!isPushNotification) {
            logger.logEvent("ScreenAbstractList_" + page, 1);
        } else {
            logger.logEvent("ScrPushNotif" + page, 1);
        }

        // Loads a new bottom banner ad along with each list request, before the network check.
        requestAds();

        if (getActivity() != null) {
            if (!Function.isNetworkConnected(getActivity())) {
                showMessage(getString(R.string.title_no_connection));
                setSwipeRefresh(false, isLoadMore);
            } else {
                viewMessage.setVisibility(View.GONE);

                showProgress(isLoadMore);
                setSwipeRefresh(true, isLoadMore);

                String url = apiURL;
                // meta.next is appended to the base URL as it is. With no usable next link,
                // load-more requests the base URL again.
                if (isLoadMore && gsonAbstractList != null && gsonAbstractList.meta != null &&
                        gsonAbstractList.meta.next != null && !gsonAbstractList.meta.next.isEmpty()) {
                    url += gsonAbstractList.meta.next;
                }

                VolleyStringRequest request =
                        new VolleyStringRequest(apiMethod, url, response -> {
                            try {
                                GSONAbstractList gson = new Gson()
                                        .fromJson(response, GSONAbstractList.class);
                                if (gson != null) {
                                    // Load-more keeps the earlier cards and appends the new ones,
                                    // and takes the new meta so the next page number and link move
                                    // forward. A full reload replaces everything.
                                    if (isLoadMore) {
                                        gsonAbstractList.meta = gson.meta;
                                        gsonAbstractList.cards.addAll(gson.cards);
                                    } else {
                                        gsonAbstractList = gson;
                                    }

                                    // The cache entry is deleted and added again, so it always
                                    // holds the whole merged list. The next cold start then shows
                                    // every page loaded so far.
                                    db.deleteCacheAbstractList(name);
                                    cache = new Cache(name, new Gson().toJson(gsonAbstractList));
                                    db.addCacheAbstractList(cache);

                                    if (isAdded()) {
                                        // Gets only the new page's cards, since for load-more the
                                        // earlier rows are already shown.
                                        fillData(gson, isLoadMore);
                                    }
                                } else {
                                    if (isAdded()) {
                                        showMessage(getString(R.string.label_error_json));
                                    }
                                }
                            } catch (Exception e) {
                                if (isAdded()) {
                                    e.printStackTrace();
                                    showMessage(getString(R.string.label_error_json));
                                }
                            }

                            // Stops the spinner after success and after failure alike.
                            setSwipeRefresh(false, isLoadMore);
                        }, error -> {
                            if (isAdded()) {
                                setSwipeRefresh(false, isLoadMore);
                                showMessage(Function.parseVolleyError(error));
                            }
                        }) {
                            // Volley sends these values as the form body for methods that carry a
                            // body, such as POST. Null values become empty strings.
                            @Override protected Map<String, String> getParams() {
                                Map<String, String> params = new HashMap<>();
                                params.put("email", email != null ? email : "");
                                params.put("keyword", keyword != null ? keyword : "");
                                return params;
                            }
                        };
                // Cancelling the previous request under the same tag means that when a
                // pull-to-refresh and a load-more overlap, only the latest response is handled.
                VolleySingleton.getInstance(getActivity()).cancelPendingRequests(
                        TAG_ABSTRACT_LIST + "_" + name);
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request,
                        TAG_ABSTRACT_LIST + "_" + name);
            }
        }
    }

    /**
     * Called from the adapter to remove a favourite card. It starts the delete request and,
     * without waiting for its result, removes the row, rebinds the later favourite rows, removes
     * the card from the merged list, rewrites the cache, and shows the empty message if no rows
     * remain.
     */
    public void deleteFavorite(int position, GSONAbstractList.Card card) {
        String contentType = "";

        // The content type comes from the first of "article", "photo" or "video" found in the
        // cover type. For example, "video_favorite" gives "video", and a cover type with none of
        // these gives an empty string.
        if (card.cover.type.contains("article")) {
            contentType = "article";
        } else if (card.cover.type.contains("photo")) {
            contentType = "photo";
        } else if (card.cover.type.contains("video")) {
            contentType = "video";
        }

        favoriteUtil.contentType = contentType;
        favoriteUtil.email = email;
        favoriteUtil.contentId = card.action.id;
        favoriteUtil.contentTitle = card.cover.title;
        favoriteUtil.startRequestDeleteFavorite();

        datas.remove(position);
        adapter.notifyItemRemoved(position);

        // Rebinds each later favourite card row so that its view is drawn again at its new
        // position after the removal.
        for (int i = position; i < datas.size(); i++) {
            ItemObject item = datas.get(i);

            switch (item.type) {
                case AbstractAdapter.TYPE_NONE:
                    GSONAbstractList.Card subCard = (GSONAbstractList.Card) item.object;

                    switch (subCard.cover.type) {
                        case "photo_favorite":
                        case "video_favorite":
                        case "article_favorite":
                            adapter.notifyItemChanged(i);
                            break;
                    }
                    break;
            }
        }

        // Removes the card from the merged list by equality, so that the rewritten cache and a
        // later fill from cache no longer contain it.
        gsonAbstractList.cards.remove(card);

        db.deleteCacheAbstractList(name);
        cache = new Cache(name, new Gson().toJson(gsonAbstractList));
        db.addCacheAbstractList(cache);

        showEmptyMessage(gsonAbstractList);
    }
}
