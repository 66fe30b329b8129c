/*
 * Shows a forced-update screen. It reads the current version info and fills the [OLD_VERSION_NAME]
 * and [NEW_VERSION_NAME] placeholders in the message with the installed and the new version names.
 * It labels the button with the new version, and a tap sends the user to Google Play through
 * Function.openGooglePlay.
 */
package id.co.ixnoria.news.app.activity;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.object.CurrentVersion;
import id.co.ixnoria.news.app.object.TheToolbar;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.app.util.VIVAToolbar;
import id.co.ixnoria.news.app.widget.TextViewSignika;

public class ForceUpdateActivity extends AppCompatActivity {

    private static final String TAG = "ForceUpdateActivity";

    private TextViewSignika viewMessage;
    private CardView layoutButton;
    private TextViewSignika viewButton;

    private TheToolbar theToolbar;
    private VIVAToolbar vivaToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CurrentVersion currentVersion = Function.getCurrentVersion(this);

        theToolbar = Function.getDefaultTheToolbar();
        // No title, and a background colour with alpha 00, so the toolbar is fully transparent
        // over the layout.
        theToolbar.title = null;
        theToolbar.background.color = "#00ffffff";

        setContentView(R.layout.activity_force_update);

        viewMessage = findViewById(R.id.message);
        layoutButton = findViewById(R.id.layout_button);
        viewButton = findViewById(R.id.button);

        vivaToolbar = new VIVAToolbar(this);
        setSupportActionBar(vivaToolbar.getToolbar());
        ActionBar ab = getSupportActionBar();
        if (null != ab) {
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        vivaToolbar.initToolbar(theToolbar);

        // Zero elevation removes the toolbar's shadow.
        ViewCompat.setElevation(vivaToolbar.getToolbarLayout(), 0);

        // Replaces every occurrence of each placeholder; a message without them is shown
        // unchanged.
        String message = currentVersion.updateMessage
                .replace("[OLD_VERSION_NAME]", Function.getAppVersionName(this))
                .replace("[NEW_VERSION_NAME]", currentVersion.versionName);
        String buttonText = "UPDATE KE VERSI " + currentVersion.versionName;

        viewMessage.setText(message);
        layoutButton.setCardBackgroundColor(Color.parseColor("#d32129"));
        viewButton.setText(buttonText);
        // The click listener is on the label view inside the card.
        viewButton.setOnClickListener(v -> Function.openGooglePlay(this));
    }
}
