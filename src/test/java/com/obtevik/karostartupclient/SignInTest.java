/*
 * Tests the language choice and sign-in paths, each starting signed out because of the @Before
 * method. languageScreen launches the splash, waits for it to move on and returns the language
 * screen that follows. The tests check where a new e-mail, a user with a tagged profile and a
 * skipped login end up. They also check how a signed-out user fares across community, search,
 * home, post, profile and saved-posts screens, and how each language button changes what is shown
 * and stored.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void signOut() {
        // Runs before every test so earlier sign-ins do not carry over.
        FirebaseAuth.getInstance().signOut();
    }

    private Activity languageScreen() throws Exception {
        Activity splash = AppDriver.launch();
        // The 1.5-second wait gives the splash time to open the next screen before next reads it.
        AppDriver.wait(1500);
        return AppDriver.next(splash);
    }

    @Test
    public void englishThenLoginWithANewEmailLeadsToProfileCompletion() throws Exception {
        Activity login = AppDriver.startInEnglish();
        // The choice is stored both in Paper's default book and in the LanguagePreference shared
        // preferences.
        assertEquals("en", Paper.book().read("language"));
        assertEquals("en", login.getSharedPreferences("LanguagePreference", Context.MODE_PRIVATE).getString("Language", null));
        assertEquals(LoginActivity.class, login.getClass());

        login.findViewById(R.id.btn_login).performClick();
        // Tapping login with both fields empty only shows this toast.
        assertEquals("Please enter your e-mail and password", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edt_loginEmail)).setText("new.founder@example.com");
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.idle();
        // A successful login sets the splash's static isLoggedIn and firebaseUser fields.
        assertTrue(KaroStartupClientSplash.isLoggedIn);
        assertEquals("new.founder@example.com", KaroStartupClientSplash.firebaseUser.getEmail());
        // An e-mail with no profile document leads to CompleteYourProfile.
        assertEquals(CompleteYourProfile.class, AppDriver.next(login).getClass());
    }

    @Test
    public void aUserWithATaggedProfileGoesStraightToTheCommunity() throws Exception {
        AppDriver.signInWithProfile("tagged@example.com", "Tara Tagged");
        Activity next = AppDriver.startInEnglish();
        // A stored profile with a Tag skips profile completion and opens the community.
        assertEquals(CreateQuestion.class, next.getClass());
        assertEquals("Tara Tagged", KaroStartupClientSplash.currentUser.getName());
    }

    @Test
    // A phone-sized screen, so the profile's activity feed has room for its cards.
    @Config(qualifiers = "w360dp-h640dp")
    public void skippingLeadsToTheCommunitySignedOutWhereSearchProfilesAndTheLoginAlertWork() throws Exception {
        // The question is stored with a minimal set of keys and the poster uid "poster", so its
        // card links to that user.
        Map<String, Object> question = new HashMap<>();
        question.put("QuestionID", "QID_poster_1");
        question.put("QuestionText", "Where do I find a co-founder?");
        question.put("Username", "Pia Poster");
        question.put("UserUID", "poster");
        question.put("Timestamp", "1700000000000");
        question.put("ClapsCount", 0);
        question.put("RepliesCount", 0);
        question.put("Clappers", new ArrayList<String>());
        FirebaseFirestore.getInstance().document("Questions/QID_poster_1").set(question);
        Map<String, Object> poster = new HashMap<>();
        poster.put("Name", "Pia Poster");
        poster.put("Tag", "Founder");
        // The poster's profile has a Tag, as a completed profile does.
        FirebaseFirestore.getInstance().document("Users/poster").set(poster);
        // The activity entry is keyed by the question id, so the poster's profile feed can show
        // the question.
        Map<String, Object> activity = new HashMap<>();
        activity.put("QuestionID", "QID_poster_1");
        activity.put("ActivityName", "Posted");
        activity.put("Timestamp", "1700000000000");
        FirebaseFirestore.getInstance().document("Users/poster/Activity/QID_poster_1").set(activity);
        // A post among the newest in the feed, with two comments by the poster.
        String postId = "signed-out-" + System.nanoTime();
        Map<String, Object> post = new HashMap<>();
        post.put("postId", postId);
        post.put("postTitle", "Title " + postId);
        // postDate 9999999999998 sorts near the top of the newest-first feed.
        post.put("postDate", "9999999999998");
        post.put("postTags", Arrays.asList("Inspiring"));
        // Each remaining post field gets the value Text.
        for (String field : new String[]{"postAuthor", "postContent", "postContentHTML", "postDateToDisplay", "postExcerpt", "postExternalLink", "postExternalLinkText"}) {
            post.put(field, "Text");
        }
        FirebaseFirestore.getInstance().document("Posts/" + postId).set(post);
        for (int i = 1; i <= 2; i++) {
            // Comment ids C1 and C2 get timestamps 1700000000001 and 1700000000002.
            FirebaseFirestore.getInstance().document("Posts/" + postId + "/Comments/C" + i)
                    .set(new CommentsModel("C" + i, postId, "poster", "Pia Poster", "Comment " + i, "170000000000" + i));
        }

        Activity login = AppDriver.startInEnglish();
        login.findViewById(R.id.btn_skipLogin).performClick();
        // Skipping stores SkipMode true in LoginPreference.
        assertTrue(login.getSharedPreferences("LoginPreference", Context.MODE_PRIVATE).getBoolean("SkipMode", false));
        Activity community = AppDriver.next(login);
        assertEquals(CreateQuestion.class, community.getClass());
        // Skip mode leaves both static sign-in fields unset.
        assertFalse(KaroStartupClientSplash.isLoggedIn);
        assertNull(KaroStartupClientSplash.firebaseUser);

        // The poster's name on a question card opens their profile.
        RecyclerView questions = community.findViewById(R.id.recycler_questions);
        // The first card's poster name opens a profile even while signed out.
        questions.getChildAt(0).findViewById(R.id.questionUserName).performClick();
        Activity profile = AppDriver.next(community);
        assertEquals(UserProfile.class, profile.getClass());

        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemSearch);
        assertEquals(SearchActivity.class, AppDriver.next(community).getClass());

        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemHome);
        Activity home = AppDriver.next(community);
        // Account settings need a signed-in user, so the login alert shows instead.
        home.findViewById(R.id.btn_userAccount).performClick();
        // The login alert is shown and no activity is started.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
        ShadowDialog.getLatestDialog().dismiss();

        // The post's comments show without an error toast, a writer's name opens their profile,
        // and a comment's clap asks the user to log in and changes nothing.
        RecyclerView feed = home.findViewById(R.id.postList);
        int index = 0;
        // Finds the seeded post in the static MainActivity.posts. An absent post runs past the end
        // and throws IndexOutOfBoundsException.
        while (!MainActivity.posts.get(index).getPostId().equals(postId)) {
            index++;
        }
        // The toast count is noted so the check below can prove that loading comments showed no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        Activity postView = AppDriver.openPost(home, feed, index);
        RecyclerView comments = postView.findViewById(R.id.recycler_comments);
        // Both stored comments are laid out as rows.
        assertEquals(2, comments.getChildCount());
        assertEquals(toasts, ShadowToast.shownToastCount());
        View comment = comments.getChildAt(0);
        comment.findViewById(R.id.card_commentClap).performClick();
        assertEquals("Please login First!", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Likes", ((TextView) comment.findViewById(R.id.tv_clapCount)).getText().toString());
        // The stored clappers list on C1 stays empty after the signed-out clap.
        assertEquals(new ArrayList<String>(), FirebaseFirestore.getInstance().document("Posts/" + postId + "/Comments/C1").get().getResult().get("clappers"));
        comment.findViewById(R.id.tv_userName).performClick();
        Activity writer = AppDriver.next(postView);
        // The writer's profile receives the comment's writer uid as its UserID extra.
        assertEquals("poster", writer.getIntent().getStringExtra("UserID"));
        // On the writer's profile, clapping their question asks the user to log in too.
        AppDriver.wait(100);
        View asked = ((RecyclerView) writer.findViewById(R.id.recycler_activity)).getChildAt(0);
        asked.findViewById(R.id.clap_card).performClick();
        assertEquals("Please login First!", ShadowToast.getTextOfLatestToast());
        assertEquals("0 Likes", ((TextView) asked.findViewById(R.id.claps_ques)).getText().toString());

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemSaved, 0);
        AppDriver.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(LoginActivity.class, AppDriver.next(home).getClass());
    }

    @Test
    public void tamilWaitsWhileHindiChangesTheNextScreensStrings() throws Exception {
        Activity language = languageScreen();
        language.findViewById(R.id.btn_tamil).performClick();
        // Tamil only shows this toast, and no screen is started.
        assertEquals("Will be available very soon...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(language).getNextStartedActivity());

        language.findViewById(R.id.btn_hindi).performClick();
        AppDriver.idle();
        // Hindi stores the code hi before the next screen opens, and that screen shows Hindi
        // strings.
        assertEquals("hi", Paper.book().read("language"));
        Activity login = AppDriver.next(language);
        assertEquals("लॉग इन", ((Button) login.findViewById(R.id.btn_login)).getText().toString());

        // Signed in, Hindi reaches the community and the home screen; English later brings English back.
        AppDriver.signInWithProfile("hindi-reader@example.com", "Hema Reader");
        // Hindi runs first, so the English call proves that choosing again switches the strings
        // back.
        assertEquals(Arrays.asList("समुदाय", "कोई प्रश्न पूछें…", "होम"), communityAndHomeTexts(R.id.btn_hindi));
        assertEquals(Arrays.asList("Community", "Ask a question…", "Home"), communityAndHomeTexts(R.id.btn_english));
    }

    /** From the start, taps a language; returns the community's Community label and prompt, and home's Home label. */
    private List<String> communityAndHomeTexts(int languageButton) throws Exception {
        // Starts over from the splash and taps the given language button.
        Activity language = languageScreen();
        language.findViewById(languageButton).performClick();
        AppDriver.idle();
        Activity community = AppDriver.next(language);
        BottomNavigationView bar = community.findViewById(R.id.bottom_navView);
        String label = bar.getMenu().findItem(R.id.bnav_itemCommunity).getTitle().toString();
        // The prompt is the hint of the community's question field.
        String prompt = ((EditText) community.findViewById(R.id.question_text)).getHint().toString();
        bar.setSelectedItemId(R.id.bnav_itemHome);
        Activity home = AppDriver.next(community);
        BottomNavigationView homeBar = home.findViewById(R.id.bottom_navView);
        // Home's label is read from its own bar, after the community has handed over.
        return Arrays.asList(label, prompt, homeBar.getMenu().findItem(R.id.bnav_itemHome).getTitle().toString());
    }
}
