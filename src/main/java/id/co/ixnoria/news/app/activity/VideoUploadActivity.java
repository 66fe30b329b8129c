/*
 * Opens a screen that hosts VideoUploadFragment under a coloured toolbar, much like
 * VideoLoaderActivity. newInstance packs five values into an Intent, and onCreate reads each one
 * only if it is present. A missing or empty colour falls back to a fixed value. The toolbar
 * configuration is applied by a post made in onCreate itself, with no options-menu hook. Only
 * name, title and the push flag reach the fragment; colour and isOpenMain stay in the activity for
 * styling and back navigation.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.VideoUploadFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

public class VideoUploadActivity extends AppCompatActivity {

    private static final String TAG = "VideoUploadActivity";

    /**
     * Apart from extra_name, these key strings match VideoLoaderActivity's, so both screens read
     * the same extras from an Intent.
     */
    private static final String EXTRA_NAME = "extra_name";
    private static final String EXTRA_AB_COLOR = "extra_ab_color";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_IS_OPEN_MAIN = "extra_is_open_main";
    private static final String EXTRA_IS_PUSH_NOTIFICATION = "extra_is_push_notification";

    private String name;
    private String abColor;
    private String title;
    private boolean isOpenMain;
    private boolean isPushNotification;

    private VIVAToolbar vivaToolbar;
    private TheToolbar theToolbar;

    public static Intent newInstance(Context context, String name, String abColor,
                                     String title, boolean isOpenMain, boolean isPushNotification) {
        Intent intent = new Intent(context, VideoUploadActivity.class);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_AB_COLOR, abColor);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IS_OPEN_MAIN, isOpenMain);
        intent.putExtra(EXTRA_IS_PUSH_NOTIFICATION, isPushNotification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            // When a key is absent the field keeps its default (null or false), which is the same
            // result an unguarded read would give.
            if (intent.hasExtra(EXTRA_NAME))
                name = intent.getStringExtra(EXTRA_NAME);
            if (intent.hasExtra(EXTRA_AB_COLOR))
                abColor = intent.getStringExtra(EXTRA_AB_COLOR);
            if (intent.hasExtra(EXTRA_TITLE))
                title = intent.getStringExtra(EXTRA_TITLE);
            if (intent.hasExtra(EXTRA_IS_OPEN_MAIN))
                isOpenMain = intent.getBooleanExtra(EXTRA_IS_OPEN_MAIN, false);
            if (intent.hasExtra(EXTRA_IS_PUSH_NOTIFICATION))
                isPushNotification = intent.getBooleanExtra(EXTRA_IS_PUSH_NOTIFICATION, false);
        }

        // Both null and "" get the fixed fallback, so the toolbar background never receives an
        // empty colour from here.
        if (abColor == null || abColor.isEmpty())
            abColor = "#870000";

        theToolbar = Function.getDefaultTheToolbar();
        // The title may still be null here, because no fallback is applied to it.
        theToolbar.title.text = title;
        theToolbar.logo = null;
        theToolbar.background.color = abColor;

        setContentView(R.layout.activity_video_upload);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(drawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Posting waits until the toolbar has been laid out, then applies the configuration built
        // above.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container_video_upload, VideoUploadFragment.newInstance(name, title, isPushNotification))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow shares onBackPressed, so it gets the same ActLanding launch and fade
        // animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // This runs after super.onBackPressed has closed the screen; ActLanding opens only when
        // isOpenMain was passed as true.
        if (isOpenMain)
            startActivity(new Intent(this, ActLanding.class));

        // The fade pair overrides the default transition for both the closing screen and any
        // ActLanding start.
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }
}
