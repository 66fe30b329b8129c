/*
 * Loads the payment packages for one category from the server and shows them as rows in a list,
 * then runs the purchase of a chosen package. openPaymentPackage opens a login dialog when no user
 * is stored. Otherwise it registers a transaction with the server. A pending answer starts a Play
 * Billing subscription for the package's SKU. The billing outcome, paid or not, goes back to the
 * server in an update request. When the server reports status 1, the host activity gets RESULT_OK
 * and goes back. The profile fields, category id, transaction id, package id and SKU are shared
 * fields that every request's parameters read when it is sent.
 */
package id.co.ixnoria.news.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.volley.Request;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.adapter.PaymentAdapter;
import id.co.ixnoria.news.app.dialog.LoginDialog;
import id.co.ixnoria.news.app.dialog.ProgressDialog;
import id.co.ixnoria.news.app.gson.GSONPaymentPackage;
import id.co.ixnoria.news.app.gson.GSONPaymentTransaction;
import id.co.ixnoria.news.app.object.ItemObject;
import id.co.ixnoria.news.app.object.ProductPackage;
import id.co.ixnoria.news.app.object.Profile;
import id.co.ixnoria.news.app.object.Transaction;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentFragment extends Fragment {

    private static final String TAG = "PaymentFragment";

    /**
     * Codes for switchLayout; any other value hides all three panels.
     */
    private static final int LAYOUT_LOADING = 0;
    private static final int LAYOUT_CONTENT = 1;
    private static final int LAYOUT_ERROR   = -1;

    /**
     * onActivityResult matches only this request code and ignores the result code, so the profile
     * is reloaded whether or not login succeeded.
     */
    private static final int REQUEST_LOGIN = 1;

    private static final String ARG_CATEGORY_ID = "category_id";
    private static final String ARG_TRANSACTION_ID = "transaction_id";

    /**
     * Each tag gets "-" plus a category or transaction id, so a cancel drops only requests for
     * that id; category "7" gives "get_payment_packages-7".
     */
    private static final String TAG_GET_PAYMENT_PACKAGES = "get_payment_packages";
    private static final String TAG_SUBMIT_TRANSACTION = "submit_transaction";
    private static final String TAG_UPDATE_TRANSACTION = "update_transaction";

    /*==============================================================================================
     * START ATTRIBUTE(S)
     *============================================================================================*/

    private final ProgressDialog dialogProgress = ProgressDialog.newInstance();
    private SwipeRefreshLayout layoutContent;
    private FrameLayout layoutLoading;
    private LinearLayout layoutError;
    private RecyclerView viewPayments;
    private AppCompatTextView viewRetry;
    private TextView viewErrorMessage;

    private LinearLayoutManager layoutManager;
    private PaymentAdapter adapter;

    /**
     * The adapter holds this same list instance from onCreate, so fillData must clear and refill
     * it in place rather than assign a new list.
     */
    private ArrayList<ItemObject> datas = new ArrayList<>();

    /**
     * Filled from the login preferences by initProfile; username and email go into every request
     * and into the profile row.
     */
    private String userName;
    private String email;
    private String fullName;
    private String imageURL;

    /**
     * Both come from the fragment arguments and may be null; a null id still makes a tag such as
     * "submit_transaction-null" through string concatenation.
     */
    private String categoryId;
    private String transactionId;

    /**
     * Set by openPaymentPackage just before the submit request; packageId goes into the submit and
     * update parameters, and googleSKU is the product bought in subscribePlayBilling.
     */
    private String packageId;
    private String googleSKU;

    /**
     * Holds the last transaction parsed from a submit or update response.
     */
    private Transaction transaction;

    /**
     * A new client is built for each purchase attempt and its connection is ended in
     * updateBillingTransaction.
     */
    private BillingClient billingClient;

    public PaymentFragment() {
        // Required empty public constructor
    }

    /**
     * Both ids go into the arguments Bundle, so they come back in onCreate after the system
     * recreates the fragment.
     */
    public static PaymentFragment newInstance(String categoryId, String transactionId) {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_TRANSACTION_ID, transactionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key leaves its field null.
        Bundle extras = getArguments();
        if (extras != null) {
            if (extras.containsKey(ARG_CATEGORY_ID)) {
                categoryId = extras.getString(ARG_CATEGORY_ID);
            }
            if (extras.containsKey(ARG_TRANSACTION_ID)) {
                transactionId = extras.getString(ARG_TRANSACTION_ID);
            }
        }

        // The adapter and manager are made here, not in onCreateView, so they and datas survive a
        // view being destroyed and rebuilt; onViewCreated attaches them to each new RecyclerView.
        adapter = new PaymentAdapter(getActivity(), this, datas);
        layoutManager = new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment, container, false);

        layoutContent = rootView.findViewById(R.id.layout_content);
        layoutLoading = rootView.findViewById(R.id.layout_loading);
        layoutError = rootView.findViewById(R.id.layout_error);
        viewPayments = rootView.findViewById(R.id.payments);
        viewErrorMessage = rootView.findViewById(R.id.error_message);
        viewRetry = rootView.findViewById(R.id.retry);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Pull-to-refresh is turned off; this layout only serves as the content panel that
        // switchLayout shows and hides.
        layoutContent.setEnabled(false);
        viewPayments.setLayoutManager(layoutManager);
        viewPayments.setAdapter(adapter);
        // Retry repeats the whole package request, including the loading panel.
        viewRetry.setOnClickListener(v -> startRequestPackages());

        // The profile must be loaded first, because the package request's getParams reads userName
        // and email.
        initProfile();
        startRequestPackages();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

        // Only the package and submit tags are cancelled here; the submit tag uses the current
        // transactionId, which may have changed since the request was queued.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_GET_PAYMENT_PACKAGES + "-" + categoryId);
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_SUBMIT_TRANSACTION + "-" + transactionId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the login screen, the profile is re-read and only the profile row is redrawn, so
        // the package list is not fetched again.
        if (requestCode == REQUEST_LOGIN) {
            initProfile();
            for (int i=0; i<datas.size(); i++) {
                ItemObject object = datas.get(i);
                // fillData adds exactly one profile row, so the loop stops at the first match.
                if (object.type == PaymentAdapter.TYPE_PROFILE) {
                    // A new Profile object replaces the old one, and notifyItemChanged rebinds
                    // just that position.
                    object.object = new Profile(userName, email, fullName, imageURL);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
            return;
        }

        // Any other request code is passed on to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initProfile() {
        // Map.get gives null for any key the preferences do not hold.
        Map<String, String> maps = Function.getLoginPreference(getActivity());
        userName = maps.get("login_states_username");
        email = maps.get("login_states_email");
        fullName = maps.get("login_states_fullname");
        imageURL = maps.get("login_states_avatar");
    }

    /**
     * All panels are hidden first, so at most one is visible afterwards; message is read only for
     * the error panel.
     */
    private void switchLayout(int type, String message) {
        layoutContent.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutError.setVisibility(View.GONE);
        switch (type) {
            case LAYOUT_LOADING:
                layoutLoading.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_CONTENT:
                layoutContent.setVisibility(View.VISIBLE);
                break;
            case LAYOUT_ERROR:
                viewErrorMessage.setText(message);
                layoutError.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * The row order is: optional category, profile, payment message, then one row per package.
     * With a category and 3 packages that is 6 rows, with the profile at position 1. A null
     * response object or a null packages list throws here, and the caller's catch turns that into
     * the JSON error panel.
     */
    private void fillData(GSONPaymentPackage gsonPaymentPackage) {
        datas.clear();

        if (gsonPaymentPackage.category != null) {
            datas.add(new ItemObject(PaymentAdapter.TYPE_CATEGORY, gsonPaymentPackage.category));
        }

        datas.add(new ItemObject(PaymentAdapter.TYPE_PROFILE, new Profile(userName, email, fullName, imageURL)));
        datas.add(new ItemObject(PaymentAdapter.TYPE_TEXT, getString(R.string.label_payment_message)));
        for (ProductPackage productPackage : gsonPaymentPackage.packages) {
            datas.add(new ItemObject(PaymentAdapter.TYPE_PACKAGE, productPackage));
        }

        adapter.notifyDataSetChanged();
        switchLayout(LAYOUT_CONTENT, null);
    }

    private void startRequestPackages() {
        // The loading panel stays up until a callback switches to content or error.
        switchLayout(LAYOUT_LOADING, null);

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.URL_GET_PAYMENT_PACKAGES,
                response -> {
                    // Callbacks can arrive after the fragment is detached; without isAdded the
                    // getString and view calls would run with no context.
                    if (isAdded()) {
                        try {
                            GSONPaymentPackage gsonPaymentPackage = new Gson().fromJson(response, GSONPaymentPackage.class);
                            fillData(gsonPaymentPackage);
                        } catch (Exception e) {
                            e.printStackTrace();
                            switchLayout(LAYOUT_ERROR, getString(R.string.label_error_json));
                        }
                    }
                }, error -> {
                    if (isAdded()) {
                        switchLayout(LAYOUT_ERROR, Function.parseVolleyError(error));
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> maps = new HashMap<>();
                // These values are read when Volley builds the body, so later changes to the
                // fields before sending are included.
                maps.put("username", userName);
                maps.put("email", email);
                maps.put("category_id", categoryId);
                return maps;
            }
        };

        // An earlier request with the same tag is dropped first, so repeated retries leave only
        // one response to handle.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_GET_PAYMENT_PACKAGES + "-" + categoryId);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_GET_PAYMENT_PACKAGES + "-" + categoryId);
    }

    /**
     * The dialog's button dismisses it and starts the login activity for a result, which returns
     * to onActivityResult with REQUEST_LOGIN.
     */
    public void openDialogLogin() {
        LoginDialog loginDialog = LoginDialog.newInstance();
        loginDialog.setOnNextClickListener(view -> {
            loginDialog.dismiss();
            startActivityForResult(ActLogin.newInstance(getActivity()), REQUEST_LOGIN);
        });

        // With no fragment manager, the fragment is not attached and the dialog is simply not
        // shown.
        if (getFragmentManager() != null) {
            loginDialog.show(getFragmentManager(), "dialog_login");
        }
    }

    public void openPaymentPackage(String packageId, String googleSKU) {
        // An empty username or email counts as logged out.
        if (userName.isEmpty() || email.isEmpty()) {
            openDialogLogin();
        }
        else {
            // Stored in fields because the asynchronous request parameters and the billing step
            // read them later.
            this.packageId = packageId;
            this.googleSKU = googleSKU;
            startSubmitTransaction();
        }
    }

    public void startSubmitTransaction() {
        // The progress dialog is shown before the request. Later steps call setLayout with 0 and
        // no icon for a working message, and with 1 and a success or failure icon for a final
        // result.
        dialogProgress.initLayout(0, 0, "Mendaftarkan Transaksi...");
        if (getFragmentManager() != null) {
            dialogProgress.show(getFragmentManager(), "dialog_progress");
        }

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.URL_SUBMIT_PAYMENT_TRANSACTION,
                response -> {
                    try {
                        GSONPaymentTransaction gsonPaymentTransaction = new Gson().fromJson(response, GSONPaymentTransaction.class);
                        // The server status picks one of three paths: 1 ends with a success icon
                        // and a listener that returns RESULT_OK, STATUS_FAILED shows the failure
                        // icon, and any other status moves on to Play Billing.
                        if (gsonPaymentTransaction.transaction != null) {
                            transaction = gsonPaymentTransaction.transaction;
                            if (transaction.status == 1) {
                                dialogProgress.setLayout(1, R.drawable.ic_success, transaction.statusMessage);
                                dialogProgress.setListener(() -> {
                                    if (getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().onBackPressed();
                                    }
                                });
                            }
                            else if (transaction.status == Transaction.STATUS_FAILED) {
                                dialogProgress.setLayout(1, R.drawable.ic_failed, transaction.statusMessage);
                            }
                            else {
                                // A pending transaction keeps the server's trx_id so later update
                                // requests and their tags use it.
                                transactionId = transaction.trxId;
                                subscribePlayBilling();
                            }
                        }
                        else {
                            // A response without a transaction object is shown as a generic
                            // request error.
                            dialogProgress.setLayout(1, R.drawable.ic_failed, getString(R.string.error_request_transaction));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogProgress.setLayout(1, R.drawable.ic_failed, getString(R.string.label_error_json));
                    }
                }, error ->
                dialogProgress.setLayout(1, R.drawable.ic_failed, Function.parseVolleyError(error)))
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> maps = new HashMap<>();
                maps.put("username", userName);
                maps.put("email", email);
                maps.put("category_id", categoryId);
                maps.put("package_id", packageId);
                // On the first submit this is the id from the arguments and may be null.
                maps.put("trx_id", transactionId);
                return maps;
            }
        };

        // The tag uses transactionId as it is now; after a pending answer the field holds the
        // server's trx_id, so later update tags differ from this one.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_SUBMIT_TRANSACTION + "-" + transactionId);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_SUBMIT_TRANSACTION + "-" + transactionId);
    }

    /**
     * Reuses the progress dialog already shown by startSubmitTransaction and only changes its
     * content, so a submit must have run first. Unlike the submit response there is no pending
     * path: status 1 is success and any other status shows the failure icon with the server's
     * message.
     */
    public void startUpdateTransaction(final String fId, final String fStatus, final String fDate, final String fData) {
        dialogProgress.setLayout(0, 0, "Menyimpan Transaksi...");

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, Constant.URL_UPDATE_PAYMENT_TRANSACTION,
                response -> {
                    try {
                        GSONPaymentTransaction gsonPaymentTransaction = new Gson().fromJson(response, GSONPaymentTransaction.class);
                        if (gsonPaymentTransaction.transaction != null) {
                            transaction = gsonPaymentTransaction.transaction;
                            if (transaction.status == 1) {
                                dialogProgress.setLayout(1, R.drawable.ic_success, transaction.statusMessage);
                                dialogProgress.setListener(() -> {
                                    if (getActivity() != null) {
                                        getActivity().setResult(Activity.RESULT_OK);
                                        getActivity().onBackPressed();
                                    }
                                });
                            }
                            else {
                                dialogProgress.setLayout(1, R.drawable.ic_failed, transaction.statusMessage);
                            }
                        }
                        else {
                            dialogProgress.setLayout(1, R.drawable.ic_failed, getString(R.string.error_request_transaction));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogProgress.setLayout(1, R.drawable.ic_failed, getString(R.string.label_error_json));
                    }
                }, error ->
                dialogProgress.setLayout(1, R.drawable.ic_failed, Function.parseVolleyError(error)))
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> maps = new HashMap<>();
                maps.put("username", userName);
                maps.put("email", email);
                maps.put("category_id", categoryId);
                maps.put("package_id", packageId);
                maps.put("trx_id", transactionId);
                // The f_ fields carry the billing outcome: the order id, the purchase state, the
                // time and the raw purchase JSON, or an empty id and the billing debug message
                // when there is no purchase.
                maps.put("f_id", fId);
                maps.put("f_status", fStatus);
                maps.put("f_date", fDate);
                maps.put("f_data", fData);
                return maps;
            }
        };

        // A pending update for the same transaction is cancelled before the new one is queued.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_UPDATE_TRANSACTION + "-" + transactionId);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request, TAG_UPDATE_TRANSACTION + "-" + transactionId);
    }

    /**
     * Buys the package's google_sku through Play Billing. The answer, paid or not, goes to the
     * server through startUpdateTransaction, which decides the transaction.
     */
    public void subscribePlayBilling() {
        // The billing library requires enablePendingPurchases before build; purchase results from
        // the launched flow reach updateBillingTransaction through setListener.
        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(this::updateBillingTransaction)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // A failed setup is reported straight to the server with no purchases, so the
                // update request still runs and the dialog gets a final state.
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    updateBillingTransaction(billingResult, null);
                    return;
                }

                ArrayList<String> skus = new ArrayList<>();
                skus.add(googleSKU);
                // Only googleSKU is queried, as a subscription, and only the first details entry
                // returned is used.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.SUBS).build();
                billingClient.querySkuDetailsAsync(params, (detailsResult, skuDetailsList) -> {
                    if (detailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                        // launchBillingFlow needs the current activity to show the purchase
                        // screen.
                        BillingResult flowResult = billingClient.launchBillingFlow(getActivity(), flowParams);
                        // On OK the purchase answer comes to the listener set above.
                        if (flowResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            updateBillingTransaction(flowResult, null);
                        }
                    } else {
                        // A failed query or an empty result is reported with the query's own
                        // result. An unknown SKU with an OK code and an empty list takes the
                        // no-purchase branch, because purchases is null.
                        updateBillingTransaction(detailsResult, null);
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * f_status is the purchase state (Purchase.PurchaseState.PURCHASED is "1"); without a purchase
     * it is UNSPECIFIED_STATE and f_data carries the billing message.
     */
    private void updateBillingTransaction(BillingResult billingResult, List<Purchase> purchases) {
        // The connection is ended before reporting. Every failure path in subscribePlayBilling and
        // the purchase listener come here, so each attempt's client is closed. For example, a user
        // who cancels gets a non-OK code with null purchases and is reported with an empty order
        // id and the current time.
        billingClient.endConnection();
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && !purchases.isEmpty()) {
            // Only the first purchase in the list is sent to the server.
            Purchase purchase = purchases.get(0);
            startUpdateTransaction(purchase.getOrderId(), String.valueOf(purchase.getPurchaseState()), String.valueOf(purchase.getPurchaseTime()), purchase.getOriginalJson());
        } else {
            startUpdateTransaction("", String.valueOf(Purchase.PurchaseState.UNSPECIFIED_STATE), String.valueOf(System.currentTimeMillis()), billingResult.getDebugMessage());
        }
    }

}
