/*
 * Builds one gallery page from the values newInstance puts in its arguments. onCreateView loads
 * the image, fills the caption texts and starts with the caption visibility of the parent
 * PhotoDetailFragment; later toggles arrive through updateCaptionVisibiity. A tap on the image
 * goes to the host activity's updateCaptionVisibiity.
 */
package id.co.ixnoria.news.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.PhotoDetailPagerActivity;
import id.co.ixnoria.news.app.util.Function;

/**
 * One photo of a gallery with its caption: description, source and "number/total". A tap on the
 * photo asks the activity to show or hide the captions of every page.
 */
public class PhotoItemFragment extends Fragment {

    private static final String ARG_DESCRIPTION = "bundle_description";
    private static final String ARG_IMAGE_URL = "bundle_image_url";
    private static final String ARG_SOURCE = "bundle_source";
    private static final String ARG_NUMBER = "bundle_number";
    private static final String ARG_TOTAL = "bundle_total";

    private View layoutCaption;

    /**
     * number and total are shown as given, so 3 and 10 read "3/10".
     */
    public static PhotoItemFragment newInstance(String description, String imageURL, String source, int number, int total) {
        PhotoItemFragment fragment = new PhotoItemFragment();
        Bundle b = new Bundle();
        b.putString(ARG_DESCRIPTION, description);
        b.putString(ARG_IMAGE_URL, imageURL);
        b.putString(ARG_SOURCE, source);
        b.putInt(ARG_NUMBER, number);
        b.putInt(ARG_TOTAL, total);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_item, container, false);
        Bundle b = getArguments();

        ImageView viewImage = view.findViewById(R.id.image);
        layoutCaption = view.findViewById(R.id.layout_caption);
        TextView viewNumber = view.findViewById(R.id.number);
        TextView viewDescription = view.findViewById(R.id.description);
        TextView viewSource = view.findViewById(R.id.source);

        // The default image shows while the photo loads and stays if the load fails; AUTOMATIC
        // lets Glide choose what it keeps on disk.
        Glide.with(this)
                .load(b.getString(ARG_IMAGE_URL))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .placeholder(R.drawable.default_image)
                .error(R.drawable.default_image)
                .into(viewImage);
        viewNumber.setText(b.getInt(ARG_NUMBER) + "/" + b.getInt(ARG_TOTAL));
        // The description arrives as HTML and is rendered through Function.fromHtml.
        viewDescription.setText(Function.fromHtml(b.getString(ARG_DESCRIPTION)));
        viewSource.setText(b.getString(ARG_SOURCE));

        // The host activity must be a PhotoDetailPagerActivity, or the cast fails.
        viewImage.setOnClickListener(v -> ((PhotoDetailPagerActivity) getActivity()).updateCaptionVisibiity());
        // This fragment must sit in a PhotoDetailFragment's child manager; reading that fragment's
        // flag makes a page created after a toggle start in the current state.
        updateCaptionVisibiity(((PhotoDetailFragment) getParentFragment()).isCaptionShow);

        return view;
    }

    /**
     * Only valid after onCreateView, since layoutCaption is null before it.
     */
    public void updateCaptionVisibiity(boolean isCaptionShow) {
        layoutCaption.setVisibility(isCaptionShow ? View.VISIBLE : View.GONE);
    }
}
