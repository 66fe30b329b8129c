/*
 * Tests the favourites list reached from the landing screen's navigation, and deleting entries
 * from it. seedFavorite adds entries for the seed user to the server's favorites data.
 * openFavorites taps the "Favorit" entry and waits for the favorite/list request, and favoriteRow
 * finds cards by their delete button. The tests then check the delete request, the toast, the
 * adapter count and the cached list in DB. A second test checks that two deletes queued while
 * Volley's request queue is stopped each carry their own item.
 */
package id.co.ixnoria.news.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The user's favourites: the "Favorit" list of the landing screen and deleting from it. */
public class FavoriteListTest extends ServerTestBase {

    private void seedFavorite(String type, String id, long time) {
        // Done under the server's monitor, the same lock CommentTest.start takes.
        synchronized (server) {
            // The entry is built as a JSON string and parsed, with time as a bare number.
            server.data().getAsJsonArray("favorites").add(com.google.gson.JsonParser.parseString(
                    "{\"email\":\"" + NewsServer.SEED_USER_EMAIL + "\",\"content_type\":\"" + type
                            + "\",\"content_id\":\"" + id + "\",\"time\":" + time + "}"));
        }
    }

    /** The rows of the list with a delete button (the favourite cards). */
    private View favoriteRow(RecyclerView recycler, int index) {
        // Only attached child views are scanned, so an off-screen card is not found. found++
        // counts matches, and the card whose zero-based rank equals index is returned. Null means
        // fewer than index+1 cards are on screen, which the tests use to wait for a card to go
        // away.
        int found = 0;
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View row = recycler.getChildAt(i);
            if (row.findViewById(R.id.delete) != null && found++ == index) {
                return row;
            }
        }
        return null;
    }

    /** Opens the "Favorit" list of the landing screen. */
    private ActLanding openFavorites() {
        // Built with no extras. The navigation bar is searched only after it has filled.
        ActLanding landing = Robolectric.buildActivity(ActLanding.class).setup().get();
        ViewGroup navigation = landing.findViewById(R.id.navigation);
        waitFor(() -> navigation.getChildCount() > 0);
        for (int i = 0; i < navigation.getChildCount(); i++) {
            // Matched by visible title. Every child is checked, so each entry titled "Favorit"
            // gets a click.
            if ("Favorit".equals(((TextView) navigation.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
                navigation.getChildAt(i).performClick();
            }
        }
        waitFor(() -> server.lastRequest("favorite/list") != null);
        return landing;
    }

    @Test
    public void listsFavouritesAndDeletesOne() {
        login();
        // Time 2000 sorts above time 1000, so the article 1002 card comes first and the photo 3001
        // second, as the title check below shows.
        seedFavorite("article", "1002", 2000);
        seedFavorite("photo", "3001", 1000);
        ActLanding landing = openFavorites();
        // The list is fetched by POST with the email as a parameter.
        assertEquals("POST", server.lastRequest("favorite/list").method);
        assertEquals(NewsServer.SEED_USER_EMAIL, server.lastRequest("favorite/list").param("email"));

        Fragment list = landing.getSupportFragmentManager().findFragmentById(R.id.container_landing);
        waitFor(() -> list.getView() != null && favoriteRow(list.getView().findViewById(R.id.recycler), 1) != null);
        RecyclerView recycler = list.getView().findViewById(R.id.recycler);
        View first = favoriteRow(recycler, 0);
        assertEquals("Harga Emas Antam Naik Rp 5.000 per Gram Hari Ini",
                ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The total adapter count may include items other than cards. The test only needs it to
        // drop by one.
        int rows = recycler.getAdapter().getItemCount();

        first.findViewById(R.id.delete).performClick();
        waitFor(() -> server.lastRequest("favorite/delete") != null && ShadowToast.getTextOfLatestToast() != null);
        NewsServer.Request delete = server.lastRequest("favorite/delete");
        assertEquals(NewsServer.SEED_USER_EMAIL, delete.param("email"));
        assertEquals("article", delete.param("content_type"));
        assertEquals("1002", delete.param("content_id"));
        assertEquals("Berhasil dihapus dari favorit.", ShadowToast.getTextOfLatestToast());
        // The adapter loses exactly the deleted item. The cached "favorit" list in DB is rewritten
        // without the article and still holds the photo.
        assertEquals(rows - 1, recycler.getAdapter().getItemCount());
        String cached = DB.getInstance(context).getCacheAbstractList("favorit").json;
        assertFalse(cached.contains("Harga Emas Antam"));
        assertTrue(cached.contains("Suasana Car Free Day"));
    }

    @Test
    public void twoDeletesOnASlowConnectionSendTheirOwnItems() {
        login();
        seedFavorite("article", "1002", 2000);
        seedFavorite("photo", "3001", 1000);
        ActLanding landing = openFavorites();
        Fragment list = landing.getSupportFragmentManager().findFragmentById(R.id.container_landing);
        waitFor(() -> list.getView() != null && favoriteRow(list.getView().findViewById(R.id.recycler), 1) != null);
        RecyclerView recycler = list.getView().findViewById(R.id.recycler);

        // The queue is held, as on a slow connection, while both rows are deleted.
        RequestQueue queue = ReflectionHelpers.getField(VolleySingleton.getInstance(context), "requestQueue");
        queue.stop();
        favoriteRow(recycler, 0).findViewById(R.id.delete).performClick();
        // The first tap removes its card at once, before any answer. Once row 1 is gone, the photo
        // card is row 0.
        waitFor(() -> favoriteRow(recycler, 1) == null);
        favoriteRow(recycler, 0).findViewById(R.id.delete).performClick();
        // Restarting the queue releases both waiting deletes.
        queue.start();
        waitFor(() -> server.requests("favorite/delete").size() == 2);
        Map<String, String> deleted = new HashMap<>();
        for (NewsServer.Request delete : server.requests("favorite/delete")) {
            deleted.put(delete.param("content_id"), delete.param("content_type"));
        }
        // Keyed by id, so the order of the two sends does not matter. Each delete must carry the
        // id and type of the card tapped, 1002/article and 3001/photo, never the same item twice.
        assertEquals(Map.of("1002", "article", "3001", "photo"), deleted);
    }
}
