/*
 * Hosts a payment screen whose content is a PaymentFragment, built from a category id and a
 * transaction id, placed in container_payment. A static newInstance writes category id,
 * transaction id, action bar color and two flags as extras. onCreate reads them back, configures a
 * TheToolbar titled from the payment string resource, installs the action bar and posts
 * initToolbar before adding the fragment. Unlike the live TV screens there is no full-screen mode,
 * so both Up and back always leave the screen, optionally starting ActLanding.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.PaymentFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

public class PaymentActivity extends AppCompatActivity {

    private static final String TAG = "PaymentActivity";

    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_TRANSACTION_ID = "transaction_id";
    private static final String ARG_AB_COLOR = "ab_color";
    private static final String ARG_IS_OPEN_MAIN = "is_open_main";
    private static final String ARG_IS_PUSH_NOTIFICATION = "is_push_notification";

    private String categoryId;
    private String transactionId;
    private String abColor;
    private boolean isOpenMain;
    private boolean isPushNotification;

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    /**
     * Builds the launch Intent; the key names must match the ones read in onCreate, and a null id
     * is stored as a null extra.
     */
    public static Intent newInstance(Context context, String categoryId, String transactionId,
                                     String abColor, boolean isOpenMain,
                                     boolean isPushNotification) {
        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra(ARG_CATEGORY_ID, categoryId);
        intent.putExtra(ARG_TRANSACTION_ID, transactionId);
        intent.putExtra(ARG_AB_COLOR, abColor);
        intent.putExtra(ARG_IS_OPEN_MAIN, isOpenMain);
        intent.putExtra(ARG_IS_PUSH_NOTIFICATION, isPushNotification);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Each value is taken only if its extra exists; otherwise the strings stay null and the
        // flags stay false.
        if (intent != null) {
            if (intent.hasExtra(ARG_CATEGORY_ID)) {
                categoryId = intent.getStringExtra(ARG_CATEGORY_ID);
            }

            if (intent.hasExtra(ARG_TRANSACTION_ID)) {
                transactionId = intent.getStringExtra(ARG_TRANSACTION_ID);
            }

            if (intent.hasExtra(ARG_AB_COLOR)) {
                abColor = intent.getStringExtra(ARG_AB_COLOR);
            }

            if (intent.hasExtra(ARG_IS_OPEN_MAIN)) {
                isOpenMain = intent.getBooleanExtra(ARG_IS_OPEN_MAIN, false);
            }

            if (intent.hasExtra(ARG_IS_PUSH_NOTIFICATION)) {
                isPushNotification = intent.getBooleanExtra(ARG_IS_PUSH_NOTIFICATION, false);
            }
        }

        // The toolbar description takes its title from a string resource and its background color
        // from the passed abColor, and its logo is cleared.
        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = getString(R.string.title_payment);
        theToolbar.logo = null;
        theToolbar.background.color = abColor;

        // The layout is set before VIVAToolbar is created from this activity and its toolbar
        // becomes the support action bar.
        setContentView(R.layout.activity_payment);
        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Up is enabled with the default indicator, since no tinted drawable is supplied here,
            // and the platform title is hidden in favour of theToolbar's title.
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // initToolbar is posted to the toolbar view, so the description is applied on the UI
        // thread after onCreate has returned.
        vivaToolbar.getToolbar().post(() ->
                vivaToolbar.initToolbar(theToolbar));

        // The fragment receives only the category and transaction ids; replace installs a new
        // instance on every onCreate.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_payment, PaymentFragment.newInstance(categoryId, transactionId)).commit();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Runs after onCreate completes and passes the application context.
        Function.initLocalConfig(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // The Up button is treated exactly like the back key, so it follows the same isOpenMain
        // rule.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; when isOpenMain is set, ActLanding is then started, and the
        // fade animation is applied to the transition.
        super.onBackPressed();
        if (isOpenMain) {
            startActivity(new Intent(this, ActLanding.class));
        }
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }
}
