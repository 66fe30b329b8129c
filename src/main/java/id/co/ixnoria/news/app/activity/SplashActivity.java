/*
 * Runs the splash sequence: fetches a list of splash images from the server, shows each for its
 * own duration, then opens the landing screen. Every step goes through a HANDLER_NEXT message that
 * calls displayImage, sent by a 2000 ms fallback timer, by each shown item's timer or by a tap,
 * while the request's success and error callbacks call displayImage directly. displayImage
 * advances position, drops any queued timer, and finishes the splash once position passes the last
 * item or the list is empty.
 */
package id.co.ixnoria.news.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.gson.GSONSplash;
import id.co.ixnoria.news.app.object.Splash;
import id.co.ixnoria.news.app.share.Prefs;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VolleySingleton;

import java.util.ArrayList;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener{
 public static final String TAG = SplashActivity.class.getSimpleName();

 private static final String TAG_LIST_SPLASH_SCREEN  = "list_splash_screen";

 private static final int HANDLER_NEXT = 0;

 /**
  * Created as a field on the main thread, so messages run there and may touch views.
  */
 private Handler handler = new Handler(){
  @Override
  public void handleMessage(Message msg) {
   super.handleMessage(msg);
   if(msg.what == HANDLER_NEXT) {
    displayImage();
   }
  }
 };

 private ImageView viewDynamic;

 /**
  * Starts at -1 so the first displayImage call shows index 0.
  */
 private int position = -1;

 /**
  * Empty until a non-empty server list arrives; if displayImage runs while it is empty, the splash
  * ends.
  */
 private ArrayList<Splash> splashes = new ArrayList<>();

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);

  setContentView(R.layout.activity_splash);

  viewDynamic         = (ImageView)findViewById(R.id.dynamic);
  viewDynamic.setOnClickListener(this);

 }

 @Override
 protected void onPostCreate(Bundle savedInstanceState) {
  super.onPostCreate(savedInstanceState);
  Function.resetPreferences(this);
  Function.initLocalConfig(this);
  requestDynamicSplash();
  Function.initRemoteConfig(this);
  // Fallback: with no answer after 2000 ms, this message runs displayImage with an empty list and
  // the splash ends.
  handler.sendEmptyMessageDelayed(HANDLER_NEXT, 2000);
 }

 @Override
 protected void onStop() {
  super.onStop();
  // Cancels the request so its callbacks do not run after the screen is hidden.
  VolleySingleton.getInstance(this).cancelPendingRequests(TAG_LIST_SPLASH_SCREEN);
 }

 /**
  * Empty on purpose of the code: Back does nothing while the splash runs.
  */
 @Override
 public void onBackPressed() {
 }

 @Override
 public void onClick(View v) {
  // A tap advances at once, cutting the current item's time short.
  handler.sendEmptyMessage(HANDLER_NEXT);
 }

 private void requestDynamicSplash(){
  StringRequest stringRequest = new StringRequest(Request.Method.GET,
      Constant.URL_SPLASH,
      response -> {
       Gson gson = new GsonBuilder().create();

       try {
        GSONSplash gsonSplash = gson.fromJson(response, GSONSplash.class);
        // The list is replaced only by a non-empty one; any exception, including a null result
        // from parsing an empty body, is caught and displayImage still runs.
        if (gsonSplash.splashScreen != null && gsonSplash.splashScreen.size() > 0) {
         splashes = gsonSplash.splashScreen;
        }
        if(gsonSplash.currentVersion != null){
         Function.saveCurrentVersion(this,gsonSplash.currentVersion);
        }
        Prefs.getInstance(this).putLong("server_main_config_timestamp", gsonSplash.mainConfigTimestamp);

       } catch (Exception e) {
        e.printStackTrace();
       }

       displayImage();
      }, error -> displayImage());
  stringRequest.setShouldCache(false);
  // A 2000 ms timeout with zero retries, so a slow server reaches the error path instead of
  // holding the splash.
  stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
  // Cancelling first keeps at most one request with this tag in the queue.
  VolleySingleton.getInstance(this).cancelPendingRequests(TAG_LIST_SPLASH_SCREEN);
  VolleySingleton.getInstance(this).addToRequestQueue(stringRequest, TAG_LIST_SPLASH_SCREEN);
 }

 private void displayImage() {
  position++;
  // Dropping the queued message stops the old timer from also advancing: a tap 500 ms into a 3000
  // ms item removes that 3000 ms message.
  handler.removeMessages(HANDLER_NEXT);
  if(splashes.size() > 0) {
   // True when position is a valid index: with 2 items, positions 0 and 1 are shown and position 2
   // finishes.
   if (splashes.size() >= (position + 1)) {
    Glide.with(this)
        .load(splashes.get(position).imageURL)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .apply(RequestOptions.skipMemoryCacheOf(true))
        .into(viewDynamic);
    // The delay is the item's duration in milliseconds.
    handler.sendEmptyMessageDelayed(HANDLER_NEXT, splashes.get(position).duration);
   }else{
    finishSplash();
   }
  }else{
   finishSplash();
  }
 }

 private void finishSplash(){
  // An answer or timeout that comes after this must not move the splash on again.
  VolleySingleton.getInstance(this).cancelPendingRequests(TAG_LIST_SPLASH_SCREEN);
  Intent intent = new Intent(getApplicationContext(), ActLanding.class);
  startActivity(intent);
  overridePendingTransition(android.R.anim.fade_in, 0);
  // The splash closes 300 ms after the landing screen is started with a fade-in.
  new Handler().postDelayed(this::finish, 300);
 }

}
