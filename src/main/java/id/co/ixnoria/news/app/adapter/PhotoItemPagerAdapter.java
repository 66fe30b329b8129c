/*
 * Supplies a ViewPager with one PhotoItemFragment per PhotoItem, passing its description, image
 * URL and source along with a one-based index and the total count. Live fragments are kept in a
 * sparse array keyed by position, which instantiateItem fills and destroyItem empties. That lets
 * the caption toggle reach every attached page.
 */
package id.co.ixnoria.news.app.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import id.co.ixnoria.news.app.fragment.PhotoItemFragment;
import id.co.ixnoria.news.app.object.PhotoItem;

import java.util.ArrayList;

public class PhotoItemPagerAdapter extends FragmentStatePagerAdapter {

    private static final String TAG = "PhotoItemPagerAdapter";

    private SparseArray<PhotoItemFragment> fragments;
    private ArrayList<PhotoItem> datas;

    public PhotoItemPagerAdapter(FragmentManager fm, ArrayList<PhotoItem> datas) {
        super(fm);
        this.fragments = new SparseArray<>();
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        PhotoItem pi = datas.get(position);
        // The index is made one-based for display; for example, position 0 in a list of 5 passes 1
        // and 5.
        return PhotoItemFragment.newInstance(pi.description, pi.imageURL, pi.source, position + 1, datas.size());
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment restored from saved state, so that instance is
        // recorded rather than relying on getItem.
        PhotoItemFragment fragment = (PhotoItemFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The same flag goes to every attached live page, so neighbouring pages already match when
     * swiped to; pages instantiated later are not reached by this call.
     */
    public void updateCaptionVisibiity(boolean isCaptionShow) {
        for (int i = 0; i < fragments.size(); i++) {
            int key = fragments.keyAt(i);
            PhotoItemFragment fragment = fragments.get(key);
            if (fragment != null)
                if (fragment.isAdded())
                    fragment.updateCaptionVisibiity(isCaptionShow);
        }
    }

}
