package id.co.ixnoria.news.app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import id.co.ixnoria.news.app.R;

/**
 * A progress dialog with two modes: 0 shows a spinner and the message, 1 shows an icon, the
 * message and a close button that runs the listener. The state is kept in fields, so a setLayout
 * made before the view exists is applied when it is created.
 */
public class ProgressDialog extends DialogFragment {

    public interface OnCloseListener {
        void onClose();
    }

    private int mode;
    private int iconRes;
    private String message;
    private OnCloseListener listener;

    private ProgressBar viewProgress;
    private ImageView viewIcon;
    private TextView viewMessage;
    private Button viewClose;

    public ProgressDialog() {
        // Required empty public constructor
    }

    public static ProgressDialog newInstance() {
        return new ProgressDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the close button ends the dialog, so the listener always runs.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_progress, container, false);

        viewProgress = view.findViewById(R.id.progress);
        viewIcon = view.findViewById(R.id.icon);
        viewMessage = view.findViewById(R.id.message);
        viewClose = view.findViewById(R.id.close);

        viewClose.setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onClose();
            }
        });

        applyLayout();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewProgress = null;
        viewIcon = null;
        viewMessage = null;
        viewClose = null;
    }

    /**
     * Starts a new state for the next show: the listener of an earlier use is dropped.
     */
    public void initLayout(int mode, int iconRes, String message) {
        listener = null;
        setLayout(mode, iconRes, message);
    }

    public void setLayout(int mode, int iconRes, String message) {
        this.mode = mode;
        this.iconRes = iconRes;
        this.message = message;
        applyLayout();
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    private void applyLayout() {
        if (viewMessage == null) {
            return;
        }

        viewMessage.setText(message);
        viewProgress.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        viewIcon.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        viewClose.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        if (mode == 1 && iconRes != 0) {
            viewIcon.setImageResource(iconRes);
        }
    }
}
