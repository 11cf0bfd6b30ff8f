/*
 * Robolectric tests drive the profile form end to end: sign in, start the app, fill fields, click
 * save, let queued work run with AppDriver.idle, then read back Firestore, Storage and the
 * FirebaseUser to check what was stored. One test goes on to post a question from the next screen
 * and checks that the card carries the saved name and photo. Another checks that a form missing
 * required fields shows one toast and saves and opens nothing. The third reaches the form from the
 * profile screen and checks that the edits show after resume.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CompleteYourProfileTest {

    @Test
    public void newUserCompletesProfileAndPostsWithNameAndPhoto() throws Exception {
        FirebaseUser user = AppDriver.signIn("profile-new@example.com");
        Activity form = AppDriver.startInEnglish();
        // A freshly signed-in user with no stored profile is expected to land on the form first.
        assertEquals(CompleteYourProfile.class, form.getClass());

        type(form, R.id.name, "Meera Iyer");
        type(form, R.id.tag, "Founder");
        type(form, R.id.location, "Pune");
        pickPhoto(form);
        form.findViewById(R.id.save).performClick();
        AppDriver.idle();

        Activity community = AppDriver.next(form);
        assertEquals(CreateQuestion.class, community.getClass());
        // Expected download URL for the object at Users/<uid>, with the slash percent-encoded as
        // %2F; the same string is checked in the document, the auth profile and the posted
        // question.
        String photo = "https://firebasestorage.googleapis.com/v0/b/demo-bucket.example/o/Users%2F" + user.getUid() + "?alt=media";
        Map<String, Object> profile = FirebaseFirestore.getInstance().document("Users/" + user.getUid()).get().getResult().getData();
        assertEquals("Meera Iyer", profile.get("Name"));
        assertEquals("Founder", profile.get("Tag"));
        assertEquals("Pune", profile.get("Location"));
        assertEquals(photo, profile.get("PhotoURL"));
        assertEquals(user.getUid(), profile.get("UID"));
        assertEquals("profile-new@example.com", profile.get("Email"));
        // 1 << 20 caps the read at 1 MiB, far above the small PNG, so a nonempty result shows the
        // upload reached Storage.
        assertTrue(FirebaseStorage.getInstance().getReference("Users/" + user.getUid()).getBytes(1 << 20).getResult().length > 0);
        assertEquals("Meera Iyer", user.getDisplayName());
        assertEquals(photo, user.getPhotoUrl().toString());
        // The static currentUser on the splash class is checked too, so saving must refresh that
        // shared state, not only the backend.
        assertEquals("Founder", KaroStartupClientSplash.currentUser.getTag());

        // The new user posts a question, which carries their name and photo.
        community.findViewById(R.id.question_text).performClick();
        // Clicking question_text opens a dialog, which getLatestDialog picks up.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((TextInputLayout) ask.findViewById(R.id.questionTextInput)).getEditText().setText("How do I find a co-founder?");
        ((TextInputLayout) ask.findViewById(R.id.questionDescTextInput)).getEditText().setText("Early stage, in Pune.");
        ask.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();
        RecyclerView questions = community.findViewById(R.id.recycler_questions);
        // The new question is expected at position 0; scrolling there and idling lets the adapter
        // bind that row before its texts are read.
        questions.scrollToPosition(0);
        AppDriver.idle();
        assertTrue(AppDriver.texts(questions.getChildAt(0)).contains("Meera Iyer"));
        assertEquals(photo, CreateQuestion.questionsList.get(0).getUserPhotoURL());
    }

    @Test
    public void missingNameTagAndPhotoAreNamedAndNothingIsSaved() throws Exception {
        FirebaseUser user = AppDriver.signIn("profile-missing@example.com");
        Activity form = AppDriver.startInEnglish();
        type(form, R.id.bio, "Just looking around.");
        form.findViewById(R.id.save).performClick();
        AppDriver.idle();

        // Every missing required field is named in one message, in this order; filling only the
        // bio satisfies none of them.
        assertEquals("Please add: Name, Title (like Founder or Student), Profile picture", ShadowToast.getTextOfLatestToast());
        // getData returns null for a document that does not exist, so this proves nothing was
        // written.
        assertNull(FirebaseFirestore.getInstance().document("Users/" + user.getUid()).get().getResult().getData());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void editingFromTheProfileScreenChangesWhatItShows() throws Exception {
        FirebaseUser user = AppDriver.signInWithProfile("profile-edit@example.com", "Kabir Rao");
        Activity community = AppDriver.startInEnglish();
        community.findViewById(R.id.bnav_itemAccount).performClick();
        AppDriver.idle();
        Activity profileScreen = AppDriver.next(community);
        assertEquals(UserProfile.class, profileScreen.getClass());

        profileScreen.findViewById(R.id.edit1).performClick();
        Activity form = AppDriver.next(profileScreen);
        // The form opened from the edit control comes prefilled from the stored profile.
        assertEquals("Kabir Rao", ((EditText) form.findViewById(R.id.name)).getText().toString());
        type(form, R.id.name, "Kabir R. Rao");
        type(form, R.id.work, "CTO, Tiffin Box");
        form.findViewById(R.id.save).performClick();
        AppDriver.idle();

        // Editing keeps the stored photo, opens nothing and closes; the profile screen reloads on resume.
        assertTrue(form.isFinishing());
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals("Kabir R. Rao", user.getDisplayName());
        // Resume is driven by hand because the form only finishes; this triggers the profile
        // screen's reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(profileScreen);
        AppDriver.idle();
        assertTrue(AppDriver.texts(profileScreen.getWindow().getDecorView()).containsAll(Arrays.asList("Kabir R. Rao", "CTO, Tiffin Box")));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Taps the photo and answers the gallery pick with a small PNG file. */
    private static void pickPhoto(Activity form) throws Exception {
        File png = File.createTempFile("photo", ".png");
        // A real encoded image gives the form valid bytes to read and upload; a blank 64x48 RGB
        // image is enough.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        form.findViewById(R.id.profile_image).performClick();
        // The intent comes from the pending startActivityForResult, so receiveResult answers the
        // request the form made.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }
}
