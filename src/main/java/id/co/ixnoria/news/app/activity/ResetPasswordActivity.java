/*
 * Fills in FragmentHostActivity's two hooks: the reset-password title for the toolbar and a new
 * ResetPasswordFragment, which the base class puts into its container on creation.
 */
package id.co.ixnoria.news.app.activity;

import androidx.fragment.app.Fragment;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.ResetPasswordFragment;

/**
 * Hosts ResetPasswordFragment, the form that changes the logged-in user's password.
 */
public class ResetPasswordActivity extends FragmentHostActivity {

    @Override
    protected int getTitleResource() {
        return R.string.title_reset_password;
    }

    @Override
    protected Fragment newFragment() {
        return ResetPasswordFragment.newInstance();
    }
}
