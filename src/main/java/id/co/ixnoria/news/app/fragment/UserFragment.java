/*
 * Shows a user menu of four buttons, each opening its own screen: profile, password reset,
 * notifications and settings. onCreateView inflates the layout, finds the buttons and wires them
 * through defineProfileActionButton. Every listener runs only while the fragment is attached,
 * starts its activity and applies the same slide-left transition. The only state kept is the view
 * references and the last started intent.
 */
package id.co.ixnoria.news.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.NotificationsActivity;
import id.co.ixnoria.news.app.activity.ProfileActivity;
import id.co.ixnoria.news.app.activity.ResetPasswordActivity;
import id.co.ixnoria.news.app.activity.SettingActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link UserFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class UserFragment extends Fragment {

    private static final String TAG = "UserFragment";
    private Button userProfileButton;
    private Button userResetPasswordButton;
    private Button userNotificationsButton;
    private Button userInfoButton;

    /**
     * Overwritten by each button click, so it holds only the intent most recently started.
     */
    private Intent intent;

    public UserFragment() {
        // Required empty public constructor
    }

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);

        userProfileButton = view.findViewById(R.id.button_user_profile);
        userResetPasswordButton = view.findViewById(R.id.button_user_password);
        userNotificationsButton = view.findViewById(R.id.button_user_notifications);
        userInfoButton = view.findViewById(R.id.button_user_info);

        // Listeners are attached during view creation, so each recreated view gets its buttons
        // wired again.
        defineProfileActionButton();

        return view;
    }

    private void defineProfileActionButton() {

        userProfileButton.setOnClickListener(v -> {

            // getActivity is null once the fragment is detached; the check stops a late click from
            // starting an activity or calling overridePendingTransition on a null host.
            if (getActivity() != null) {
                intent = new Intent(getActivity(), ProfileActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }

        });

        userResetPasswordButton.setOnClickListener(v -> {

            if (getActivity() != null) {
                intent = new Intent(getActivity(), ResetPasswordActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }

        });

        // Uses getContext rather than getActivity to build the intent; while attached both refer
        // to the host, which the null check above ensures.
        userNotificationsButton.setOnClickListener(v -> {

            if (getActivity() != null) {
                intent = new Intent(getContext(), NotificationsActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }

        });

        userInfoButton.setOnClickListener(v -> {

            if (getActivity() != null) {
                intent = new Intent(getContext(), SettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }

        });

    }

}
