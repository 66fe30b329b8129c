/*
 * Lets the signed-in user change the password. The Save button checks the three fields locally,
 * then posts the email with the old and new password to the password update endpoint. onStart
 * reloads the account identity from the login preferences into fields, and getParams reads the
 * email from there. A single SweetAlertDialog per submit is switched between progress, success and
 * failure states. A successful change clears the form.
 */
package id.co.ixnoria.news.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.gson.GSONPasswordSubmit;
import id.co.ixnoria.news.app.services.Validation;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordFragment extends Fragment {
  private static final String TAG = "ResetPasswordFragment";

  private static final String TAG_PASSWORD_SUBMIT = "password_submit";

  /**
   * Set in onStart from the login preferences. Only email is sent with the request.
   */
  private String username;
  private String email;
  private EditText viewOldPassword;
  private EditText viewNewPassword;
  private EditText viewReTypePassword;
  private Button viewSave;

  public ResetPasswordFragment() {
    // Required empty public constructor
  }

  public static ResetPasswordFragment newInstance() {
    return new ResetPasswordFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View view = inflater.inflate(R.layout.fragment_reset_password, container, false);

    viewOldPassword       = view.findViewById(R.id.old_password);

    viewNewPassword       = view.findViewById(R.id.new_password);

    viewReTypePassword    = view.findViewById(R.id.retype_password);

    viewSave        = view.findViewById(R.id.save);

    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    viewSave.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // All three checks run without an early return, so several fields can show errors
        // together. Each failure calls requestFocus, so the last failing field ends up focused.
        // For example, if both the old password and the confirmation fail, the confirmation field
        // has focus.
        boolean valid = true;
        Validation validation = new Validation();
        if (!validation.isLengthValid(viewOldPassword.getText().toString())) {
          viewOldPassword.setError(getResources().getString(R.string.label_update_old_password_character_length));
          viewOldPassword.requestFocus();
          valid = false;
        }

        if (!validation.isLengthValid(viewNewPassword.getText().toString())) {
          viewNewPassword.setError(getResources().getString(R.string.label_update_new_password_character_length));
          viewNewPassword.requestFocus();
          valid = false;
        }

        // The match check runs even when the new password failed its length check. An empty new
        // password and an empty confirmation count as matching here, and only the length check
        // rejects them.
        if (!viewNewPassword.getText().toString().equals(viewReTypePassword.getText().toString())) {
          viewReTypePassword.setError(getResources().getString(R.string.label_update_retype_password_not_match));
          viewReTypePassword.requestFocus();
          valid = false;
        }

        if (valid) {
          submitPassword();
        }
      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Read on every start, so a changed login is picked up before the next submit.
    Map<String, String> loginPreference = Function.getLoginPreference(getActivity());
    username = loginPreference.get("login_states_username");
    email = loginPreference.get("login_states_email");
  }

  private void submitPassword() {
    // The dialog is shown in its default state, then startPasswordSubmit switches it to progress
    // or failure right away.
    SweetAlertDialog progressDialog = new SweetAlertDialog(getActivity());
    progressDialog.show();
    startPasswordSubmit(progressDialog);
  }

  /**
   * Called only after a successful change. Focus returns to the first field, ready for another
   * entry.
   */
  private void resetForm() {
    viewOldPassword.setText("");
    viewNewPassword.setText("");
    viewReTypePassword.setText("");
    viewOldPassword.requestFocus();
  }

  private static void dialogSubmitPasswordProgress(SweetAlertDialog pDialog) {
    pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
    pDialog.setTitleText("MEMROSES");
    pDialog.setContentText("Harap tunggu..");
    // Not cancelable while waiting. The success and failed states make it cancelable again.
    pDialog.setCancelable(false);
  }

  /**
   * message holds the server's success message here. Null falls back to the default text.
   */
  private static void dialogSubmitPasswordSuccess(SweetAlertDialog pDialog, String message) {
    pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
    pDialog.setTitleText("SUKSES");
    pDialog.setContentText(message == null ? "Berhasil mengubah password" : message);
    pDialog.setCancelable(true);
    pDialog.setConfirmText("OK");
    pDialog.setConfirmClickListener(null);
  }

  private static void dialogSubmitPasswordFailed(SweetAlertDialog pDialog, String errorDescription) {
    pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
    pDialog.setTitleText("GAGAL");
    String text = "Gagal mengubah password.\nUlangi beberapa saat lagi.";
    // A null description, such as an exception without a message, shows the generic retry text
    // instead.
    pDialog.setContentText(errorDescription == null ? text : errorDescription);
    pDialog.setCancelable(true);
    pDialog.setConfirmText("OK");
    pDialog.setConfirmClickListener(null);
  }

  private void startPasswordSubmit(final SweetAlertDialog pDialog) {
    if (getActivity() != null) {
      // With no network the dialog goes straight to the failed state and nothing is queued.
      if (!Function.isNetworkConnected(getActivity())) {
        dialogSubmitPasswordFailed(pDialog, getString(R.string.title_no_connection));
      } else {
        dialogSubmitPasswordProgress(pDialog);
        VolleyStringRequest volleyStringRequest = new VolleyStringRequest(Request.Method.POST, Constant.URL_UPDATE_PASSWORD, new Response.Listener<String>() {
          @Override
          public void onResponse(String s) {
            try {
              Gson gson = new Gson();
              GSONPasswordSubmit gsonPasswordSubmit = gson.fromJson(s, GSONPasswordSubmit.class);
              // Here status is a boolean, unlike the integer code checked by the profile update.
              if (gsonPasswordSubmit.status) {
                // The fields are cleared before the success dialog is shown. On failure they keep
                // their text, so the user can correct it.
                resetForm();
                dialogSubmitPasswordSuccess(pDialog, gsonPasswordSubmit.message);
              } else {
                dialogSubmitPasswordFailed(pDialog, gsonPasswordSubmit.message);
              }

            } catch (Exception error) {
              error.printStackTrace();
              // Any exception while parsing or handling the body ends in the failed state. A
              // message-less exception falls back to the default text.
              dialogSubmitPasswordFailed(pDialog, error.getMessage());
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
            dialogSubmitPasswordFailed(pDialog, Function.parseVolleyError(volleyError));
          }
        }) {
          @Override
          protected Map<String, String> getParams() {
            // The passwords are read from the fields when Volley asks for the params, not copied
            // at submit time. The form is cleared only after a successful response.
            Map<String, String> mParams = new HashMap<>();
            mParams.put("email"			, email);
            mParams.put("password_old"	, viewOldPassword.getText().toString());
            mParams.put("password_new"	, viewNewPassword.getText().toString());
            return mParams;
          }
        };
        // A password request still pending under the same tag is cancelled before the new one is
        // queued.
        VolleySingleton.getInstance(getActivity()).cancelPendingRequests(TAG_PASSWORD_SUBMIT);
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(volleyStringRequest, TAG_PASSWORD_SUBMIT);
      }
    }
  }
}
