/*
 * Checks how web links are routed to screens. open() resolves an ACTION_VIEW intent through the
 * package manager as the system would, builds SchemeURLActivity with it, and returns the intent
 * that screen started before finishing. Each test then asserts the target class and its extras.
 * storedPatternLink first puts patterns from the server's main config into DB so they take part in
 * routing. linksInArticleBodyAreRouted takes the other path: it calls the article body WebView's
 * client directly, so a link inside content is routed from ArticleDetailActivity.
 */
package id.co.ixnoria.news.app;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.ArticleDetailActivity;
import id.co.ixnoria.news.app.activity.PhotoDetailPagerActivity;
import id.co.ixnoria.news.app.activity.SchemeURLActivity;
import id.co.ixnoria.news.app.activity.VideoLoaderActivity;
import id.co.ixnoria.news.app.activity.WebContentActivity;
import id.co.ixnoria.news.app.object.Pattern;
import id.co.ixnoria.news.app.share.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Links opened from outside (SchemeURLActivity) and from an article body, routed by Function.urlHandler. */
public class DeepLinkTest extends ServerTestBase {

    private SchemeURLActivity scheme;

    /** Opens a link as the system does, and returns what the link screen started. */
    private Intent open(String url) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution uses the manifest's intent filters. A URL the app does not claim gets no
        // match, and then SchemeURLActivity is set explicitly, so a foreign host such as the one
        // in otherSiteLink still reaches the link screen.
        ResolveInfo target = context.getPackageManager().resolveActivity(view, 0);
        if (target != null) {
            view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        } else {
            view.setClass(context, SchemeURLActivity.class);
        }
        // setup() runs the whole lifecycle, and the target screen is read as the first activity
        // started during it.
        scheme = Robolectric.buildActivity(SchemeURLActivity.class, view).setup().get();
        Intent started = shadowOf(scheme).getNextStartedActivity();
        // 300 ms of main looper time lets delayed work run before the screen is required to be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(scheme.isFinishing());
        return started;
    }

    private void assertOpens(Class<?> screen, Intent started) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
    }

    @Test
    public void articleLink() {
        // The manifest check and the open use different slugs after the same id 1001.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.newsportal.example/berita/1001-banjir"));
        assertEquals(SchemeURLActivity.class.getName(),
                context.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Intent started = open("https://www.newsportal.example/berita/1001-banjir-rendam-sejumlah-ruas-jalan-di-jakarta-utara");
        assertOpens(ArticleDetailActivity.class, started);
        assertEquals("1001", started.getStringExtra("article_id"));
        // The id list holds just the one article.
        assertEquals(new ArrayList<>(Collections.singletonList("1001")), started.getStringArrayListExtra("article_ids"));
        assertEquals("NewsPortal", started.getStringExtra("ab_title"));
        // is_open_main is true for outside links, while a link from an article body sends false in
        // linksInArticleBodyAreRouted.
        assertTrue(started.getBooleanExtra("is_open_main", false));
    }

    @Test
    public void galleryLink() {
        Intent started = open("https://m.newsportal.example/foto/berita/3001-suasana-car-free-day-di-bundaran-hi");
        assertOpens(PhotoDetailPagerActivity.class, started);
        assertEquals("3001", started.getStringExtra("extra_photo_id"));
        assertTrue(started.getBooleanExtra("extra_is_open_main", false));
    }

    @Test
    public void videoLink() {
        Intent started = open("https://newsportal.example/video/berita/2001-detik-detik-evakuasi-warga-terdampak-banjir");
        assertOpens(VideoLoaderActivity.class, started);
        assertEquals("2001", started.getStringExtra("extra_video_id"));
    }

    @Test
    public void storedPatternLink() {
        // The patterns the landing screen stored from the main config come before the built-in ones.
        for (Pattern pattern : new Gson().fromJson(server.data().getAsJsonObject("mainconf").get("patterns"), Pattern[].class)) {
            DB.getInstance(context).addPattern(pattern);
        }
        Intent started = open("https://newsportal.example/galeri/3002-potret-panen-raya-padi-di-karawang");
        assertOpens(PhotoDetailPagerActivity.class, started);
        assertEquals("3002", started.getStringExtra("extra_photo_id"));
    }

    @Test
    public void homePageLink() {
        // The bare site root carries no content id and opens ActLanding.
        assertOpens(ActLanding.class, open("https://www.newsportal.example/"));
    }

    @Test
    public void otherSiteLink() {
        Intent started = open("https://www.logammulia.example/harga");
        assertOpens(WebContentActivity.class, started);
        // Built from the started intent so its extras reach WebContentActivity as they would in
        // the app.
        WebContentActivity browser = Robolectric.buildActivity(WebContentActivity.class, started).setup().get();
        assertEquals("https://www.logammulia.example/harga", shadowOf((WebView) browser.findViewById(R.id.web)).getLastLoadedUrl());
        // Opened from a link: Back goes on to the landing screen.
        browser.onBackPressed();
        // Back starts ActLanding, seen as the next started activity, rather than only closing the
        // browser.
        assertOpens(ActLanding.class, shadowOf(browser).getNextStartedActivity());
    }

    @Test
    public void linksInArticleBodyAreRouted() {
        // Article 1002 in category Ekonomi is opened directly, not through a link.
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class,
                ArticleDetailActivity.newInstance(context, "#00695c", "Ekonomi", "ekonomi", "1002",
                        new ArrayList<>(Arrays.asList("1002")), false, false)).setup().get();
        // The first fragment is the page for 1002. Position 2 of its recycler holds the body
        // WebView, and the wait lasts until that holder exists.
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> page.getView() != null && ((RecyclerView) page.getView().findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(2) != null);
        WebView body = ((RecyclerView) page.getView().findViewById(R.id.recycler))
                .findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.web);

        // A true return means the app took the link itself instead of letting the WebView
        // navigate.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body,
                "https://newsportal.example/ekonomi/1006-rupiah-menguat-ke-level-rp-15-600-per-dolar-as"));
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertOpens(ArticleDetailActivity.class, article);
        assertEquals("1006", article.getStringExtra("article_id"));
        assertEquals(false, article.getBooleanExtra("is_open_main", true));

        // A foreign host inside the body opens WebContentActivity, the same target as an outside
        // link.
        shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://www.logammulia.example/harga");
        assertOpens(WebContentActivity.class, shadowOf(activity).getNextStartedActivity());
    }
}
