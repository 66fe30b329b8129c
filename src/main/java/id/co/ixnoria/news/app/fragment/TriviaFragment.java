/*
 * Shows a trivia form fetched from a server, keeps it in a cache, and posts the user's answers
 * back. onCreate reads the trivia id and builds the adapter over the shared datas list. onStart
 * loads the login fields and calls checkCache, which fills the list from the cache, starts a fetch
 * through startRequestTrivia, or both. Each fetch response is parsed into gson, turned into typed
 * list items by fillData and cached under "trivia-" plus the id. submitTrivia is public and the
 * adapter receives this fragment; it checks required fields, then startTriviaSubmit posts the
 * answers and refetches on success, while onStop writes edited items back to the cache and cancels
 * both request tags.
 */
package id.co.ixnoria.news.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.TriviaActivity;
import id.co.ixnoria.news.app.adapter.TriviaAdapter;
import id.co.ixnoria.news.app.gson.GSONTrivia;
import id.co.ixnoria.news.app.gson.GSONTriviaSubmit;
import id.co.ixnoria.news.app.object.Cache;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.object.Trivia;
import id.co.ixnoria.news.app.util.CacheManager;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TriviaFragment extends Fragment {

    private static final String TAG = "TriviaFragment";
    private static final String TAG_TRIVIA = "trivia";
    private static final String TAG_TRIVIA_SUBMIT = "trivia_submit";

    /**
     * The trivia id read from these arguments also forms the cache key and both request tags, so a
     * null id gives keys ending in "-null" by string concatenation.
     */
    private static final String BUNDLE_TRIVIA_ID = "bundle_trivia_id";
    private static final String BUNDLE_IS_PUSH_NOTIFICATION = "bundle_is_push_notification";

    /**
     * Modes accepted by switchLayout; any other value leaves all three panels hidden.
     */
    private static final int LAYOUT_LOADING = 0;
    private static final int LAYOUT_CONTENT = 1;
    private static final int LAYOUT_ERROR = -1;

    private String triviaId;
    private boolean isPushNotification = false;

    private SwipeRefreshLayout layoutContent;
    private FrameLayout layoutLoading;
    private LinearLayout layoutError;

    private RecyclerView viewTrivias;

    private TextView viewErrorMessage;
    private AppCompatTextView viewRetry;

    /**
     * Refreshed on every onStart and sent as POST fields with both the fetch and the submit;
     * submitTrivia treats a non-empty email as a logged-in user.
     */
    private String username;
    private String email;
    private String fullname;
    private String appId;

    private TriviaAdapter adapter;
    private LinearLayoutManager layoutManager;

    private CacheManager cacheManager;

    /**
     * Last parsed server response. onStop copies the items in datas back into its trivias list
     * before caching it, and a successful submit sets it to null so that onStop skips caching.
     */
    private GSONTrivia gson;
    /**
     * Backing list shared with the adapter, one item per shown trivia element. Its size decides
     * whether a fetch shows a refresh spinner over the content or the full loading panel, and
     * whether an error is shown as a toast or as the error page.
     */
    private ArrayList<ItemObject> datas = new ArrayList<>();

    /**
     * Set when the login screen started by submitTrivia returns; checkCache consumes it on the
     * next start only if no other fetch was started there.
     */
    private boolean isForceRefresh = false;

    public static TriviaFragment newInstance(String triviaId, boolean isPushNotification) {
        TriviaFragment fragment = new TriviaFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_TRIVIA_ID, triviaId);
        args.putBoolean(BUNDLE_IS_PUSH_NOTIFICATION, isPushNotification);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; without them triviaId stays null and isPushNotification stays
        // false.
        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(BUNDLE_TRIVIA_ID))
                triviaId = args.getString(BUNDLE_TRIVIA_ID);
            if (args.containsKey(BUNDLE_IS_PUSH_NOTIFICATION))
                isPushNotification = args.getBoolean(BUNDLE_IS_PUSH_NOTIFICATION);
        }

        cacheManager = CacheManager.getInstance(getContext());

        // Built once per fragment and reused when the view is recreated. The adapter holds the
        // same datas instance, so clearing and refilling it and then calling notifyDataSetChanged
        // is enough to update the list.
        adapter = new TriviaAdapter(getActivity(), this, datas);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trivia, container, false);

        layoutContent = (SwipeRefreshLayout) view.findViewById(R.id.layout_content);
        layoutLoading = (FrameLayout) view.findViewById(R.id.layout_loading);
        layoutError = (LinearLayout) view.findViewById(R.id.layout_error);

        viewTrivias = (RecyclerView) view.findViewById(R.id.trivias);

        viewErrorMessage = (TextView) view.findViewById(R.id.error_message);
        viewRetry = (AppCompatTextView) view.findViewById(R.id.retry);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh and the retry button both start the same fetch, which replaces any
        // pending one.
        layoutContent.setOnRefreshListener(this::startRequestTrivia);

        viewTrivias.setLayoutManager(layoutManager);
        viewTrivias.setAdapter(adapter);

        viewRetry.setOnClickListener(v -> startRequestTrivia());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read on each start, so a login finished in another screen is picked up when this
        // fragment returns to the foreground.
        Map<String, String> preferences = Function.getLoginPreference(getActivity());
        this.username = preferences.get("login_states_username");
        this.email = preferences.get("login_states_email");
        this.fullname = preferences.get("login_states_fullname");
        this.appId = preferences.get("login_states_app_id");

        // Runs on every start, including a return from the login screen, so the form is rebuilt
        // from the cache each time.
        checkCache();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Caching happens only once a response has been parsed and has a trivias list. It is
        // rebuilt from datas, so elements whose type fillData skipped are dropped: a response with
        // five elements, one of an unlisted type, is cached with four.
        if (gson != null) {
            if (gson.trivias != null) {
                gson.trivias.clear();

                for (ItemObject data : datas) {
                    gson.trivias.add((Trivia) data.object);
                }

                cacheManager.saveCache(new Cache(TAG_TRIVIA + "-" + triviaId, new Gson().toJson(gson)));
            }
        }

        // Cancelling on stop keeps pending fetch or submit callbacks from reaching the stopped
        // fragment; the tags match those used when the requests were queued.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_TRIVIA + "-" + triviaId);
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_TRIVIA_SUBMIT + "-" + triviaId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the login screen started from submitTrivia; the result code is not
        // checked, so any return from it sets the refresh flag.
        switch (requestCode) {
            case 0:
                isForceRefresh = true;
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Hides all three panels and then shows one, so exactly one is visible after a known mode; the
     * message is used only for the error mode.
     */
    private void switchLayout(int mode, String message) {
        layoutContent.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);

        switch (mode) {
            case LAYOUT_CONTENT:
                layoutContent.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_LOADING:
                layoutLoading.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_ERROR:
                viewErrorMessage.setText(message);
                layoutError.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void setRefreshingLayout(final boolean isRefreshing) {
        // Posted to the view's message queue rather than set at once, so the refresh spinner
        // changes after the current UI work finishes.
        layoutContent.post(() -> layoutContent.setRefreshing(isRefreshing));
    }

    /**
     * Three cases: a fresh cache is shown and fetched again only when isForceRefresh is set; an
     * expired cache is shown and then fetched; no cache starts a fetch straight away. The flag is
     * cleared only in the first case, so otherwise it stays set until a later start finds a fresh
     * cache.
     */
    private void checkCache() {
        boolean requestDataInBackground = true;

        Cache cache = CacheManager.getInstance(getContext()).getCache(TAG_TRIVIA + "-" + triviaId);
        if (cache != null) {
            gson = new Gson().fromJson(cache.json, GSONTrivia.class);
            fillData(true);

            if (CacheManager.getInstance(getContext()).isCacheExpired(cache)) {
                startRequestTrivia();
                requestDataInBackground = false;
            }

        } else {
            startRequestTrivia();
            requestDataInBackground = false;
        }

        if (requestDataInBackground && isForceRefresh) {
            isForceRefresh = false;
            startRequestTrivia();
        }
    }

    private void fillData(boolean isCache) {
        // A network result (isCache false) is cached first, so the cache holds the raw response
        // with every element type, before datas is rebuilt from it.
        if (!isCache)
            CacheManager.getInstance(getContext()).saveCache(new Cache(TAG_TRIVIA + "-" + triviaId, new Gson().toJson(gson)));

        if (gson != null) {
            // Toolbar setup is handed to the host, which is cast to TriviaActivity, so this
            // fragment expects that activity as its host.
            if (getActivity() != null && gson.toolbar != null)
                ((TriviaActivity) getActivity()).initToolbar(gson.toolbar);

            // Cleared before rebuilding, so the list follows the server order and holds no items
            // from an earlier response.
            datas.clear();

            if (gson.trivias != null && gson.trivias.size() > 0) {
                for (Trivia trivia : gson.trivias) {
                    // These are the adapter item types. submitTrivia relies on TYPE_TRIVIA_INPUT_TEXT
                    // for text inputs and TYPE_TRIVIA_INPUT_OPTION for options. Unlisted types are
                    // skipped.
                    switch (trivia.type) {
                        case "image":
                            datas.add(new ItemObject(TriviaAdapter.TYPE_TRIVIA_IMAGE, trivia));
                            break;
                        case "title":
                            datas.add(new ItemObject(TriviaAdapter.TYPE_TRIVIA_TITLE, trivia));
                            break;
                        case "input-text":
                            datas.add(new ItemObject(TriviaAdapter.TYPE_TRIVIA_INPUT_TEXT, trivia));
                            break;
                        case "input-option":
                            datas.add(new ItemObject(TriviaAdapter.TYPE_TRIVIA_INPUT_OPTION, trivia));
                            break;
                        case "result-text":
                            datas.add(new ItemObject(TriviaAdapter.TYPE_TRIVIA_RESULT_TEXT, trivia));
                            break;
                        case "result-option":
                            datas.add(new ItemObject(TriviaAdapter.TYPE_TRIVIA_RESULT_OPTION, trivia));
                            break;
                        case "button-submit":
                            datas.add(new ItemObject(TriviaAdapter.TYPE_TRIVIA_BUTTON_SUBMIT, trivia));
                            break;
                    }
                }
            }

            adapter.notifyDataSetChanged();
        }

        // Always switches to the content panel and stops the spinner, even when gson is null or
        // has no trivias.
        switchLayout(LAYOUT_CONTENT, null);
        setRefreshingLayout(false);
    }

    private void startRequestTrivia() {
        // With items already shown, only the spinner appears over them; with an empty list, the
        // full loading panel replaces the page.
        if (datas.size() > 0) {
            setRefreshingLayout(true);

        } else {
            switchLayout(LAYOUT_LOADING, null);
        }

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.URL_TRIVIA,
                response -> {
                    try {
                        gson = new Gson().fromJson(response, GSONTrivia.class);
                        fillData(false);

                    } catch (Exception e) {
                        e.printStackTrace();

                        if (datas.size() > 0) {
                            Toast.makeText(getContext(), getString(R.string.label_error_json), Toast.LENGTH_SHORT).show();
                            setRefreshingLayout(false);

                        } else {
                            switchLayout(LAYOUT_ERROR, getString(R.string.label_error_json));
                        }
                    }
                },
                volleyError -> {
                    if (datas.size() > 0) {
                        Toast.makeText(getContext(), Function.parseVolleyError(volleyError), Toast.LENGTH_SHORT).show();
                        setRefreshingLayout(false);

                    } else {
                        switchLayout(LAYOUT_ERROR, Function.parseVolleyError(volleyError));
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("username", username);
                params.put("email", email);
                params.put("fullname", fullname);
                params.put("trivia_id", triviaId);
                params.put("app_id", appId);
                return params;
            }

        };

        // Any pending fetch for this trivia is cancelled before the new one is queued, so only the
        // latest fetch delivers its result.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_TRIVIA + "-" + triviaId);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_TRIVIA + "-" + triviaId);
    }

    /**
     * A non-empty email means the user is logged in; otherwise a toast is shown and the login
     * screen is opened with request code 0. Required fields collect their alert under the field
     * name, and keys keeps the order in which they were found, so the toast shows the first
     * unanswered field in list order. For example, an empty required text field "name" ahead of an
     * unanswered required group "q1" shows the alert for "name".
     */
    public void submitTrivia() {
        if (!email.isEmpty()) {
            ArrayList<String> keys = new ArrayList<>();
            ArrayList<String> answered = new ArrayList<>();
            Map<String, String> alerts = new HashMap<>();

            for (ItemObject data : datas) {
                Trivia trivia = (Trivia) data.object;

                if (data.type == TriviaAdapter.TYPE_TRIVIA_INPUT_TEXT) {
                    // A text field blocks submission only when it has a non-empty alert and its
                    // text is empty.
                    if (trivia.alert != null && !trivia.alert.isEmpty() && trivia.text.isEmpty()) {
                        alerts.put(trivia.name, trivia.alert);
                        keys.add(trivia.name);
                    }

                } else if (data.type == TriviaAdapter.TYPE_TRIVIA_INPUT_OPTION) {
                    // An option group blocks submission only while none of its options is
                    // selected; a selected option anywhere in the group clears its alert for good.
                    if (trivia.alert != null && !trivia.alert.isEmpty() && !answered.contains(trivia.name)) {
                        alerts.put(trivia.name, trivia.alert);
                        keys.add(trivia.name);
                    }

                    if (trivia.is_selected) {
                        alerts.remove(trivia.name);
                        answered.add(trivia.name);
                    }
                }
            }

            // keys can hold a group name more than once, but only names still present in alerts
            // stop the submission, so groups answered later in the list are passed over.
            for (String key : keys) {
                if (alerts.containsKey(key)) {
                    Toast.makeText(getContext(), alerts.get(key), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // The dialog is shown before the network check, so the no-connection, progress,
            // success and failure states all reuse this one dialog.
            SweetAlertDialog dialog = new SweetAlertDialog(getActivity());
            dialog.show();

            startTriviaSubmit(dialog);

        } else {
            Toast.makeText(getActivity(), getString(R.string.need_login_to_use_feature), Toast.LENGTH_LONG).show();
            startActivityForResult(ActLogin.newInstance(getActivity()), 0);
        }
    }

    /**
     * Progress state cannot be cancelled, so the dialog stays until the request's success or error
     * callback changes its state.
     */
    private static void dialogSubmitTriviaProgress(final SweetAlertDialog dialog) {
        dialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        dialog.setTitleText("MEMROSES");
        dialog.setContentText("Harap tunggu..");
        dialog.setCancelable(false);
    }

    /**
     * A null server message falls back to a built-in text; the dialog becomes cancelable and any
     * earlier confirm listener is cleared.
     */
    private static void dialogSubmitTriviaSuccess(final SweetAlertDialog dialog, final String message) {
        dialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        dialog.setTitleText("SUKSES");
        dialog.setContentText(message != null ? message : "Berhasil melakukan polling");
        dialog.setCancelable(true);
        dialog.setConfirmText("OK");
        dialog.setConfirmClickListener(null);
    }

    /**
     * Same shape as the success state with an error icon; the message can come from the server, a
     * parse exception or a Volley error.
     */
    private static void dialogSubmitTriviaFailed(final SweetAlertDialog dialog, final String message) {
        dialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        dialog.setTitleText("GAGAL");
        dialog.setContentText(message != null ? message : "Gagal melakukan polling.\nUlangi beberapa saat lagi.");
        dialog.setCancelable(true);
        dialog.setConfirmText("OK");
        dialog.setConfirmClickListener(null);
    }

    private void startTriviaSubmit(final SweetAlertDialog dialog) {
        // Nothing is sent while the fragment is detached from its activity.
        if (getActivity() != null) {
            if (!Function.isNetworkConnected(getActivity())) {
                dialogSubmitTriviaFailed(dialog, getString(R.string.title_no_connection));

            } else {
                dialogSubmitTriviaProgress(dialog);

                VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.URL_TRIVIA_SUBMIT,
                        response -> {
                            try {
                                GSONTriviaSubmit gsonTriviaSubmit = new Gson().fromJson(response, GSONTriviaSubmit.class);
                                // Only status 1 counts as success; any other status shows the
                                // server's message in the failure state.
                                if (gsonTriviaSubmit.status == 1) {
                                    dialogSubmitTriviaSuccess(dialog, gsonTriviaSubmit.message);

                                    // The cache is dropped before refetching, and the form held
                                    // here with it, so onStop does not write it back. If the
                                    // refetch fails, the next start fetches again instead of
                                    // showing the pre-submit form.
                                    CacheManager.getInstance(getContext()).deleteCache(TAG_TRIVIA + "-" + triviaId);
                                    gson = null;

                                    startRequestTrivia();

                                } else {
                                    dialogSubmitTriviaFailed(dialog, gsonTriviaSubmit.message);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                dialogSubmitTriviaFailed(dialog, e.getMessage());
                            }
                        },
                        volleyError -> dialogSubmitTriviaFailed(dialog, Function.parseVolleyError(volleyError))) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("username", username);
                        params.put("email", email);
                        params.put("fullname", fullname);
                        params.put("trivia_id", triviaId);
                        params.put("app_id", appId);

                        // Each text field is sent as params[name] with its text, and an option
                        // group only through its selected option's value. A group with no
                        // selection sends nothing, and if two options of one group are selected
                        // the later one in the list replaces the earlier in the map.
                        for (ItemObject data : datas) {
                            Trivia trivia = (Trivia) data.object;

                            if (data.type == TriviaAdapter.TYPE_TRIVIA_INPUT_TEXT) {
                                params.put("params[" + trivia.name + "]", trivia.text);

                            } else if (data.type == TriviaAdapter.TYPE_TRIVIA_INPUT_OPTION && trivia.is_selected) {
                                params.put("params[" + trivia.name + "]", trivia.value);
                            }
                        }

                        return params;
                    }

                };

                // Replaces any pending submit for this trivia so that only one submit request is
                // queued at a time.
                VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_TRIVIA_SUBMIT + "-" + triviaId);
                VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_TRIVIA_SUBMIT + "-" + triviaId);
            }
        }
    }

}
