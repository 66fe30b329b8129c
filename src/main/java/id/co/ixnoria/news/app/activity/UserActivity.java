/*
 * Shows the logged-in user's profile screen. onCreate reads the toolbar extras, installs the
 * toolbar as the action bar and puts a UserFragment into user_container. Every onStart re-reads
 * the stored login preferences, looks up the profile views and fills them, so changes to the login
 * state are shown when the screen returns. getProfile must run before initProfile, and defineViews
 * before initProfile, because initProfile reads the fields and writes into the views. The logout
 * button clears login state and cached abstract lists, opens the landing screen as a new task, and
 * finishes this activity one second later.
 */
package id.co.ixnoria.news.app.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.UserFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.services.UserAccount;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

import java.util.Map;

public class UserActivity extends AppCompatActivity {

    private static final String TAG = UserActivity.class.getSimpleName();
    private static final String ARG_AB_COLOR = "ab_color";
    private static final String ARG_AB_TITLE = "ab_title";
    private static final String ARG_IS_OPEN_MAIN = "is_open_main";

    private String mUsername;
    private String mEmail;
    private String mPhotoUrl;
    private String mFullname;
    private String abColor;
    private String abTitle;

    private boolean isOpenMain = false;

    private RelativeLayout mBackground;
    private RelativeLayout mNavLayout;
    private ImageView mImgProfile;
    private TextView mNameProfile;
    private TextView mEmailProfile;

    private Button userLogoutButton;

    private VIVAToolbar vivaToolbar;
    private TheToolbar theToolbar;

    /**
     * Builds the launch intent; onCreate reads the three extras back under the same keys.
     */
    public static Intent newInstance(Context context, String abColor, String abTitle, boolean isOpenMain) {
        Intent intent = new Intent(context, UserActivity.class);
        intent.putExtra(ARG_AB_COLOR, abColor);
        intent.putExtra(ARG_AB_TITLE, abTitle);
        intent.putExtra(ARG_IS_OPEN_MAIN, isOpenMain);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Intent myIntent = getIntent();
        if (myIntent != null) {
            abColor = myIntent.getStringExtra(ARG_AB_COLOR);
            abTitle = myIntent.getStringExtra(ARG_AB_TITLE);
            // isOpenMain falls back to false when the extra is absent; the string extras come back
            // null when absent.
            isOpenMain = myIntent.getBooleanExtra(ARG_IS_OPEN_MAIN, false);
        }

        setContentView(R.layout.activity_user);
        showHeaderActionBar();

        UserFragment userFragment = new UserFragment();
        // replace swaps out any fragment already in user_container, such as one restored after
        // recreation, so only one UserFragment is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.user_container, userFragment).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just once, so profile data stored while the activity was
        // stopped is picked up; the three calls depend on this order.
        getProfile();
        defineViews();
        initProfile();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_article_list_new, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search_new);
        if (searchItem != null) {
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) searchItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // The hint is wrapped in a font tag so Html.fromHtml renders it as black text.
            searchView.setQueryHint(Html.fromHtml("<font color = #000000>" + getResources().getString(R.string.search_hint) + "</font>"));
        }

        // Posting defers initToolbar to the toolbar's message queue, so it runs after this menu
        // creation has finished and the menu items exist.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is the up arrow enabled in showHeaderActionBar and behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-right and fade animations apply to this
        // activity's exit.
        overridePendingTransition(R.anim.slide_right_enter, R.anim.fade_exit);
    }

    private void showHeaderActionBar() {
        // theToolbar keeps the default configuration that onCreateOptionsMenu later passes to
        // initToolbar.
        theToolbar = Function.getDefaultTheToolbar();

        vivaToolbar = new VIVAToolbar(UserActivity.this);
        setSupportActionBar(vivaToolbar.getToolbar());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The built-in action bar title is hidden.
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void defineViews() {
        mBackground = (RelativeLayout) findViewById(R.id.layout_profile);
        mNavLayout = (RelativeLayout) findViewById(R.id.nav_layout);
        mImgProfile = (ImageView) findViewById(R.id.img_profile);
        mNameProfile = (TextView) findViewById(R.id.tv_username);
        mEmailProfile = (TextView) findViewById(R.id.tv_user_email);
        userLogoutButton = (Button) findViewById(R.id.btn_log_out);
        // defineViews runs on each onStart, so the listener is set again each time the screen
        // starts.
        userLogoutButton.setOnClickListener(view -> {
            UserAccount userAccount = new UserAccount(getApplication());

            // delete login states
            userAccount.deleteLoginStates();

            // delete cached abstract lists
            DB.getInstance(UserActivity.this).deleteAllCacheAbstractList();

            // go to Landing Page
            Intent i = new Intent(this, ActLanding.class);
            // CLEAR_TASK together with NEW_TASK removes every activity in the current task and
            // starts the landing screen as its root, so back cannot return here.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);

            overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);

            // finish this activity
            int delay = 1000; // milliseconds
            // The Handler is bound to the main thread's looper, so finish runs there 1000 ms after
            // the landing screen was requested.
            new Handler().postDelayed(UserActivity.this::finish, delay);
        });
    }

    private void initProfile() {
        // The user counts as logged out if either the username or the email is empty. For example,
        // username "ana" with email "" shows the not-logged-in label and hides the email view.
        if (mUsername.isEmpty() || mEmail.isEmpty()) {
            mNameProfile.setText(getResources().getString(R.string.label_not_logged_in));
            mEmailProfile.setVisibility(View.GONE);
        } else {
            // Prefers the full name and falls back to the username when the full name is empty.
            mNameProfile.setText(mFullname.isEmpty() ? mUsername : mFullname);
            mEmailProfile.setText(mEmail);
            mEmailProfile.setVisibility(View.VISIBLE);
        }
        if (mPhotoUrl.length() > 0) {
            // The avatar is cropped to a circle. The memory cache is skipped, so each onStart
            // decodes the image again instead of reusing an in-memory bitmap.
            Glide.with(this)
                    .load(mPhotoUrl)
                    .circleCrop()
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .into(mImgProfile);
        } else {
            mImgProfile.setImageResource(R.drawable.ic_profile);
        }
    }

    private void getProfile() {
        // Map.get returns null for any key the preference map does not contain.
        Map<String, String> userMaps = Function.getLoginPreference(getBaseContext());
        mUsername = userMaps.get("login_states_username");
        mFullname = userMaps.get("login_states_fullname");
        mEmail = userMaps.get("login_states_email");
        mPhotoUrl = userMaps.get("login_states_avatar");
    }
}
