/*
 * The main screen first loads the stored remote config into Constant, may start
 * ForceUpdateActivity, and then either builds the drawer at once or fetches the main config first.
 * requestMainConfig stores ads and menus in Prefs and URL patterns in DB, and every one of its
 * outcomes ends in initNavigation. initNavigation inflates one drawer row per stored menu and
 * opens the first abstract-list item. openNavigationItem dispatches on a menu's action: two
 * actions replace the fragment in the single container, the others start screens. theToolbar holds
 * the toolbar model now applied, and onCreateOptionsMenu applies it again.
 */
package id.co.ixnoria.news.app.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.AbstractListFragment;
import id.co.ixnoria.news.app.fragment.LocationFragment;
import id.co.ixnoria.news.app.gson.GSONMainConfig;
import id.co.ixnoria.news.app.model.NavigationItem;
import id.co.ixnoria.news.app.object.Pattern;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;
import id.co.ixnoria.news.app.util.VolleySingleton;

import java.util.ArrayList;

/**
 * The main screen. It applies the main config (ads, URL patterns, menus), lists the menus in a
 * drawer and shows the chosen list in its one container.
 */
public class ActLanding extends AppCompatActivity {

    public static final String TAG = ActLanding.class.getSimpleName();

    /**
     * Request tag so onDestroy and a repeated requestMainConfig can cancel an in-flight config
     * fetch.
     */
    private static final String TAG_MAIN_CONFIG = "main_config";
    /**
     * Prefs key under which requestMainConfig stores the menus as JSON and initNavigation reads
     * them back.
     */
    private static final String PREFS_CONFIG_MENUS = "config_menus";

    /**
     * The toolbar model of the list shown; openNavigationItem replaces it for abstract-list items.
     */
    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    private DrawerLayout viewDrawer;
    private LinearLayout viewNavigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything reads Constant, so requestMainConfig uses the stored MAIN_CONFIG
        // URL rather than the defaults.
        Function.initLocalConfig(this);

        theToolbar = Function.getDefaultTheToolbar();

        setContentView(R.layout.activity_landing);

        viewDrawer = findViewById(R.id.drawer);
        viewNavigation = findViewById(R.id.navigation);

        vivaToolbar = new VIVAToolbar(this);
        // The toolbar must be the action bar before getSupportActionBar below can return it.
        setSupportActionBar(vivaToolbar.getToolbar());

        // The home button opens the navigation drawer.
        Drawable menuIcon = ContextCompat.getDrawable(this, R.drawable.ic_menu_black_24dp);
        menuIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(menuIcon);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The version stored by the splash is newer than the installed one.
        if (Function.getCurrentVersion(this).versionCode > Function.getAppVersionCode(this)) {
            // The landing screen is not finished here, so it stays under the update screen and
            // continues its setup.
            startActivity(new Intent(this, ForceUpdateActivity.class));
        }

        // The stored config is used while it is as new as the server's, otherwise it is fetched.
        if (Function.isMainConfigUpdated(this)) {
            initNavigation();
        } else {
            requestMainConfig();
        }
    }

    @Override
    protected void onDestroy() {
        // Dropping the pending config request keeps a late response from rebuilding the drawer of
        // a destroyed activity.
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_MAIN_CONFIG);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_list_new, menu);

        // If the inflated menu lacks the search item, the search setup is skipped.
        MenuItem searchItem = menu.findItem(R.id.action_search_new);
        if (searchItem != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // The hint is wrapped in a font tag so Html.fromHtml renders it black.
            String hintWithColor = "<font color = #000000>" + getResources().getString(R.string.search_hint) + "</font>";
            searchView.setQueryHint(Html.fromHtml(hintWithColor));

            ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
            searchCloseIcon.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        }
        // Posted so initToolbar runs after this callback returns, with the menu already inflated.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                viewDrawer.openDrawer(GravityCompat.START);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (viewDrawer.isDrawerOpen(GravityCompat.START)) {
            viewDrawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * No back stack, so Back leaves the landing screen. Allowing state loss lets the location
     * callbacks replace the list at any time.
     */
    public void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_landing, fragment)
                .commitAllowingStateLoss();
    }

    private void requestMainConfig() {
        // Caching is turned off so each fetch reaches the server instead of returning an earlier
        // response.
        StringRequest request = new StringRequest(Request.Method.GET, Constant.MAIN_CONFIG,
                response -> {
                    try {
                        Gson gson = new Gson();
                        GSONMainConfig mainConfig = gson.fromJson(response, GSONMainConfig.class);
                        Prefs prefs = Prefs.getInstance(this);

                        // Stored as JSON, so null ads become the text "null".
                        prefs.putString("config_ads", gson.toJson(mainConfig.ads));

                        DB db = DB.getInstance(this);
                        // The whole pattern table is replaced, so a config without patterns leaves
                        // it empty.
                        db.deleteAllPattern();
                        if (mainConfig.patterns != null) {
                            for (Pattern pattern : mainConfig.patterns) {
                                db.addPattern(pattern);
                            }
                        }

                        prefs.putString(PREFS_CONFIG_MENUS, gson.toJson(mainConfig.menus));
                        // Only reached when every step above succeeded; a failed parse leaves the
                        // local timestamp older, so a later launch fetches again.
                        prefs.putLong("local_main_config_timestamp",
                                prefs.getLong("server_main_config_timestamp", 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A config that fails to parse leaves the stored one in use.
                    initNavigation();
                }, error -> {
                    Toast.makeText(this, Function.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                    // A network error still builds the drawer, from whatever menus were stored
                    // before.
                    initNavigation();
                });
        request.setShouldCache(false);
        // Cancelling first keeps at most one config request of this tag queued.
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_MAIN_CONFIG);
        VolleySingleton.getInstance(this).addToRequestQueue(request, TAG_MAIN_CONFIG);
    }

    /**
     * Lists the stored menus in the drawer and opens the first list.
     */
    private void initNavigation() {
        // Gson returns null for the empty default string, so with nothing stored the method
        // returns early and leaves the drawer as it is.
        ArrayList<NavigationItem> menus = new Gson().fromJson(
                Prefs.getInstance(this).getString(PREFS_CONFIG_MENUS, ""),
                new TypeToken<ArrayList<NavigationItem>>(){}.getType());
        if (menus == null) {
            return;
        }

        // Clears the rows of an earlier call so a second call does not double the menu.
        viewNavigation.removeAllViews();
        for (NavigationItem item : menus) {
            View view = getLayoutInflater().inflate(R.layout.item_navigation, viewNavigation, false);
            AppCompatImageView viewIcon = view.findViewById(R.id.icon);
            AppCompatTextView viewTitle = view.findViewById(R.id.title);

            Glide.with(this)
                    .load(item.iconURL)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .placeholder(R.drawable.default_image)
                    .error(R.drawable.default_image)
                    .into(viewIcon);
            viewTitle.setText(item.title);
            // Each row's listener captures its own item, closing the drawer before opening it.
            view.setOnClickListener(v -> {
                viewDrawer.closeDrawer(GravityCompat.START);
                openNavigationItem(item);
            });

            viewNavigation.addView(view);
        }

        // Only the first abstract-list item is opened; if none exists, the container stays empty
        // until the user picks one.
        for (NavigationItem item : menus) {
            if ("abstract-list".equals(item.action)) {
                openNavigationItem(item);
                break;
            }
        }
    }

    private void openNavigationItem(NavigationItem item) {
        // Actions other than these six do nothing.
        switch (item.action) {
            case "abstract-list":
                // A menu without its own toolbar falls back to the default model.
                theToolbar = item.toolbar != null ? item.toolbar : Function.getDefaultTheToolbar();
                vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
                replaceFragment(AbstractListFragment.newInstance(item.name, null, item.url,
                        item.method, false));
                break;
            case "location":
                // A location item replaces the list in the same container, as abstract-list items
                // do.
                replaceFragment(LocationFragment.newInstance(item.abColor, item.name, item.title));
                break;
            case "web-content":
                Function.openWebContent(this, item.name, item.abColor, item.title, item.url, null,
                        false);
                break;
            case "video-upload":
                Function.openVideoUpload(this, item.name, item.abColor, item.title);
                break;
            case "trivia":
                Function.openTrivia(this, item.url);
                break;
            case "user":
                // An empty stored email means no user is logged in.
                String email = Function.getLoginPreference(this).get("login_states_email");
                if (email != null && !email.isEmpty()) {
                    startActivity(UserActivity.newInstance(this, item.abColor, item.title, false));
                } else {
                    startActivity(ActLogin.newInstance(this));
                }
                break;
        }
    }
}
