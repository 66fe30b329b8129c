/*
 * Lets the user add an item to the server favorites or remove it. addFavorite shows a confirmation
 * dialog; its confirm button sends the add request when email is set, and otherwise flags
 * isOnAddFavorite and opens ActLogin. startRequestDeleteFavorite posts at once, with no dialog.
 * Both requests post email, content_type and content_id. On a true status they log a Firebase
 * analytics event, and a non-empty server message or any error is shown as a toast.
 */
package id.co.ixnoria.news.app.util;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.gson.GSONFavorite;
import id.co.ixnoria.news.app.services.Analytics;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Sends add and delete favorite requests for one item. The caller sets contentType, contentId,
 * contentTitle and email before a request. Each request keeps the values the fields held when it
 * was made, so the caller may set them for another item while it is still queued.
 */
public class FavoriteUtil {
    private static final String TAG = FavoriteUtil.class.getSimpleName();

    /**
     * Each request's tag gets "_" + contentType + "_" + contentId appended; for example, type
     * "news" and id "123" give "add_favorite_news_123".
     */
    private static final String TAG_ADD_FAVORITE = "add_favorite";
    private static final String TAG_DELETE_FAVORITE = "delete_favorite";

    private Context context;

    public String contentType;
    public String contentId;
    public String contentTitle;

    // component
    private SweetAlertDialog dialogAddFavorite;

    /**
     * Set to true only when an add is confirmed without an email; no method in this class sets it
     * back to false.
     */
    public boolean isOnAddFavorite;

    /**
     * Sets only the type; contentId, contentTitle and email must still be set through their public
     * fields before a request.
     */
    public FavoriteUtil(Context context, String type) {
        this.context = context;
        this.contentType = type;
    }

    public FavoriteUtil(Context context) {
        this.context = context;
    }

    /**
     * A null or empty value makes the confirm button open the login screen instead of sending the
     * add request.
     */
    public String email;

    public void addFavorite() {
        // Dismisses and drops any dialog still open from an earlier call, so this object keeps at
        // most one confirmation dialog.
        if (dialogAddFavorite != null) {
            dialogAddFavorite.dismiss();
            dialogAddFavorite = null;
        }

        dialogAddFavorite = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                .setTitleText(context.getString(R.string.label_favorite_navigation_title))
                .setContentText(contentTitle)
                .setConfirmText(context.getString(R.string.label_favorite_yes))
                .setCancelText(context.getString(R.string.label_favorite_no))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        if (email != null && !email.isEmpty()) {
                            startRequestAddFavorite();
                        } else {
                            isOnAddFavorite = true;
                            Toast.makeText(context, context.getString(R.string.need_login_to_use_feature), Toast.LENGTH_LONG).show();

                            // In this branch the add request is not sent; only the flag, the toast
                            // and the login screen follow.
                            Intent socialLogin =  new Intent(context, ActLogin.class);
                            context.startActivity(socialLogin);
                        }
                    }
                });
        dialogAddFavorite.show();
    }

    public void startRequestAddFavorite() {
        // Also closes the confirmation dialog, so this works both from its confirm button and when
        // called on its own.
        if (dialogAddFavorite != null) {
            dialogAddFavorite.dismiss();
            dialogAddFavorite = null;
        }

        // With no network, a toast is shown and nothing is queued; the dialog has already been
        // closed at this point.
        if (!Function.isNetworkConnected(context)) {
            Toast.makeText(context, context.getString(R.string.title_no_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        final String requestEmail = email;
        final String requestType = contentType;
        final String requestId = contentId;
        final String requestTitle = contentTitle;
        VolleyStringRequest vsr = new VolleyStringRequest(Request.Method.POST, Constant.URL_ADD_FAVORITE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    GSONFavorite result = gson.fromJson(response, GSONFavorite.class);
                    // status is a boolean here, and only true logs the analytics event.
                    if (result.status) {
                        String eventLabel = "interaction_event";
                        String eventType = "event";
                        String eventCategory = "interaction";
                        String eventAction = "add_favorite";
                        // For example, type "news", id "123" and title "Hello World" give
                        // "news_123-hello-world". contentTitle must be set here; otherwise the
                        // catch below shows the exception message.
                        String eventKey = requestType + "_" + requestId + "-" + requestTitle.toLowerCase(Locale.getDefault()).replace(" ", "-");

                        Analytics.sendFirebaseAnalytic(context, eventLabel, eventType, eventCategory, eventAction, eventKey, 1);
                    }

                    // The message is shown whatever the status. A null message throws here, and
                    // the catch then shows the exception message instead.
                    if (!result.message.isEmpty()) {
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures arrive here, and Function.parseVolleyError turns them
                // into the toast text.
                Toast.makeText(context, Function.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mapParam = new HashMap<>();
                mapParam.put("email", requestEmail);
                mapParam.put("content_type", requestType);
                mapParam.put("content_id", requestId);
                return mapParam;
            }

        };

        // The tag is built from the fields, which at this point still hold the same values as
        // requestType and requestId.
        VolleySingleton.getInstance(context).cancelPendingRequests(TAG_ADD_FAVORITE + "_" + contentType + "_" + contentId);
        VolleySingleton.getInstance(context).addToRequestQueue(vsr, TAG_ADD_FAVORITE + "_" + contentType + "_" + contentId);
    }

    public void cancelRequestAddFavorite() {
        // Returns without cancelling when the type or id is null or empty. Otherwise it cancels
        // only under the tag built from the values the fields hold now, so the same item must
        // still be set as when the request was queued.
        if (contentType == null || contentType.isEmpty()) {
            return;
        }

        if (contentId == null || contentId.isEmpty()) {
            return;
        }

        VolleySingleton.getInstance(context).cancelPendingRequests(TAG_ADD_FAVORITE + "_" + contentType + "_" + contentId);
    }

    /**
     * Unlike the add flow, there is no confirmation dialog and no check of email, so whatever
     * email holds is posted.
     */
    public void startRequestDeleteFavorite() {
        if (!Function.isNetworkConnected(context)) {
            Toast.makeText(context, context.getString(R.string.title_no_connection), Toast.LENGTH_SHORT).show();
            return;
        }

        final String requestEmail = email;
        final String requestType = contentType;
        final String requestId = contentId;
        final String requestTitle = contentTitle;
        VolleyStringRequest vsr = new VolleyStringRequest(Request.Method.POST, Constant.URL_DELETE_FAVORITE, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson gson = new Gson();
                    GSONFavorite result = gson.fromJson(response, GSONFavorite.class);
                    // Uses the same event fields and key pattern as the add flow, except the
                    // action, so contentTitle must be set here too.
                    if (result.status) {
                        String eventLabel = "interaction_event";
                        String eventType = "event";
                        String eventCategory = "interaction";
                        String eventAction = "delete_favorite";
                        String eventKey = requestType + "_" + requestId + "-" + requestTitle.toLowerCase(Locale.getDefault()).replace(" ", "-");

                        Analytics.sendFirebaseAnalytic(context, eventLabel, eventType, eventCategory, eventAction, eventKey, 1);
                    }

                    if (!result.message.isEmpty()) {
                        Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, Function.parseVolleyError(error), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> mapParam = new HashMap<>();
                mapParam.put("email", requestEmail);
                mapParam.put("content_type", requestType);
                mapParam.put("content_id", requestId);
                return mapParam;
            }

        };

        // For type "news" and id "123" the tag is "delete_favorite_news_123". Because the prefixes
        // differ, the add and delete tags for one item never match.
        VolleySingleton.getInstance(context).cancelPendingRequests(TAG_DELETE_FAVORITE + "_" + contentType + "_" + contentId);
        VolleySingleton.getInstance(context).addToRequestQueue(vsr, TAG_DELETE_FAVORITE + "_" + contentType + "_" + contentId);
    }

    /**
     * Applies the same guards and tag rule as cancelRequestAddFavorite, but with the delete tag.
     */
    public void cancelRequestDeleteFavorite() {
        if (contentType == null || contentType.isEmpty()) {
            return;
        }

        if (contentId == null || contentId.isEmpty()) {
            return;
        }

        VolleySingleton.getInstance(context).cancelPendingRequests(TAG_DELETE_FAVORITE + "_" + contentType + "_" + contentId);
    }

}
