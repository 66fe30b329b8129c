/*
 * Drives CommentActivity under Robolectric against the NewsServer held by ServerTestBase, checking
 * the comment list, its paging and refresh, and posting. Each test builds the screen with start()
 * or open(), then polls with waitFor until the server's answer reaches the RecyclerView. It reads
 * back what the app sent from the server's request log through lastRequest, requests and clearLog.
 * Network state is switched on the shadowed ConnectivityManager, so the offline footer and its
 * retry can be forced between page loads. Posting tests call login() before the screen is built,
 * or resume the screen after it, so the screen sees the login.
 */
package id.co.ixnoria.news.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.CommentActivity;
import id.co.ixnoria.news.app.adapter.CommentAdapter;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comments of an article: the list, its paging and refresh, and posting. */
public class CommentTest extends ServerTestBase {

    /** Opened as Function.openComment opens it from an article. */
    private ActivityController<CommentActivity> start() {
        // Extras in the order newInstance takes them: a colour, the content type "article",
        // article id 1001, its title and an image URL on the test server. The commentlist request
        // later carries type and article_id from these values, as listsPagesAndRetriesFromFooter
        // checks.
        Intent intent = CommentActivity.newInstance(context, "#d32129", "article", "1001",
                "Banjir Rendam Sejumlah Ruas Jalan di Jakarta Utara", server.baseUrl() + "img/a1001.png");
        // The first answer waits until the screen is drawn, as it does over a real network.
        synchronized (server) {
            // setup() runs create, start, resume and the first layout inside the block, so the
            // lock on server is held through all of them and is released only when setup returns.
            return Robolectric.buildActivity(CommentActivity.class, intent).setup();
        }
    }

    /**
     * For tests that need only the activity and never drive its lifecycle further.
     */
    private CommentActivity open() {
        return start().get();
    }

    /**
     * Online installs a connected Wi-Fi NetworkInfo as the active network. Offline sets the active
     * network to null, which is how ConnectivityManager reports having no connection.
     */
    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /**
     * Counts adapter positions, not attached views, so rows scrolled off screen count too. With
     * the first page loaded this gives 5 comment rows out of 6 items.
     */
    private int countOf(RecyclerView list, int type) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            count += list.getAdapter().getItemViewType(i) == type ? 1 : 0;
        }
        return count;
    }

    /** Scrolls down step by step as a finger does, so the list sees the footer come into view. */
    private void scrollToEnd(RecyclerView list) {
        // Each 40-pixel step is followed by draining the main looper, so scroll listeners and any
        // page load they post run before the next check. The loop stops once the list can no
        // longer scroll down, and it takes no step at all for a list shorter than the screen.
        while (list.canScrollVertically(1)) {
            list.scrollBy(0, 40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Type of the last adapter position, which tells whether a footer (message or loading) or a
     * comment ends the list.
     */
    private int lastType(RecyclerView list) {
        return list.getAdapter().getItemViewType(list.getAdapter().getItemCount() - 1);
    }

    @Test
    public void listsPagesAndRetriesFromFooter() {
        CommentActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.comments);
        // 6 items are the 5 comments of the first page plus the message footer, as the next two
        // asserts split them.
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(5, countOf(list, CommentAdapter.TYPE_COMMENT));
        assertEquals(CommentAdapter.TYPE_MESSAGE, lastType(list));
        // Offline when the next page is asked for: the footer tells it, and a tap on it retries.
        setOnline(false);
        scrollToEnd(list);
        // The footer is the last adapter position. Its view holder exists because scrollToEnd
        // brought the footer on screen.
        int footer = list.getAdapter().getItemCount() - 1;
        TextView footerText = list.findViewHolderForAdapterPosition(footer).itemView.findViewById(R.id.title);
        assertTrue(footerText.getText().toString().startsWith(context.getString(R.string.title_no_connection)));
        // Read before the retry, so this is still the first page's request: last_create_date "0"
        // is also what a refresh sends, and type and article_id come from the extras start()
        // passed.
        NewsServer.Request first = server.lastRequest("commentlist");
        assertEquals("0", first.param("last_create_date"));
        assertEquals("article", first.param("type"));
        assertEquals("1001", first.param("article_id"));

        setOnline(true);
        footerText.performClick();
        // Right after the tap, before any answer, the footer switches to the loading type.
        assertEquals(CommentAdapter.TYPE_LOADING, lastType(list));
        // Page 2 holds the last 2 comments; the empty page 3 ends the paging.
        waitFor(() -> {
            // Scrolling inside the poll keeps the footer in view, so page 3 is asked for once page
            // 2 lands. A count of 7 with a comment last means 5 + 2 comments and no footer left.
            scrollToEnd(list);
            return list.getAdapter().getItemCount() == 7 && lastType(list) == CommentAdapter.TYPE_COMMENT;
        });
        List<NewsServer.Request> pages = server.requests("commentlist");
        // Index 0 is page 1, index 1 page 2 (the retry) and index 2 page 3. The page 3 cursor must
        // be smaller than the page 2 cursor, so the cursor moves back as the list grows downward.
        assertTrue(Long.parseLong(pages.get(1).param("last_create_date")) > Long.parseLong(pages.get(2).param("last_create_date")));
        assertEquals(7, list.getAdapter().getItemCount());
        TextView last = list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.text);
        assertEquals("Kapan normalisasi sungai selesai?", last.getText().toString());
        // Seeded 13 minutes old: the row tells its age.
        TextView age = list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.time);
        // The relative-time text depends on the clock when the test runs, not on a fixed date.
        assertEquals("13 menit yang lalu", age.getText().toString());

        // Pull to refresh starts again from the first page.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(activity.findViewById(R.id.swipe_refresh), "mListener");
        // Clearing the log first makes requests("commentlist").get(0) the refresh's own request.
        server.clearLog();
        refresh.onRefresh();
        // The first page again, with its footer.
        waitFor(() -> !server.requests("commentlist").isEmpty() && lastType(list) != CommentAdapter.TYPE_COMMENT);
        assertEquals("0", server.requests("commentlist").get(0).param("last_create_date"));
    }

    @Test
    public void postsCommentAndReloads() {
        // Logged in before the screen is built, so the submit below posts instead of asking for
        // login.
        login();
        CommentActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.comments);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        ((EditText) activity.findViewById(R.id.comment)).setText("Semoga banjir cepat surut.");
        activity.findViewById(R.id.submit).performClick();
        // Polls until the post has reached the server and a toast has been shown.
        waitFor(() -> server.lastRequest("sendcomment") != null && ShadowToast.getTextOfLatestToast() != null);
        NewsServer.Request post = server.lastRequest("sendcomment");
        assertEquals("Semoga banjir cepat surut.", post.param("comment_text"));
        assertEquals(NewsServer.SEED_USER_EMAIL, post.param("email"));
        assertEquals("Komentar Anda berhasil dikirim.", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) activity.findViewById(R.id.comment)).getText().toString());
        // A successful post sets RESULT_OK with INTENT_SUCCESS_COMMENT 1. LiveTvTest.comment feeds
        // back this same extra to update a comment count.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra(CommentActivity.INTENT_SUCCESS_COMMENT, 0));

        // A second later the list reloads with the new comment first.
        server.clearLog();
        // Advances the main looper clock by 1 s so the delayed reload posted after the post can
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null && "Semoga banjir cepat surut.".equals(
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.text)).getText().toString()));
        // The reload starts from the first page with cursor 0, and the new comment is first, under
        // the seeded user's name.
        assertEquals("0", server.requests("commentlist").get(0).param("last_create_date"));
        assertEquals("Budi Santoso", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void postingNeedsLoginAndSevenCharacters() {
        // Kept as a controller so the screen can be paused and resumed around login().
        ActivityController<CommentActivity> controller = start();
        CommentActivity activity = controller.get();
        waitFor(() -> server.lastRequest("commentlist") != null);
        EditText field = activity.findViewById(R.id.comment);
        field.setText("Komentar tanpa login");
        // "Komentar tanpa login" is long enough, so the only reason for refusal here is the
        // missing login. The tap shows a toast and starts ActLogin.
        activity.findViewById(R.id.submit).performClick();
        assertEquals(context.getString(R.string.need_login_to_use_feature), ShadowToast.getTextOfLatestToast());
        assertEquals(ActLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login();
        // Back from the login screen, the login is read again.
        controller.pause().stop().restart().start().resume();
        // "Banjir" has 6 characters, one short of seven. The length check refuses it with a toast
        // and no sendcomment request reaches the server, which assertNull confirms.
        field.setText("Banjir");
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Komentar terlalu pendek!.", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("sendcomment"));
    }
}
