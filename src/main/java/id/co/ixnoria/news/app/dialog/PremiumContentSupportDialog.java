/*
 * Shows the members-only layout as an androidx dialog fragment; setOnNextClickListener stores the
 * listener, and it is attached to the next button when the view is created.
 */
package id.co.ixnoria.news.app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import id.co.ixnoria.news.app.R;

/**
 * Tells the user that the video is for members; "next" runs the listener, which opens the
 * payment screen (Function.openVideo).
 */
public class PremiumContentSupportDialog extends DialogFragment {

    private View.OnClickListener onNextClickListener;

    /**
     * Takes no arguments, so the listener is the only input and must be set on the returned
     * instance.
     */
    public static PremiumContentSupportDialog newInstance() {
        return new PremiumContentSupportDialog();
    }

    public void setOnNextClickListener(View.OnClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium_content, container, false);

        Button viewNext = view.findViewById(R.id.next);
        // A listener set after this point, or one still null, leaves this view's button with no
        // action.
        viewNext.setOnClickListener(onNextClickListener);

        return view;
    }
}
