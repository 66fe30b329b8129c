package id.co.ixnoria.news.app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import id.co.ixnoria.news.app.R;

/**
 * Tells the user that a login is needed. The button runs the listener set by the caller, which
 * opens the login screen.
 */
public class LoginDialog extends DialogFragment {

    private View.OnClickListener onNextClickListener;

    public LoginDialog() {
        // Required empty public constructor
    }

    public static LoginDialog newInstance() {
        return new LoginDialog();
    }

    public void setOnNextClickListener(View.OnClickListener onNextClickListener) {
        this.onNextClickListener = onNextClickListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_login, container, false);

        Button viewNext = view.findViewById(R.id.next);
        viewNext.setOnClickListener(onNextClickListener);

        return view;
    }
}
