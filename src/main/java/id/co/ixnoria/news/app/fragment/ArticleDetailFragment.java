/*
 * Shows one news article as a scrolling list of typed items, loaded from a local cache or fetched
 * over the network. onCreate reads the arguments and builds the adapter over the shared datas list
 * and adViewMiddles map. onStart then either parses the cached JSON or calls startRequestArticle,
 * which converts the response into an Article, caches it and calls fillData. fillData rebuilds the
 * list, sends analytics, starts app indexing, updates the host menu and inserts the middle ad.
 * switchLayout toggles the loading, content and error panels. initAds and requestAds manage a
 * bottom sticky banner, and onStop cancels the tagged request and ends the index action.
 */
package id.co.ixnoria.news.app.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.comscore.Analytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;
import com.google.firebase.appindexing.builders.Indexables;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ArticleDetailActivity;
import id.co.ixnoria.news.app.adapter.ArticleDetailAdapter;
import id.co.ixnoria.news.app.component.ArticleItemDecoration;
import id.co.ixnoria.news.app.gson.GSONArticle;
import id.co.ixnoria.news.app.object.AbstractArticleRelated;
import id.co.ixnoria.news.app.object.AbstractImage;
import id.co.ixnoria.news.app.object.Ad;
import id.co.ixnoria.news.app.object.Article;
import id.co.ixnoria.news.app.object.Cache;
import id.co.ixnoria.news.app.object.Comment;
import id.co.ixnoria.news.app.object.CommentButton;
import id.co.ixnoria.news.app.object.CommentPreview;
import id.co.ixnoria.news.app.object.Header;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Create instances through newInstance so the values travel in the arguments Bundle, which the
 * framework restores when it recreates the fragment.
 */
public class ArticleDetailFragment extends Fragment {

    private final String TAG = ArticleDetailFragment.class.getSimpleName();

    @SuppressWarnings("unused")
    private final String TAG_DETAIL_ARTICLE = "detail_article";

    @SuppressWarnings("unused")
    private String abColor;

    @SuppressWarnings("unused")
    private String abTitle;

    @SuppressWarnings("unused")
    private String channel;

    private TextView viewErrorMessage;

    private CardView layoutRetry;

    private DB db;

    private AppCompatTextView viewRetry;

    private LinearLayout layoutContent;

    private LinearLayout layoutError;

    /**
     * Middle ad config resolved in initAds; while it is null, addAdsToList inserts nothing.
     */
    private Ad adMiddle;

    @SuppressWarnings("FieldCanBeLocal")
    private PublisherAdView adViewBottomSticky;

    /**
     * The adapter receives this same map. removeAdsFromList destroys every view in it and then
     * empties it.
     */
    private SparseArray<PublisherAdView> adViewMiddles;

    /**
     * The adapter holds this list by reference, so every change here must be followed by an
     * adapter notify call.
     */
    private ArrayList<ItemObject> datas;

    private SwipeRefreshLayout viewSwipeRefresh;

    private FrameLayout layoutLoading;

    private DisplayMetrics displayMetrics;

    private FrameLayout viewLayout;

    private RecyclerView viewRecycler;

    private Article article;

    private ArticleDetailAdapter adapter;

    /**
     * Values taken by switchLayout. Any other value leaves all three panels hidden.
     */
    private static final int LAYOUT_ERROR = -1;

    private static final int LAYOUT_LOADING = 0;

    private static final int LAYOUT_CONTENT = 1;

    /**
     * Index from the arguments, handed back unchanged to the host activity in updateOptionMenu.
     */
    private int position;

    private String screenName;

    /**
     * Built in onCreate. For channel "sport" it is "detail_article_sport_screen", and for a null
     * or empty channel it is "detail_article_screen".
     */
    private String screenNameAd;

    private String articleId;

    private static final String ARG_AB_COLOR = "ab_color";

    private static final String ARG_AB_TITLE = "ab_title";

    private static final String ARG_CHANNEL = "channel";

    private static final String ARG_ARTICLE_ID = "article_id";

    private boolean isPushNotification;

    @SuppressWarnings("SameParameterValue")
    private static final String ARG_IS_PUSH_NOTIFICATION = "is_push_notification";

    private static final String ARG_POSITION = "position";

    public ArticleDetailFragment() {
        // The lists are created here, before onCreate, so the adapter built there gets these exact
        // instances.
        datas = new ArrayList<>();

        adViewMiddles = new SparseArray<>();
    }

    public static ArticleDetailFragment newInstance(int position, String abColor, String abTitle, String channel, String articleId, boolean isPushNotification) {
        ArticleDetailFragment fragment = new ArticleDetailFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARG_POSITION, position);
        bundle.putString(ARG_AB_COLOR, abColor);
        bundle.putString(ARG_AB_TITLE, abTitle);
        bundle.putString(ARG_CHANNEL, channel);
        bundle.putString(ARG_ARTICLE_ID, articleId);
        bundle.putBoolean(ARG_IS_PUSH_NOTIFICATION, isPushNotification);

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments every field keeps its Java default, so articleId and abColor stay
        // null.
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION, 0);
            abColor = getArguments().getString(ARG_AB_COLOR, "");
            abTitle = getArguments().getString(ARG_AB_TITLE, "");
            channel = getArguments().getString(ARG_CHANNEL, "");
            articleId = getArguments().getString(ARG_ARTICLE_ID, "");
            isPushNotification = getArguments().getBoolean(ARG_IS_PUSH_NOTIFICATION, false);
        }

        screenName = "detail_article" + "_screen";
        screenNameAd = "detail_article" + (channel != null && !channel.isEmpty() ? "_" + channel : "") + "_screen";

        db = DB.getInstance(getActivity());

        // The adapter shares datas and adViewMiddles with this fragment, so later edits to them
        // show up in it.
        adapter = new ArticleDetailAdapter(getActivity(), this, datas, adViewMiddles);

        displayMetrics = new DisplayMetrics();

        // The metrics are filled only while attached; otherwise the density stays at its default
        // and the sticky ad padding is computed from it.
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_detail, container, false);

        viewLayout = view.findViewById(R.id.layout);
        layoutContent = view.findViewById(R.id.layout_content);

        viewSwipeRefresh = view.findViewById(R.id.swipe_refresh);
        viewRecycler = view.findViewById(R.id.recycler);

        layoutLoading = view.findViewById(R.id.layout_loading);

        layoutError = view.findViewById(R.id.layout_error);
        viewErrorMessage = view.findViewById(R.id.error_message);
        layoutRetry = view.findViewById(R.id.layout_retry);

        viewRetry = view.findViewById(R.id.retry);

        // Pull-to-refresh stays off. The retry button is the only reload path in this code.
        viewSwipeRefresh.setEnabled(false);

        // abColor must be a string Color.parseColor accepts, such as "#FF0000". Any other string
        // makes parseColor throw IllegalArgumentException.
        layoutRetry.setCardBackgroundColor(Color.parseColor(abColor));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewRecycler.addItemDecoration(new ArticleItemDecoration());
        viewRecycler.setHasFixedSize(true);
        viewRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        viewRecycler.setAdapter(adapter);

        // Retry reruns the whole fetch, which first switches to the loading panel.
        viewRetry.setOnClickListener(v -> startRequestArticle());

        // Runs each time a view is created, so the sticky banner is added to the current view
        // hierarchy.
        initAds();

        Analytics.start(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();

        // A cache hit replaces article. A miss keeps any article from an earlier start, and the
        // network is used only when neither exists.
        Cache cache = db.getCacheArticle(articleId);
        if (cache != null) {
            article = new Gson().fromJson(cache.json, Article.class);
        }

        if (article == null) {
            startRequestArticle();
        } else {
            fillData();
        }

        // Loads a fresh sticky banner on every start. It does nothing when initAds created no
        // banner.
        requestAds();
    }

    @Override
    public void onResume() {
        super.onResume();

        Analytics.notifyEnterForeground();
    }

    @Override
    public void onPause() {
        super.onPause();

        Analytics.notifyExitForeground();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops queued comment auto-change messages in the adapter's handler while the fragment is
        // not visible.
        adapter.handler.removeMessages(adapter.HANDLER_COMMENT_AUTO_CHANGE);
        // Uses the same tag as startRequestArticle, so an in-flight fetch for this article is
        // cancelled and its callbacks are not delivered.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests("detail_article" + "-" + articleId);

        // Closes the view action opened by startIndexAction, using the same title and URL.
        endIndexAction();
    }

    @Override
    public void onDestroyView() {
        // The ad views belong to this view; initAds makes new ones for the next view.
        if (adViewBottomSticky != null) {
            adViewBottomSticky.destroy();
        }
        removeAdsFromList();

        super.onDestroyView();
    }

    /**
     * Hides all three panels first, then shows only the requested one. The message is used only
     * for the error panel.
     */
    private void switchLayout(int layout, String message) {
        layoutContent.setVisibility(View.GONE);

        layoutLoading.setVisibility(View.GONE);

        layoutError.setVisibility(View.GONE);

        switch (layout) {
            case LAYOUT_LOADING:
                layoutLoading.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_CONTENT:
                layoutContent.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_ERROR:
                viewErrorMessage.setText(message);

                layoutError.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires a non-null article whose contents, comments and relateds lists are non-null. Items
     * go in a fixed order: image, title, web page 1, then optional pagination, optional popIn,
     * comment button or preview, and an optional related section.
     */
    private void fillData() {
        switchLayout(LAYOUT_CONTENT, null);

        datas.clear();

        datas.add(new ItemObject(ArticleDetailAdapter.TYPE_IMAGE_BIG_PARALLAX, new AbstractImage(article.imageURL, article.imageCaption)));
        datas.add(new ItemObject(ArticleDetailAdapter.TYPE_ARTICLE_TITLE, article));
        // The title and web items share this same object, so the page set here applies to both.
        article.page = 1;
        datas.add(new ItemObject(ArticleDetailAdapter.TYPE_WEB, article));

        // A clone carries page 2, so the pagination item does not change the shared page-1 object.
        // For example, an article with 3 entries in contents gets one pagination item whose page
        // is 2.
        if (article.contents.size() > 1) {
            try {
                Article temp = (Article) article.clone();
                temp.page = 2;
                datas.add(new ItemObject(ArticleDetailAdapter.TYPE_ARTICLE_PAGINATION, temp));
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }

        // The popIn item is added only while the remote config flag "status_popin" is true.
        if (FirebaseRemoteConfig.getInstance().getBoolean("status_popin")) {
            datas.add(new ItemObject(ArticleDetailAdapter.TYPE_POPIN, article));
        }

        // The comment button appears only for articles without comments. Since addAdsToList anchors
        // on it, the middle ad shows only on those articles.
        if (article.comments.size() == 0) {
            datas.add(new ItemObject(ArticleDetailAdapter.TYPE_COMMENT_BUTTON, new CommentButton(articleId, article.title, article.imageURL, "KOMENTAR", abColor)));
        } else {
            datas.add(new ItemObject(ArticleDetailAdapter.TYPE_COMMENT_PREVIEW, new CommentPreview(articleId, article.title, article.imageURL, abColor, article.comments)));
        }

        if (article.relateds.size() > 0) {
            // The header text uses a fixed black color.
            datas.add(new ItemObject(ArticleDetailAdapter.TYPE_HEADER, new Header(getString(R.string.label_related_article), "#000000")));

            for (Article related : article.relateds) {
                // Each related item copies the current abColor, abTitle and channel together with
                // the related article's id, title and image.
                datas.add(new ItemObject(ArticleDetailAdapter.TYPE_ARTICLE_RELATED, new AbstractArticleRelated(abColor, abTitle, channel, related.articleId, related.title, related.imageURL)));
            }
        }

        // A full rebuild needs a full refresh. Later inserts use their own fine-grained
        // notifications.
        adapter.notifyDataSetChanged();

        sendAnalytics();

        startIndexAction();

        updateOptionMenu();

        // Runs last because it searches the finished list for the comment button and sends its own
        // insert notification.
        addAdsToList();
    }

    /**
     * With isPushNotification true, channel "sport", id "123" and title "Big News Today", the
     * Firebase screen name is "push_notification_detail_article_screen_sport_123-big-news-today".
     * The logged Facebook event is then "ScrPushNotif_123" with value 1.0.
     */
    private void sendAnalytics() {
        Analytics.start(getActivity());

        id.co.ixnoria.news.app.services.Analytics.sendFirebaseScreenAnalytic(getActivity(), (isPushNotification ? "push_notification_" : "") + screenName + "_" + channel + "_" + articleId + (article != null ? "-" + article.title.toLowerCase(Locale.getDefault()).replaceAll("\\s+", "-") : ""));

        AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());

        if (!isPushNotification) {
            logger.logEvent("DetailArticle_" + articleId, 1.0);
        } else {
            logger.logEvent("ScrPushNotif_" + articleId, 1.0);
        }
    }

    /**
     * Publishes the article to Firebase App Indexing as a note digital document and opens a view
     * action. That action stays open until endIndexAction runs in onStop.
     */
    private void startIndexAction() {
        if (article != null) {
            Indexable indexable = Indexables.noteDigitalDocumentBuilder()
                    .setName(article.title)
                    .setText(article.title)
                    .setImage(article.imageURL)
                    .setUrl(article.shareURL)
                    .build();
            FirebaseAppIndex.getInstance().update(indexable);

            FirebaseUserActions.getInstance().start(Actions.newView(article.title, article.shareURL));
        }
    }

    private void endIndexAction() {
        if (article != null) {
            FirebaseUserActions.getInstance().end(Actions.newView(article.title, article.shareURL));
        }
    }

    /**
     * Shows loading, then sends a GET to Constant.NEWS_DETAIL + "id/" + articleId; for id "123"
     * the path ends in "id/123".
     */
    private void startRequestArticle() {
        switchLayout(LAYOUT_LOADING, null);

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.GET, Constant.NEWS_DETAIL + "id/" + articleId, response -> {
            try {
                GSONArticle gsonArticle = new Gson().fromJson(response, GSONArticle.class);

                ArrayList<Comment> comments = new ArrayList<>();
                ArrayList<Article> relateds = new ArrayList<>();

                for (GSONArticle.CommentList comment : gsonArticle.response.comment_list) {
                    // Each comment is built with a time value of 0 and only the name and text from
                    // the response.
                    comments.add(new Comment(comment.name, (long) 0, comment.comment_text));
                }

                for (GSONArticle.RelatedArticle related : gsonArticle.response.related_article) {
                    // Related entries keep only id, title and image. Every other field is null and
                    // the three lists are empty.
                    relateds.add(new Article(related.related_article_id, related.related_title, null, null, related.image, null, null, null, null, new ArrayList<>(), new ArrayList<>(), new ArrayList<>()));
                }

                article = new Article(gsonArticle.response.detail.id, gsonArticle.response.detail.title, gsonArticle.response.detail.sub_title, gsonArticle.response.detail.url, gsonArticle.response.detail.image_url, gsonArticle.response.detail.image_caption, gsonArticle.response.detail.image_src, gsonArticle.response.detail.date_publish, gsonArticle.response.detail.reporter_name, gsonArticle.response.detail.content, comments, relateds);

                // Removes the old cache entry for this id before storing the fresh JSON. onStart
                // later reads this JSON back into an Article with Gson.
                db.deleteCacheArticle(articleId);
                db.addCacheArticle(new Cache(articleId, new Gson().toJson(article)));

                fillData();
            } catch (Exception e) {
                e.printStackTrace();

                if (isAdded()) {
                    switchLayout(LAYOUT_ERROR, getString(R.string.label_error_json));
                }
            }
        }, error -> switchLayout(LAYOUT_ERROR, Function.parseVolleyError(error)));

        // Cancels any earlier fetch with this tag before queuing, so only one request per article
        // is pending in this queue.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests("detail_article" + "-" + articleId);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, "detail_article" + "-" + articleId);
    }

    /**
     * The sticky banner is built only when its config exists, its type is "banner" and it parses
     * to at least one size. It stays hidden until an ad loads.
     */
    private void initAds() {
        Log.e(TAG, screenNameAd);

        Ad adBannerBottomSticky = Function.getAd(getActivity(), screenNameAd, "bottom_sticky");
        if ((adBannerBottomSticky != null) && adBannerBottomSticky.type.equals("banner") && (Ad.parseAdSizes(adBannerBottomSticky.sizes).length > 0)) {
            adViewBottomSticky = new PublisherAdView(getActivity());
            adViewBottomSticky.setAdSizes(Ad.parseAdSizes(adBannerBottomSticky.sizes));
            adViewBottomSticky.setAdUnitId(adBannerBottomSticky.unitId);
            adViewBottomSticky.setVisibility(View.GONE);
            adViewBottomSticky.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();

                    adViewBottomSticky.setVisibility(View.VISIBLE);

                    // Posted so the banner has been measured; the recycler's bottom padding then
                    // grows by the banner's height so the last items are not covered.
                    adViewBottomSticky.post(() -> {
                        int padding = (int) (0 * displayMetrics.density);

                        viewRecycler.setPadding(padding, padding, padding, padding + adViewBottomSticky.getHeight());
                    });
                }
            });

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            viewLayout.addView(adViewBottomSticky, params);
        }

        // On the first view datas is still empty, so nothing is removed or inserted here. For the
        // first view, the middle ad is inserted later from fillData.
        adMiddle = Function.getAd(getActivity(), screenNameAd, "middle");
        if (adMiddle != null) {
            removeAdsFromList();
            addAdsToList();
        }
    }

    private void requestAds() {
        if (adViewBottomSticky != null) {
            adViewBottomSticky.loadAd(new PublisherAdRequest.Builder().build());
        }
    }

    private void removeAdsFromList() {
        if (datas.size() > 0) {
            // Walks backward so removing an item does not shift the indices still to be visited.
            // For example, ad items at 3 and 7 are removed as 7, then 3.
            for (int i = datas.size() - 1; i >= 0; i--) {
                if (datas.get(i).type == ArticleDetailAdapter.TYPE_AD) {
                    datas.remove(i);
                    adapter.notifyItemRemoved(i);
                }
            }

            // Every stored middle ad view is destroyed before the map is cleared. This happens
            // only when datas is not empty.
            for (int i = 0; i < adViewMiddles.size(); i++) {
                int key = adViewMiddles.keyAt(i);
                PublisherAdView adView = adViewMiddles.get(key);

                if (adView != null) adView.destroy();
            }

            adViewMiddles.clear();
        }
    }

    private void addAdsToList() {
        // The middle ad goes right before the comment button item
        int position = -1;
        // Only the first comment button counts. For the list image, title, web, button, position
        // becomes 3 and the button moves to 4 after the insert.
        for (int i = 0; i < datas.size(); i++) {
            if (datas.get(i).type == ArticleDetailAdapter.TYPE_COMMENT_BUTTON) {
                position = i;
                break;
            }
        }

        // Nothing is inserted when there is no middle ad or no comment button item.
        if ((adMiddle != null) && (position != -1)) {
            datas.add(position, new ItemObject(ArticleDetailAdapter.TYPE_AD, adMiddle));
            adapter.notifyItemInserted(position);
        }
    }

    /**
     * Acts only when hosted by ArticleDetailActivity, passing this fragment's position and its
     * current article.
     */
    public void updateOptionMenu() {
        if ((getActivity() != null) && (getActivity() instanceof ArticleDetailActivity)) {
            ((ArticleDetailActivity) getActivity()).updateOptionMenu(position, article);
        }
    }

    /**
     * Entry point for the host; the adapter does the resizing.
     */
    public void changeFontSize() {
        adapter.changeFontSize();
    }
}
