package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.paperdb.Paper;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
    }

    private Activity languageScreen() throws Exception {
        Activity splash = AppDriver.launch();
        AppDriver.wait(1500);
        return AppDriver.next(splash);
    }

    @Test
    public void englishThenLoginWithANewEmailLeadsToProfileCompletion() throws Exception {
        Activity login = AppDriver.startInEnglish();
        assertEquals("en", Paper.book().read("language"));
        assertEquals("en", login.getSharedPreferences("LanguagePreference", Context.MODE_PRIVATE).getString("Language", null));
        assertEquals(LoginActivity.class, login.getClass());

        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Please enter your e-mail and password", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edt_loginEmail)).setText("new.founder@example.com");
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText("secret");
        login.findViewById(R.id.btn_login).performClick();
        AppDriver.idle();
        assertTrue(KaroStartupClientSplash.isLoggedIn);
        assertEquals("new.founder@example.com", KaroStartupClientSplash.firebaseUser.getEmail());
        assertEquals(CompleteYourProfile.class, AppDriver.next(login).getClass());
    }

    @Test
    public void aUserWithATaggedProfileGoesStraightToTheCommunity() throws Exception {
        AppDriver.signInWithProfile("tagged@example.com", "Tara Tagged");
        Activity next = AppDriver.startInEnglish();
        assertEquals(CreateQuestion.class, next.getClass());
        assertEquals("Tara Tagged", KaroStartupClientSplash.currentUser.getName());
    }

    @Test
    public void skippingLeadsToTheCommunitySignedOutWhereSearchProfilesAndTheLoginAlertWork() throws Exception {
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
        FirebaseFirestore.getInstance().document("Users/poster").set(poster);

        Activity login = AppDriver.startInEnglish();
        login.findViewById(R.id.btn_skipLogin).performClick();
        assertTrue(login.getSharedPreferences("LoginPreference", Context.MODE_PRIVATE).getBoolean("SkipMode", false));
        Activity community = AppDriver.next(login);
        assertEquals(CreateQuestion.class, community.getClass());
        assertFalse(KaroStartupClientSplash.isLoggedIn);
        assertNull(KaroStartupClientSplash.firebaseUser);

        // The poster's name on a question card opens their profile.
        RecyclerView questions = community.findViewById(R.id.recycler_questions);
        questions.getChildAt(0).findViewById(R.id.questionUserName).performClick();
        Activity profile = AppDriver.next(community);
        assertEquals(UserProfile.class, profile.getClass());

        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemSearch);
        assertEquals(SearchActivity.class, AppDriver.next(community).getClass());

        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemHome);
        Activity home = AppDriver.next(community);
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
        assertEquals("Will be available very soon...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(language).getNextStartedActivity());

        language.findViewById(R.id.btn_hindi).performClick();
        AppDriver.idle();
        assertEquals("hi", Paper.book().read("language"));
        Activity login = AppDriver.next(language);
        assertEquals("लॉग इन", ((Button) login.findViewById(R.id.btn_login)).getText().toString());
    }
}
