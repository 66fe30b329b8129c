/*
 * Supplies a ViewPager with one ArticleDetailFragment per string in the list, and gives every page
 * the same action bar colour, title, channel and push flag. FragmentStatePagerAdapter builds pages
 * through getItem and may also restore them from saved state. For that reason, instantiateItem
 * records whichever fragment it returns in a sparse array keyed by position, and destroyItem
 * removes it. The two public methods use that map to forward menu and font-size changes only to
 * pages that are still attached.
 */
package id.co.ixnoria.news.app.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import id.co.ixnoria.news.app.fragment.ArticleDetailFragment;

import java.util.ArrayList;

public class ArticleDetailPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "ArticleDetailPagerAdapter";

    /**
     * Maps each currently instantiated page position to its fragment, holding an entry only
     * between instantiateItem and destroyItem.
     */
    private SparseArray<ArticleDetailFragment> fragments;
    private String abColor;
    private String abTitle;
    private String channel;
    private boolean isPushNotification;
    private ArrayList<String> datas;

    public ArticleDetailPagerAdapter(FragmentManager fm, String abColor, String abTitle, String channel, boolean isPushNotification, ArrayList<String> datas) {
        super(fm);
        this.fragments = new SparseArray<>();
        this.abColor = abColor;
        this.abTitle = abTitle;
        this.channel = channel;
        this.isPushNotification = isPushNotification;
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must index into datas; each fragment receives its own index and its own
        // string element.
        return ArticleDetailFragment.newInstance(position, abColor, abTitle, channel, datas.get(position), isPushNotification);
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment restored from saved state instead of a new one
        // from getItem, so the returned instance is the one recorded.
        ArticleDetailFragment fragment = (ArticleDetailFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass tears the fragment down, so the public
        // methods cannot reach a page being destroyed.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Does nothing when the page at this position is not instantiated or its fragment is not
     * attached.
     */
    public void updateOptionMenu(int position) {
        ArticleDetailFragment fragment = fragments.get(position);
        if (fragment != null)
            if (fragment.isAdded())
                fragment.updateOptionMenu();
    }

    public void changeFontSize() {
        // Keys are sparse, so the loop walks by index and reads each key; for example, with pages
        // 3, 4 and 5 live, size is 3 and the keys are 3, 4, 5.
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            ArticleDetailFragment fragment = fragments.get(key);
            if (fragment != null)
                if (fragment.isAdded())
                    fragment.changeFontSize();
        }
    }

}
