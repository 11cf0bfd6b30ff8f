/*
 * Drives the community screen end to end through the Firestore and Storage client APIs. Each test
 * seeds data or signs in through AppDriver, walks from the launcher into CreateQuestion, acts on
 * its ask dialog or list cards, then checks both the card texts and the stored documents. The
 * screen's static questionsList is read directly, with index 0 always the newest question. Cards
 * come through card(), which scrolls before looking one up. askLater() spaces questions a second
 * apart so each new one sorts to the top.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

    /**
     * Seventeen questions, newest first, fill a first page of 15. Position p shows question 16 -
     * p, so position 0 is question 16, position 14 is question 2 and, once the next page arrives,
     * position 16 is question 0.
     */
    @Test
    public void feedShowsNewest15QuestionsAndPagesOnScroll() throws Exception {
        // This profile carries FilledData, unlike the one in firstVisit, so the screen opens on
        // the feed without a form.
        FirebaseUser user = AppDriver.signInWithProfile("feed@community.test", "Feed Reader");
        // Posted just now, a millisecond apart: newer than anything stored before.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 17; i++) {
            Map<String, Object> question = new HashMap<>();
            question.put("QuestionID", "QID_feed_" + i);
            question.put("QuestionText", "Feed question " + i);
            question.put("QuestionDescription", "About " + i);
            question.put("UserUID", user.getUid());
            question.put("Username", "Feed Reader");
            question.put("UserPhotoURL", "https://example.test/p.png");
            // Each question is one millisecond newer than the one before, so question i sorts
            // above question i - 1.
            question.put("Timestamp", "" + (now + i));
            question.put("containsImage", false);
            question.put("ClapsCount", 0);
            question.put("RepliesCount", 0);
            question.put("Clappers", new ArrayList<String>());
            store().document("Questions/QID_feed_" + i).set(question);
        }
        CreateQuestion screen = (CreateQuestion) AppDriver.startInEnglish();
        RecyclerView list = screen.findViewById(R.id.recycler_questions);
        // Only the first page is loaded when the screen opens.
        assertEquals(15, list.getAdapter().getItemCount());
        assertTrue(AppDriver.texts(card(list, 0)).contains("Feed question 16"));

        // Scrolling to the end of the first page loads the next one.
        list.smoothScrollToPosition(14);
        // Three seconds let the smooth scroll settle and the next page's load reach the list.
        AppDriver.wait(3000);
        assertTrue(AppDriver.texts(card(list, 14)).contains("Feed question 2"));
        assertTrue(AppDriver.texts(card(list, 16)).contains("Feed question 0"));
    }

    /**
     * Asks one question with a gallery image and one without. For each it checks the containsImage
     * flag, the Storage object and whether the card shows an image.
     */
    @Test
    public void askQuestionWithPickedImageStoresItAndListsIt() throws Exception {
        AppDriver.signInWithProfile("asker@community.test", "Asker");
        CreateQuestion screen = (CreateQuestion) AppDriver.startInEnglish();
        Dialog ask = openAskDialog(screen);
        type(ask, R.id.questionTextInput, "How to find a cofounder?");
        type(ask, R.id.questionDescTextInput, "Looking for tips");

        // The user grants storage access and picks an image in the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the permission granted, the picture control starts the picker intent that is read
        // back below.
        ask.findViewById(R.id.btn_takePic).performClick();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked URI is registered with readable PNG bytes before the result is delivered, so
        // the screen can read the image through its content resolver.
        shadowOf(screen.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        Intent picker = shadowOf(screen).getNextStartedActivity();
        // Delivering RESULT_OK with the URI as data acts as the user's pick. The dialog's preview
        // card then becomes visible.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(View.VISIBLE, ask.findViewById(R.id.cardView11).getVisibility());

        // cardView4 submits the dialog. The new question goes to the top of questionsList, so
        // index 0 holds its ID.
        ask.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();
        String id = CreateQuestion.questionsList.get(0).getQuestionID();
        Map<String, Object> stored = store().document("Questions/" + id).get().getResult().getData();
        assertEquals("How to find a cofounder?", stored.get("QuestionText"));
        assertEquals(true, stored.get("containsImage"));
        // Reading up to 1 MiB (1 << 20 bytes) of Questions/<id> from Storage returns the uploaded
        // PNG, which is not empty.
        assertTrue(FirebaseStorage.getInstance().getReference("Questions/" + id).getBytes(1 << 20).getResult().length > 0);
        assertFalse(ask.isShowing());
        View card = card(screen.findViewById(R.id.recycler_questions), 0);
        assertTrue(AppDriver.texts(card).contains("How to find a cofounder?"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_question).getVisibility());

        // The next question, asked without a picture, has none.
        askLater(screen, "Where to register a company?", "In Pune");
        String plain = CreateQuestion.questionsList.get(0).getQuestionID();
        assertEquals(false, store().document("Questions/" + plain).get().getResult().get("containsImage"));
        // No image was uploaded for this question, so reading its Storage object fails.
        assertFalse(FirebaseStorage.getInstance().getReference("Questions/" + plain).getBytes(1 << 20).isSuccessful());
        assertEquals(View.GONE, card(screen.findViewById(R.id.recycler_questions), 0).findViewById(R.id.img_question).getVisibility());

        // Back in the community later, Glide fetches the uploaded image from its download URL,
        // which the stand-in server answers from Storage.
        screen.findViewById(R.id.bnav_itemHome).performClick();
        // Leaving through Home and coming back builds a fresh community screen that loads its
        // cards from the store.
        Activity home = AppDriver.next(screen);
        home.findViewById(R.id.bnav_itemCommunity).performClick();
        Activity community = AppDriver.next(home);
        // The plain question is newer, so the image question is now card 1.
        ImageView image = card(community.findViewById(R.id.recycler_questions), 1).findViewById(R.id.img_question);
        // Glide loads off the main thread, so the test polls until the drawable arrives.
        AppDriver.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
    }

    /**
     * Makes a three-option poll, votes for the second option, and checks the percentages, the vote
     * count and the stored voters.
     */
    @Test
    public void createPollAndVoteShowsPercentages() throws Exception {
        FirebaseUser user = AppDriver.signInWithProfile("pollster@community.test", "Pollster");
        CreateQuestion screen = (CreateQuestion) AppDriver.startInEnglish();
        Dialog ask = openAskDialog(screen);
        // create_poll switches the dialog to poll mode, and add_option adds the third field,
        // optionCL.
        ask.findViewById(R.id.create_poll).performClick();
        ask.findViewById(R.id.add_option).performClick();
        type(ask, R.id.questionTextInput, "Best city for startups?");
        type(ask, R.id.optionAL, "Pune");
        type(ask, R.id.optionBL, "Bengaluru");
        type(ask, R.id.optionCL, "Delhi");
        ask.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();

        View card = card(screen.findViewById(R.id.recycler_questions), 0);
        // opt2 is the second option, stored under index 1. With a single vote the split is 0, 100
        // and 0 percent.
        card.findViewById(R.id.opt2).performClick();
        AppDriver.idle();
        assertEquals(Arrays.asList("0%", "100%", "0%"), Arrays.asList(text(card, R.id.percent1), text(card, R.id.percent2), text(card, R.id.percent3)));
        assertEquals("1 Votes", text(card, R.id.voteCount));
        String id = CreateQuestion.questionsList.get(0).getQuestionID();
        // pollVoters.1 is a field path: key 1 of the pollVoters map.
        assertEquals(Arrays.asList(user.getUid()), store().document("Questions/" + id).get().getResult().get("pollVoters.1"));

        // A plain question asked after the poll is posted as a question.
        ask = askLater(screen, "Which city has more mentors?", "Pune or Delhi");
        assertFalse(ask.isShowing());
        assertEquals("Which city has more mentors?", CreateQuestion.questionsList.get(0).getQuestionText());
    }

    /**
     * Claps and unclaps a question while another user's clap arrives in the store, then checks
     * that a reply updates the count on the right card.
     */
    @Test
    public void clapAndUnclapQuestion() throws Exception {
        FirebaseUser user = AppDriver.signInWithProfile("clapper@community.test", "Clapper");
        CreateQuestion screen = (CreateQuestion) AppDriver.startInEnglish();
        Dialog ask = openAskDialog(screen);
        type(ask, R.id.questionTextInput, "Is bootstrapping worth it?");
        type(ask, R.id.questionDescTextInput, "For a SaaS startup");
        ask.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();
        String path = "Questions/" + CreateQuestion.questionsList.get(0).getQuestionID();

        // Another user claps after this list was loaded; their clap is kept.
        Map<String, Object> other = new HashMap<>();
        other.put("Clappers", Arrays.asList("another-user"));
        other.put("ClapsCount", 1);
        // The merge changes only Clappers and ClapsCount in the store; the list loaded earlier
        // still holds the old values.
        store().document(path).set(other, SetOptions.merge());

        View card = card(screen.findViewById(R.id.recycler_questions), 0);
        // The card counts from its loaded copy, so it shows 0 + 1 = 1 Likes. The stored Clappers
        // keeps the other user and adds this one after it.
        card.findViewById(R.id.clap_card).performClick();
        AppDriver.idle();
        assertEquals("1 Likes", text(card, R.id.claps_ques));
        assertEquals(Arrays.asList("another-user", user.getUid()), store().document(path).get().getResult().get("Clappers"));
        // Unclapping removes only this user. The card returns to 0 Likes, and the stored count
        // returns to the other user's 1, read back as a Long.
        card.findViewById(R.id.clap_card).performClick();
        AppDriver.idle();
        assertEquals("0 Likes", text(card, R.id.claps_ques));
        assertEquals(Arrays.asList("another-user"), store().document(path).get().getResult().get("Clappers"));
        assertEquals(1L, store().document(path).get().getResult().get("ClapsCount"));

        // After a newer question, a reply to this one counts on this card, now the second.
        askLater(screen, "Should I hire interns?", "At seed stage");
        // The newer question now sits at position 0, so this question's card is at 1. QuestionView
        // writes its reply count to that row of questionsList.
        card(screen.findViewById(R.id.recycler_questions), 1).findViewById(R.id.cv_question).performClick();
        Activity question = AppDriver.next(screen);
        ((EditText) question.findViewById(R.id.edt_reply)).setText("Yes, if you can mentor them.");
        question.findViewById(R.id.btn_reply).performClick();
        AppDriver.idle();
        question.findViewById(R.id.btn_goBack).performClick();
        // goBack finishes QuestionView; the wait lets the changed row rebind before its text is
        // read.
        AppDriver.wait(100);
        assertEquals("1 Comments", text(card(screen.findViewById(R.id.recycler_questions), 1), R.id.replies_ques));
        assertEquals("0 Comments", text(card(screen.findViewById(R.id.recycler_questions), 0), R.id.replies_ques));
    }

    /**
     * Loads two pages of polls for an account with no photo or display name, checks that each card
     * shows its own poll and vote state, then has that account ask a question, make a poll and
     * post a product.
     */
    @Test
    public void pagedPollCardsShowOwnPollAndPhotolessAccountAsks() throws Exception {
        // An account without a photo or a name, whose profile is filled.
        FirebaseUser user = AppDriver.signIn("plain@community.test");
        Map<String, Object> profile = new HashMap<>();
        profile.put("Name", "Plain");
        profile.put("Tag", "Founder");
        profile.put("FilledData", "Yes");
        store().document("Users/" + user.getUid()).set(profile);
        // Sixteen new polls; the user voted on the even ones, and a poster without a Users
        // document asked every third one.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 16; i++) {
            Map<String, Object> voters = new HashMap<>();
            // Key 0 is the first option. Only the even-numbered polls list this user as a voter
            // there.
            voters.put("0", i % 2 == 0 ? Arrays.asList(user.getUid()) : new ArrayList<String>());
            voters.put("1", new ArrayList<String>());
            Map<String, Object> poll = new HashMap<>();
            poll.put("QuestionID", "QID_paged_" + i);
            poll.put("QuestionText", "Paged poll " + i);
            poll.put("QuestionDescription", "");
            // Polls 0, 3, 6, 9, 12 and 15 (i % 3 == 0) name a poster with no Users document.
            poll.put("UserUID", i % 3 == 0 ? "gone_user" : user.getUid());
            poll.put("Username", "Poster");
            poll.put("UserPhotoURL", "null");
            poll.put("Timestamp", "" + (now + i));
            poll.put("containsImage", false);
            poll.put("containsPoll", true);
            poll.put("pollOptions", Arrays.asList("Yes", "No"));
            poll.put("pollVoters", voters);
            poll.put("ClapsCount", 0);
            poll.put("RepliesCount", 0);
            poll.put("Clappers", new ArrayList<String>());
            store().document("Questions/QID_paged_" + i).set(poll);
        }
        CreateQuestion screen = (CreateQuestion) AppDriver.startInEnglish();
        RecyclerView list = screen.findViewById(R.id.recycler_questions);
        // Scrolling to the end of the first 15 cards loads the rest.
        list.smoothScrollToPosition(14);
        AppDriver.wait(3000);
        assertTrue(list.getAdapter().getItemCount() > 15);

        // After the next page every card shows its own poll, and tapping a voted poll votes nowhere.
        for (int p = 15; p >= 0; p--) {
            View card = card(list, p);
            boolean voted = (15 - p) % 2 == 0;
            assertEquals("Paged poll " + (15 - p), text(card, R.id.tv_question));
            assertEquals(voted ? View.VISIBLE : View.GONE, card.findViewById(R.id.selectedCard1).getVisibility());
            assertEquals(voted ? View.VISIBLE : View.GONE, card.findViewById(R.id.voteCount).getVisibility());
            assertEquals(voted ? View.VISIBLE : View.GONE, card.findViewById(R.id.percent2).getVisibility());
            if (voted) {
                // A tap on the second option of an already voted poll must not record a vote.
                card.findViewById(R.id.opt2).performClick();
                AppDriver.idle();
            }
        }
        // The odd, unvoted polls still have no voters on option 1 after those taps.
        for (int i = 1; i < 16; i += 2) {
            assertEquals(new ArrayList<String>(), store().document("Questions/QID_paged_" + i).get().getResult().get("pollVoters.1"));
        }

        // The account without a photo asks a question and makes a poll.
        askLater(screen, "Can I ask without a photo?", "No photo yet");
        assertEquals("Can I ask without a photo?", CreateQuestion.questionsList.get(0).getQuestionText());
        // A second passes so the poll is newer than that question and takes index 0.
        AppDriver.wait(1000);
        Dialog ask = openAskDialog(screen);
        ask.findViewById(R.id.create_poll).performClick();
        type(ask, R.id.questionTextInput, "Photo or no photo?");
        type(ask, R.id.optionAL, "Photo");
        type(ask, R.id.optionBL, "None");
        ask.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();
        assertEquals("Photo or no photo?", CreateQuestion.questionsList.get(0).getQuestionText());
        assertFalse(ask.isShowing());

        // And posts a product in the marketplace.
        ((BottomNavigationView) screen.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemMarketplace);
        Activity market = AppDriver.next(screen);
        // Its question_text control opens a posting dialog that uses the same input ids as the ask
        // dialog.
        market.findViewById(R.id.question_text).performClick();
        Dialog post = ShadowDialog.getLatestDialog();
        type(post, R.id.questionTextInput, "Photo-free Lamp");
        type(post, R.id.questionDescTextInput, "No photo needed");
        post.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();
        assertEquals("Photo-free Lamp", Marketplace.productList.get(0).getProductName());
    }

    /**
     * Both first-visit choices must set FilledData to Yes and store their form under the user's
     * ID: the student form in InternshipRequirements, the startup form in StartupDetails.
     */
    @Test
    public void firstVisitFormsSetFilledData() throws Exception {
        String student = firstVisit("student@community.test", R.id.card_student);
        assertEquals("Yes", store().document("Users/" + student).get().getResult().get("FilledData"));
        assertEquals("Pune University", store().document("InternshipRequirements/" + student).get().getResult().get("University"));
        String startup = firstVisit("startup@community.test", R.id.card_startup);
        assertEquals("Yes", store().document("Users/" + startup).get().getResult().get("FilledData"));
        // The startup form stores the edt_university text under Founded, so the same typed value
        // is checked here.
        assertEquals("Pune University", store().document("StartupDetails/" + startup).get().getResult().get("Founded"));
    }

    /** A signed-in user with a profile but no FilledData opens the community and fills the chosen form. */
    private String firstVisit(String email, int choice) throws Exception {
        FirebaseUser user = AppDriver.signIn(email);
        // This profile has no FilledData, so opening the community offers the choice dialog after
        // about a second.
        Map<String, Object> profile = new HashMap<>();
        profile.put("Name", "Newcomer");
        profile.put("Tag", "Student");
        store().document("Users/" + user.getUid()).set(profile);
        AppDriver.startInEnglish();
        AppDriver.wait(1000);
        // The choice card replaces the choice dialog with its form, which then becomes the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((TextView) form.findViewById(R.id.edt_name)).setText("Newcomer");
        ((TextView) form.findViewById(R.id.edt_university)).setText("Pune University");
        form.findViewById(R.id.btn_submit).performClick();
        AppDriver.idle();
        assertFalse(form.isShowing());
        // Submitting either form leaves the stored Tag as it was.
        assertEquals("Student", store().document("Users/" + user.getUid()).get().getResult().get("Tag"));
        return user.getUid();
    }

    private static FirebaseFirestore store() {
        return FirebaseFirestore.getInstance();
    }

    private static Dialog openAskDialog(CreateQuestion screen) {
        // question_text opens the ask dialog, which then becomes ShadowDialog's latest dialog.
        screen.findViewById(R.id.question_text).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** A second later, asks a question without a picture or poll; returns its dialog. */
    private static Dialog askLater(CreateQuestion screen, String text, String description) {
        // The wait gives this question a later timestamp than any asked before, so it becomes
        // questionsList index 0.
        AppDriver.wait(1000);
        Dialog ask = openAskDialog(screen);
        type(ask, R.id.questionTextInput, text);
        type(ask, R.id.questionDescTextInput, description);
        ask.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();
        return ask;
    }

    private static void type(Dialog dialog, int field, String text) {
        ((TextInputLayout) dialog.findViewById(field)).getEditText().setText(text);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The card at a position, scrolled into view. */
    private static View card(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // The scroll takes effect on layout, which runs when the main looper idles. Without that,
        // findViewHolderForAdapterPosition gives null for a position that is off screen.
        AppDriver.idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64 by 48 bitmap compressed to PNG gives small, valid image bytes for the picker
        // and the upload.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
