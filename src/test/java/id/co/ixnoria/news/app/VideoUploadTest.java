package id.co.ixnoria.news.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.VideoUploadActivity;
import id.co.ixnoria.news.app.util.Function;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading a video: pick it from the gallery, fill the form, upload; and the form's checks.
 */
public class VideoUploadTest extends ServerTestBase {

    private static final Uri GALLERY_VIDEO = Uri.parse("content://media/external/video/media/7");

    /** The gallery's media store: one video, at the path the test sets. */
    public static class MediaProvider extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Opens the upload screen from the landing screen's navigation item. */
    private ActivityController<VideoUploadActivity> open() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Function.openVideoUpload(host, "unggah_video", "#5d4037", "Unggah Video");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(VideoUploadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoUploadActivity.class, intent).setup();
    }

    /** A file of the given size in the gallery. */
    private void galleryVideo(String name, long size) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        MediaProvider.path = file.getPath();
    }

    /** The gallery tap, the chooser, and the video picked there. */
    private void pick(Activity activity) {
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(GALLERY_VIDEO));
    }

    private static void fill(Activity activity, String title, String description) {
        ((TextView) activity.findViewById(R.id.title)).setText(title);
        ((TextView) activity.findViewById(R.id.description)).setText(description);
    }

    @Test
    public void upload() throws IOException {
        galleryVideo("klip.mp4", 300 * 1024);
        ActivityController<VideoUploadActivity> controller = open();
        VideoUploadActivity activity = controller.get();

        // The first gallery tap asks for the storage permission; granted, the gallery opens.
        activity.findViewById(R.id.gallery).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(GALLERY_VIDEO));
        assertEquals("0.3 MB", ((TextView) activity.findViewById(R.id.size)).getText().toString());
        fill(activity, "Banjir di Kampung Melayu", "Air setinggi lutut sejak pagi.");

        // Logged out, the login opens; back from it, the upload is sent.
        activity.findViewById(R.id.upload).performClick();
        assertEquals(ActLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        login();
        controller.pause().stop().restart().start().resume();
        activity.findViewById(R.id.upload).performClick();

        waitFor(() -> ((TextView) activity.findViewById(R.id.title)).getText().length() == 0);
        JsonArray uploads = server.data().getAsJsonArray("uploads");
        assertEquals(1, uploads.size());
        JsonObject stored = uploads.get(0).getAsJsonObject();
        assertEquals("Banjir di Kampung Melayu", stored.get("title").getAsString());
        assertEquals("Air setinggi lutut sejak pagi.", stored.get("description").getAsString());
        assertEquals("unggah_video", stored.get("name").getAsString());
        assertEquals(NewsServer.SEED_USER_EMAIL, stored.get("email").getAsString());
        assertEquals("klip.mp4", stored.get("filename").getAsString());
        assertEquals("video/mp4", stored.get("content_type").getAsString());
        assertEquals(300 * 1024, stored.get("size").getAsLong());
        assertEquals("", ((TextView) activity.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.message).getVisibility());
    }

    @Test
    public void fileWhoseNameHasASpaceIsSentAsPlainBytes() throws IOException {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        galleryVideo("klip banjir.mp4", 1024);
        VideoUploadActivity activity = open().get();
        pick(activity);
        fill(activity, "Banjir", "Air setinggi lutut.");
        activity.findViewById(R.id.upload).performClick();

        waitFor(() -> server.data().getAsJsonArray("uploads").size() == 1);
        JsonObject stored = server.data().getAsJsonArray("uploads").get(0).getAsJsonObject();
        assertEquals("klip banjir.mp4", stored.get("filename").getAsString());
        assertEquals("application/octet-stream", stored.get("content_type").getAsString());
    }

    @Test
    public void formChecks() throws IOException {
        login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoUploadActivity activity = open().get();

        activity.findViewById(R.id.upload).performClick();
        assertEquals("Video Tidak Tersedia\nJudul Video Belum Diisi\nDeskripsi Video Belum Diisi",
                ShadowToast.getTextOfLatestToast());

        galleryVideo("besar.mp4", 51L * 1024 * 1024);
        pick(activity);
        fill(activity, "Judul yang terlalu panjang untuk sebuah video warga yang dikirim dari kota kami ini", "Deskripsi");
        activity.findViewById(R.id.upload).performClick();
        assertEquals("Ukuran File Video diatas 50 MB\nJudul Terlalu Panjang", ShadowToast.getTextOfLatestToast());
        assertTrue(server.requests("uservideo").isEmpty());
    }
}
