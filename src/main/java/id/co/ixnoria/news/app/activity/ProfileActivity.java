package id.co.ixnoria.news.app.activity;

import androidx.fragment.app.Fragment;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.ProfileFragment;

/**
 * Hosts ProfileFragment, the form that edits the stored profile of the logged-in user.
 */
public class ProfileActivity extends FragmentHostActivity {

    @Override
    protected int getTitleResource() {
        return R.string.title_profile;
    }

    @Override
    protected Fragment newFragment() {
        return ProfileFragment.newInstance();
    }
}
