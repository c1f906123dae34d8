/*
 * Drives the health quiz question screen under Robolectric. Each test signs in, puts one quiz
 * record into the server's store and opens HealthQuizQuestionActivity with that quiz's id as an
 * intent extra. The record holds the questions, plus answers tied to them by question_id. The test
 * waits for the first question to load, then clicks options and Next and checks the counter, the
 * missing-answer error and the final score. The second test also goes back from the result with
 * the screen's own back button and checks that Next shows the same result again.
 */
package apps.driefcase.com.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import apps.driefcase.com.R;
import apps.driefcase.com.activity.HealthQuizQuestionActivity;
import apps.driefcase.com.services.ServicesTest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Health quiz: the questions from quiz.php, answers with feedback, the score. */
public class HealthQuizTest extends ServicesTest {

    /**
     * Builds a flat JSON object from alternating key and value arguments, so item("id", "7") gives
     * {"id":"7"}; arguments must come in key, value order, and every value is stored as a JSON
     * string, so fields such as correct and order reach the app as "1" or "2" rather than numbers.
     */
    private static JsonObject item(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    @Test
    public void answerQuestionsForScore() throws Exception {
        signIn("9876543210");
        JsonObject quiz = item("id", "7", "title", "Heart health");
        JsonArray questions = new JsonArray();
        questions.add(item("id", "q1", "question", "Resting heart rate of an adult?", "image", ""));
        questions.add(item("id", "q2", "question", "Minutes of activity a week?", "image", ""));
        quiz.add("questions", questions);
        JsonArray answers = new JsonArray();
        // Each answer points to its question through question_id, "1" in correct marks the right
        // one, and order gives its place among that question's options, so a1 becomes option one
        // of q1 and a4 option two of q2.
        answers.add(item("id", "a1", "question_id", "q1", "answer", "60-100", "correct", "1", "order", "1"));
        answers.add(item("id", "a2", "question_id", "q1", "answer", "120-160", "correct", "0", "order", "2"));
        answers.add(item("id", "a3", "question_id", "q2", "answer", "150", "correct", "1", "order", "1"));
        answers.add(item("id", "a4", "question_id", "q2", "answer", "10", "correct", "0", "order", "2"));
        quiz.add("answers", answers);
        // The completion entry carries a title and a page address on the same server.
        quiz.add("complete", item("title", "Know your heart", "url", server.baseUrl() + "/pages/heart"));
        // The quiz is stored under quizzes with id "7", the same id the intent below passes as
        // quizId.
        server.store().put("quizzes", quiz);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), HealthQuizQuestionActivity.class)
                .putExtra("quizId", "7").putExtra("quizDescription", "Two questions").putExtra("quizLogo", "");
        HealthQuizQuestionActivity screen = Robolectric.buildActivity(HealthQuizQuestionActivity.class, open).setup().get();
        TextView question = screen.findViewById(R.id.quizQuestion);
        // The questions arrive from a request off the main thread, so the test idles until the
        // first question's text shows before touching any option or button.
        assertTrue(idleUntil(() -> question.getText().toString().startsWith("Resting")));
        // Option one holds answer a1 because it has order 1 for question q1.
        assertEquals("60-100", ((TextView) screen.findViewById(R.id.quizQuestionOptionOne)).getText().toString());
        // Going on without an answer asks for one.
        screen.findViewById(R.id.quizNextQuestion).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.selectOptionError).getVisibility());
        // Traced answers: question one takes option one ("60-100", correct "1"), question two
        // takes option two ("10", correct "0"), so one of two is right and the result reads 1/2.
        screen.findViewById(R.id.quizQuestionOptionOne).performClick();
        screen.findViewById(R.id.quizNextQuestion).performClick();
        // The counter shows the current question over the total, here the second of two.
        assertEquals("#2/2", ((TextView) screen.findViewById(R.id.quizQuestionCount)).getText().toString());
        screen.findViewById(R.id.quizQuestionOptionTwo).performClick();
        screen.findViewById(R.id.quizNextQuestion).performClick();
        // Next on the last question shows the result panel instead of another question.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.svQuizResult).getVisibility());
        assertEquals("You got 1/2 answers correct.", ((TextView) screen.findViewById(R.id.quizCorrectAnsCount)).getText().toString());
    }

    @Test
    public void backFromTheResultAndNextShowsItAgain() throws Exception {
        signIn("9876543210");
        // One question only, so the first Next with an answer goes straight to the result.
        JsonObject quiz = item("id", "8", "title", "Sleep");
        JsonArray questions = new JsonArray();
        questions.add(item("id", "q1", "question", "Hours of sleep an adult needs?", "image", ""));
        quiz.add("questions", questions);
        JsonArray answers = new JsonArray();
        answers.add(item("id", "a1", "question_id", "q1", "answer", "7-9", "correct", "1", "order", "1"));
        answers.add(item("id", "a2", "question_id", "q1", "answer", "4-5", "correct", "0", "order", "2"));
        quiz.add("answers", answers);
        server.store().put("quizzes", quiz);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), HealthQuizQuestionActivity.class)
                .putExtra("quizId", "8").putExtra("quizDescription", "One question").putExtra("quizLogo", "");
        HealthQuizQuestionActivity screen = Robolectric.buildActivity(HealthQuizQuestionActivity.class, open).setup().get();
        TextView question = screen.findViewById(R.id.quizQuestion);
        assertTrue(idleUntil(() -> question.getText().toString().startsWith("Hours")));
        // "7-9" is the answer marked correct, giving a score of 1/1.
        screen.findViewById(R.id.quizQuestionOptionOne).performClick();
        screen.findViewById(R.id.quizNextQuestion).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.svQuizResult).getVisibility());
        // The on-screen back returns to the answered question; Next shows the result again.
        screen.findViewById(R.id.backHealthQuizQuestion).performClick();
        // The back button shows the question panel again rather than leaving the screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.svQuizQuestions).getVisibility());
        screen.findViewById(R.id.quizNextQuestion).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.svQuizResult).getVisibility());
        // The score is still 1/1 after the second Next, so showing the result again does not count
        // the same answer twice.
        assertEquals("You got 1/1 answers correct.", ((TextView) screen.findViewById(R.id.quizCorrectAnsCount)).getText().toString());
    }
}
