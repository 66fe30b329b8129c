/*
 * Shows and posts comments for one article. The caller passes colour, type, id, title and image
 * through newInstance; onCreate builds the header and list, then loads the first page.
 * startRequestListComment fetches pages using last_create_date as a cursor. addData appends the
 * comments, moves the cursor to the last comment's epochtime and adds a trailing load-more row,
 * which the scroll listener or a post-layout check turns into the next request. The last row of
 * the shared datas list switches among load-more, loading and message types. Posting needs a
 * stored login email; after a successful post the list reloads and the result intent carries the
 * running success count.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.comscore.Analytics;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.adapter.CommentAdapter;
import id.co.ixnoria.news.app.gson.GSONListComment;
import id.co.ixnoria.news.app.gson.GSONSendComment;
import id.co.ixnoria.news.app.object.Comment;
import id.co.ixnoria.news.app.object.ItemView;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommentActivity extends AppCompatActivity {

    /**
     * Intent extra keys written by newInstance and read back in onCreate; each is read only when
     * present, so a missing extra leaves its field null.
     */
    private static final String EXTRA_AB_COLOR = "extra_ab_color";
    private static final String EXTRA_TYPE = "extra_type";
    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_IMAGE_URL = "extra_image_url";

    /**
     * Result extra holding successComment, the number of comments posted successfully since this
     * screen opened.
     */
    public static final String INTENT_SUCCESS_COMMENT = "intent_success_comment";

    public static final String TAG = "CommentActivity";
    /**
     * Base request tags; each use appends type and articleId, so cancelling touches only this
     * article's list or send requests.
     */
    public static final String TAG_LIST_COMMENT = "tag_list_comment";
    public static final String TAG_SEND_COMMENT = "tag_send_comment";

    /**
     * Prefix of screenName. With type "video", id "12" and title "Big News", screenName becomes
     * "comment_detail_video_screen_12-big-news".
     */
    private String name = "comment_detail";

    private String screenName;

    private SwipeRefreshLayout viewSwipeRefresh;
    private TextView viewMessage;
    private EditText viewComment;
    private AppCompatButton viewSubmit;

    private RecyclerView viewComments;
    private CommentAdapter adapter;
    /**
     * Rows shown by the adapter: comment rows, then at most one trailing load-more, loading or
     * message row. Each change here is followed by a notify call on the adapter.
     */
    private ArrayList<ItemView> datas = new ArrayList<>();
    private LinearLayoutManager layoutManager;

    private String abColor;
    private String type;
    private String articleId;
    private String title;
    private String imageURL;

    private String username;
    private String email;
    private String fullname;
    private String appId;
    private String userSocialId;

    /**
     * Paging cursor sent as last_create_date: 0 for a fresh load, otherwise the epochtime of the
     * last comment added by addData.
     */
    private Long lastCreateDate;
    /**
     * True while a send request is in flight; the submit click ignores taps until onSubmit(false)
     * runs.
     */
    private boolean isOnSubmit = false;
    /**
     * Counts successful posts and is sent back in the result intent, so the caller sees the total
     * rather than only the latest post.
     */
    private int successComment = 0;

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    private ImageView viewImage;
    private TextView viewContentTitle;
    private LinearLayout viewHeader;

    /**
     * abColor must be a colour string that Color.parseColor accepts, since onCreate parses it for
     * the header and the submit button; title must be non-null because onCreate lowercases it.
     */
    public static Intent newInstance(Context context, String abColor, String type, String id, String title,
                                     String imageURL) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra(EXTRA_AB_COLOR, abColor);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_IMAGE_URL, imageURL);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new CommentAdapter(this);
        layoutManager = new LinearLayoutManager(this);

        Intent intent = getIntent();
        if (null != intent) {
            if (intent.hasExtra(EXTRA_AB_COLOR)) {
                abColor = intent.getStringExtra(EXTRA_AB_COLOR);
            }
            if (intent.hasExtra(EXTRA_TYPE)) {
                type = intent.getStringExtra(EXTRA_TYPE);
            }
            if (intent.hasExtra(EXTRA_ID)) {
                articleId = intent.getStringExtra(EXTRA_ID);
            }
            if (intent.hasExtra(EXTRA_TITLE)) {
                title = intent.getStringExtra(EXTRA_TITLE);
            }
            if (intent.hasExtra(EXTRA_IMAGE_URL)) {
                imageURL = intent.getStringExtra(EXTRA_IMAGE_URL);
            }
        }

        // Built once and sent to analytics on every list request; spaces in the lowercased title
        // become hyphens.
        screenName = name + "_" + type + "_screen_" + articleId +
                "-" + title.toLowerCase(Locale.getDefault()).replace(" ", "-");

        // Read before the submit listener uses email; onStart reads the values again, so a login
        // finished in ActLogin is seen on return.
        loadLoginPreferences();

        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = getString(R.string.label_comment);
        theToolbar.logo = null;
        theToolbar.background.color = abColor;

        setContentView(R.layout.activity_comment);

        viewImage = findViewById(R.id.image);
        viewContentTitle = findViewById(R.id.content_title);
        viewHeader = findViewById(R.id.header);

        viewMessage = findViewById(R.id.message);
        viewSwipeRefresh = findViewById(R.id.swipe_refresh);
        viewComments = findViewById(R.id.comments);
        viewComment = findViewById(R.id.comment);
        viewSubmit = findViewById(R.id.submit);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        // Posted so initToolbar runs on a later pass of the main thread's queue rather than inside
        // onCreate; onCreateOptionsMenu repeats it once the menu exists.
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

        viewMessage.setVisibility(View.GONE);

        // Loads the article image as a circle and skips the memory cache; the default drawable
        // shows while loading and on failure.
        Glide.with(this)
                .load(imageURL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_image)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .circleCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .error(R.drawable.default_image)
                .into(viewImage);

        viewContentTitle.setText(title);

        viewHeader.setBackgroundColor(Color.parseColor(abColor));

        // Pull-to-refresh always reloads from the first page, which resets lastCreateDate to 0.
        viewSwipeRefresh.setOnRefreshListener(() -> startRequestListComment(false));
        viewComments.setHasFixedSize(true);
        viewComments.setLayoutManager(layoutManager);
        viewComments.setAdapter(adapter);
        viewComments.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Set while the last row is off screen, so a load starts only when that row scrolls
            // back into view, not on every scroll event while it stays visible.
            private boolean lastRowOffScreen = false;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                if (lm != null) {
                    int totalItemCount = lm.getItemCount();
                    // -1 means nothing is laid out.
                    int lastVisiblePosition = ((LinearLayoutManager) lm).findLastVisibleItemPosition();

                    // Example: 20 comments plus the trailing row give 21 items, so the last row is
                    // visible when lastVisiblePosition is 20.
                    if ((lastVisiblePosition + 1) == totalItemCount) {
                        // the TYPE_MESSAGE row is the "load more" / retry row at the end of the list
                        if (lastRowOffScreen) {
                            // Skipped while the refresh spinner shows, and run only when the
                            // visible last row is a message row, so a loading row never starts a
                            // second request; a message row holding an error also retries this
                            // way.
                            if (!viewSwipeRefresh.isRefreshing())
                                if (datas.size() > lastVisiblePosition && lastVisiblePosition > -1
                                        && datas.get(lastVisiblePosition).type == CommentAdapter.TYPE_MESSAGE)
                                    startRequestListComment(true);
                        }
                        lastRowOffScreen = false;
                    } else {
                        lastRowOffScreen = true;
                    }
                }
            }
        });

        viewSubmit.setBackgroundColor(Color.parseColor(abColor));
        viewSubmit.setOnClickListener(view -> {
            // An empty stored email counts as logged out. The text must be longer than 6
            // characters: "hello!" (6) is refused and "hello!!" (7) is sent; isOnSubmit drops taps
            // while a post is pending.
            if (!email.isEmpty()) {
                if (viewComment.getText().toString().length() <= 6)
                    Toast.makeText(this, "Komentar terlalu pendek!.", Toast.LENGTH_SHORT).show();
                else if (!isOnSubmit)
                    startRequestSubmitComment();
            } else {
                Toast.makeText(this, getString(R.string.need_login_to_use_feature), Toast.LENGTH_LONG).show();
                // Opens login; onStart reloads the preferences when this screen comes back.
                startActivity(new Intent(this, ActLogin.class));
            }
        });

        // First page load; the swipe spinner shows until the response or the error arrives.
        startRequestListComment(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The toolbar home button also ends here, so both exits use the fade pair.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the login fields each time the screen becomes visible, for example after
        // returning from ActLogin.
        loadLoginPreferences();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with notifyExitForeground in onPause.
        Analytics.notifyEnterForeground();
    }

    @Override
    protected void onPause() {
        Analytics.notifyExitForeground();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels this article's list and send requests, so Volley does not deliver their
        // callbacks once the screen is stopped.
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_LIST_COMMENT + "_" + type + "_" + articleId);
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_SEND_COMMENT + "_" + type + "_" + articleId);
    }

    private void loadLoginPreferences() {
        // Each field holds whatever the map returns for its key; getParams sends these values as
        // they are.
        Map<String, String> loginPreference = Function.getLoginPreference(this);
        username = loginPreference.get("login_states_username");
        email = loginPreference.get("login_states_email");
        fullname = loginPreference.get("login_states_fullname");
        appId = loginPreference.get("login_states_app_id");
        userSocialId = loginPreference.get("login_states_user_social_id");
    }

    private void setSwipeRefresh(final boolean is_refresing) {
        // Changes the spinner only when its state differs from the one requested, and posts the
        // change to the view's queue instead of applying it directly.
        if (viewSwipeRefresh.isRefreshing() != is_refresing)
            viewSwipeRefresh.post(() -> viewSwipeRefresh.setRefreshing(is_refresing));
    }

    /**
     * When rows already exist, the message goes in the last row, which becomes a type 2 "tap to
     * refresh" row (a new row after a last comment). With no rows, the full-screen message view is
     * shown.
     */
    private void showMessage(String message) {
        viewMessage.setVisibility(View.GONE);
        if (datas.size() > 0) {
            // Rows exist, so the message is also shown as a toast.
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            // A comment row is kept: the message goes in a new row after it.
            if (datas.get(datas.size() - 1).type == CommentAdapter.TYPE_COMMENT) {
                datas.add(new ItemView(CommentAdapter.TYPE_MESSAGE, ""));
                adapter.notifyItemInserted(datas.size() - 1);
            }
            // Otherwise the trailing load-more or loading row is reused; for example, a failed
            // load more turns its loading row into the message row.
            ItemView lastRow = datas.get(datas.size() - 1);
            lastRow.type = CommentAdapter.TYPE_MESSAGE;
            lastRow.string_1 = message + "\n" + getString(R.string.label_tap_to_refresh);
            adapter.notifyItemChanged(datas.size() - 1);
        } else {
            // With no rows, the hint tells the user to pull down instead.
            message += "\n" + getString(R.string.label_pull_down_to_refresh);
            viewMessage.setVisibility(View.VISIBLE);
            viewMessage.setText(message);
        }
    }

    /**
     * Used only for load more: the trailing load-more row becomes a loading row, while a fresh
     * load relies on the swipe spinner.
     */
    private void showProgress(boolean isMore) {
        if (datas.size() > 0 && isMore) {
            // TYPE_LOADING shows a loading row in place of the last row
            datas.get(datas.size() - 1).type = CommentAdapter.TYPE_LOADING;
            adapter.notifyItemChanged(datas.size() - 1);
        }
    }

    private void addData(ArrayList<Comment> response, boolean isMore) {
        // A fresh load replaces all rows.
        if (!isMore) {
            datas.clear();
        }

        // keep only comment rows
        for (int i = datas.size() - 1; i >= 0; i--)
            if (datas.get(i).type != CommentAdapter.TYPE_COMMENT) {
                // Iterating from the end keeps the indexes of unvisited rows valid while rows are
                // removed; this drops the loading row left by showProgress.
                datas.remove(i);
            }

        // Comments are appended in response order, and the cursor ends at the last one's
        // epochtime, which the next page request sends.
        for (Comment comment : response) {
            datas.add(new ItemView(CommentAdapter.TYPE_COMMENT, comment.name, comment.comment_text, comment.epochtime));

            lastCreateDate = comment.epochtime;
        }

        // A load-more row is added only when this page returned comments; an empty page leaves no
        // trailing row, so scrolling stops asking for more. Example: 10 comments plus a loading
        // row and a 5-comment page give 16 rows, while a 0-comment page leaves 10 rows.
        if (datas.size() > 0 & response.size() > 0) {
            datas.add(new ItemView(CommentAdapter.TYPE_MESSAGE, getString(R.string.label_load_more)));
        }

        adapter.setDatas(datas, isMore);
        adapter.notifyDataSetChanged();

        // After layout, if the load-more row is already on screen because the list is shorter than
        // the screen, the next page is requested at once; this repeats until the screen fills or a
        // page comes back empty.
        viewComments.post(() -> {
            LinearLayoutManager lm = (LinearLayoutManager) viewComments.getLayoutManager();
            if (lm != null) {
                int lastVisiblePosition = lm.findLastVisibleItemPosition();
                if (datas.size() > lastVisiblePosition && lastVisiblePosition > -1
                        && datas.get(lastVisiblePosition).type == CommentAdapter.TYPE_MESSAGE)
                    startRequestListComment(true);
            }
        });
    }

    public void startRequestListComment(final boolean isMore) {

        // Analytics run on every call, including each load-more page.
        Analytics.start(getApplicationContext());
        id.co.ixnoria.news.app.services.Analytics.sendFirebaseScreenAnalytic(this, screenName);
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent("ScreenComment", 1);

        if (!Function.isNetworkConnected(this)) {
            // Without a network no request is made; the message goes to the last row or to the
            // full-screen view.
            showMessage(getString(R.string.title_no_connection));
            setSwipeRefresh(false);
        } else {
            if (!isMore)
                lastCreateDate = (long) 0;
            viewMessage.setVisibility(View.GONE);

            // The spinner also shows for load more, which stops the scroll listener from starting
            // another request.
            showProgress(isMore);
            setSwipeRefresh(true);

            VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST,
                    Constant.URL_LIST_COMMENT,
                    response -> {
                        Gson gson = new GsonBuilder().create();
                        try {
                            GSONListComment data = gson.fromJson(response, GSONListComment.class);
                            // A null response list leaves the rows as they were.
                            if (data.response != null)
                                addData(data.response, isMore);
                            // Covers both a fresh load with no comments and a null response while
                            // the list is empty.
                            if (datas.size() == 0)
                                showMessage(getString(R.string.label_empty_list));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or row-building failure shows the JSON error message; the
                            // spinner is still stopped below.
                            showMessage(getString(R.string.label_error_json));
                        }
                        setSwipeRefresh(false);
                    },
                    error -> {
                        setSwipeRefresh(false);
                        showMessage(Function.parseVolleyError(error));
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("email", email);
                    params.put("fullname", fullname);
                    params.put("type", type);
                    params.put("article_id", articleId);
                    // lastCreateDate is read when Volley builds the body, after the reset above.
                    params.put("last_create_date", String.valueOf(lastCreateDate));
                    return params;
                }
            };

            // A 30-second timeout with zero retries, so a single failure reaches the error
            // callback.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // Cancelling first keeps at most one list request per article in the queue; a
            // pull-to-refresh during a load more replaces the load-more request.
            VolleySingleton.getInstance(this).cancelPendingRequests(TAG_LIST_COMMENT + "_" + type + "_" + articleId);
            VolleySingleton.getInstance(this).addToRequestQueue(request, TAG_LIST_COMMENT + "_" + type + "_" + articleId);

        }
    }

    private void onSubmit(boolean on_submit) {
        // Disables the field and the button while sending, so the text read in getParams stays the
        // same.
        isOnSubmit = on_submit;
        viewComment.setEnabled(!on_submit);
        viewSubmit.setEnabled(!on_submit);
    }

    private void startRequestSubmitComment() {
        // No request is made without a network, and isOnSubmit stays false so the user can try
        // again.
        if (!Function.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.title_no_connection), Toast.LENGTH_SHORT).show();
        } else {
            onSubmit(true);

            VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST,
                    Constant.URL_SEND_COMMENT,
                    response -> {
                        Gson gson = new GsonBuilder().create();
                        try {
                            GSONSendComment data = gson.fromJson(response, GSONSendComment.class);
                            // Status 1 counts as success; any other status only re-enables input.
                            // In both cases the server's message is toasted when it is non-empty.
                            if (data.status == 1) {
                                id.co.ixnoria.news.app.services.Analytics.sendFirebaseAnalytic(getBaseContext(), "interaction_event", "event", "interaction", "comment", type + "_" + articleId + "-" + title.toLowerCase(Locale.getDefault()).replace(" ", "-"), 1);
                                AppEventsLogger logger = AppEventsLogger.newLogger(this);
                                logger.logEvent("ActionComment_" + articleId, 1);

                                // The result is set again on each success with the new total, so
                                // it holds the latest count whenever the screen closes.
                                ++successComment;
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra(INTENT_SUCCESS_COMMENT, successComment);
                                setResult(RESULT_OK, returnIntent);
                                viewComment.setText("");
                                onSubmit(false);

                                // Reloads from the first page after one second so the new comment
                                // can appear.
                                new Handler().postDelayed(() -> startRequestListComment(false), 1000);
                            } else {
                                onSubmit(false);
                            }
                            if (!data.message.isEmpty())
                                Toast.makeText(this, data.message, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure toasts the exception message and still reloads the
                            // list after one second.
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            onSubmit(false);
                            new Handler().postDelayed(() -> startRequestListComment(false), 1000);
                        }
                    },
                    error -> {
                        // On a network or server error the typed text is cleared and input is
                        // re-enabled; the list is not reloaded.
                        Toast.makeText(this, Function.parseVolleyError(error), Toast.LENGTH_SHORT).show();
                        viewComment.setText("");
                        onSubmit(false);
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("username", username);
                    params.put("email", email);
                    params.put("fullname", fullname);
                    params.put("type", type);
                    params.put("article_id", articleId);
                    // Read from the field when the body is built; the field is disabled for the
                    // whole send.
                    params.put("comment_text", viewComment.getText().toString());
                    params.put("app_id", appId);
                    // user_social_id is sent only when it is non-empty.
                    if (!userSocialId.isEmpty())
                        params.put("user_social_id", userSocialId);
                    return params;
                }
            };

            // Cancels any earlier send for this article before queuing this one.
            VolleySingleton.getInstance(this).cancelPendingRequests(TAG_SEND_COMMENT + "_" + type + "_" + articleId);
            VolleySingleton.getInstance(this).addToRequestQueue(request, TAG_SEND_COMMENT + "_" + type + "_" + articleId);
        }
    }
}
