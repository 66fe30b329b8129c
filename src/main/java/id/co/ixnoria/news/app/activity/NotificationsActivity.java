package id.co.ixnoria.news.app.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.NotificationsFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

/**
 * Hosts NotificationsFragment, the switches of the push notification settings.
 */
public class NotificationsActivity extends AppCompatActivity {

    private static final String TAG = "NotificationsActivity";

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = getString(R.string.title_notifications);
        theToolbar.logo = null;

        setContentView(R.layout.activity_notifications);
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

        getSupportFragmentManager().beginTransaction().replace(R.id.container_notifications, new NotificationsFragment()).commit();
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
