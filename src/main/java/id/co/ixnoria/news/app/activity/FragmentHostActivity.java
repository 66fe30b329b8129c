package id.co.ixnoria.news.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

/**
 * Hosts one fragment of the account screen under the default toolbar with the screen's title.
 */
public abstract class FragmentHostActivity extends AppCompatActivity {

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    protected abstract int getTitleResource();

    protected abstract Fragment newFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = getString(getTitleResource());
        theToolbar.logo = null;

        setContentView(R.layout.activity_fragment_host);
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

        getSupportFragmentManager().beginTransaction().replace(R.id.container_fragment_host, newFragment()).commit();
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
        // UserFragment opens these screens sliding in from the right, so they leave to the right.
        overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_right_exit);
    }
}
