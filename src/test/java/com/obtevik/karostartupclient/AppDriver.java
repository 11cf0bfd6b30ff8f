package com.obtevik.karostartupclient;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.FirebaseFirestore;
import com.obtevik.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Drives the app as Android would: it starts the manifest's launcher and builds each activity
 * that the one on screen starts.
 */
public class AppDriver {

    /** Starts the stand-in server, then the launcher activity that the manifest names. */
    public static Activity launch() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** From the launcher through the language screen, where English is tapped, to the next screen. */
    public static Activity startInEnglish() throws Exception {
        Activity splash = launch();
        wait(1500);
        Activity language = next(splash);
        language.findViewById(R.id.btn_english).performClick();
        idle();
        return next(language);
    }

    /** Signs in through the Auth stand-in, as a user who signed in on an earlier run would be. */
    public static FirebaseUser signIn(String email) {
        FirebaseAuth.getInstance().signOut();
        return FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret").getResult().getUser();
    }

    /** Signs in a user whose profile is complete: a Users document with a Tag, a name and a photo. */
    public static FirebaseUser signInWithProfile(String email, String name) {
        FirebaseUser user = signIn(email);
        String photo = "https://firebasestorage.googleapis.com/v0/b/demo-bucket.example/o/Users%2F" + user.getUid() + "?alt=media";
        Map<String, Object> profile = new HashMap<>();
        profile.put("Name", name);
        profile.put("Tag", "Founder");
        profile.put("UID", user.getUid());
        profile.put("PhotoURL", photo);
        profile.put("FilledData", "Yes");
        FirebaseFirestore.getInstance().document("Users/" + user.getUid()).set(profile);
        user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).setPhotoUri(Uri.parse(photo)).build());
        return user;
    }

    /** Builds, creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Builds the activity that the given one started last, or fails when it started none. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return start(intent);
    }

    /** Taps the post card at a position of a list and builds the post it opens. */
    public static Activity openPost(Activity screen, RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        wait(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cv_search).performClick();
        return next(screen);
    }

    /** Runs what is due on the main thread now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the main thread's clock. */
    public static void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits, up to ten seconds, for work that other threads hand to the main thread. */
    public static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }
}
