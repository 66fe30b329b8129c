/*
 * Drives PaymentActivity under Robolectric against the test server to check buying the package of
 * the "premium" category. Each test logs in or stays logged out, opens the screen with
 * startPayment, taps a package row found through row, and reads the progress dialog's final
 * message with progressResult. It then checks the checkout and status-update requests the server
 * recorded. lockedVideoStatus asks the server itself, so the unlock is checked on the server and
 * not in app state. BillingClient's paid flag is static and shared, so the paid test resets it in
 * a finally block.
 */
package id.co.ixnoria.news.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.PaymentActivity;
import id.co.ixnoria.news.app.object.Video;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying the package of a locked video's category (video 2003, category premium), opened the way
 * Function.openVideo opens it.
 */
public class PaymentTest extends ServerTestBase {

    private PaymentActivity startPayment() {
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class,
                PaymentActivity.newInstance(context, "premium", "", "#1e3a5f", false, false)).setup().get();
        RecyclerView list = payment.findViewById(R.id.payments);
        // The list is filled asynchronously, so this waits for all five rows. The tests read the
        // title at row 0, the user's name at row 1, and packages at rows 3 and 4.
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        return payment;
    }

    /** The row at position, scrolled into view as a user would. */
    private View row(Activity payment, int position) {
        RecyclerView list = payment.findViewById(R.id.payments);
        // RecyclerView binds view holders only for laid-out positions, so
        // findViewHolderForAdapterPosition stays null until the scroll has been processed. That is
        // why the next line polls.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The message the progress dialog shows once it has its result. */
    private String progressResult(PaymentActivity payment) {
        // The close button only becomes visible once a result is in, so waiting for it keeps the
        // test from reading an interim message.
        waitFor(() -> progressDialog(payment) != null && progressDialog(payment).findViewById(R.id.close).getVisibility() == View.VISIBLE);
        return text(progressDialog(payment), R.id.message);
    }

    private static View progressDialog(PaymentActivity payment) {
        // Found by its tag, the dialog is null until the activity has shown it, and its view can
        // also be null. Both cases return null to the waitFor above.
        DialogFragment dialog = (DialogFragment) payment.getSupportFragmentManager().findFragmentByTag("dialog_progress");
        return dialog != null ? dialog.getView() : null;
    }

    /** The status of video 2003 the server gives budi, as VideoLoaderFragment asks for it. */
    private int lockedVideoStatus() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "videodetail/video_id/2003").openConnection();
        // setDoOutput turns the request into a POST with the form body below. The server answers
        // with the status for that user's email.
        connection.setDoOutput(true);
        connection.getOutputStream().write(("email=" + NewsServer.SEED_USER_EMAIL).getBytes(StandardCharsets.UTF_8));
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The answer is JSON, and the status sits at video.status.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("video").get("status").getAsInt();
    }

    @Test
    public void unpaidPurchaseShowsTheFailureAndTheVideoStaysLocked() throws IOException {
        login();
        PaymentActivity payment = startPayment();
        assertEquals("NewsPortal Premium", text(row(payment, 0), R.id.title));
        assertEquals("BUDI SANTOSO", text(row(payment, 1), R.id.title));
        assertEquals("Premium 1 Bulan", text(row(payment, 3), R.id.title));
        assertEquals("Rp 49.000,-", text(row(payment, 3), R.id.price));

        // The paid flag is off by default, so this purchase comes back unpaid.
        row(payment, 3).findViewById(R.id.layout).performClick();
        assertEquals("Pembayaran tidak berhasil. Konten tetap terkunci.", progressResult(payment));

        // Row 3, "Premium 1 Bulan", checks out package premium-30.
        assertEquals("premium-30", server.lastRequest("vCheckOut").param("package_id"));
        NewsServer.Request update = server.lastRequest("vCheckOutUpdate");
        // The status update must carry the same email as the checkout it follows.
        assertEquals(server.lastRequest("vCheckOut").param("email"), update.param("email"));
        // An unpaid result is reported with f_status "0". The paid test expects "1".
        assertEquals("0", update.param("f_status"));
        assertEquals(Video.STATUS_LOCK, lockedVideoStatus());
    }

    @Test
    public void paidPurchaseClosesTheScreenAndUnlocksTheCategory() throws IOException {
        login();
        PaymentActivity payment = startPayment();
        // The flag is static, so it is switched off again in finally; otherwise later tests would
        // see paid purchases.
        BillingClient.setTestPurchasesPaid(true);
        try {
            row(payment, 4).findViewById(R.id.layout).performClick();
            assertTrue(progressResult(payment).startsWith("Pembayaran berhasil."));
        } finally {
            BillingClient.setTestPurchasesPaid(false);
        }
        // Row 4 checks out package premium-90.
        assertEquals("premium-90", server.lastRequest("vCheckOutUpdate").param("package_id"));
        assertEquals("1", server.lastRequest("vCheckOutUpdate").param("f_status"));

        // Closing the dialog after a success finishes the screen with RESULT_OK.
        progressDialog(payment).findViewById(R.id.close).performClick();
        assertTrue(payment.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertEquals(Video.STATUS_UNLOCK, lockedVideoStatus());
    }

    @Test
    public void failedCheckoutShowsItsMessage() {
        login();
        PaymentActivity payment = startPayment();
        // The package is withdrawn after the list was shown: the server fails the checkout.
        synchronized (server) {
            // The edit is made under the server's lock. Removing the first package of the first
            // category makes the later checkout for row 3 fail.
            server.data().getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("packages").remove(0);
        }
        row(payment, 3).findViewById(R.id.layout).performClick();

        assertEquals("Paket tidak ditemukan.", progressResult(payment));
        // The checkout failed, so no status update is sent.
        assertNull(server.lastRequest("vCheckOutUpdate"));
    }

    @Test
    public void buyingLoggedOutAsksForTheLogin() {
        PaymentActivity payment = startPayment();
        // Logged out, row 1 shows "USER" instead of the account name.
        assertEquals("USER", text(row(payment, 1), R.id.title));

        row(payment, 3).findViewById(R.id.layout).performClick();
        waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag("dialog_login") != null);
        // The tap asks for a login first and sends no checkout.
        assertNull(server.lastRequest("vCheckOut"));
        DialogFragment dialog = (DialogFragment) payment.getSupportFragmentManager().findFragmentByTag("dialog_login");
        dialog.getView().findViewById(R.id.next).performClick();
        // peek leaves the started intent in place. The intent is kept so the login result can be
        // delivered against it below.
        Intent loginIntent = shadowOf(payment).peekNextStartedActivityForResult().intent;
        ActLogin login = follow(payment, ActLogin.class);

        ((TextView) login.findViewById(R.id.login_email)).setText(NewsServer.SEED_USER_EMAIL);
        ((TextView) login.findViewById(R.id.login_password)).setText(NewsServer.SEED_USER_PASSWORD);
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        // Robolectric does not pass results between activities on its own, so the login's result
        // code is handed back here.
        shadowOf(payment).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        // After the login, row 1 rebinds with the account name.
        waitFor(() -> "BUDI SANTOSO".equals(text(row(payment, 1), R.id.title)));

        row(payment, 3).findViewById(R.id.layout).performClick();
        // The same tap now reaches the checkout request.
        waitFor(() -> server.lastRequest("vCheckOut") != null);
    }
}
