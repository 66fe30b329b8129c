/*
 * Supplies FragmentHostActivity with the notifications title and a new NotificationsFragment,
 * which the base class places in its container under the toolbar.
 */
package id.co.ixnoria.news.app.activity;

import androidx.fragment.app.Fragment;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.NotificationsFragment;

/**
 * Hosts NotificationsFragment, the switches of the push notification settings.
 */
public class NotificationsActivity extends FragmentHostActivity {

    @Override
    protected int getTitleResource() {
        return R.string.title_notifications;
    }

    @Override
    protected Fragment newFragment() {
        return new NotificationsFragment();
    }
}
