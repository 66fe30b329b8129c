/*
 * Drives AbstractListActivity under Robolectric against the test server, checking how a card list
 * loads, caches, refreshes, loads more and reacts to taps. Each test opens the list through
 * openList, waits until the adapter reaches an expected row count, and then inspects rows through
 * row, which scrolls and idles the main looper before reading a holder. Server data is changed
 * under synchronized (server), and server.requests counts fetches to tell network loads apart from
 * cache hits.
 */
package id.co.ixnoria.news.app;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import id.co.ixnoria.news.app.activity.AbstractListActivity;
import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.ArticleDetailActivity;
import id.co.ixnoria.news.app.gson.GSONAbstractList;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.share.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Card lists (AbstractListFragment, AbstractAdapter) and a list as its own screen. */
public class CardListTest extends ServerTestBase {

    // The terkini list's first page: title, banner, 4 articles, 5 foot cards, then "load more".
    private static final int PAGE_1_ROWS = 12;

    @Test
    public void listLoadsAndIsCachedFor5Minutes() {
        AbstractListActivity first = openList("terkini", "list/terkini", 0);
        RecyclerView recycler = recycler(first);
        waitFor(() -> recycler.getAdapter().getItemCount() == PAGE_1_ROWS);
        assertEquals("BERITA TERKINI", text(row(recycler, 0), R.id.title));

        // A second screen opened within five minutes reads the cached list, so the request count
        // stays at one.
        AbstractListActivity second = openList("terkini", "list/terkini", 0);
        waitFor(() -> recycler(second).getAdapter().getItemCount() == PAGE_1_ROWS);
        assertEquals(1, server.requests("list/terkini").size());

        // Back-dating every cache row by 300001 ms, one millisecond past five minutes, makes the
        // next open fetch again.
        DB.getInstance(context).getWritableDatabase().execSQL("UPDATE cache_abstract_list SET ts = ?",
                new Object[]{String.valueOf(System.currentTimeMillis() - 300001)});
        openList("terkini", "list/terkini", 0);
        waitFor(() -> server.requests("list/terkini").size() == 2);
    }

    @Test
    public void pullToRefreshReloadsTheListAndItsNativeAdRows() {
        // One page holds the whole list, so no "load more" runs in between.
        server.data().addProperty("page_size", 10);
        AbstractListActivity activity = openList("terkini", "list/terkini", 0);
        RecyclerView recycler = recycler(activity);
        // With the larger page the first load gives 13 rows, and position 10 is a native ad row.
        waitFor(() -> recycler.getAdapter().getItemCount() == 13);
        assertEquals(1, nativeAdChildren(recycler, 10));

        // The refresh listener is read from the private mListener field and called directly, as a
        // swipe would call it.
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The refresh is done once the second request has arrived and the spinner has stopped.
        waitFor(() -> server.requests("list/terkini").size() == 2 && !swipe.isRefreshing());

        assertEquals(13, recycler.getAdapter().getItemCount());
        // After the refresh the ad row still holds exactly one child, the same count as before.
        assertEquals(1, nativeAdChildren(recycler, 10));
    }

    @Test
    public void loadMoreFollowsMetaNext() {
        AbstractListActivity activity = openList("terkini", "list/terkini", 0);
        RecyclerView recycler = recycler(activity);
        waitFor(() -> recycler.getAdapter().getItemCount() == PAGE_1_ROWS);

        // Showing the last row, the load-more footer, triggers the request for the next page.
        row(recycler, PAGE_1_ROWS - 1);
        waitFor(() -> server.requests("list/terkini").size() == 2 && recycler.getAdapter().getItemCount() == 13);
        assertEquals("2", server.lastRequest("list/terkini").param("page"));
        // The article from page 2 lands at position 12.
        assertEquals("Rupiah Menguat ke Level Rp 15.600 per Dolar AS", text(row(recycler, 12), R.id.title));
    }

    @Test
    public void emptyListShowsTheServerMessage() {
        // The olahraga channel has no items, so the server's message is shown with the pull-down
        // hint on a second line.
        AbstractListActivity activity = openList("olahraga", "kanal/olahraga", 0);
        TextView message = activity.findViewById(R.id.message);
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("Belum ada berita di kanal Olahraga.\n" + getString(R.string.label_pull_down_to_refresh),
                message.getText().toString());
    }

    @Test
    public void loadErrorShowsInTheFooterAndATapRetries() {
        AbstractListActivity activity = openList("terkini", "list/terkini", 0);
        RecyclerView recycler = recycler(activity);
        waitFor(() -> recycler.getAdapter().getItemCount() == PAGE_1_ROWS);
        JsonElement terkini;
        synchronized (server) {
            // Removing the list makes the next page request answer 404. The removed element is
            // kept so it can be put back.
            terkini = server.data().getAsJsonObject("lists").remove("terkini");
        }

        row(recycler, PAGE_1_ROWS - 1);
        String error = "Server Error 404\n" + getString(R.string.label_tap_to_refresh);
        waitFor(() -> {
            // The footer row is the progress row (no title) until the answer is in.
            TextView footer = row(recycler, PAGE_1_ROWS - 1).findViewById(R.id.title);
            return footer != null && error.equals(footer.getText().toString());
        });

        synchronized (server) {
            server.data().getAsJsonObject("lists").add("terkini", terkini);
        }
        // Tapping the error footer retries; the third request is this retry, after the first page
        // and the failed page 2.
        row(recycler, PAGE_1_ROWS - 1).findViewById(R.id.title).performClick();
        waitFor(() -> recycler.getAdapter().getItemCount() == 13);
        assertEquals(3, server.requests("list/terkini").size());
    }

    @Test
    public void tappingAnArticleCardOpensTheArticle() {
        AbstractListActivity activity = openList("terkini", "list/terkini", 0);
        RecyclerView recycler = recycler(activity);
        waitFor(() -> recycler.getAdapter().getItemCount() == PAGE_1_ROWS);

        // Row 3 is the article card for 1002, and the pager receives the ids of all four articles
        // in the list.
        row(recycler, 3).findViewById(R.id.layer).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1002", intent.getStringExtra("article_id"));
        assertEquals(new ArrayList<>(Arrays.asList("1001", "1002", "1003", "1004")),
                intent.getStringArrayListExtra("article_ids"));

        // The same row bound again to a card without an action opens nothing.
        ArrayList<ItemObject> datas = ReflectionHelpers.getField(recycler.getAdapter(), "datas");
        Gson gson = new Gson();
        // A round trip through Gson gives a separate copy of the card, so clearing its action
        // changes only this row's data.
        GSONAbstractList.Card card = gson.fromJson(gson.toJson(datas.get(3).object), GSONAbstractList.Card.class);
        card.action = null;
        datas.set(3, new ItemObject(datas.get(3).type, card));
        // Rebinding the existing holder applies the card without an action, with no new layout
        // needed.
        recycler.getAdapter().bindViewHolder(recycler.findViewHolderForAdapterPosition(3), 3);
        row(recycler, 3).findViewById(R.id.layer).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void listScreenFromAPushShowsItsToolbarAndBackOpensLanding() {
        String toolbar = server.data().getAsJsonObject("toolbars").get("video").toString();
        // With method 1 the list request reaches the server as POST, and the toolbar JSON comes
        // from the server data.
        AbstractListActivity activity = Robolectric.buildActivity(AbstractListActivity.class,
                AbstractListActivity.newInstance(context, "video", toolbar, server.baseUrl() + "list/video",
                        1, true, true)).setup().get();
        RecyclerView recycler = recycler(activity);
        waitFor(() -> recycler.getAdapter().getItemCount() > 0);
        assertEquals("POST", server.lastRequest("list/video").method);
        assertEquals("VIDEO", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());

        // Pressing back finishes this screen and starts the landing screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(ActLanding.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The list screen as a card's action opens it (Function.openAbstractList). */
    private AbstractListActivity openList(String name, String path, int method) {
        // The toolbar JSON is the text "null" and both flags are false; method selects the request
        // method of the list URL.
        return Robolectric.buildActivity(AbstractListActivity.class,
                AbstractListActivity.newInstance(context, name, "null", server.baseUrl() + path, method,
                        false, false)).setup().get();
    }

    private static RecyclerView recycler(AbstractListActivity activity) {
        // The list fragment lives in container_abstract_list, and its view holds the recycler.
        Fragment list = activity.getSupportFragmentManager().findFragmentById(R.id.container_abstract_list);
        return list.getView().findViewById(R.id.recycler);
    }

    /** Scrolls the row into view and returns it. */
    private static View row(RecyclerView recycler, int position) {
        recycler.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        // Fails with the position in the message if the row is not laid out after one idle.
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    private static int nativeAdChildren(RecyclerView recycler, int position) {
        // Counts the children of the row's layout; for a native ad row this is the number of ad
        // views attached.
        return ((ViewGroup) row(recycler, position).findViewById(R.id.layout)).getChildCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private String getString(int id) {
        return context.getString(id);
    }
}
