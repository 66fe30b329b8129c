/*
 * Runs an article search: a query from the launch Intent or from the toolbar SearchView is turned
 * into a list fragment, built from the query, Constant.NEWS_SEARCH and the POST method, which
 * replaces any earlier result fragment in the container. Each submitted query calls setFragment
 * again, so the container shows the list for the latest query. The toolbar model is applied by
 * posting initToolbar whenever the menu is created.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.AbstractListFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

import java.util.Locale;

public class ArticleSearchActivity extends AppCompatActivity {

    public static final String TAG = "ArticleSearchActivity";

    /**
     * name prefixes the fragment's group key built in setFragment; title is the text shown in the
     * toolbar.
     */
    private String name = "search";
    private String title = "PENCARIAN";
    private String query;
    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        if (intent != null) {
            // SearchManager.QUERY is the string "query", so both checks look at the same extra
            // that is read below.
            if (intent.hasExtra(SearchManager.QUERY) || intent.hasExtra("query")) {
                this.query = intent.getStringExtra("query");
            }
        }

        this.theToolbar = Function.getDefaultTheToolbarSearch();
        this.theToolbar.title.text = title;
        this.theToolbar.logo = null;

        setContentView(R.layout.activity_article_search);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(drawable);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        setFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_list_new, menu);

        // Set up the SearchView object.
        final MenuItem searchItem = menu.findItem(R.id.action_search_new);
        if (searchItem != null) {
            final SearchManager searchManager =
                    (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            final SearchView searchView = (SearchView) searchItem.getActionView();
            // Specify that this activity handles searches.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // The hint is wrapped in a font tag so it renders in black.
            searchView.setQueryHint(Html.fromHtml(
                    "<font color = #000000>" +
                            getResources().getString(R.string.search_hint) +
                            "</font>"));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Stores the query and replaces the results; returning true marks the submit
                    // as handled, so SearchView does not also fire its own search intent.
                    ArticleSearchActivity.this.query = query;
                    setFragment();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves text changes to the default behaviour; results update
                    // only on submit.
                    return false;
                }
            });
        }

        vivaToolbar.getToolbar().post(() -> {
            vivaToolbar.initToolbar(theToolbar);
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            // Reruns the current query by rebuilding the result fragment.
            case R.id.action_search:
                setFragment();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setFragment() {
        if (this.query == null) {
            // Started without a query: nothing to search for until one is submitted.
            return;
        }
        // Group key from the query: lowercased with each whitespace run turned into one
        // underscore, e.g. "Bola  Dunia" gives search_bola_dunia once the name prefix is added.
        final String groupName = this.query.toLowerCase(Locale.getDefault())
                .replaceAll("\\s+", "_");

        final Fragment fragment = AbstractListFragment.newInstance(
                this.name + "_" + groupName, this.query, Constant.NEWS_SEARCH, Request.Method.POST, false);

        final FragmentTransaction fragmentTransaction =
                getSupportFragmentManager().beginTransaction();
        // replace removes any earlier result fragment in the container, so only the latest query's
        // list remains.
        fragmentTransaction.replace(R.id.container_article_search, fragment).commit();
    }

}
