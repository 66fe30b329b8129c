/*
 * Opens a photo gallery by id through PhotoDetailPagerActivity and walks one scenario through it.
 * The scenario covers loading gallery 3002 from the server, paging the inner pager, toggling
 * captions, full screen and Back, the favourite and share menu items, and a final Back to the
 * landing screen. shownItem picks out the page fragment on screen so that each step can assert on
 * its views.
 */
package id.co.ixnoria.news.app;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import id.co.ixnoria.news.app.activity.ActLanding;
import id.co.ixnoria.news.app.activity.PhotoDetailPagerActivity;
import id.co.ixnoria.news.app.fragment.PhotoItemFragment;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.server.NewsServer;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo gallery opened by id (deep link or push): loading, paging, captions, full screen, menu. */
public class PhotoGalleryTest extends ServerTestBase {

    /** The photo page shown now in the gallery's inner pager. */
    private PhotoItemFragment shownItem(Fragment gallery) {
        // ViewPager keeps neighbouring pages attached, so several fragments share this parent. The
        // page counter tells them apart: for current item 1 it looks for text starting with "2/".
        // The slash keeps "1/" from matching "10/".
        ViewPager items = gallery.getView().findViewById(R.id.pager_photo_item);
        for (Fragment fragment : gallery.getChildFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getView().getParent() == items
                    && ((TextView) fragment.getView().findViewById(R.id.number)).getText().toString()
                    .startsWith((items.getCurrentItem() + 1) + "/")) {
                return (PhotoItemFragment) fragment;
            }
        }
        // This returns null while no page is built yet, which the waitFor in the test keeps
        // polling.
        return null;
    }

    @Test
    public void showsGalleryLoadedById() {
        login();
        Intent intent = PhotoDetailPagerActivity.newInstance(context, "#d32129", "channel", "FOTO", "3002", true, false);
        PhotoDetailPagerActivity activity = Robolectric.buildActivity(PhotoDetailPagerActivity.class, intent).setup().get();
        // The gallery fragment is the first fragment of the activity.
        Fragment gallery = activity.getSupportFragmentManager().getFragments().get(0);
        // Content can become visible before the inner pager has built its pages, so both are
        // waited for.
        waitFor(() -> gallery.getView().findViewById(R.id.layout_content).getVisibility() == View.VISIBLE
                && shownItem(gallery) != null);
        // The gallery header and its items are fetched through separate requests, and the title is
        // saved in the local DB.
        assertNotNull(server.lastRequest("gatal_push/galid/3002"));
        assertNotNull(server.lastRequest("gatal_push/items/3002"));
        assertEquals("Potret Panen Raya Padi di Karawang", DB.getInstance(context).getPhoto("3002").title);

        ViewPager items = gallery.getView().findViewById(R.id.pager_photo_item);
        assertEquals(3, items.getAdapter().getCount());
        View page = shownItem(gallery).getView();
        assertEquals("1/3", ((TextView) page.findViewById(R.id.number)).getText().toString());
        assertEquals("Petani memotong padi dengan arit.", ((TextView) page.findViewById(R.id.description)).getText().toString());
        assertEquals("NewsPortal/Asep", ((TextView) page.findViewById(R.id.source)).getText().toString());
        items.setCurrentItem(1);
        // Idling the main looper lets the page change finish before the shown page is looked up
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        page = shownItem(gallery).getView();
        assertEquals("2/3", ((TextView) page.findViewById(R.id.number)).getText().toString());

        // A tap on the photo hides the captions, another shows them.
        page.findViewById(R.id.image).performClick();
        // The caption layout goes GONE and comes back on the second tap.
        assertEquals(View.GONE, page.findViewById(R.id.layout_caption).getVisibility());
        page.findViewById(R.id.image).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_caption).getVisibility());

        // Full screen turns to landscape without the toolbar; Back leaves full screen first.
        gallery.getView().findViewById(R.id.full_screen).performClick();
        // Full screen requests sensor landscape, sets FLAG_FULLSCREEN on the window and hides the
        // toolbar.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_layout).getVisibility());
        // The first Back only leaves full screen: portrait and the toolbar return and the activity
        // keeps running.
        activity.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_layout).getVisibility());
        assertFalse(activity.isFinishing());

        // Menu: favourite and share act on the gallery.
        shadowOf(activity).clickMenuItem(R.id.action_favorite);
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // The toast is waited for as well, so the server's answer has been handled before the
        // assertions.
        waitFor(() -> server.lastRequest("favorite/add") != null && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("photo", server.lastRequest("favorite/add").param("content_type"));
        assertEquals("3002", server.lastRequest("favorite/add").param("content_id"));
        assertEquals(NewsServer.SEED_USER_EMAIL, server.lastRequest("favorite/add").param("email"));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        // Share goes through a chooser, so the actual send intent is nested in EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the article URL with utm parameters, a blank line, then the gallery
        // title.
        assertEquals("https://newsportal.example/foto/berita/3002-potret-panen-raya-padi-di-karawang"
                        + "?utm_source=newsportal_android_app&utm_medium=share_button&utm_campaign=share_content"
                        + "\n\nPotret Panen Raya Padi di Karawang", send.getStringExtra(Intent.EXTRA_TEXT));

        // Opened from a link: Back goes on to the landing screen.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // The landing screen is started as the activity finishes.
        assertEquals(ActLanding.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
