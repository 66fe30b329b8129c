package id.co.ixnoria.news.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.ProfileFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

/**
 * Hosts ProfileFragment, the form that edits the stored profile of the logged-in user.
 */
public class ProfileActivity extends AppCompatActivity {

    private static final String TAG = "ProfileActivity";

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = getString(R.string.title_profile);
        theToolbar.logo = null;

        setContentView(R.layout.activity_profile);
        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Posted so the toolbar model is applied once the toolbar is laid out.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

        getSupportFragmentManager().beginTransaction().replace(R.id.container_profile, ProfileFragment.newInstance()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
