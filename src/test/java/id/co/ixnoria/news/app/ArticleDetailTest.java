/*
 * Drives ArticleDetailActivity under Robolectric against the test server that ServerTestBase
 * exposes as server, covering the article pager, the rows its adapter builds, the toolbar menu
 * actions and the error layout. Each test opens the activity through open, waits with loaded until
 * the target page's recycler has rows, and reaches single rows through row, which scrolls them
 * into view first. Server data is edited inside synchronized (server) blocks, and the requests
 * that reach the server are checked afterwards with server.requests and server.lastRequest. The
 * two tests that switch on an optional feature reset a switch in a finally block.
 */
package id.co.ixnoria.news.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

import id.co.ixnoria.news.app.activity.ActDetailPhotoThumb;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.ActRating;
import id.co.ixnoria.news.app.activity.ArticleDetailActivity;
import id.co.ixnoria.news.app.activity.CommentActivity;
import id.co.ixnoria.news.app.activity.WebContentActivity;
import id.co.ixnoria.news.app.adapter.ArticleDetailAdapter;
import id.co.ixnoria.news.app.gson.GSONAbstractList;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading an article: the pager a card opens, its page rows, the menu and the error layout. */
public class ArticleDetailTest extends ServerTestBase {

    /** Opens the pager as a card of the channel "terkini" does (Function.openDetailArticle). */
    private ArticleDetailActivity open(String articleId, String... siblings) {
        // The sibling ids become the pager's pages in the given order, and articleId picks which
        // page is shown first. For example, open("1001", "1003", "1001", "1002") starts on index
        // 1.
        Intent intent = ArticleDetailActivity.newInstance(context, "#d32129", "Berita Terkini", "terkini",
                articleId, new ArrayList<>(Arrays.asList(siblings)), false, false);
        // setup() takes the activity through create, start and resume, so the first page's
        // fragment is attached when this returns.
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    /** The recycler of the page showing the given article. */
    private RecyclerView page(ArticleDetailActivity activity, String articleId) {
        // The pager may also attach the fragments of neighbouring pages, so each fragment is
        // matched by its article_id argument, and fragments without a view yet are skipped.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (articleId.equals(fragment.getArguments().getString("article_id")) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recycler);
            }
        }
        // Null means the page is not attached or not laid out yet; loaded keeps polling until this
        // changes.
        return null;
    }

    /**
     * Waits until the page for articleId exists and its adapter reports at least one row, meaning
     * the detail answer or the cache has been applied, then returns that recycler.
     */
    private RecyclerView loaded(ArticleDetailActivity activity, String articleId) {
        waitFor(() -> page(activity, articleId) != null && page(activity, articleId).getAdapter().getItemCount() > 0);
        return page(activity, articleId);
    }

    /**
     * Collects the adapter's view type for every position, so the whole row layout can be compared
     * as one array string.
     */
    private int[] types(RecyclerView recycler) {
        int[] types = new int[recycler.getAdapter().getItemCount()];
        for (int i = 0; i < types.length; i++) {
            types[i] = recycler.getAdapter().getItemViewType(i);
        }
        return types;
    }

    /** Brings a row on screen and returns its view. */
    private View row(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        // scrollToPosition only requests a layout, so this waits until the holder for that
        // position exists instead of reading it at once.
        waitFor(() -> recycler.findViewHolderForAdapterPosition(position) != null);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void readsArticleOfChannel() {
        // The ads the landing screen stored from the main config.
        Prefs.getInstance(context).putString("config_ads", server.data().getAsJsonObject("mainconf").get("ads").toString());
        ArticleDetailActivity activity = open("1001", "1003", "1001", "1002");
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        RecyclerView recycler = loaded(activity, "1001");
        // The first load fetches the article with GET and stores it in the article cache; the
        // second open at the end of this test depends on that cache.
        assertEquals("GET", server.lastRequest("detail/id/1001").method);
        assertNotNull(DB.getInstance(context).getCacheArticle("1001"));
        // image, title, body page 1, page button, comment preview, related header and 3 related
        assertEquals(Arrays.toString(new int[]{1, 2, 3, 4, 6, 7, 8, 8, 8}), Arrays.toString(types(recycler)));
        // The recycler sits three levels below the page's root layout, and that layout's last
        // child is the bottom banner built from the stored ad config.
        ViewGroup layout = (ViewGroup) recycler.getParent().getParent().getParent();
        View bottomAd = layout.getChildAt(layout.getChildCount() - 1);
        assertTrue(bottomAd instanceof PublisherAdView);
        assertEquals(View.VISIBLE, bottomAd.getVisibility());

        TextView title = row(recycler, 1).findViewById(R.id.title);
        assertEquals("Banjir Rendam Sejumlah Ruas Jalan di Jakarta Utara", title.getText().toString());
        WebView web = row(recycler, 2).findViewById(R.id.web);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Hujan deras yang mengguyur Jakarta"));
        // The body is loaded as HTML data with the article's public URL as its base, so relative
        // links in the body resolve against that URL.
        assertEquals("https://newsportal.example/berita/1001-banjir-rendam-sejumlah-ruas-jalan-di-jakarta-utara",
                shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        // The page script reports its height through the bridge, which sizes the WebView.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("window." + Constant.JS_INTERFACE_NAME + ".resize("));
        Object bridge = shadowOf(web).getJavascriptInterface(Constant.JS_INTERFACE_NAME);
        // Calls resize(900) as the page script would, then idles the main looper so that any work
        // the bridge posted runs before the height is read.
        ReflectionHelpers.callInstanceMethod(bridge, "resize", ReflectionHelpers.ClassParameter.from(float.class, 900f));
        shadowOf(Looper.getMainLooper()).idle();
        // The reported height is multiplied by the display density and truncated to int. At
        // density 1.0 this gives 900 px; at density 2.0 it would give 1800 px.
        assertEquals((int) (900 * activity.getResources().getDisplayMetrics().density), web.getLayoutParams().height);

        // The page button shows page 2 in its place and offers page 3.
        TextView button = row(recycler, 3).findViewById(R.id.text);
        // Page 1 is already shown inline, so the button offers page 2 of 3.
        assertEquals("2 DARI 3", button.getText().toString());
        button.performClick();
        // After the click, position 3 changes from the button into a web row for page 2, and the
        // button moves down to position 4.
        waitFor(() -> recycler.getAdapter().getItemViewType(3) == ArticleDetailAdapter.TYPE_WEB);
        WebView page2 = row(recycler, 3).findViewById(R.id.web);
        assertTrue(shadowOf(page2).getLastLoadDataWithBaseURL().data.contains("Arus lalu lintas"));
        assertEquals("3 DARI 3", ((TextView) row(recycler, 4).findViewById(R.id.text)).getText().toString());

        // With page 2 inserted, the comment preview moves from position 4 to position 5.
        TextView commenter = row(recycler, 5).findViewById(R.id.name);
        assertEquals("Andi Saputra", commenter.getText().toString());

        // A related article opens on its own.
        row(recycler, 7).findViewById(R.id.layer).performClick();
        // After that shift the related header sits at position 6, so position 7 is the first
        // related card.
        Intent related = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), related.getComponent().getClassName());
        // The related article opens in its own pager, and its id list begins with that article.
        assertEquals(related.getStringExtra("article_id"), related.getStringArrayListExtra("article_ids").get(0));

        // A second opening reads the cache.
        server.clearLog();
        // The cached copy yields the same nine rows as the first load, showing page 1 only.
        assertEquals(9, loaded(open("1001", "1001"), "1001").getAdapter().getItemCount());
        assertTrue(server.requests("detail/id/1001").isEmpty());
    }

    @Test
    public void pagingAwayDestroysThePagesBottomBanner() {
        Prefs.getInstance(context).putString("config_ads", server.data().getAsJsonObject("mainconf").get("ads").toString());
        // The first argument is the current article and the remaining four become the pages, so
        // this opens four pages on index 0.
        ArticleDetailActivity activity = open("1001", "1001", "1002", "1003", "1004");
        RecyclerView recycler = loaded(activity, "1001");
        ViewGroup layout = (ViewGroup) recycler.getParent().getParent().getParent();
        PublisherAdView banner = (PublisherAdView) layout.getChildAt(layout.getChildCount() - 1);
        assertNotNull(ReflectionHelpers.getField(banner, "adListener"));

        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2, false);
        // Jumping two pages ahead puts page 0 outside the ViewPager's default offscreen limit of
        // one page, so its fragment view is torn down.
        shadowOf(Looper.getMainLooper()).idle();
        // A destroyed banner lets go of its listener, and with it of the page.
        assertNull(ReflectionHelpers.getField(banner, "adListener"));
    }

    @Test
    public void showsPopinWhenSwitchedOn() {
        // The property is set before fetchAndActivate so that the activated config has
        // status_popin on. The finally block clears the property and activates again.
        System.setProperty("remote_config.status_popin", "true");
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
        // A Wi-Fi connection with its type name (Robolectric's default network has none).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The URL checked below is expected to carry VIA_WIFI, and it relies on this type name
        // being set.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        try {
            ArticleDetailActivity activity = open("1003", "1003");
            RecyclerView recycler = loaded(activity, "1003");
            // In article 1003 the widget row (type 10) follows the body directly, and this article
            // has no page button row.
            assertEquals(Arrays.toString(new int[]{1, 2, 3, 10, 5, 7, 8, 8, 8}), Arrays.toString(types(recycler)));
            View popin = row(recycler, 3).findViewById(R.id.popin);
            assertEquals(View.VISIBLE, popin.getVisibility());
            // The widget's inner WebView is read from its private field mWebView.
            WebView recommendations = ReflectionHelpers.getField(popin, "mWebView");
            String url = shadowOf(recommendations).getLastLoadedUrl();
            // The article URL is percent-encoded into the query, and the connection label and an
            // id follow after the fragment mark.
            assertTrue(url.startsWith("https://api.popin.cc/sdk/index.html?url="
                    + Uri.encode("https://newsportal.example/berita/1003-pemkot-bandung-perluas-jalur-sepeda-di-pusat-kota") + "#network=VIA_WIFI&id="));

            // A resource that fails while the page loads is reported once the page has finished.
            WebViewClient client = shadowOf(recommendations).getWebViewClient();
            // A dynamic proxy serves as the request, and every method on it returns false. As a
            // result, isForMainFrame() reports a subresource rather than the page itself.
            WebResourceRequest image = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
            // The error arrives between start and finish, and the log entry is checked only after
            // onPageFinished.
            client.onPageStarted(recommendations, url, null);
            client.onReceivedError(recommendations, image, new WebResourceError() {
                @Override public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
                @Override public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            });
            client.onPageFinished(recommendations, url);
            // Two seconds of looper time let any delayed work posted by the client run before the
            // log is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(ArticleDetailAdapter.TAG);
            // The expected message joins the text, the URL and the error label with no separators.
            assertEquals("Load Finish" + url + "WebResourceError", logs.get(logs.size() - 1).msg);

            // The same ad link opens again once the click filter's delay has passed.
            String ad = "https://a.popin.cc/popin_redirect/redirect?t=1|2";
            // The first click opens the link; after 1.5 s of looper time the same link is accepted
            // again, so two activities start.
            client.shouldOverrideUrlLoading(recommendations, ad);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
            client.shouldOverrideUrlLoading(recommendations, ad);
            for (int i = 0; i < 2; i++) {
                // The '|' in the query is percent-encoded as %7C in the data of each started
                // intent.
                assertEquals("https://a.popin.cc/popin_redirect/redirect?t=1%7C2", shadowOf(activity).getNextStartedActivity().getDataString());
            }
        } finally {
            System.clearProperty("remote_config.status_popin");
            FirebaseRemoteConfig.getInstance().fetchAndActivate();
        }
    }

    @Test
    public void errorLayoutRetries() {
        // Article 1007 is not yet in the server data, so the detail request answers 404 and the
        // page shows its error layout.
        ArticleDetailActivity activity = open("1007", "1007");
        // With a single sibling there is one fragment, and its view is kept across the retry.
        View page = activity.getSupportFragmentManager().getFragments().get(0).getView();
        waitFor(() -> page.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE);
        assertEquals("Server Error 404", ((TextView) page.findViewById(R.id.error_message)).getText().toString());

        // The data is edited under the server's lock; a copy of the third article is added with id
        // 1007, so the retry can find it.
        synchronized (server) {
            JsonObject article = server.data().getAsJsonArray("articles").get(2).getAsJsonObject().deepCopy();
            article.addProperty("id", "1007");
            server.data().getAsJsonArray("articles").add(article);
        }
        page.findViewById(R.id.retry).performClick();
        waitFor(() -> page.findViewById(R.id.layout_content).getVisibility() == View.VISIBLE);
        // There are two requests, the failed one and the retry, so the retry did not come from a
        // cache.
        assertEquals(2, server.requests("detail/id/1007").size());
        assertEquals(View.GONE, page.findViewById(R.id.layout_error).getVisibility());
    }

    @Test
    public void videoFramesFitScreenWidth() {
        synchronized (server) {
            // The edit happens before the activity opens, so the first load already sees the
            // modified content.
            JsonObject article = server.data().getAsJsonArray("articles").get(2).getAsJsonObject().deepCopy();
            article.addProperty("id", "1007");
            // The first content page holds two frames, one with a numeric height and one with a
            // height in percent.
            article.getAsJsonArray("content").set(0, new JsonPrimitive(
                    "<iframe src=\"https://www.youtube.com/embed/a\" width=\"560\" height=\"315\"></iframe>"
                            + "<iframe src=\"https://www.youtube.com/embed/b\" width=\"560\" height=\"100%\"></iframe>"));
            server.data().getAsJsonArray("articles").add(article);
        }
        WebView web = row(loaded(open("1007", "1007"), "1007"), 2).findViewById(R.id.web);
        String data = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Numeric sizes keep the aspect ratio; a height in percent stays as it is.
        assertTrue(data.contains("embed/a\" width=\"100%\" height=\"") && !data.contains("height=\"315\""));
        assertTrue(data.contains("embed/b\" width=\"100%\" height=\"100%\""));
    }

    @Test
    public void heroImageOpensFullSize() {
        ArticleDetailActivity activity = open("1003", "1003");
        // Row 0 is the hero image; tapping its layer opens the full-size photo screen, which
        // follow then builds.
        row(loaded(activity, "1003"), 0).findViewById(R.id.layer).performClick();
        ActDetailPhotoThumb thumb = follow(activity, ActDetailPhotoThumb.class);
        assertEquals("Pesepeda melintas di Jalan Dago.", ((TextView) thumb.findViewById(R.id.caption)).getText().toString());
        // startsWith allows extra query parameters after the image path.
        assertTrue(thumb.getIntent().getStringExtra("photoUrl").startsWith(server.baseUrl() + "img/a1003.png"));
    }

    @Test
    public void menuOpensCommentsAndBrowser() {
        ArticleDetailActivity activity = open("1003", "1003");
        loaded(activity, "1003");
        // The comment screen receives the article id together with the content type "article".
        shadowOf(activity).clickMenuItem(R.id.action_comment);
        Intent comment = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("1003", comment.getStringExtra("extra_id"));
        assertEquals("article", comment.getStringExtra("extra_type"));

        // The browser loads the article's public URL, not its HTML body.
        shadowOf(activity).clickMenuItem(R.id.action_browser);
        WebContentActivity browser = follow(activity, WebContentActivity.class);
        WebView web = browser.findViewById(R.id.web);
        assertEquals("https://newsportal.example/berita/1003-pemkot-bandung-perluas-jalur-sepeda-di-pusat-kota",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void browserShowsHtmlOfWebContentCard() {
        ArticleDetailActivity activity = open("1003", "1003");
        // A web-content card carries its HTML inline. processAction hands it to the browser
        // screen, which loads it as data rather than as a URL.
        GSONAbstractList.Card card = new Gson().fromJson("{\"action\":{\"type\":\"web-content\",\"id\":\"redaksi\","
                + "\"content\":\"<h2>Redaksi NewsPortal</h2>\"}}", GSONAbstractList.Card.class);
        Function.processAction(activity, card, new ArrayList<>());
        WebContentActivity browser = follow(activity, WebContentActivity.class);
        assertEquals("<h2>Redaksi NewsPortal</h2>", shadowOf((WebView) browser.findViewById(R.id.web)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void ratesArticle() {
        // Rating needs a logged-in user, and the seed user's email is sent together with the
        // rating.
        login();
        ArticleDetailActivity activity = open("1003", "1003");
        loaded(activity, "1003");
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        ActRating rating = follow(activity, ActRating.class);
        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        rating.findViewById(R.id.submit).performClick();
        // The toast appears once the rating flow answers, so this wait marks the request as done.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        NewsServer.Request request = server.lastRequest("sendrate");
        assertEquals("1003", request.param("article_id"));
        assertEquals("4", request.param("rating"));
        assertEquals(NewsServer.SEED_USER_EMAIL, request.param("email"));
        // The average is written with a decimal comma and comes from the single rating just sent.
        assertEquals("Terima kasih atas penilaian Anda. Rata-rata artikel ini 4,0 dari 1 penilaian.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addsFavourite() {
        login();
        ArticleDetailActivity activity = open("1003", "1003");
        loaded(activity, "1003");
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        // The favourite action asks for confirmation first, and the request is sent only after the
        // confirm button is clicked.
        confirm();
        // Waits for both the request and the toast, because the toast follows the server's answer.
        waitFor(() -> server.lastRequest("favorite/add") != null && ShadowToast.getTextOfLatestToast() != null);
        NewsServer.Request request = server.lastRequest("favorite/add");
        assertEquals(NewsServer.SEED_USER_EMAIL, request.param("email"));
        assertEquals("article", request.param("content_type"));
        assertEquals("1003", request.param("content_id"));
        assertEquals("Berhasil ditambahkan ke favorit.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouritesOfTwoPagesSendTheirOwnArticles() {
        login();
        ArticleDetailActivity activity = open("1003", "1003", "1001");
        loaded(activity, "1003");
        // Both pages must be loaded, so that each page holds its own article before the menu is
        // used.
        loaded(activity, "1001");
        // The queue is held, as on a slow connection, while both pages are favourited.
        RequestQueue queue = ReflectionHelpers.getField(VolleySingleton.getInstance(context), "requestQueue");
        // Stopping the queue keeps both favourite requests pending until start(), so each request
        // must already carry its own page's article id when it is queued.
        queue.stop();
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        confirm();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        confirm();
        queue.start();
        waitFor(() -> server.requests("favorite/add").size() == 2);
        // The ids are compared as sets, because the two released requests may reach the server in
        // either order.
        assertEquals(new HashSet<>(Arrays.asList("1003", "1001")), new HashSet<>(Arrays.asList(
                server.requests("favorite/add").get(0).param("content_id"), server.requests("favorite/add").get(1).param("content_id"))));
    }

    @Test
    public void favouriteWithoutLoginAsksLoginFirst() {
        // The activity is kept as a controller so that it can later be taken through stop and
        // restart.
        ActivityController<ArticleDetailActivity> controller = Robolectric.buildActivity(ArticleDetailActivity.class,
                ArticleDetailActivity.newInstance(context, "#d32129", "Berita Terkini", "terkini", "1003",
                        new ArrayList<>(Arrays.asList("1003")), false, false)).setup();
        ArticleDetailActivity activity = controller.get();
        loaded(activity, "1003");
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        confirm();
        // Without a login, the favourite action shows the need-login toast, opens the login screen
        // and sends nothing.
        assertEquals(context.getString(R.string.need_login_to_use_feature), ShadowToast.getTextOfLatestToast());
        assertEquals(ActLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(server.lastRequest("favorite/add"));

        // Back from the login screen, the pending add is sent.
        login();
        // Returning runs restart and resume, and at that point the pending favourite is sent for
        // the user who is now logged in.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> server.lastRequest("favorite/add") != null);
        assertEquals("1003", server.lastRequest("favorite/add").param("content_id"));
    }

    @Test
    public void sharesCampaignTaggedUrl() {
        ArticleDetailActivity activity = open("1003", "1003");
        loaded(activity, "1003");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // The shared text is the URL with fixed utm parameters, then a blank line, then the title.
        assertEquals("https://newsportal.example/berita/1003-pemkot-bandung-perluas-jalur-sepeda-di-pusat-kota"
                        + "?utm_source=newsportal_android_app&utm_medium=share_button&utm_campaign=share_content"
                        + "\n\nPemkot Bandung Perluas Jalur Sepeda di Pusat Kota", sharedText(activity));
    }

    @Test
    public void sharesDynamicShortLink() {
        // commit() writes the preference synchronously, so the activity sees it when it opens.
        Function.getSharedPreferences(context).edit().putBoolean("is_dynamic_link", true).commit();
        try {
            ArticleDetailActivity activity = open("1003", "1003");
            loaded(activity, "1003");
            shadowOf(activity).clickMenuItem(R.id.action_share);
            // The chooser starts only once the short link is ready, so the test waits for it
            // instead of reading it immediately.
            waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
            String text = sharedText(activity);
            // Only the form of the link is checked: a path of word characters under the short-link
            // host, followed by the title.
            assertTrue(text, text.matches("https://links\\.newsportal\\.example/\\w+\n\nPemkot Bandung Perluas Jalur Sepeda di Pusat Kota"));
        } finally {
            // Resets the static flag so that tests run later in the same process start with plain
            // sharing.
            Constant.IS_DYNAMIC_LINK = false;
        }
    }

    @Test
    public void textSizeStepsThroughFontSizes() {
        ArticleDetailActivity activity = open("1003", "1003");
        WebView web = row(loaded(activity, "1003"), 2).findViewById(R.id.web);
        // The size starts at 16; each menu click moves to the next entry of Constant.FONT_SIZES
        // and stores it as font_size.
        assertEquals(16, web.getSettings().getDefaultFontSize());
        shadowOf(activity).clickMenuItem(R.id.action_text_size);
        assertEquals(18, web.getSettings().getDefaultFontSize());
        assertEquals(18, Function.getSharedPreferences(context).getInt("font_size", 0));
        shadowOf(activity).clickMenuItem(R.id.action_text_size);
        // After the last size the step wraps around to the first entry.
        assertEquals(Constant.FONT_SIZES[0], web.getSettings().getDefaultFontSize());
    }

    private void confirm() {
        // Clicks confirm on the latest SweetAlertDialog and then idles the main looper so its
        // callback runs before the test continues.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sharedText(ArticleDetailActivity activity) {
        // Sharing starts a chooser that wraps an ACTION_SEND intent, and the text is read from the
        // inner intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
