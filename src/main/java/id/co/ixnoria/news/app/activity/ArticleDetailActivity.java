/*
 * Shows a swipeable pager of articles built from the id list in the launch Intent, opening at the
 * tapped id, and ties the toolbar actions (comment, rate, favorite, share, font size, browser) to
 * whichever article the visible page reports. onCreate reads the extras and hands the still-empty
 * datas list to the adapter, and onPostCreate fills that same list and selects the starting page.
 * Pages call updateOptionMenu to pass back their loaded Article; until the visible page does,
 * article stays null and most actions only show a waiting toast. When favoriteUtil's
 * isOnAddFavorite flag is set and a login email is stored, onStart sends the add-favorite request,
 * and onStop cancels it.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.appevents.AppEventsLogger;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.adapter.ArticleDetailPagerAdapter;
import id.co.ixnoria.news.app.component.ZoomOutPageTransformer;
import id.co.ixnoria.news.app.object.Article;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.services.Analytics;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.util.FavoriteUtil;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class ArticleDetailActivity extends AppCompatActivity {

    /**
     * Extra keys written by newInstance and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String ARG_AB_COLOR = "ab_color";
    private static final String ARG_AB_TITLE = "ab_title";
    private static final String ARG_CHANNEL = "channel";
    private static final String ARG_ARTICLE_ID = "article_id";
    private static final String ARG_ARTICLE_IDS = "article_ids";
    private static final String ARG_IS_OPEN_MAIN = "is_open_main";
    private static final String ARG_IS_PUSH_NOTIFICATION = "is_push_notification";

    private final String TAG = ArticleDetailActivity.class.getSimpleName();

    private String abColor;
    private String abTitle;
    private String channel;
    private String articleId;
    private boolean isOpenMain;
    private boolean isPushNotification;
    /**
     * Index into datas of the page to open, set in onPostCreate; stays 0 when articleId is not
     * found in the list.
     */
    private int selected;
    /**
     * Replaced in onCreate by the Intent's list, which is null when that extra is absent.
     */
    private ArrayList<String> articleIds = new ArrayList<>();
    /**
     * The adapter receives this exact list instance in onCreate and onPostCreate fills it later,
     * so it must be changed in place with clear and add, never reassigned, or the adapter would
     * not see the ids.
     */
    private ArrayList<String> datas = new ArrayList<>();

    private TheToolbar theToolbar;
    private ArticleDetailPagerAdapter adapter;
    private ViewPager viewPager;
    private VIVAToolbar vivaToolbar;
    /**
     * Article of the currently visible page, set only through updateOptionMenu; null until that
     * page has reported its content.
     */
    private Article article;
    private Prefs prefs;
    private FavoriteUtil favoriteUtil;
    /**
     * Login email, reread by getProfile on every onStart.
     */
    private String email;

    /**
     * articleIds becomes the pager's content and articleId picks the starting page; isOpenMain
     * makes Back also start ActLanding, and isPushNotification changes the event name logged in
     * onCreate and is forwarded to the adapter and to share.
     */
    public static Intent newInstance(final Context context, final String abColor,
                                     final String abTitle, final String channel,
                                     final String articleId,
                                     final ArrayList<String> articleIds,
                                     final boolean isOpenMain,
                                     final boolean isPushNotification) {
        final Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(ARG_AB_COLOR, abColor);
        intent.putExtra(ARG_AB_TITLE, abTitle);
        intent.putExtra(ARG_CHANNEL, channel);
        intent.putExtra(ARG_ARTICLE_ID, articleId);
        intent.putStringArrayListExtra(ARG_ARTICLE_IDS, articleIds);
        intent.putExtra(ARG_IS_OPEN_MAIN, isOpenMain);
        intent.putExtra(ARG_IS_PUSH_NOTIFICATION, isPushNotification);

        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without extras every field keeps its default and articleIds stays the empty list, which
        // the check below then handles.
        if (getIntent() != null && getIntent().getExtras() != null) {
            final Bundle bundle = getIntent().getExtras();
            this.abColor = bundle.getString(ARG_AB_COLOR, "");
            this.abTitle = bundle.getString(ARG_AB_TITLE, "");
            this.channel = bundle.getString(ARG_CHANNEL, "");
            this.articleId = bundle.getString(ARG_ARTICLE_ID, "");
            this.articleIds = bundle.getStringArrayList(ARG_ARTICLE_IDS);
            this.isOpenMain = bundle.getBoolean(ARG_IS_OPEN_MAIN, false);
            this.isPushNotification = bundle.getBoolean(ARG_IS_PUSH_NOTIFICATION, false);

            AppEventsLogger fbAppEvent = AppEventsLogger.newLogger(this);
            if (!this.isPushNotification) {
                // The event name embeds the id, e.g. id 123 logs DetailArticle_123 with value 1,
                // or ScrPushNotif_123 when opened from a push notification.
                fbAppEvent.logEvent("DetailArticle_" + articleId, 1);
            } else {
                fbAppEvent.logEvent("ScrPushNotif_" + articleId, 1);
            }
        }

        // Closes the screen when there are no ids to page through.
        if (this.articleIds == null || this.articleIds.size() == 0) {
            this.finish();
        }

        // Toolbar model with the passed title, no logo and a white background; it is applied to
        // the view by initToolbar.
        this.theToolbar = Function.getDefaultTheToolbar();
        this.theToolbar.title.text = abTitle;
        this.theToolbar.logo = null;
        this.theToolbar.background.color = "#ffffff";
        this.prefs = Prefs.getInstance(this);
        this.favoriteUtil = new FavoriteUtil(this, "article");

        // Created before setContentView with datas still empty; the ids are added in onPostCreate.
        adapter = new ArticleDetailPagerAdapter(this.getSupportFragmentManager(),
                abColor, this.abTitle, this.channel, this.isPushNotification, this.datas);

        setContentView(R.layout.activity_article_detail);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        // Tints the back arrow black so it shows against the white toolbar background.
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(drawable);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        // Deferred with post so initToolbar runs after the current UI-thread work has finished
        // setting up the toolbar.
        vivaToolbar.getToolbar().post(() -> {
            vivaToolbar.initToolbar(theToolbar);
        });

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            // Delegates to the adapter on each page change; updateOptionMenu below accepts an
            // article only for the page that is current.
            public void onPageSelected(int position) {
                adapter.updateOptionMenu(position);
            }
        });
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        Function.initLocalConfig(getApplicationContext());
        // Cleared first so a repeated onPostCreate does not append the ids a second time.
        this.datas.clear();

        int noArtikel = 0;
        // Copies the ids in order and records where articleId sits, e.g. ids [a, b, c] with
        // articleId b gives selected 1; if the id appears twice, the last match wins.
        for (final String id : this.articleIds) {
            this.datas.add(id);

            if (id.equals(this.articleId)) {
                this.selected = noArtikel;
            }
            noArtikel++;
        }
        // Reached only when articleIds was empty, leaving a single page that shows articleId.
        if (this.datas.size() == 0) {
            this.datas.add(articleId);
            this.selected = 0;
        }

        // The adapter is notified before setCurrentItem so the pager knows the new page count when
        // it moves to the selected index.
        adapter.notifyDataSetChanged();
        viewPager.setCurrentItem(this.selected);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Reread on every start so a login made while the screen was hidden is picked up.
        getProfile();
        if (this.email != null && !this.email.isEmpty() && this.favoriteUtil.isOnAddFavorite) {
            this.favoriteUtil.email = this.email;
            this.favoriteUtil.contentId = this.article.articleId;
            this.favoriteUtil.contentTitle = this.article.title;

            this.favoriteUtil.startRequestAddFavorite();
        }
        // Cleared whether or not the request was sent, so a pending favorite is attempted at most
        // once per start.
        this.favoriteUtil.isOnAddFavorite = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        this.favoriteUtil.cancelRequestAddFavorite();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_detail, menu);
        // Reapplied each time the menu is built, including rebuilds caused by
        // invalidateOptionsMenu in updateOptionMenu.
        vivaToolbar.getToolbar().post(() -> {
            vivaToolbar.initToolbar(theToolbar);
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Comment, rate, favorite and browser all need the loaded article and only show
        // waiting_content until updateOptionMenu has supplied it.
        switch (item.getItemId()) {
            case R.id.action_comment:
                if (this.article == null) {
                    Toast.makeText(this, R.string.waiting_content, Toast.LENGTH_SHORT).show();
                } else {
                    Function.openComment(this, null, null, 0, abColor, "article",
                            article.articleId, article.title, article.imageURL);
                }
                break;
            case R.id.action_rate:
                if (this.article == null) {
                    Toast.makeText(this, R.string.waiting_content, Toast.LENGTH_SHORT).show();
                } else {
                    Function.openRate(this, article.articleId,
                            article.title, article.imageURL, this.channel);

                    // The label is article_, the id, a hyphen, then the title lowercased with
                    // spaces turned into hyphens, e.g. id 7 titled "Big News" gives
                    // article_7-big-news.
                    Analytics.sendFirebaseAnalytic(getBaseContext(), "interaction_event",
                            "event", "interaction", "rate",
                            "article_" + this.article.articleId + "-"
                                    + this.article.title.toLowerCase(Locale.getDefault())
                                    .replace(" ", "-"), 1);

                    AppEventsLogger logEvent = AppEventsLogger.newLogger(this);
                    logEvent.logEvent("RateArticle", 1);
                }
                break;
            case R.id.action_favorite:
                if (this.article == null) {
                    Toast.makeText(this, R.string.waiting_content, Toast.LENGTH_SHORT).show();
                } else {
                    // favoriteUtil reads its email and content fields when addFavorite runs, so
                    // they are set just before the call.
                    this.favoriteUtil.email = this.email;
                    this.favoriteUtil.contentId = this.article.articleId;
                    this.favoriteUtil.contentTitle = this.article.title;

                    this.favoriteUtil.addFavorite();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_share:
                share();
                break;
            case R.id.action_text_size:
                changeFontSize();
                break;
            case R.id.action_browser:
                if (this.article == null) {
                    Toast.makeText(this, R.string.waiting_content, Toast.LENGTH_SHORT).show();
                } else {
                    Function.openWebContent(this, "detail_article", abColor,
                            this.article.title, this.article.shareURL, null, false);

                    Analytics.sendFirebaseAnalytic(getBaseContext(), "interaction_event",
                            "event", "interaction", "browser",
                            "article_" + this.article.articleId + "-"
                                    + this.article.title.toLowerCase(Locale.getDefault())
                                    .replace(" ", "-"), 1);

                    AppEventsLogger logEvent = AppEventsLogger.newLogger(this);
                    logEvent.logEvent("OpenBrowser_" + this.article.articleId, 1);
                }
                break;
        }

        // Items handled above still fall through to the superclass; only home returns early.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed has already finished this screen; ActLanding is opened afterwards
        // only when launched with isOpenMain.
        if (this.isOpenMain) {
            final Intent intent = new Intent(this, ActLanding.class);
            startActivity(intent);
        }
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    /**
     * Pages report their loaded article here; it is ignored unless position is the visible page,
     * so a preloaded neighbour cannot replace the current article, and invalidateOptionsMenu then
     * rebuilds the menu.
     */
    public void updateOptionMenu(final int position, final Article article) {
        if (viewPager.getCurrentItem() == position) {
            this.article = article;
            invalidateOptionsMenu();
        }
    }

    private void getProfile() {
        this.email = Function.getLoginPreference(this)
                .get("login_states_email");
    }

    private void share() {
        // Sharing needs a loaded article with a non-empty shareURL; otherwise only share_error_url
        // is shown.
        if (this.article == null || this.article.shareURL == null ||
                this.article.shareURL.isEmpty()) {
            Toast.makeText(this, R.string.share_error_url, Toast.LENGTH_SHORT).show();
        } else {
            Function.shareDynamicLink(this, Uri.parse(this.article.shareURL),
                    this.article.title, this.isPushNotification);

            Analytics.sendFirebaseAnalytic(getBaseContext(), "interaction_event",
                    "event", "interaction", "share",
                    "article_" + this.article.articleId + "-"
                            + this.article.title.toLowerCase(Locale.getDefault())
                            .replace(" ", "-"), 1);

            AppEventsLogger logEvent = AppEventsLogger.newLogger(this);
            logEvent.logEvent("ShareArticle_" + this.article.articleId, 1);
        }
    }

    private void changeFontSize() {
        // Moves to the next entry of FONT_SIZES and wraps to the first after the last, e.g. sizes
        // [14, 16, 18] with 18 stored gives index 2, which wraps to 14. binarySearch expects
        // FONT_SIZES sorted ascending and the stored size to be one of its entries.
        int selectedIndex = Arrays.binarySearch(Constant.FONT_SIZES, prefs.fontSize);
        if (selectedIndex < (Constant.FONT_SIZES.length - 1)) {
            selectedIndex++;
        } else {
            selectedIndex = 0;
        }

        prefs.fontSize = Constant.FONT_SIZES[selectedIndex];
        // The new size is stored in prefs first, then the adapter is told to apply it to its
        // pages.
        prefs.storeFontSize();
        adapter.changeFontSize();

        // Font size still changes before any article has loaded; only the analytics events are
        // skipped.
        if (article != null) {
            Analytics.sendFirebaseAnalytic(getBaseContext(), "interaction_event", "event",
                    "interaction", "change_font",
                    "article_" + this.article.articleId + "-"
                            + this.article.title.toLowerCase(Locale.getDefault())
                            .replace(" ", "-"), 1);

            AppEventsLogger logEvent = AppEventsLogger.newLogger(this);
            logEvent.logEvent("ChangeFont_" + this.article.articleId, 1);
        }
    }

}
