/*
 * Supplies a ViewPager with one PhotoDetailFragment per string in the list, and passes each page
 * the shared colour, channel, title and push flag. Live fragments are tracked in a sparse array
 * filled in instantiateItem and emptied in destroyItem, because the state adapter may restore
 * fragments instead of calling getItem. Rotation is forwarded to every attached live page. Caption
 * and menu updates target only the page at a given position.
 */
package id.co.ixnoria.news.app.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import id.co.ixnoria.news.app.fragment.PhotoDetailFragment;

import java.util.ArrayList;

public class PhotoDetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds only pages between instantiateItem and destroyItem, keyed by pager position.
     */
    private SparseArray<PhotoDetailFragment> fragments;

    private String abColor;
    private String channel;
    private String title;
    private boolean isPushNotification;
    private ArrayList<String> datas;

    public PhotoDetailPagerAdapter(FragmentManager fm, String abColor, String channel, String title, boolean isPushNotification, ArrayList<String> datas) {
        super(fm);
        this.fragments = new SparseArray<>();
        this.abColor = abColor;
        this.channel = channel;
        this.title = title;
        this.isPushNotification = isPushNotification;
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        // Each fragment gets its own index and string element, with channel passed before title.
        return PhotoDetailFragment.newInstance(position, abColor, channel, title, datas.get(position), isPushNotification);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment restored from saved state may come back here without getItem, so the returned
        // instance is stored.
        PhotoDetailFragment fragment = (PhotoDetailFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is dropped first, so the public methods never call into a page being
        // destroyed.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Every attached live page is reinitialised, including off-screen neighbours the pager keeps
     * alive, so they are laid out for the new orientation when swiped to.
     */
    public void rotateScreen() {
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            PhotoDetailFragment fragment = fragments.get(key);
            if (fragment != null)
                if (fragment.isAdded()) {
                    fragment.preInitScreen();
                }
        }
    }

    /**
     * Affects only the page at this position, and only if it is instantiated and attached.
     */
    public void updateCaptionVisibiity(int position) {
        PhotoDetailFragment fragment = fragments.get(position);
        if (fragment != null)
            if (fragment.isAdded())
                fragment.updateCaptionVisibiity();
    }

    /**
     * Same guard as the caption update: a missing or detached page is skipped silently.
     */
    public void updateOptionMenu(int position) {
        PhotoDetailFragment fragment = fragments.get(position);
        if (fragment != null)
            if (fragment.isAdded())
                fragment.updateOptionMenu();
    }

}
