/*
 * Two tests cover QuestionView, opened from a community card or from an intent carrying only a
 * QuestionID. putQuestion stores a question document whose RepliesCount is 1. The first test pairs
 * it with one seeded answer, replies, and checks the count on both the document and the card. card
 * finds the community row showing a text, failing the test when none does. The second test signs
 * out and checks that a reply asks for login and stores nothing.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuestionViewTest {

    @Test
    public void questionOpensFromCommunityAndAReplyCountsOnItsCard() throws Exception {
        FirebaseUser user = AppDriver.signInWithProfile("replier@example.com", "Rita Replier");
        // The question's RepliesCount of 1 matches the single answer stored next.
        String id = putQuestion("How do I find a co-founder?", user.getUid());
        FirebaseFirestore.getInstance().document("Questions/" + id + "/Answers/ANS_1").set(
                new AnswerModel("ANS_1", "Go to meetups.", "u1", "Asha", "", id, "1600000000000", 0, new ArrayList<String>()));

        Activity community = AppDriver.startInEnglish();
        // A signed-in user with a profile starts in the community screen, CreateQuestion.
        assertTrue(community instanceof CreateQuestion);
        // The short wait lets the question list load and lay out its cards before card scans them.
        AppDriver.wait(100);
        card(community, "How do I find a co-founder?").findViewById(R.id.cv_question).performClick();
        Activity question = AppDriver.next(community);
        assertTrue(AppDriver.texts(question.getWindow().getDecorView()).contains("How do I find a co-founder?"));
        assertTrue(AppDriver.texts(question.findViewById(R.id.recycler_answers)).contains("Go to meetups."));

        // An empty reply is not sent; a written one lists at once and counts on the question.
        question.findViewById(R.id.btn_reply).performClick();
        AppDriver.idle();
        // An empty reply leaves the list at its single seeded answer.
        assertEquals(1, ((RecyclerView) question.findViewById(R.id.recycler_answers)).getAdapter().getItemCount());
        ((EditText) question.findViewById(R.id.edt_reply)).setText("Try startup events.");
        question.findViewById(R.id.btn_reply).performClick();
        AppDriver.wait(100);
        // Answers list in order: the seeded writer and text, then the new reply with the signed-in
        // name.
        assertEquals("[Asha, Go to meetups., Rita Replier, Try startup events.]", AppDriver.texts(question.findViewById(R.id.recycler_answers)).toString());
        // RepliesCount goes from 1 to 2. It is read as Number because Firestore returns whole
        // numbers as Long.
        assertEquals(2, ((Number) FirebaseFirestore.getInstance().document("Questions/" + id).get().getResult().get("RepliesCount")).intValue());

        question.findViewById(R.id.btn_goBack).performClick();
        assertTrue(question.isFinishing());
        AppDriver.wait(100);
        // After Back, the community card refreshes to show the new count.
        assertTrue(AppDriver.texts(card(community, "How do I find a co-founder?")).contains("2 Comments"));
    }

    @Test
    public void openedWithQuestionIdAloneASignedOutReplyAsksToLogIn() throws Exception {
        // Signing in only creates the asker's uid and profile for the question. The test then
        // signs out.
        String id = putQuestion("Is bootstrapping better?", AppDriver.signInWithProfile("bootstrapper@example.com", "Asker").getUid());
        FirebaseAuth.getInstance().signOut();
        AppDriver.launch();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuestionView.class).putExtra("QuestionID", id);
        // Only the QuestionID extra is passed, so the screen must load the question itself.
        Activity question = AppDriver.start(intent);
        assertTrue(AppDriver.texts(question.getWindow().getDecorView()).contains("Is bootstrapping better?"));

        ((EditText) question.findViewById(R.id.edt_reply)).setText("Yes.");
        question.findViewById(R.id.btn_reply).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The empty Answers collection proves the signed-out reply was not stored.
        assertEquals(0, FirebaseFirestore.getInstance().collection("Questions/" + id + "/Answers").get().getResult().size());
    }

    /** Stores a question with one reply counted, under the keys CreateQuestion writes. */
    private static String putQuestion(String text, String uid) {
        String timestamp = "" + System.currentTimeMillis();
        // The id has the form QID_<uid>_<milliseconds>, built from the same timestamp stored in
        // the document.
        String id = "QID_" + uid + "_" + timestamp;
        Map<String, Object> question = new HashMap<>();
        question.put("QuestionID", id);
        question.put("QuestionText", text);
        question.put("QuestionDescription", "Details.");
        question.put("Timestamp", timestamp);
        question.put("UserUID", uid);
        question.put("Username", "Asker");
        question.put("UserPhotoURL", "");
        question.put("ClapsCount", 0);
        question.put("RepliesCount", 1);
        question.put("Clappers", new ArrayList<String>());
        question.put("containsImage", false);
        question.put("containsPoll", false);
        FirebaseFirestore.getInstance().document("Questions/" + id).set(question);
        return id;
    }

    /** The community card showing the given question text. */
    private static View card(Activity community, String text) {
        // Only attached children are scanned, so the card must already be laid out on screen.
        RecyclerView list = community.findViewById(R.id.recycler_questions);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // Failing with the text makes a missing card easy to spot in the test report.
        throw new AssertionError("No card shows " + text);
    }
}
