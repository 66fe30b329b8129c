/*
 * Shows a photo item in a ViewPager whose pages come from PhotoDetailPagerAdapter, using the
 * extras that newInstance writes and onCreate reads back. Pages report their loaded Photo through
 * updateOptionMenu, which keeps it only for the current page and refreshes the menu; the favourite
 * and share actions then act on that Photo. Fullscreen mode starts from the orientation at
 * creation and flips through rotateScreen, which reapplies the window flags and orientation lock,
 * tells the adapter and rebuilds the menu. While fullscreen, Back leaves fullscreen instead of
 * closing. A favourite add that favoriteUtil has flagged as pending is sent again in onStart once
 * a login email is stored, and onStop cancels it.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.adapter.PhotoDetailPagerAdapter;
import id.co.ixnoria.news.app.component.ZoomOutPageTransformer;
import id.co.ixnoria.news.app.object.Photo;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.FavoriteUtil;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

import java.util.ArrayList;

public class PhotoDetailPagerActivity extends AppCompatActivity {

	private static final String TAG = PhotoDetailPagerActivity.class.getSimpleName();

	/**
	 * Extra keys shared by newInstance and onCreate; both sides must use the same constant or the
	 * value reads back as null or false.
	 */
	private static final String ARG_AB_COLOR              = "extra_ab_color";
	private static final String ARG_CHANNEL               = "extra_name";
	private static final String ARG_TITLE                 = "extra_title";
	private static final String ARG_PHOTO_ID              = "extra_photo_id";
	private static final String ARG_IS_OPEN_MAIN          = "extra_is_open_main";
	private static final String ARG_IS_PUSH_NOTIFICATION  = "extra_is_push_notification";

	private Photo            photo;
	private String           abColor;
	private boolean          isOpenMain;
	private boolean          isPushNotification;

	private String           channel;
	private String           title;
	private String           photoId;

	private String                        email;
	private FavoriteUtil                  favoriteUtil;
	/**
	 * Pager index shown after onPostCreate fills the list; with the single id it holds, it is
	 * always 0.
	 */
	private int                           selected;
	/**
	 * Photo ids passed to the adapter when it is built; onPostCreate fills this same list object
	 * and then calls notifyDataSetChanged.
	 */
	private ArrayList<String>             datas = new ArrayList<>();
	private PhotoDetailPagerAdapter       adapter;
	private ViewPager                     viewPager;

	/**
	 * True while in landscape fullscreen mode; onCreate derives it from the orientation,
	 * rotateScreen flips it and initScreen applies it.
	 */
	public boolean            isFullScreen;

	private TheToolbar        theToolbar;
	private VIVAToolbar       vivaToolbar;

	public static Intent newInstance(Context context,String abColor, String channel, String title, String photoId, boolean isOpenMain, boolean isPushNotification) {
		Intent     intent;

		intent = new Intent(context,PhotoDetailPagerActivity.class);
		intent.putExtra(ARG_AB_COLOR, abColor);
		intent.putExtra(ARG_CHANNEL,channel);
		intent.putExtra(ARG_TITLE, title);
		intent.putExtra(ARG_PHOTO_ID, photoId);
		intent.putExtra(ARG_IS_OPEN_MAIN, isOpenMain);
		intent.putExtra(ARG_IS_PUSH_NOTIFICATION, isPushNotification);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent;

		intent = getIntent();
		// With no intent, the strings stay null and the flags false, and the null title and colour
		// still go into the toolbar config.
		if (intent != null) {
			abColor           = intent.getStringExtra(ARG_AB_COLOR);
			channel           = intent.getStringExtra(ARG_CHANNEL);

			title             = intent.getStringExtra(ARG_TITLE);
			photoId           = intent.getStringExtra(ARG_PHOTO_ID);
			isOpenMain        = intent.getBooleanExtra(ARG_IS_OPEN_MAIN, false);
			isPushNotification= intent.getBooleanExtra(ARG_IS_PUSH_NOTIFICATION, false);
		}
		// The toolbar config must be filled before the posted initToolbar call reads it.
		theToolbar = Function.getDefaultTheToolbar();
		theToolbar.title.text = title;
		theToolbar.logo = null;
		theToolbar.background.color = abColor;

		favoriteUtil = new FavoriteUtil(this, "photo");

		setContentView(R.layout.activity_photo_detail_pager);

		vivaToolbar = new VIVAToolbar(this);

		// Must come before getSupportActionBar, which otherwise has no toolbar to return.
		setSupportActionBar(vivaToolbar.getToolbar());
		Drawable drUP= ContextCompat.getDrawable(PhotoDetailPagerActivity.this, R.drawable.ic_arrow_back_black_24dp);
		drUP.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setHomeAsUpIndicator(drUP);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
		}
		// Posting defers the toolbar setup to a later pass of the UI thread, after onCreate has
		// returned.
		vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

		viewPager = findViewById(R.id.pager);
		// If the orientation change requested by initScreen recreates the activity, this line
		// derives the mode again from the new orientation.
		isFullScreen = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// Needs vivaToolbar, since initScreen hides or shows its views.
		initScreen();

		adapter = new PhotoDetailPagerAdapter(getSupportFragmentManager(),abColor, channel, title, isPushNotification, datas);

		viewPager.setAdapter(adapter);
		viewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {

				// The activity's own updateOptionMenu keeps a Photo only when its position matches
				// the current item.
				adapter.updateOptionMenu(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});


	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Function.initLocalConfig(getApplicationContext());

		// Clearing first means the list always ends as exactly one entry, the photoId from the
		// intent, even if this runs again.
		datas.clear();
		if (datas.size() == 0) {
			datas.add(photoId);
			selected = 0;

		}
		// Notifying before setCurrentItem lets the pager know page 0 exists before it is selected.
		adapter.notifyDataSetChanged();
		viewPager.setCurrentItem(selected);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reads the email on each start, so a login made while this screen was hidden is seen
		// here.
		getProfile();

		if ( email != null && !email.isEmpty() ) {
			// This branch reads photo's fields, so a current page must already have reported its
			// Photo through updateOptionMenu.
			if (favoriteUtil.isOnAddFavorite) {
				favoriteUtil.email        = email;
				favoriteUtil.contentId    = photo.photoId;
				favoriteUtil.contentTitle = photo.title;
				favoriteUtil.startRequestAddFavorite();
			}
		}
		// Cleared whether or not the request went out, so a pending add is tried on at most one
		// start.
		favoriteUtil.isOnAddFavorite = false;

	}

	@Override
	protected void onStop() {
		super.onStop();
		favoriteUtil.cancelRequestAddFavorite();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_photo_detail, menu);
		// Runs again on each invalidateOptionsMenu from updateOptionMenu or rotateScreen, so the
		// toolbar setup is reapplied after every menu rebuild.
		vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch ( item.getItemId() ) {
			case android.R.id.home:
				onBackPressed();
				return true;
			case R.id.action_favorite:
				// photo stays null until the current page reports it, so a tap before then only
				// shows a toast.
				if (photo == null) {
					Toast.makeText(this, R.string.waiting_content, Toast.LENGTH_SHORT).show();
				} else {
					favoriteUtil.email        = email;
					favoriteUtil.contentId    = photo.photoId;
					favoriteUtil.contentTitle = photo.title;

					favoriteUtil.addFavorite();
				}
				break;
			case R.id.action_share:
				share();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {

		// In fullscreen, Back first returns to portrait with the toolbar shown.
		if(isFullScreen){
			rotateScreen();
		}else {
			super.onBackPressed();
			if(isOpenMain) {
				startActivity(new Intent(this, ActLanding.class));
			}
			overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
		}
	}

	public void updateCaptionVisibiity() {
		int position = viewPager.getCurrentItem();
		adapter.updateCaptionVisibiity(position);
	}

	/**
	 * Reports from pages other than the current one are ignored, so with item 0 shown a page at
	 * position 1 cannot overwrite photo.
	 */
	public void updateOptionMenu(int position, Photo photo){
		if (viewPager.getCurrentItem() == position){

			this.photo = photo;
			invalidateOptionsMenu();
		}
	}

	private void getProfile() {

		// May give null or empty; onStart checks both before using it.
		email = Function.getLoginPreference(this).get("login_states_email");

	}

	private void share(){
		if(photo != null && photo.url != null && !photo.url.isEmpty())
			Function.shareDynamicLink(this,Uri.parse(photo.url),photo.title,isPushNotification);
		else
			Toast.makeText(this, R.string.share_error_url, Toast.LENGTH_SHORT).show();
	}

	public void rotateScreen() {
		// The flag is flipped first because initScreen reads it; the adapter and menu are updated
		// after the window.
		isFullScreen = !isFullScreen;
		initScreen();
		adapter.rotateScreen();
		invalidateOptionsMenu();
	}

	public void initScreen() {
		if (isFullScreen) {
			// FORCE_NOT_FULLSCREEN is cleared before FULLSCREEN is set so the two flags never
			// apply together; the portrait branch reverses this.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		}
		vivaToolbar.getToolbarLayout().setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
		vivaToolbar.getToolbarGap().setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
		Log.e(TAG, "Activity initScreen " +isFullScreen);

	}
}
