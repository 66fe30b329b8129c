/*
 * Receives an incoming link, resets preferences, starts remote config and passes the URL to
 * Function.urlHandler. A URI in the intent data is handled at once; otherwise the intent is
 * resolved through Firebase Dynamic Links and the deep link found is handled the same way.
 */
package id.co.ixnoria.news.app.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.share.DB;
import id.co.ixnoria.news.app.util.Function;

public class SchemeURLActivity extends AppCompatActivity {
  private static final String TAG = SchemeURLActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Function.resetPreferences(this);
    Function.initRemoteConfig(this);

    setContentView(R.layout.activity_scheme_url);

    // Null when the intent carries no data URI, which sends the flow through the dynamic link
    // lookup.
    Uri uri = getIntent().getData();
    if (uri != null) {
      Log.e(TAG, uri.toString());
      Function.urlHandler(this,DB.getInstance(this),uri.toString(),true);
      // Finishes 300 ms after onCreate.
      new Handler().postDelayed(this::finish, 300);
    } else {
      Log.e(TAG, "uri NULL");

      // Listeners registered with the activity are removed by the Tasks API when the activity
      // stops.
      FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this,
          pendingData -> {
            Log.e(TAG, "FirebaseDynamicLinks onSuccess");

            // pendingData is null when the intent holds no dynamic link; nothing is handled, and
            // the complete listener still closes the screen.
            if (pendingData != null) {
              Uri deepLink =  pendingData.getLink();
              Log.e(TAG, "deepLink="+deepLink.toString());
              Function.urlHandler(this,DB.getInstance(this),deepLink.toString(),true);
            }
          }).addOnFailureListener(this, e -> {
            Log.e(TAG, "FirebaseDynamicLinks onFailure");
            Log.e(TAG, "getDynamicLink:onFailure", e);
          })
          // Finishes once the dynamic link lookup has answered, however long it takes.
          .addOnCompleteListener(this, task -> finish());
    }

  }
}
