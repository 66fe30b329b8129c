/*
 * One activity holds three forms as sibling layouts; switchForm shows exactly one, records it in
 * form and retitles the toolbar, and Back follows that field. Each submit button checks its
 * fields, marks each failing one with an error, and calls startSubmit only when all pass.
 * startSubmit creates one SweetAlertDialog per submit and moves it through progress, success or
 * failed states. All three forms post under one request tag, so a new submit cancels the previous
 * request and onStop cancels any pending one.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.gson.GSONLogin;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.services.UserAccount;
import id.co.ixnoria.news.app.services.Validation;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;
import id.co.ixnoria.news.app.util.VolleySingleton;
import id.co.ixnoria.news.app.util.VolleyStringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with email and password, plus the register and forgot-password forms on the same screen.
 * A login stores the user through UserAccount, sets RESULT_OK and closes; callers read the stored
 * login again rather than the result.
 */
public class ActLogin extends AppCompatActivity {

    private static final String TAG = "ActLogin";
    /**
     * Shared by the login, register and forgot-password requests.
     */
    private static final String TAG_SUBMIT = "login_submit";

    /**
     * Values of form; switchForm maps each to one visible layout and one toolbar title.
     */
    private static final int FORM_LOGIN = 0;
    private static final int FORM_REGISTER = 1;
    private static final int FORM_FORGOT_PASSWORD = 2;

    /**
     * Only switchForm writes this after this initial value.
     */
    private int form = FORM_LOGIN;

    private LinearLayout layoutLogin;
    private LinearLayout layoutRegister;
    private LinearLayout layoutForgotPassword;

    private EditText viewLoginEmail;
    private EditText viewLoginPassword;
    private Button viewLogin;
    private TextView viewOpenRegister;
    private TextView viewOpenForgotPassword;

    private EditText viewRegisterFullName;
    private EditText viewRegisterEmail;
    private EditText viewRegisterPassword;
    private Button viewRegister;

    private EditText viewForgotPasswordEmail;
    private Button viewForgotPassword;

    /**
     * The toolbar model whose title switchForm rewrites before applying it again.
     */
    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    public static Intent newInstance(Context context) {
        return new Intent(context, ActLogin.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        theToolbar = Function.getDefaultTheToolbar();
        theToolbar.title.text = getString(R.string.title_login);
        theToolbar.logo = null;

        setContentView(R.layout.activity_login);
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

        layoutLogin = findViewById(R.id.layout_login);
        layoutRegister = findViewById(R.id.layout_register);
        layoutForgotPassword = findViewById(R.id.layout_forgot_password);

        viewLoginEmail = findViewById(R.id.login_email);
        viewLoginPassword = findViewById(R.id.login_password);
        viewLogin = findViewById(R.id.login);
        viewOpenRegister = findViewById(R.id.open_register);
        viewOpenForgotPassword = findViewById(R.id.open_forgot_password);

        viewRegisterFullName = findViewById(R.id.register_fullname);
        viewRegisterEmail = findViewById(R.id.register_email);
        viewRegisterPassword = findViewById(R.id.register_password);
        viewRegister = findViewById(R.id.register);

        viewForgotPasswordEmail = findViewById(R.id.forgot_password_email);
        viewForgotPassword = findViewById(R.id.forgot_password);

        viewOpenRegister.setOnClickListener(v -> switchForm(FORM_REGISTER));
        viewOpenForgotPassword.setOnClickListener(v -> switchForm(FORM_FORGOT_PASSWORD));

        viewLogin.setOnClickListener(v -> {
            String email = viewLoginEmail.getText().toString();
            String password = viewLoginPassword.getText().toString();

            // Both checks run even when the first fails, so each empty field gets its own error at
            // once.
            boolean valid = true;
            Validation validation = new Validation();
            if (validation.isEmpty(email)) {
                viewLoginEmail.setError(getString(R.string.label_login_email_empty));
                valid = false;
            }
            if (validation.isEmpty(password)) {
                viewLoginPassword.setError(getString(R.string.label_login_password_empty));
                valid = false;
            }

            if (valid) {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                params.put("password", password);
                startSubmit(FORM_LOGIN, Constant.LOGIN, params);
            }
        });

        viewRegister.setOnClickListener(v -> {
            String fullName = viewRegisterFullName.getText().toString();
            String email = viewRegisterEmail.getText().toString();
            String password = viewRegisterPassword.getText().toString();

            boolean valid = true;
            Validation validation = new Validation();
            // The name and the password use the length check, while the email is only checked for
            // emptiness.
            if (!validation.isLengthValid(fullName)) {
                viewRegisterFullName.setError(getString(R.string.label_registrasi_fullname_character_length));
                valid = false;
            }
            if (validation.isEmpty(email)) {
                viewRegisterEmail.setError(getString(R.string.label_login_email_empty));
                valid = false;
            }
            if (!validation.isLengthValid(password)) {
                viewRegisterPassword.setError(getString(R.string.label_registrasi_password_character_length));
                valid = false;
            }

            if (valid) {
                Map<String, String> params = new HashMap<>();
                params.put("fullname", fullName);
                params.put("email", email);
                params.put("password", password);
                startSubmit(FORM_REGISTER, Constant.REGISTER, params);
            }
        });

        viewForgotPassword.setOnClickListener(v -> {
            String email = viewForgotPasswordEmail.getText().toString();

            // On an empty email nothing is sent and only the field error is shown.
            if (new Validation().isEmpty(email)) {
                viewForgotPasswordEmail.setError(getString(R.string.label_login_email_empty));
            } else {
                Map<String, String> params = new HashMap<>();
                params.put("email", email);
                startSubmit(FORM_FORGOT_PASSWORD, Constant.FORGOT_PASSWORD, params);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here means a response that arrives after the screen is hidden is not
        // delivered to its callbacks.
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_SUBMIT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through onBackPressed, so it too steps back to the login form first.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back from the register or forgot-password form returns to the login form.
     */
    @Override
    public void onBackPressed() {
        // For example, on the register form Back shows the login form and stays on this screen;
        // only a second Back leaves.
        if (form != FORM_LOGIN) {
            switchForm(FORM_LOGIN);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }

    private void switchForm(int form) {
        // Example: FORM_REGISTER makes only layoutRegister visible and sets the title to
        // title_register.
        this.form = form;
        layoutLogin.setVisibility(form == FORM_LOGIN ? View.VISIBLE : View.GONE);
        layoutRegister.setVisibility(form == FORM_REGISTER ? View.VISIBLE : View.GONE);
        layoutForgotPassword.setVisibility(form == FORM_FORGOT_PASSWORD ? View.VISIBLE : View.GONE);

        theToolbar.title.text = getString(form == FORM_REGISTER ? R.string.title_register
                : form == FORM_FORGOT_PASSWORD ? R.string.title_forgot_password : R.string.title_login);
        // Applied directly each time, so the new title appears as soon as the form changes.
        vivaToolbar.initToolbar(theToolbar);
    }

    private static void dialogSubmitProgress(SweetAlertDialog pDialog) {
        // Not cancelable while in progress, so the user cannot dismiss it before the request
        // answers.
        pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        pDialog.setTitleText("MEMROSES");
        pDialog.setContentText("Harap tunggu..");
        pDialog.setCancelable(false);
    }

    private static void dialogSubmitSuccess(SweetAlertDialog pDialog, String message) {
        pDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        pDialog.setTitleText("SUKSES");
        pDialog.setContentText(message);
        pDialog.setCancelable(true);
        pDialog.setConfirmText("OK");
        // The dialog is reused across states, so any listener set earlier is cleared.
        pDialog.setConfirmClickListener(null);
    }

    private static void dialogSubmitFailed(SweetAlertDialog pDialog, String message) {
        pDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        pDialog.setTitleText("GAGAL");
        // A null message, as from a response without one, gets a generic text instead.
        pDialog.setContentText(message != null ? message : "Gagal memproses.\nUlangi beberapa saat lagi.");
        pDialog.setCancelable(true);
        pDialog.setConfirmText("OK");
        pDialog.setConfirmClickListener(null);
    }

    /**
     * Posts one of the three forms. The answer of each is a GSONLogin whose status 1 is success;
     * any other status shows the server's message.
     */
    private void startSubmit(final int form, String url, final Map<String, String> params) {
        final SweetAlertDialog pDialog = new SweetAlertDialog(this);
        // Shown before the network check, so when offline the dialog appears directly in its
        // failed state.
        pDialog.show();

        if (!Function.isNetworkConnected(this)) {
            dialogSubmitFailed(pDialog, getString(R.string.title_no_connection));
            return;
        }
        dialogSubmitProgress(pDialog);

        VolleyStringRequest request = new VolleyStringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        // A body that is not valid JSON, or parses to null, makes this or the
                        // status read throw, and the catch below shows label_error_json.
                        GSONLogin gsonLogin = new Gson().fromJson(response, GSONLogin.class);
                        if (gsonLogin.status != 1) {
                            dialogSubmitFailed(pDialog, gsonLogin.message);
                        } else if (form == FORM_LOGIN) {
                            // The application context is passed so the saved login does not hold
                            // this activity.
                            new UserAccount(getApplicationContext()).saveLoginStates(gsonLogin.user);
                            pDialog.dismiss();
                            // The result is set before finish so the caller receives RESULT_OK.
                            setResult(RESULT_OK);
                            finish();
                            overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
                        } else {
                            // After registering or asking for a new password the user logs in
                            // with that email.
                            viewLoginEmail.setText(params.get("email"));
                            // The form is switched before the success state, so the dialog sits
                            // over the login form with the email filled in.
                            switchForm(FORM_LOGIN);
                            dialogSubmitSuccess(pDialog, gsonLogin.message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialogSubmitFailed(pDialog, getString(R.string.label_error_json));
                    }
                },
                error -> dialogSubmitFailed(pDialog, Function.parseVolleyError(error))) {

            @Override
            protected Map<String, String> getParams() {
                // Returns the map captured at submit time; Volley reads it when it sends the
                // request.
                return params;
            }
        };

        // Cancelling first leaves at most one submit of this tag queued.
        VolleySingleton.getInstance(this).cancelPendingRequests(TAG_SUBMIT);
        VolleySingleton.getInstance(this).addToRequestQueue(request, TAG_SUBMIT);
    }
}
