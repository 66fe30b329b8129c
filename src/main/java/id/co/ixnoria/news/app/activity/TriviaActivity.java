/*
 * Hosts a TriviaFragment for the trivia id given in the extras written by newInstance, under a
 * toolbar with a black back arrow. The toolbar starts with a loading title and is set up again
 * whenever initToolbar is given a new config. Back closes the screen and, when the extra asked for
 * it, opens the landing screen, with a fade transition either way.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.fragment.TriviaFragment;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;

public class TriviaActivity extends AppCompatActivity {

	private static final String TAG = TriviaActivity.class.getSimpleName();

	private static final String EXTRA_TRIVIA_ID           = "extra_trivia_id";
	private static final String EXTRA_IS_OPEN_MAIN        = "extra_is_open_main";
	private static final String EXTRA_IS_PUSH_NOTIFICATION= "extra_is_push_notification";

	private boolean             isOpenMain;
	private boolean             isPushNotification;

	private String              triviaId;

	private TheToolbar        theToolbar;
	private VIVAToolbar vivaToolbar;

	public static Intent newInstance(Context context, String triviaId, boolean isOpenMain, boolean isPushNotification) {
		Intent     intent;

		intent = new Intent(context,TriviaActivity.class);

		intent.putExtra(EXTRA_TRIVIA_ID, triviaId);
		intent.putExtra(EXTRA_IS_OPEN_MAIN, isOpenMain);
		intent.putExtra(EXTRA_IS_PUSH_NOTIFICATION, isPushNotification);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent                intent;

		intent = getIntent();
		if ( intent != null ) {
			// The hasExtra guards leave the fields at their defaults, null and false, when an
			// extra is missing.
			if (intent.hasExtra(EXTRA_TRIVIA_ID)) {
				triviaId = intent.getStringExtra(EXTRA_TRIVIA_ID);
			}
			if (intent.hasExtra(EXTRA_IS_OPEN_MAIN)) {
				isOpenMain = intent.getBooleanExtra(EXTRA_IS_OPEN_MAIN, false);
			}
			if (intent.hasExtra(EXTRA_IS_PUSH_NOTIFICATION)) {
				isPushNotification = intent.getBooleanExtra(EXTRA_IS_PUSH_NOTIFICATION, false);
			}
		}

		theToolbar = Function.getDefaultTheToolbar();
		// Placeholder title until initToolbar supplies a new config.
		theToolbar.title.text = getString(R.string.label_loading);
		theToolbar.logo = null;

		setContentView(R.layout.activity_trivia);

		vivaToolbar = new VIVAToolbar(this);

		// Must come before getSupportActionBar, which otherwise has no toolbar to return.
		setSupportActionBar(vivaToolbar.getToolbar());
		Drawable drUP= ContextCompat.getDrawable(TriviaActivity.this, R.drawable.ic_arrow_back_black_24dp);
		drUP.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP);
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayShowHomeEnabled(true);
			ab.setHomeAsUpIndicator(drUP);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
		}

		// Runs on every onCreate, including recreation, so any fragment already restored in the
		// container is replaced by a new one built from the extras.
		getSupportFragmentManager().beginTransaction().replace(R.id.container_trivia, TriviaFragment.newInstance(triviaId, isPushNotification)).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		Function.initLocalConfig(getApplicationContext());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No menu is inflated; this hook only defers the toolbar setup until the menu is created.
		vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(theToolbar));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home arrow goes through onBackPressed so it gets the same landing and transition
		// handling as Back.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The fragment was committed without a back stack entry, so this closes the activity.
		super.onBackPressed();

		// Opened from a push as a new task, Back goes on to the landing screen.
		if (isOpenMain)
			startActivity(new Intent(this, ActLanding.class));
		overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
	}

	public void initToolbar(TheToolbar theToolbar) {
		this.theToolbar = theToolbar;
		// The lambda reads the field when it runs, so if two calls come before either post runs,
		// both apply the second config.
		vivaToolbar.getToolbar().post(() -> vivaToolbar.initToolbar(this.theToolbar));
	}
}
