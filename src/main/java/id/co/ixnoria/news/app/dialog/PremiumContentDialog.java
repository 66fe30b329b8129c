/*
 * Shows the members-only layout as a platform dialog fragment; the caller sets the next listener
 * through setOnNextClickListener before the dialog is shown, and onCreateView hands it to the
 * button.
 */
package id.co.ixnoria.news.app.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import id.co.ixnoria.news.app.R;

/**
 * PremiumContentSupportDialog for a platform android.app.Fragment host: the members-only message
 * and "next", which runs the listener (Function.openVideo opens the payment screen).
 */
public class PremiumContentDialog extends DialogFragment {

    private View.OnClickListener onNextClickListener;

    public static PremiumContentDialog newInstance() {
        return new PremiumContentDialog();
    }

    public void setOnNextClickListener(View.OnClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_premium_content, container, false);

        Button viewNext = view.findViewById(R.id.next);
        // The field is read only here, when the view is made, so a listener set after that does
        // not reach the button.
        viewNext.setOnClickListener(onNextClickListener);

        return view;
    }
}
