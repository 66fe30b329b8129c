/*
 * Shows four notification categories, each with an enable, a sound and a vibrate switch, and keeps
 * all twelve flags in one GSONNotification object stored as JSON under the
 * "settings_notifications" preference. onCreateView loads that object and sets the switches from
 * it. Only after that does it attach this fragment as their listener, so the initial state is not
 * written back. Each later change goes through onCheckedChanged, which updates the matching field
 * and saves the whole object. Turning a category switch on or off copies its state to its sound
 * and vibrate switches; turning a sound or vibrate switch on also turns its category on.
 */
package id.co.ixnoria.news.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.gson.GSONNotification;
import id.co.ixnoria.news.app.share.Prefs;

public class NotificationsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Category keys passed to the set methods to pick which fields to change; they are not part of
     * the saved JSON.
     */
    private static final String NEWS = "news";
    private static final String PHOTO = "photo";
    private static final String VIDEO = "video";
    private static final String STREAMING = "streaming";

    private Switch newsNotifications, newsSoundNotifications, newsVibrateNotifications;
    private Switch photoNotifications, photoSoundNotifications, photoVibrateNotifications;
    private Switch videoNotifications, videoSoundNotifications, videoVibrateNotifications;
    private Switch streamingNotifications, streamingSoundNotifications, streamingVibrateNotifications;
    /**
     * Default instance, kept when the stored JSON cannot be parsed and replaced when it parses.
     */
    private GSONNotification gsonNotification = new GSONNotification();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        newsNotifications = rootView.findViewById(R.id.switch_notifications_news);
        newsSoundNotifications = rootView.findViewById(R.id.switch_notifications_news_sound);
        newsVibrateNotifications = rootView.findViewById(R.id.switch_notifications_news_vibrate);

        photoNotifications = rootView.findViewById(R.id.switch_notifications_photo);
        photoSoundNotifications = rootView.findViewById(R.id.switch_notifications_photo_sound);
        photoVibrateNotifications = rootView.findViewById(R.id.switch_notifications_photo_vibrate);

        videoNotifications = rootView.findViewById(R.id.switch_notifications_video);
        videoSoundNotifications = rootView.findViewById(R.id.switch_notifications_video_sound);
        videoVibrateNotifications = rootView.findViewById(R.id.switch_notifications_video_vibrate);

        streamingNotifications = rootView.findViewById(R.id.switch_notifications_streaming);
        streamingSoundNotifications = rootView.findViewById(R.id.switch_notifications_streaming_sound);
        streamingVibrateNotifications = rootView.findViewById(R.id.switch_notifications_streaming_vibrate);

        // Order matters: switches are set from stored values before listeners are attached,
        // otherwise each setChecked here would fire onCheckedChanged and save again.
        getPreferences();
        setItemView();
        setItemActionClick();

        return rootView;
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.switch_notifications_news:
                setNotifications(NEWS, isChecked, true);
                newsSoundNotifications.setChecked(isChecked);
                newsVibrateNotifications.setChecked(isChecked);
                break;
            case R.id.switch_notifications_news_sound:
                setSoundNotifications(NEWS, isChecked);
                // Enabling sound forces the category on, but disabling it leaves the category as
                // it is; the same rule holds for every sound and vibrate case below.
                if (isChecked) setNotifications(NEWS, true, false);
                break;
            case R.id.switch_notifications_news_vibrate:
                setVibrateNotifications(NEWS, isChecked);
                if (isChecked) setNotifications(NEWS, true, false);
                break;
            case R.id.switch_notifications_photo:
                setNotifications(PHOTO, isChecked, true);
                photoSoundNotifications.setChecked(isChecked);
                photoVibrateNotifications.setChecked(isChecked);
                break;
            case R.id.switch_notifications_photo_sound:
                setSoundNotifications(PHOTO, isChecked);
                if (isChecked) setNotifications(PHOTO, true, false);
                break;
            case R.id.switch_notifications_photo_vibrate:
                setVibrateNotifications(PHOTO, isChecked);
                if (isChecked) setNotifications(PHOTO, true, false);
                break;
            case R.id.switch_notifications_video:
                setNotifications(VIDEO, isChecked, true);
                videoSoundNotifications.setChecked(isChecked);
                videoVibrateNotifications.setChecked(isChecked);
                break;
            case R.id.switch_notifications_video_sound:
                setSoundNotifications(VIDEO, isChecked);
                if (isChecked) setNotifications(VIDEO, true, false);
                break;
            case R.id.switch_notifications_video_vibrate:
                setVibrateNotifications(VIDEO, isChecked);
                if (isChecked) setNotifications(VIDEO, true, false);
                break;
            case R.id.switch_notifications_streaming:
                setNotifications(STREAMING, isChecked, true);
                streamingSoundNotifications.setChecked(isChecked);
                streamingVibrateNotifications.setChecked(isChecked);
                break;
            case R.id.switch_notifications_streaming_sound:
                setSoundNotifications(STREAMING, isChecked);
                if (isChecked) setNotifications(STREAMING, true, false);
                break;
            case R.id.switch_notifications_streaming_vibrate:
                setVibrateNotifications(STREAMING, isChecked);
                if (isChecked) setNotifications(STREAMING, true, false);
                break;
        }
    }

    private void getPreferences() {
        // The empty default means nothing has been saved yet; Gson returns null for empty input,
        // which the check below replaces with defaults.
        String json = Prefs.getInstance(getActivity()).getString("settings_notifications", "");

        try {
            gsonNotification = new Gson().fromJson(json, GSONNotification.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (gsonNotification == null)
            gsonNotification = new GSONNotification();
    }

    private void setItemView() {
        // Copies every stored flag to its switch; listeners are not attached yet, so none of this
        // is saved.
        newsNotifications.setChecked(gsonNotification.isNotificationNews);
        newsSoundNotifications.setChecked(gsonNotification.isNotificationNewsSound);
        newsVibrateNotifications.setChecked(gsonNotification.isNotificationNewsVibrate);

        photoNotifications.setChecked(gsonNotification.isNotificationPhoto);
        photoSoundNotifications.setChecked(gsonNotification.isNotificationPhotoSound);
        photoVibrateNotifications.setChecked(gsonNotification.isNotificationPhotoVibrate);

        videoNotifications.setChecked(gsonNotification.isNotificationVideo);
        videoSoundNotifications.setChecked(gsonNotification.isNotificationVideoSound);
        videoVibrateNotifications.setChecked(gsonNotification.isNotificationVideoVibrate);

        streamingNotifications.setChecked(gsonNotification.isNotificationStreaming);
        streamingSoundNotifications.setChecked(gsonNotification.isNotificationStreamingSound);
        streamingVibrateNotifications.setChecked(gsonNotification.isNotificationStreamingVibrate);
    }

    private void setItemActionClick() {
        // The same listener serves all twelve switches and tells them apart by view id in
        // onCheckedChanged.
        newsNotifications.setOnCheckedChangeListener(this);
        newsSoundNotifications.setOnCheckedChangeListener(this);
        newsVibrateNotifications.setOnCheckedChangeListener(this);

        photoNotifications.setOnCheckedChangeListener(this);
        photoSoundNotifications.setOnCheckedChangeListener(this);
        photoVibrateNotifications.setOnCheckedChangeListener(this);

        videoNotifications.setOnCheckedChangeListener(this);
        videoSoundNotifications.setOnCheckedChangeListener(this);
        videoVibrateNotifications.setOnCheckedChangeListener(this);

        streamingNotifications.setOnCheckedChangeListener(this);
        streamingSoundNotifications.setOnCheckedChangeListener(this);
        streamingVibrateNotifications.setOnCheckedChangeListener(this);
    }

    /**
     * fromUser is true when the category switch itself changed and already shows the state. When
     * false, the switch is updated with its listener removed, so the category case of
     * onCheckedChanged does not run and force both sub-switches to match; e.g. enabling only sound
     * would otherwise also enable vibrate.
     */
    private void setNotifications(String type, boolean isEnabled, boolean fromUser) {
        switch (type) {
            case NEWS:
                gsonNotification.isNotificationNews = isEnabled;

                if (!fromUser) {
                    newsNotifications.setOnCheckedChangeListener(null);
                    newsNotifications.setChecked(isEnabled);
                    newsNotifications.setOnCheckedChangeListener(this);
                }
                break;
            case PHOTO:
                gsonNotification.isNotificationPhoto = isEnabled;

                if (!fromUser) {
                    photoNotifications.setOnCheckedChangeListener(null);
                    photoNotifications.setChecked(isEnabled);
                    photoNotifications.setOnCheckedChangeListener(this);
                }
                break;
            case VIDEO:
                gsonNotification.isNotificationVideo = isEnabled;

                if (!fromUser) {
                    videoNotifications.setOnCheckedChangeListener(null);
                    videoNotifications.setChecked(isEnabled);
                    videoNotifications.setOnCheckedChangeListener(this);
                }
                break;
            case STREAMING:
                gsonNotification.isNotificationStreaming = isEnabled;

                if (!fromUser) {
                    streamingNotifications.setOnCheckedChangeListener(null);
                    streamingNotifications.setChecked(isEnabled);
                    streamingNotifications.setOnCheckedChangeListener(this);
                }
                break;
        }

        // Saves even when type matches no case, writing the unchanged object back.
        saveToPreferences();
    }

    /**
     * Only changes the stored flag; the caller keeps the category switch in step, so this never
     * touches any switch.
     */
    private void setSoundNotifications(String type, boolean isEnabled) {
        switch (type) {
            case NEWS:
                gsonNotification.isNotificationNewsSound = isEnabled;
                break;
            case PHOTO:
                gsonNotification.isNotificationPhotoSound = isEnabled;
                break;
            case VIDEO:
                gsonNotification.isNotificationVideoSound = isEnabled;
                break;
            case STREAMING:
                gsonNotification.isNotificationStreamingSound = isEnabled;
                break;
        }

        saveToPreferences();
    }

    /**
     * Same pattern as setSoundNotifications for the vibrate flags; it saves on every call,
     * including an unknown type.
     */
    private void setVibrateNotifications(String type, boolean isEnabled) {
        switch (type) {
            case NEWS:
                gsonNotification.isNotificationNewsVibrate = isEnabled;
                break;
            case PHOTO:
                gsonNotification.isNotificationPhotoVibrate = isEnabled;
                break;
            case VIDEO:
                gsonNotification.isNotificationVideoVibrate = isEnabled;
                break;
            case STREAMING:
                gsonNotification.isNotificationStreamingVibrate = isEnabled;
                break;
        }

        saveToPreferences();
    }

    private void saveToPreferences() {
        // Rewrites the whole object each call, so one category toggle can save several times in a
        // row as its sub-switches cascade.
        Prefs.getInstance(getActivity()).putString("settings_notifications", new Gson().toJson(gsonNotification));
    }
}
