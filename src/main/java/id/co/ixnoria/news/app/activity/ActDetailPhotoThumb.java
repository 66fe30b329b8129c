/*
 * Loads the image with Glide into the full-screen view, using the default drawable while loading
 * and on failure, and sets the caption text below it. Back closes the screen with a fade.
 */
package id.co.ixnoria.news.app.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.co.ixnoria.news.app.R;

/**
 * The article's hero image on its own, with its caption. Started by ArticleDetailAdapter with the
 * extras photoUrl and image_caption.
 */
public class ActDetailPhotoThumb extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_detail_photo_thumb);

        ImageView viewImage = findViewById(R.id.image);
        TextView viewCaption = findViewById(R.id.caption);

        // Because both placeholder and error use default_image, a failed load looks the same as
        // one still in progress.
        Glide.with(this)
                .load(getIntent().getStringExtra("photoUrl"))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(viewImage);
        viewCaption.setText(getIntent().getStringExtra("image_caption"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed so the fade replaces the default close animation.
        overridePendingTransition(R.anim.fade_enter, R.anim.fade_exit);
    }
}
