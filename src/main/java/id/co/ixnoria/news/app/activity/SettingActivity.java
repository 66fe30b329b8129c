/*
 * Shows the installed version name and a button that deletes the cache directory, under the
 * default toolbar with a back arrow and the setting title. The toolbar model is built before
 * setContentView and is applied later by a posted call. Up and Back both go through onBackPressed,
 * which adds the right-slide exit animation.
 */
package id.co.ixnoria.news.app.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

/**
 * The info screen: shows the installed version and clears the app's cache directory.
 */
public class SettingActivity extends AppCompatActivity {

    private static final String TAG = "SettingActivity";

    private TextView viewVersion;
    private Button viewClearCache;

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theToolbar = Function.getDefaultTheToolbar();
        // The title text comes from resources and the logo is cleared, so the toolbar shows text
        // rather than the logo.
        theToolbar.title.text = getString(R.string.title_setting);
        theToolbar.logo = null;

        setContentView(R.layout.activity_setting);
        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());

        // The action bar's own title is hidden because the toolbar model supplies it; home-as-up
        // adds the arrow that onOptionsItemSelected turns into Back.
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Posted so the toolbar model is applied once the toolbar is laid out.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

        viewVersion = findViewById(R.id.version);
        viewClearCache = findViewById(R.id.clear_cache);

        // The version name from Function.getAppVersionName fills the placeholder in
        // label_setting_version.
        viewVersion.setText(getString(R.string.label_setting_version, Function.getAppVersionName(this)));
        viewClearCache.setOnClickListener(v -> {
            // The toast follows straight after the delete, whatever Function.deleteDir returns.
            Function.deleteDir(getCacheDir());
            Toast.makeText(this, getString(R.string.label_setting_cache_cleared), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow; it takes the same path as the Back key, so the exit
        // animation applies to both.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // UserFragment opens this screen sliding in from the right, so it leaves to the right.
        overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
    }
}
