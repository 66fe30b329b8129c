/*
 * Checks the article search screen and the location-based list in the landing screen against the
 * NewsServer that ServerTestBase starts for each test. Search tests build ArticleSearchActivity
 * from a search intent or a plain one, submit queries through the toolbar SearchView, then poll
 * with waitFor until the list fragment's RecyclerView holds the expected rows before checking the
 * requests the server recorded. Location tests grant both location permissions, optionally seed a
 * last known network fix, pick the "Berita Sekitar" navigation item and control the geocoder's
 * answer through the static list in ShadowAreaGeocoder. The recycler, rows and rowTitle helpers
 * look the fragment up in its container on every call, so they follow fragment replacements.
 */
package id.co.ixnoria.news.app;

import android.Manifest;
import android.app.Application;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.ArticleSearchActivity;
import id.co.ixnoria.news.app.fragment.AbstractListFragment;
import id.co.ixnoria.news.app.fragment.LocationFragment;
import id.co.ixnoria.news.app.share.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search (ArticleSearchActivity) and news around me (LocationFragment in ActLanding). */
@Config(shadows = SearchAndLocationTest.ShadowAreaGeocoder.class)
public class SearchAndLocationTest extends ServerTestBase {

    /** Robolectric's ShadowGeocoder keeps its address per instance; the fragment makes a new one. */
    @Implements(Geocoder.class)
    public static class ShadowAreaGeocoder {
        /**
         * Static so that the Geocoder the fragment creates sees the list the test stored; it is
         * never reset here, so each test that relies on it assigns it before opening the screen.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // An empty list models a position that resolves to no address.
            return addresses;
        }
    }

    @Test
    public void searchListsTheServersMatches() {
        // Starts the screen with the query in the intent, as a submitted SearchView would.
        ArticleSearchActivity activity = search("Harga Emas");
        // rows returns 0 while the list fragment or its view is missing, so this wait also covers
        // the fragment being attached.
        waitFor(() -> rows(activity, R.id.container_article_search) == 1);

        assertEquals("POST", server.lastRequest("search").method);
        assertEquals("Harga Emas", server.lastRequest("search").param("keyword"));
        assertEquals("Harga Emas Antam Naik Rp 5.000 per Gram Hari Ini", rowTitle(activity, R.id.container_article_search, 0));
        // For this query the app's cache entry is expected under "search_harga_emas".
        assertNotNull(DB.getInstance(context).getCacheAbstractList("search_harga_emas"));
    }

    @Test
    public void aNewQueryOnTheSearchScreenReplacesTheList() {
        ArticleSearchActivity activity = search("Harga Emas");
        waitFor(() -> rows(activity, R.id.container_article_search) == 1);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_new).getActionView()).setQuery("rupiah", true);
        // The row count alone is already 1 from the first query, so the wait also needs the second
        // search request, or it would pass before the new answer arrives.
        waitFor(() -> server.requests("search").size() == 2 && rows(activity, R.id.container_article_search) == 1);

        assertEquals("rupiah", server.lastRequest("search").param("keyword"));
        assertEquals("Rupiah Menguat ke Level Rp 15.600 per Dolar AS",
                rowTitle(activity, R.id.container_article_search, 0));
    }

    @Test
    public void theSearchScreenWithoutAQueryWaitsForOne() {
        // No ACTION_SEARCH and no query extra, so the screen starts without a keyword.
        ArticleSearchActivity activity = Robolectric.buildActivity(ArticleSearchActivity.class,
                new Intent(context, ArticleSearchActivity.class)).setup().get();
        // Runs all queued main-looper work first, so any request the screen would send on start
        // has been made before the emptiness check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests("search").isEmpty());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search_new).getActionView()).setQuery("rupiah", true);
        waitFor(() -> rows(activity, R.id.container_article_search) == 1);
        assertEquals("rupiah", server.lastRequest("search").param("keyword"));
    }

    @Test
    public void aQueryWithNoMatchShowsTheEmptyMessage() {
        ArticleSearchActivity activity = search("gempa bumi");
        TextView message = activity.findViewById(R.id.message);
        // The empty case is detected by the message becoming visible rather than by a row count,
        // which stays 0.
        waitFor(() -> message.getVisibility() == View.VISIBLE);

        // The expected text is the quoted query, a newline, then the pull-to-refresh label.
        assertEquals("Tidak ada berita untuk \"gempa bumi\".\n" + context.getString(R.string.label_pull_down_to_refresh),
                message.getText().toString());
    }

    @Test
    public void newsAroundMeListsTheAreasNews() {
        Address address = new Address(Locale.getDefault());
        address.setLocality("Bandung");
        address.setSubLocality("Coblong");
        address.setSubAdminArea("Jawa Barat");
        // Locality, sub-locality and sub-admin area are all set, and the asserted keyword "JAWA
        // BARAT" is the sub-admin area "Jawa Barat" in upper case, not the city.
        ShadowAreaGeocoder.addresses = List.of(address);

        // With a cached fix the fragment can geocode without waiting for a location update.
        ActLanding landing = openAroundMe(true);
        waitFor(() -> server.requests("find").size() == 1
                && rows(landing, R.id.container_landing) == 1);

        assertEquals("POST", server.lastRequest("find").method);
        assertEquals("JAWA BARAT", server.lastRequest("find").param("keyword"));
        assertEquals("Pemkot Bandung Perluas Jalur Sepeda di Pusat Kota",
                rowTitle(landing, R.id.container_landing, 0));
    }

    @Test
    public void newsAroundMeWithNoAddressShowsTheErrorAndRetry() {
        // A fresh empty list so no address from an earlier test remains.
        ShadowAreaGeocoder.addresses = new ArrayList<>();

        ActLanding landing = openAroundMe(true);
        // The retry view is checked for null first because it may not exist until the error layout
        // is shown.
        waitFor(() -> landing.findViewById(R.id.retry) != null
                && landing.findViewById(R.id.retry).getVisibility() == View.VISIBLE);

        assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.container_landing) instanceof LocationFragment);
        assertEquals(View.GONE, landing.findViewById(R.id.progress).getVisibility());
        // With no address, no find request is sent at all.
        assertEquals(0, server.requests("find").size());
    }

    @Test
    public void newsAroundMeFromOneLiveFixOfAnAreaWithNoCity() {
        Address address = new Address(Locale.getDefault());
        address.setSubAdminArea("Jawa Barat");
        // Only the sub-admin area is set, so the keyword cannot come from a locality.
        ShadowAreaGeocoder.addresses = List.of(address);

        // No cached fix: the fragment asks the network provider for updates, and the first one
        // brings the area's list.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActLanding landing = openAroundMe(false);
        // The fix must not be simulated before the fragment has registered its listener, or it
        // reaches no one.
        waitFor(() -> !shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
        shadowOf(locationManager()).simulateLocation(fix());
        waitFor(() -> server.requests("find").size() == 1
                && rows(landing, R.id.container_landing) == 1);

        assertEquals("JAWA BARAT", server.lastRequest("find").param("keyword"));
        // The listener list is empty again after the first fix, so the fragment stops listening
        // after one update.
        assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void leavingNewsAroundMeBeforeTheLocationAnswers() {
        ActLanding landing = openAroundMe(false);
        // Executes the pending fragment transactions now rather than on a later looper pass, so
        // LocationFragment is attached, and after the choice removed, before the looper idles.
        landing.getSupportFragmentManager().executePendingTransactions();
        choose(landing, "Berita Terkini");
        landing.getSupportFragmentManager().executePendingTransactions();

        // The last-location task answers after the fragment has gone.
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching this check without an exception, with the list fragment still in place, shows
        // the late answer neither crashed nor replaced it.
        assertTrue(landing.getSupportFragmentManager().findFragmentById(R.id.container_landing) instanceof AbstractListFragment);
    }

    /** The search screen as the SearchView's search intent starts it. */
    private ArticleSearchActivity search(String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query);
        return Robolectric.buildActivity(ArticleSearchActivity.class, intent).setup().get();
    }

    /** The landing screen with both permissions, and a cached fix if asked, its "around me" item chosen. */
    private ActLanding openAroundMe(boolean withFix) {
        // Permissions are granted on the application's shadow before the activity is built so the
        // fragment finds them on its first check.
        Application app = (Application) context;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        if (withFix) {
            // Only the network provider gets a cached fix, matching the provider the live-fix test
            // enables.
            shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix());
        }

        ActLanding landing = Robolectric.buildActivity(ActLanding.class).setup().get();
        LinearLayout navigation = landing.findViewById(R.id.navigation);
        // The navigation items are filled in asynchronously, so choose would find nothing until at
        // least one child exists.
        waitFor(() -> navigation.getChildCount() > 0);
        choose(landing, "Berita Sekitar");
        return landing;
    }

    private static void choose(ActLanding landing, String title) {
        LinearLayout navigation = landing.findViewById(R.id.navigation);
        // Every item whose title matches is clicked, with no early exit; a title with no match
        // clicks nothing and fails nothing.
        for (int i = 0; i < navigation.getChildCount(); i++) {
            View item = navigation.getChildAt(i);
            if (title.equals(((TextView) item.findViewById(R.id.title)).getText().toString())) {
                item.performClick();
            }
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static Location fix() {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(-6.8915);
        location.setLongitude(107.6107);
        // The coordinates are ignored by the shadow geocoder; the time is set to now so the fix
        // carries a current timestamp.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static RecyclerView recycler(FragmentActivity activity, int container) {
        Fragment list = activity.getSupportFragmentManager().findFragmentById(container);
        // Null when the container holds something other than an AbstractListFragment or the
        // fragment's view is not yet created.
        return list instanceof AbstractListFragment && list.getView() != null
                ? list.getView().findViewById(R.id.recycler) : null;
    }

    private static int rows(FragmentActivity activity, int container) {
        RecyclerView recycler = recycler(activity, container);
        // Maps a missing list to 0 so waitFor conditions can poll before the fragment exists.
        return recycler != null ? recycler.getAdapter().getItemCount() : 0;
    }

    private static String rowTitle(FragmentActivity activity, int container, int position) {
        // findViewHolderForAdapterPosition returns null for a row not laid out, so this is only
        // called after a wait confirmed the rows exist.
        return ((TextView) recycler(activity, container).findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.title)).getText().toString();
    }
}
