/*
 * Shows the article's image and title from the intent extras and, on submit, posts the number of
 * whole stars for article_id. The submit button is disabled while a request is in flight and
 * enabled again on either answer. Requests are tagged per article, so a second submit cancels the
 * first and onStop cancels any pending one. theToolbar carries the rate title and is applied after
 * layout and again after the options menu is built.
 */
package id.co.ixnoria.news.app.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.gson.GSONSendComment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Rates one article: the stars chosen are posted to Constant.NEWS_RATES (with the login email,
 * empty when logged out) and the server's message is shown. A rating the server accepts (status 1) closes the screen. Started by Function.openRate.
 */
public class ActRating extends AppCompatActivity {

    /**
     * Extra keys read once in onCreate; articleId also suffixes the request tag.
     */
    private static final String EXTRA_ARTICLE_ID = "article_id";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_IMAGE_URL = "image_url";

    /**
     * Used with "_" and the article id appended, so each article's rating request has its own tag.
     */
    public static final String TAG_SEND_RATE = "tag_send_rate";

    private String articleId;
    private String title;
    private String imageURL;

    private RatingBar viewRating;
    private AppCompatButton viewSubmit;

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        articleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        imageURL = getIntent().getStringExtra(EXTRA_IMAGE_URL);

        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = getString(R.string.label_rate);
        theToolbar.logo = null;

        setContentView(R.layout.activity_rating);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_black_24dp);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setHomeAsUpIndicator(drawable);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        // Posted so the model is applied once the toolbar is laid out.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

        ImageView viewImage = findViewById(R.id.image);
        TextView viewTitle = findViewById(R.id.title);
        viewRating = findViewById(R.id.rating);
        viewSubmit = findViewById(R.id.submit);

        Glide.with(this)
                .load(imageURL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(viewImage);
        viewTitle.setText(title);

        viewSubmit.setOnClickListener(view -> {
            // Zero stars, or any value under 1, only shows a hint; nothing is sent.
            if (viewRating.getRating() < 1)
                Toast.makeText(this, R.string.label_rate_choose, Toast.LENGTH_SHORT).show();
            else
                startRequestSendRate();
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Applied again after the options menu is built.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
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
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen cancels the pending rating, so its toast and the close never run.
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_SEND_RATE + "_" + articleId);
    }

    private void startRequestSendRate() {
        // Checked before disabling the button, so an offline tap leaves it enabled.
        if (!Function.isNetworkConnected(this)) {
            Toast.makeText(this, R.string.title_no_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        viewSubmit.setEnabled(false);

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.NEWS_RATES,
                response -> {
                    // Re-enabled before parsing, so a bad body does not leave the button disabled.
                    viewSubmit.setEnabled(true);
                    try {
                        GSONSendComment data = new Gson().fromJson(response, GSONSendComment.class);
                        Toast.makeText(this, data.message, Toast.LENGTH_SHORT).show();
                        // Only an accepted rating closes the screen; a refusal keeps it open with
                        // the message shown.
                        if (data.status == 1)
                            onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, R.string.label_error_json, Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    viewSubmit.setEnabled(true);
                    Toast.makeText(this, Function.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("article_id", articleId);
                // The cast truncates, so 3.5 stars would be sent as "3".
                params.put("rating", String.valueOf((int) viewRating.getRating()));
                // getParams runs when Volley sends the request, so the rating and the email are
                // read at that time, not at the tap.
                params.put("email", Function.getLoginPreference(ActRating.this).get("login_states_email"));
                return params;
            }
        };

        // Cancelling first keeps at most one rating request per article queued.
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_SEND_RATE + "_" + articleId);
        VolleySingleton.getInstance(this).addToRequestQueue(request, TAG_SEND_RATE + "_" + articleId);
    }
}
