/*
 * Walks the app from SplashActivity through up to three following screens, building each activity
 * Robolectric records as started and saving a picture plus the visible text of each. Between
 * screens it advances the main looper in 100 ms steps with short real sleeps until a started
 * intent appears, and ends the walk early if none comes. On the first screen after the splash it
 * also opens and closes the navigation drawer and clicks the first list card it finds. show
 * renders a screen with native graphics and writes a PNG, print dumps visible text depth first,
 * and find returns the first view of a type in the tree.
 */
package id.co.ixnoria.news.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import id.co.ixnoria.news.app.activity.SplashActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: runs the app on Robolectric against the stand-in server, from the launcher
 * screen on, starting each screen the app asks for, printing what each one shows and saving its
 * picture in target/screens/. Only the start command runs it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends ServerTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(activity, "splash");
        // Each pass waits for the activity the current screen starts, then makes it the current
        // one.
        for (int screen = 1; screen <= 3; screen++) {
            Intent next = null;
            // At most 100 tries, each advancing 100 ms of looper time and sleeping 20 ms of real
            // time, so up to 10 s of looper time.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                next = shadowOf(activity).getNextStartedActivity();
            }
            // No started activity ends the walk; the screens shown so far remain.
            if (next == null) {
                break;
            }
            // The class comes from the intent's component name; asSubclass throws if that class is
            // not an Activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // lets the screen load what it asks the server for
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // The file name is "screen", the pass number, a dash and the activity's simple class
            // name.
            show(activity, "screen" + screen + "-" + activity.getClass().getSimpleName());
            if (screen == 1) {
                // the navigation menu, then a tap on the first article card of the landing list
                DrawerLayout drawer = find(activity.getWindow().getDecorView(), DrawerLayout.class);
                drawer.openDrawer(GravityCompat.START);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                show(activity, "screen1-menu");
                drawer.closeDrawer(GravityCompat.START);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
                // Only the list's current child views are searched, and the first with a layer
                // view is clicked.
                for (int i = 0; i < list.getChildCount(); i++) {
                    View card = list.getChildAt(i).findViewById(R.id.layer);
                    if (card != null) {
                        card.performClick();
                        break;
                    }
                }
            }
        }
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Falls back to 480 by 800 when the window has no size yet, measured exactly so layout
        // gets a fixed area.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth() > 0 ? root.getWidth() : 480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight() > 0 ? root.getHeight() : 800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // The bitmap takes the size set by layout just above.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        System.out.println("=== " + name);
        print(root);
        File dir = new File("target/screens");
        // The directory is relative to the working directory.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private void print(View view) {
        // Invisible and gone views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private <T extends View> T find(View view, Class<T> type) {
        // The view itself is checked before its children, so the root is returned when it matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view of the type exists in the subtree.
        return null;
    }
}
