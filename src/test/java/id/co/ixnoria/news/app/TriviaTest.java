package id.co.ixnoria.news.app;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import id.co.ixnoria.news.app.activity.ActLogin;
import id.co.ixnoria.news.app.activity.TriviaActivity;
import id.co.ixnoria.news.server.NewsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

/**
 * Trivia 7 as Function.openTrivia opens it. Its rows: 0 image, 1 title, 2 question "juara",
 * 3-5 its options, 6 question "alasan", 7 its text input, 8 question "nonton", 9-10 its options,
 * 11 the submit button.
 */
public class TriviaTest extends ServerTestBase {

    private TriviaActivity startTrivia(int rows) {
        TriviaActivity trivia = Robolectric.buildActivity(TriviaActivity.class,
                TriviaActivity.newInstance(context, "7", false, false)).setup().get();
        RecyclerView list = trivia.findViewById(R.id.trivias);
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        return trivia;
    }

    /** The row at position, scrolled into view as a user would. */
    private View row(Activity trivia, int position) {
        RecyclerView list = trivia.findViewById(R.id.trivias);
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row) {
        return ((TextView) row.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void submitAnswersThenShowsTheResults() {
        login();
        TriviaActivity trivia = startTrivia(12);
        assertEquals("Kuis Pekan Ini: Liga Indonesia", text(row(trivia, 1)));
        assertEquals("Persib Bandung", text(row(trivia, 3)));

        // The first option of its group: the later ones of the group must not bring the alert back.
        row(trivia, 3).findViewById(R.id.layer).performClick();
        ((EditText) row(trivia, 7).findViewById(R.id.edit)).setText("Lini tengahnya solid");
        row(trivia, 11).findViewById(R.id.text).performClick();
        waitFor(() -> "Terima kasih, jawaban Anda sudah kami terima.".equals(AccountTest.dialogMessage()));

        NewsServer.Request submit = server.lastRequest("submittrivia");
        assertEquals("persib", submit.param("params[juara]"));
        assertEquals("Lini tengahnya solid", submit.param("params[alasan]"));
        assertFalse(submit.params.containsKey("params[nonton]"));

        // The form comes again with the results: Persib is now 3 of 4 answers.
        RecyclerView list = trivia.findViewById(R.id.trivias);
        waitFor(() -> server.requests("trivia").size() == 2 && list.getAdapter().getItemViewType(3) == 6);
        assertEquals("75%", ((TextView) row(trivia, 3).findViewById(R.id.percentage)).getText().toString());
    }

    @Test
    public void resultsFetchFailingAfterASubmitLeavesNoSentFormInTheCache() throws InterruptedException {
        login();
        ActivityController<TriviaActivity> controller = Robolectric.buildActivity(TriviaActivity.class,
                TriviaActivity.newInstance(context, "7", false, false)).setup();
        TriviaActivity trivia = controller.get();
        RecyclerView list = trivia.findViewById(R.id.trivias);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
        row(trivia, 3).findViewById(R.id.layer).performClick();
        ((EditText) row(trivia, 7).findViewById(R.id.edit)).setText("Lini tengahnya solid");
        int answers = server.data().getAsJsonArray("trivia_answers").size();
        row(trivia, 11).findViewById(R.id.text).performClick();

        // Once the server holds the answer, and before the app hears of it, the quiz is gone for a
        // while, so the form the app asks for again fails.
        JsonElement quiz = null;
        for (int i = 0; i < 1000 && quiz == null; i++) {
            synchronized (server) {
                if (server.data().getAsJsonArray("trivia_answers").size() > answers) {
                    quiz = server.data().getAsJsonArray("trivias").remove(0);
                }
            }
            Thread.sleep(10);
        }
        waitFor(() -> "Server Error 404".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            server.data().getAsJsonArray("trivias").add(quiz);
        }

        // Left and opened again within 5 minutes: the results, not the form sent.
        controller.pause().stop().restart().start().resume();
        waitFor(() -> list.getAdapter().getItemViewType(3) == 6);
    }

    @Test
    public void submitNeedsALoginAndTheRequiredAnswers() {
        TriviaActivity trivia = startTrivia(12);
        row(trivia, 11).findViewById(R.id.text).performClick();
        assertEquals(context.getString(R.string.need_login_to_use_feature), ShadowToast.getTextOfLatestToast());
        follow(trivia, ActLogin.class);

        // Logged in and opened again within 5 minutes: the cached form, no new request.
        login();
        TriviaActivity again = startTrivia(12);
        assertEquals(1, server.requests("trivia").size());
        row(again, 11).findViewById(R.id.text).performClick();
        assertEquals("Pilih klub jagoan Anda", ShadowToast.getTextOfLatestToast());

        row(again, 4).findViewById(R.id.layer).performClick();
        row(again, 11).findViewById(R.id.text).performClick();
        assertEquals("Alasan wajib diisi", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastRequest("submittrivia"));
    }

    @Test
    public void recycledTextRowKeepsItsAnswer() {
        // Two more questions, so the last one's text row lies a screen below "alasan" and a user
        // scrolling down to it sees it in the view that showed "alasan".
        synchronized (server) {
            JsonArray questions = server.data().getAsJsonArray("trivias").get(0).getAsJsonObject().getAsJsonArray("questions");
            questions.add(JsonParser.parseString("{\"name\":\"posisi\",\"text\":\"Posisi akhir Persija?\",\"alert\":\"\",\"options\":["
                    + "{\"text\":\"1\",\"value\":\"1\"},{\"text\":\"2\",\"value\":\"2\"},{\"text\":\"3\",\"value\":\"3\"},{\"text\":\"4\",\"value\":\"4\"}]}"));
            questions.add(JsonParser.parseString("{\"name\":\"saran\",\"text\":\"Saran untuk liga?\",\"hint\":\"Saran\",\"alert\":\"\"}"));
        }
        login();
        TriviaActivity trivia = startTrivia(19);
        row(trivia, 3).findViewById(R.id.layer).performClick();
        ((EditText) row(trivia, 7).findViewById(R.id.edit)).setText("Lini tengahnya solid");
        RecyclerView list = trivia.findViewById(R.id.trivias);
        waitFor(() -> {
            list.scrollBy(0, 20);
            return list.findViewHolderForAdapterPosition(17) != null && list.findViewHolderForAdapterPosition(7) == null;
        });
        ((EditText) row(trivia, 17).findViewById(R.id.edit)).setText("Jadwal lebih rapi");
        row(trivia, 18).findViewById(R.id.text).performClick();
        waitFor(() -> server.lastRequest("submittrivia") != null);

        assertEquals("Lini tengahnya solid", server.lastRequest("submittrivia").param("params[alasan]"));
        assertEquals("Jadwal lebih rapi", server.lastRequest("submittrivia").param("params[saran]"));
    }
}
