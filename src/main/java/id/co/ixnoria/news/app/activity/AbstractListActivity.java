/*
 * Hosts one list fragment under a custom toolbar. Callers build the launch Intent with
 * newInstance, and onCreate reads those extras back. It parses the toolbar JSON with Gson, falling
 * back to a default toolbar without a logo, installs the toolbar as the action bar with a black
 * back arrow, and puts the fragment in the container. The options menu sets up a search view and
 * then styles the toolbar in a posted callback. The up button and system back share one path,
 * which can also open the landing screen.
 */
package id.co.ixnoria.news.app.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.AbstractListFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

public class AbstractListActivity extends AppCompatActivity {

    public static final String TAG = AbstractListActivity.class.getSimpleName();

    /**
     * Keys shared by newInstance and onCreate; renaming one side alone makes onCreate silently
     * read its default instead.
     */
    private static final String ARG_NAME = "name";
    private static final String ARG_JSON_TOOLBAR = "json_toolbar";
    private static final String ARG_API_URL = "api_url";
    private static final String ARG_API_METHOD = "api_method";
    private static final String ARG_IS_OPEN_MAIN = "is_open_main";
    private static final String ARG_IS_PUSH_NOTIFICATION = "is_push_notification";

    private String name;
    private String jsonToolbar;
    private TheToolbar theToolbar;
    private String apiURL;
    private int apiMethod;
    
    private boolean isOpenMain = false;
    private boolean isPushNotification = false;
    private VIVAToolbar vivaToolbar;

    public static Intent newInstance(Context context,
                                     String name,
                                     String jsonToolbar,
                                     String apiURL,
                                     int apiMethod,
                                     boolean isOpenMain,
                                     boolean isPushNotification) {
        Intent intent = new Intent(context, AbstractListActivity.class);
        intent.putExtra(ARG_NAME, name);
        intent.putExtra(ARG_API_URL, apiURL);
        intent.putExtra(ARG_API_METHOD, apiMethod);
        intent.putExtra(ARG_IS_OPEN_MAIN, isOpenMain);
        intent.putExtra(ARG_IS_PUSH_NOTIFICATION, isPushNotification);
        intent.putExtra(ARG_JSON_TOOLBAR, jsonToolbar);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras every field keeps its initializer: the strings stay null, apiMethod is 0
        // and both flags are false.
        if(extras != null) {
            name = extras.getString(ARG_NAME, "");
            jsonToolbar = extras.getString(ARG_JSON_TOOLBAR, "");
            apiURL = extras.getString(ARG_API_URL, "");
            apiMethod = extras.getInt(ARG_API_METHOD, 0);
            isOpenMain = extras.getBoolean(ARG_IS_OPEN_MAIN, false);
            isPushNotification = extras.getBoolean(ARG_IS_PUSH_NOTIFICATION, false);
        }
        // Gson returns null for a null or empty string, so a missing toolbar extra lands in the
        // fallback branch below.
        theToolbar = new Gson().fromJson(jsonToolbar, TheToolbar.class);
        Log.e(TAG, "theToolbar=" + theToolbar);
        if(theToolbar == null){
            theToolbar = Function.getDefaultTheToolbar();
            // The fallback is used with its logo cleared, so initToolbar later receives a toolbar
            // whose logo is null.
            theToolbar.logo = null;
        }
        setContentView(R.layout.activity_abstract_list);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());

        // Setup a back button for navigating up.
        Drawable backIcon =
                ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        // The arrow is tinted black with SRC_ATOP before it becomes the up indicator.
        backIcon.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar !=null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(backIcon);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is hidden; what the bar shows is left to initToolbar.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // The second argument is always null here. savedInstanceState is not checked, so after
        // recreation a new fragment replaces the restored one.
        AbstractListFragment abstractListFragment =
                AbstractListFragment.newInstance(name, null, apiURL, apiMethod, isPushNotification);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container_abstract_list, abstractListFragment);
        transaction.commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and onStart have finished, using the application context rather than
        // the activity.
        Function.initLocalConfig(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_list_new, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search_new);
        if (searchItem != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // The hint is wrapped in a font tag so that Html.fromHtml renders it in black.
            String hintWithColor = "<font color = #000000>" + getResources().getString(R.string.search_hint) + "</font>";
            searchView.setQueryHint(Html.fromHtml(hintWithColor));

            // search_close_btn is the id of the AppCompat SearchView's own clear button, tinted
            // black with SRC_IN.
            ImageView searchCloseIcon = (ImageView) searchView.findViewById(R.id.search_close_btn);
            searchCloseIcon.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        }
        // Posting defers styling until after this method returns and the menu is attached. It runs
        // again whenever the menu is recreated.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The up arrow reuses onBackPressed, so the isOpenMain rule applies to both ways of
            // leaving.
            case android.R.id.home:{
                onBackPressed();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment back stack, super finishes this activity. If isOpenMain is set, the
        // landing activity is then started as a new instance with no intent flags.
        super.onBackPressed();
        if(isOpenMain){
            Intent intent = new Intent(this, ActLanding.class);
            startActivity(intent);
        }
        // The fade applies to the pending transition, whether that is only this close or the
        // landing screen opening.
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }
}
