/*
 * Lets a logged-in user pick a video from the gallery or record one with the camera, preview it,
 * add a title and description, and upload it as a multipart POST. pickVideo and recordVideo check
 * runtime permissions first; when a request is granted, onRequestPermissionsResult calls them
 * again. onActivityResult turns the returned URI into a file path, and initVideo measures the file
 * and starts the preview. submitVideoUpload checks login and input, then startVideoUpload sends
 * the file through OkHttp off the main thread. A single SweetAlertDialog is switched between
 * progress, success and failure states along the way.
 */
package id.co.ixnoria.news.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;

import id.co.ixnoria.news.app.Constant;
import id.co.ixnoria.news.app.R;
import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.gson.GSONVideoUpload;
import id.co.ixnoria.news.app.services.Analytics;
import id.co.ixnoria.news.app.util.Function;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class VideoUploadFragment extends Fragment {
    private static final String TAG = VideoUploadFragment.class.getSimpleName();

    private static final String BUNDLE_NAME = "bundle_name";
    private static final String BUNDLE_TITLE = "bundle_title";
    private static final String BUNDLE_IS_PUSH_NOTIFICATION = "bundle_is_push_notification";

    /**
     * The activity-result codes and the permission-request codes reuse the values 1 and 2; this is
     * harmless because they arrive through different callbacks with separate switches.
     */
    private static final int REQUEST_VIDEO_CAPTURE = 1;
    private static final int REQUEST_VIDEO_PICK = 2;
    private static final int REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_FOR_CAPTURE = 1;
    private static final int REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_FOR_PICK = 2;

    /**
     * Base client only; startVideoUpload derives a client with longer timeouts from it for each
     * upload.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    private String name;
    private String title;
    private boolean isPushNotification = false;
    private String username;
    private String email;
    private String fullname;
    private String appId;
    private Uri videoUri;
    /**
     * File size in megabytes of the selected video, set by initVideo and compared against the 50
     * MB limit in submitVideoUpload.
     */
    private double videoSize;
    private DisplayMetrics displayMetrics;
    private FrameLayout layoutVideo;
    private VideoView viewVideo;
    private AppCompatTextView viewSize;
    private AppCompatTextView viewDuration;
    private AppCompatTextView viewMessage;
    private AppCompatTextView viewGallery;
    private AppCompatTextView viewCamera;
    private AppCompatEditText viewTitle;
    private AppCompatEditText viewDescription;
    private AppCompatTextView viewUpload;

    public VideoUploadFragment() {
    }

    public static VideoUploadFragment newInstance(String name, String title, boolean isPushNotification) {
        VideoUploadFragment fragment = new VideoUploadFragment();
        Bundle b = new Bundle();
        b.putString(BUNDLE_NAME, name);
        b.putString(BUNDLE_TITLE, title);
        b.putBoolean(BUNDLE_IS_PUSH_NOTIFICATION, isPushNotification);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey(BUNDLE_NAME))
                name = getArguments().getString(BUNDLE_NAME);

            if (getArguments().containsKey(BUNDLE_TITLE))
                title = getArguments().getString(BUNDLE_TITLE);

            if (getArguments().containsKey(BUNDLE_IS_PUSH_NOTIFICATION))
                isPushNotification = getArguments().getBoolean(BUNDLE_IS_PUSH_NOTIFICATION);
        }

        // The screen metrics are read once here and later used to size the preview box in
        // onViewCreated.
        displayMetrics = new DisplayMetrics();
        if (getActivity() != null) getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_video_upload, container, false);

        layoutVideo = (FrameLayout) v.findViewById(R.id.layout_video);
        viewVideo = (VideoView) v.findViewById(R.id.video);
        viewSize = (AppCompatTextView) v.findViewById(R.id.size);
        viewDuration = (AppCompatTextView) v.findViewById(R.id.duration);
        viewMessage = (AppCompatTextView) v.findViewById(R.id.message);
        viewGallery = (AppCompatTextView) v.findViewById(R.id.gallery);
        viewCamera = (AppCompatTextView) v.findViewById(R.id.camera);
        viewTitle = (AppCompatEditText) v.findViewById(R.id.title);
        viewDescription = (AppCompatEditText) v.findViewById(R.id.description);
        viewUpload = (AppCompatTextView) v.findViewById(R.id.upload);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup.LayoutParams videoParams = layoutVideo.getLayoutParams();
        // This makes a 16:9 box as wide as the screen minus 32dp. For example, 1080px at density 3
        // gives (1080 - 96) * 9 / 16 = 553.5, which truncates to 553px.
        videoParams.height = (int) (((displayMetrics.widthPixels - (32 * displayMetrics.density)) * 9) / 16);
        layoutVideo.requestLayout();

        // The listener fires once setVideoURI in initVideo has loaded the file; playback then
        // starts on its own and the duration label is filled.
        viewVideo.setOnPreparedListener(mp -> {
            mp.start();
            viewDuration.setText(Function.ConvertMSTOHMS(mp.getDuration(), mp.getDuration()));
        });

        // A tap on the preview area toggles between pause and play.
        layoutVideo.setOnClickListener(v -> {
            if (viewVideo.isPlaying())
                viewVideo.pause();
            else
                viewVideo.start();
        });

        viewGallery.setOnClickListener(v -> pickVideo());

        viewCamera.setOnClickListener(v -> recordVideo());

        viewUpload.setOnClickListener(v -> submitVideoUpload());
    }

    @Override
    public void onStart() {
        super.onStart();

        // Login values are read again each time the fragment starts. A user sent to ActLogin by
        // submitVideoUpload is therefore seen with the stored values on return.
        Map<String, String> params = Function.getLoginPreference(getActivity());
        username = params.get("login_states_username");
        email = params.get("login_states_email");
        fullname = params.get("login_states_fullname");
        appId = params.get("login_states_app_id");
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both cases handle the result the same way: the returned content URI becomes a filesystem
        // path, which initVideo needs to open the video as a File. A cancelled result leaves the
        // previous videoUri untouched.
        switch (requestCode) {
            case REQUEST_VIDEO_CAPTURE:
                if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                    videoUri = Uri.parse(Function.getRealPathFromURI(getActivity(), data.getData()));
                    initVideo();
                }
                break;
            case REQUEST_VIDEO_PICK:
                if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                    videoUri = Uri.parse(Function.getRealPathFromURI(getActivity(), data.getData()));
                    initVideo();
                }
                break;
        }
    }

    /**
     * Reached because pickVideo and recordVideo ask through the fragment's requestPermissions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The capture request asks for two permissions in order, so index 0 is storage and index 1
        // is camera, and both must be granted. Calling the launcher method again makes it re-check
        // and then open the picker or camera.
        switch (requestCode) {
            case REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_FOR_CAPTURE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    recordVideo();
                break;

            case REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_FOR_PICK:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    pickVideo();
                break;
        }
    }

    private void pickVideo() {
        if (getActivity() != null) {
            // When storage permission is missing, the method returns without launching anything;
            // onRequestPermissionsResult brings the flow back here once it is granted.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_FOR_PICK);
                    return;
                }
            }
        }

        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Pilih Video"), REQUEST_VIDEO_PICK);
    }

    private void recordVideo() {
        if (getActivity() != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                int permissionCheckReadExternalStorage = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
                int permissionCheckCamera = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA);
                // Both storage and camera are requested if either one is missing.
                if (permissionCheckReadExternalStorage != PackageManager.PERMISSION_GRANTED || permissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, REQUEST_PERMISSIONS_READ_EXTERNAL_STORAGE_FOR_CAPTURE);
                    return;
                }
            }

            Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // If no app can handle video capture, the tap does nothing.
            if (takeVideoIntent.resolveActivity(getActivity().getPackageManager()) != null)
                startActivityForResult(takeVideoIntent, REQUEST_VIDEO_CAPTURE);
        }
    }

    private void initVideo() {
        File file = new File(videoUri.getPath());

        // Size is bytes / 1024 / 1024, so 52,428,800 bytes is exactly 50.0 MB, which still passes
        // the "> 50" check. The "#.#" format shows 12.34 as "12.3 MB".
        double bytes = file.length();
        double kilobytes = (bytes / 1024);
        videoSize = kilobytes / 1024;

        DecimalFormat df = new DecimalFormat("#.#");
        String sVideoSize = df.format(videoSize) + " MB";
        viewSize.setText(sVideoSize);

        // Hiding the message reveals the preview; setVideoURI then triggers the prepared listener
        // set in onViewCreated.
        viewMessage.setVisibility(View.GONE);
        viewVideo.setVideoURI(videoUri);
    }

    private void submitVideoUpload() {
        // Login is judged by a non-empty stored email; otherwise the user is told to log in and
        // sent to ActLogin.
        if (!email.isEmpty()) {
            String lTitle = viewTitle.getText() != null ? viewTitle.getText().toString() : "";
            String lDescription = viewDescription.getText() != null ? viewDescription.getText().toString() : "";

            // All failed checks are collected and joined with newlines into one toast. For
            // example, an empty title and an empty description give two lines. Titles over 80
            // characters are rejected.
            String lMessage = "";
            if (videoUri == null)
                lMessage += "Video Tidak Tersedia";

            if (videoSize > 50) {
                if (!lMessage.isEmpty())
                    lMessage += "\n";
                lMessage += "Ukuran File Video diatas 50 MB";
            }

            if (lTitle.isEmpty()) {
                if (!lMessage.isEmpty())
                    lMessage += "\n";
                lMessage += "Judul Video Belum Diisi";
            }

            if (lTitle.length() > 80) {
                if (!lMessage.isEmpty())
                    lMessage += "\n";
                lMessage += "Judul Terlalu Panjang";
            }

            if (lDescription.isEmpty()) {
                if (!lMessage.isEmpty())
                    lMessage += "\n";
                lMessage += "Deskripsi Video Belum Diisi";
            }

            if (!lMessage.isEmpty())
                Toast.makeText(getActivity(), lMessage, Toast.LENGTH_LONG).show();
            else {
                // The dialog is shown here first; startVideoUpload and the static helpers below
                // then change its type and text in place instead of opening new dialogs.
                SweetAlertDialog alertDialog = new SweetAlertDialog(getActivity());
                alertDialog.show();
                startVideoUpload(alertDialog);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.need_login_to_use_feature), Toast.LENGTH_LONG).show();
            startActivity(ActLogin.newInstance(getActivity()));
        }
    }

    /**
     * Progress is not cancelable, so the dialog cannot be dismissed while the upload runs.
     */
    private static void dialogVideoUploadProgress(SweetAlertDialog alertDialog) {
        alertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        alertDialog.setTitleText("MEMROSES");
        alertDialog.setContentText("Harap tunggu..");
        alertDialog.setCancelable(false);
    }

    /**
     * Success and failure make the dialog cancelable again and clear any confirm listener; a null
     * message falls back to the built-in text.
     */
    private static void dialogVideoUploadSuccess(SweetAlertDialog alertDialog, String lMessage) {
        alertDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);
        alertDialog.setTitleText("SUKSES");
        alertDialog.setContentText(lMessage != null ? lMessage : "Berhasil upload video");
        alertDialog.setCancelable(true);
        alertDialog.setConfirmText("OK");
        alertDialog.setConfirmClickListener(null);
    }

    private static void dialogVideoUploadFailed(SweetAlertDialog alertDialog, String lMessage) {
        alertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
        alertDialog.setTitleText("GAGAL");
        alertDialog.setContentText(lMessage != null ? lMessage : "Gagal upload video.\nUlangi beberapa saat lagi.");
        alertDialog.setCancelable(true);
        alertDialog.setConfirmText("OK");
        alertDialog.setConfirmClickListener(null);
    }

    private void startVideoUpload(final SweetAlertDialog alertDialog) {
        if (getActivity() != null) {
            // With no connection, the already-visible dialog goes straight to the failure state
            // and nothing is sent.
            if (!Function.isNetworkConnected(getActivity())) {
                dialogVideoUploadFailed(alertDialog, getString(R.string.title_no_connection));
                return;
            }

            dialogVideoUploadProgress(alertDialog);

            File videoFile = new File(videoUri.getPath());
            // The MIME type is looked up from the path's extension; for example, a path ending in
            // ".mp4" resolves to "video/mp4".
            String extension = MimeTypeMap.getFileExtensionFromUrl(videoUri.getPath());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            String lTitle = viewTitle.getText() != null ? viewTitle.getText().toString() : "";
            String lDescription = viewDescription.getText() != null ? viewDescription.getText().toString() : "";

            // A file whose extension has no known MIME type is sent as plain bytes.
            RequestBody fileBody = RequestBody.create(MediaType.parse(mimeType != null ? mimeType : "application/octet-stream"), videoFile);
            // The file goes in a part named "video" under its own file name, next to the login
            // fields, the name argument and the title and description read just above.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("username", username)
                    .addFormDataPart("email", email)
                    .addFormDataPart("fullname", fullname)
                    .addFormDataPart("app_id", appId)
                    .addFormDataPart("name", name)
                    .addFormDataPart("title", lTitle)
                    .addFormDataPart("description", lDescription)
                    .addFormDataPart("video", videoFile.getName(), fileBody)
                    .build();

            Request request = new Request.Builder()
                    .url(Constant.URL_VIDEO_UPLOAD)
                    .post(requestBody)
                    .build();

            // The write timeout is ten minutes, to cover sending files of up to 50 MB; connect and
            // read stay at 30 seconds. newBuilder shares the base client's connection pool.
            OkHttpClient ok = okHttpClient.newBuilder().connectTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.MINUTES)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();

            // The call runs through the Firebase Performance wrapper. Its callbacks run on an
            // OkHttp background thread, which is why every view and dialog change is posted
            // through runOnUiThread.
            FirebasePerfOkHttpClient.enqueue(ok.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // If the fragment has been detached by the time the result arrives, the result
                    // is dropped.
                    if (getActivity() != null) getActivity().runOnUiThread(() -> dialogVideoUploadFailed(alertDialog, e.getMessage()));
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    if (getActivity() != null) {
                        // Success needs an HTTP 2xx code, a body, and a parsed status of 1. Any
                        // other status shows the server's own message in the failure dialog.
                        if (response.isSuccessful() && response.body() != null) {
                            try {
                                Gson gson = new Gson();
                                GSONVideoUpload gsonVideoUpload = gson.fromJson(response.body().charStream(), GSONVideoUpload.class);
                                if (gsonVideoUpload.status == 1) {
                                    // Both analytics events are logged from the background thread
                                    // before the UI is updated.
                                    Analytics.sendFirebaseAnalytic(getActivity(), "interaction_event", "event", "interaction", "upload_video", name, 1);
                                    AppEventsLogger.newLogger(getActivity()).logEvent("ActUploadVideo", 1);
                                    getActivity().runOnUiThread(() -> {
                                        dialogVideoUploadSuccess(alertDialog, gsonVideoUpload.message);
                                        // Clearing videoUri makes the next submit require a new
                                        // video. The preview is stopped, the placeholder message
                                        // comes back, and both text fields are emptied.
                                        videoUri = null;
                                        viewVideo.stopPlayback();
                                        viewMessage.setVisibility(View.VISIBLE);
                                        viewTitle.setText("");
                                        viewDescription.setText("");
                                    });
                                } else getActivity().runOnUiThread(() -> dialogVideoUploadFailed(alertDialog, gsonVideoUpload.message));
                            } catch (Exception e) {
                                e.printStackTrace();
                                // A JSON parse failure, including an empty or malformed body, ends
                                // in the failure dialog with the exception message.
                                getActivity().runOnUiThread(() -> dialogVideoUploadFailed(alertDialog, e.getMessage()));
                            }
                        } else getActivity().runOnUiThread(() -> dialogVideoUploadFailed(alertDialog, "Unexpected code " + response));
                    }
                }
            });
        }
    }
}
