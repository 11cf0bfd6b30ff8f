/*
 * Shows a language picker under an animated logo, saves the chosen language, and then routes the
 * user to the next screen. Once layout runs, each visible logo image is scaled and shifted onto
 * its hidden placeholder. Two 600 ms delays follow, and then the register text and the language
 * cards animate in. Picking English or Hindi stores the code in a Paper book and in
 * SharedPreferences, applies it through LocaleHelper, and then branches on static login state held
 * by KaroStartupClientSplash. A signed-in user goes through a Firestore lookup, and a signed-out
 * user goes to a question or login screen.
 */
package com.obtevik.karostartupclient;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;

import io.paperdb.Paper;

import java.util.Map;

public class LanguageSelection extends AppCompatActivity {

    /**
     * Each pair is a hidden placeholder, which only supplies the target size and position, and a
     * visible image that is actually animated.
     */
    ImageView imv_icon_invisible, imv_icon_visible;
    ImageView imv_text_invisible, imv_text_visible;
    ImageView imv_tagline_invisible, imv_tagline_visible;
    TextView tv_register;
    View dividerBelowRegister;
    /**
     * The cards are animated to translationX 0, so whatever horizontal offset they start with is
     * removed during the reveal.
     */
    CardView card_english, card_hindi, card_tamil, card_punjabi;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped before onCreate, so the locale set by LocaleHelper.onAttach is
        // already in effect when the layout and strings are inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This sets the fade animations used for the transition into this screen.
        overridePendingTransition (R.anim.fadein,R.anim.fadeout);
        setContentView(R.layout.activity_language_selection);

        if(getSupportActionBar()!= null){
            getSupportActionBar().hide();
        }

        imv_icon_invisible = findViewById(R.id.imv_icon_invisible);
        imv_icon_visible = findViewById(R.id.imv_iconVisible);

        imv_text_invisible = findViewById(R.id.imv_text_invisible);
        imv_text_visible = findViewById(R.id.imv_textVisible);

        imv_tagline_invisible = findViewById(R.id.imv_tagline_invisible);
        imv_tagline_visible = findViewById(R.id.imv_taglineVisible);

        tv_register = findViewById(R.id.text_register);
        dividerBelowRegister = findViewById(R.id.divider_belowRegister);

        card_english = findViewById(R.id.btn_english);
        card_hindi = findViewById(R.id.btn_hindi);
        card_tamil = findViewById(R.id.btn_tamil);
        card_punjabi = findViewById(R.id.btn_punjabi);

        // Paper must be initialised here, before any Paper.book() write in the language handlers.
        Paper.init(this);

        // loadPage only registers a listener; no animation starts until a layout pass has given
        // the views real sizes.
        loadPage();

    }

    // Scales and moves the visible logo parts onto their placeholders, then reveals the register text and language cards
    public void loadPage(){
        // Views report a width and height of 0 before layout, so measuring waits for this
        // callback. The listener is never removed, so it runs on every global layout pass and
        // restarts the animations each time.
        imv_icon_invisible.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // getBottom is relative to the parent, so the offset is the gap between the two
                // bottom edges.
                int icon_inv_y = imv_icon_invisible.getBottom();
                int icon_inv_h = imv_icon_invisible.getHeight();
                int icon_inv_w = imv_icon_invisible.getWidth();

                int icon_vis_y = imv_icon_visible.getBottom();
                int icon_vis_h = imv_icon_visible.getHeight();
                int icon_vis_w = imv_icon_visible.getWidth();


                // The scale is the placeholder size divided by the visible size. For example, a
                // 120 px placeholder and a 300 px image give scaleY 0.4. This is float division,
                // so a visible height of 0 yields Infinity instead of throwing.
                ObjectAnimator animScaleYvisible = ObjectAnimator.ofFloat(imv_icon_visible,"scaleY",((float)icon_inv_h/(float)icon_vis_h));
                animScaleYvisible.setDuration(600);
                animScaleYvisible.start();

                ObjectAnimator animScaleXvisible = ObjectAnimator.ofFloat(imv_icon_visible,"scaleX",((float)icon_inv_w/(float)icon_vis_w));
                animScaleXvisible.setDuration(600);
                animScaleXvisible.start();

                // If the visible bottom is at 900 and the placeholder bottom is at 400, this gives
                // translationY -500, which moves the image up 500 px. A single-value ofFloat
                // animates from the property's current value to this target.
                ObjectAnimator animTranslationYvisible = ObjectAnimator.ofFloat(imv_icon_visible, "translationY", -(icon_vis_y-icon_inv_y) );
                animTranslationYvisible.setDuration(600);
                animTranslationYvisible.start();

                // The logo text gets the same scale-and-shift treatment as the icon, with all
                // three running for 600 ms at once.
                int text_inv_y = imv_text_invisible.getBottom();
                int text_inv_h = imv_text_invisible.getHeight();
                int text_inv_w = imv_text_invisible.getWidth();

                int text_vis_y = imv_text_visible.getBottom();
                int text_vis_h = imv_text_visible.getHeight();
                int text_vis_w = imv_text_visible.getWidth();

                ObjectAnimator animScaleYvisible1 = ObjectAnimator.ofFloat(imv_text_visible,"scaleY",((float)text_inv_h/(float)text_vis_h));
                animScaleYvisible1.setDuration(600);
                animScaleYvisible1.start();

                ObjectAnimator animScaleXvisible1 = ObjectAnimator.ofFloat(imv_text_visible,"scaleX",((float)text_inv_w/(float)text_vis_w));
                animScaleXvisible1.setDuration(600);
                animScaleXvisible1.start();

                ObjectAnimator animTranslationYvisible1 = ObjectAnimator.ofFloat(imv_text_visible, "translationY", -(text_vis_y-text_inv_y) );
                animTranslationYvisible1.setDuration(600);
                animTranslationYvisible1.start();

                // The tagline follows the same pattern, so all nine logo animations finish
                // together after 600 ms.
                int tagline_inv_y = imv_tagline_invisible.getBottom();
                int tagline_inv_h = imv_tagline_invisible.getHeight();
                int tagline_inv_w = imv_tagline_invisible.getWidth();

                int tagline_vis_y = imv_tagline_visible.getBottom();
                int tagline_vis_h = imv_tagline_visible.getHeight();
                int tagline_vis_w = imv_tagline_visible.getWidth();

                ObjectAnimator animScaleYvisible11 = ObjectAnimator.ofFloat(imv_tagline_visible,"scaleY",((float)tagline_inv_h/(float)tagline_vis_h));
                animScaleYvisible11.setDuration(600);
                animScaleYvisible11.start();

                ObjectAnimator animScaleXvisible11 = ObjectAnimator.ofFloat(imv_tagline_visible,"scaleX",((float)tagline_inv_w/(float)tagline_vis_w));
                animScaleXvisible11.setDuration(600);
                animScaleXvisible11.start();

                ObjectAnimator animTranslationYvisible11 = ObjectAnimator.ofFloat(imv_tagline_visible, "translationY", -(tagline_vis_y-tagline_inv_y) );
                animTranslationYvisible11.setDuration(600);
                animTranslationYvisible11.start();

                // The 600 ms delay matches the logo animation duration, so the register text
                // appears only after the logo has settled.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Alpha and scaleX are animated to 1 from whatever values the layout gives
                        // these views.
                        ObjectAnimator animShowTvRegister = ObjectAnimator.ofFloat(tv_register,"alpha",1);
                        animShowTvRegister.setDuration(800);
                        animShowTvRegister.start();

                        ObjectAnimator animShowDivider = ObjectAnimator.ofFloat(dividerBelowRegister,"scaleX",1);
                        animShowDivider.setDuration(400);
                        animShowDivider.start();

                        // A second 600 ms wait means the cards begin moving 1200 ms after the
                        // layout pass.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                // The durations rise from 450 to 600 ms, so the cards land one
                                // after another: English, Hindi, Punjabi, then Tamil.
                                ObjectAnimator animShowEnglish = ObjectAnimator.ofFloat(card_english,"translationX",0);
                                animShowEnglish.setDuration(450);
                                animShowEnglish.start();

                                ObjectAnimator animShowHindi = ObjectAnimator.ofFloat(card_hindi,"translationX",0);
                                animShowHindi.setDuration(500);
                                animShowHindi.start();

                                ObjectAnimator animShowPunjabi = ObjectAnimator.ofFloat(card_punjabi,"translationX",0);
                                animShowPunjabi.setDuration(550);
                                animShowPunjabi.start();

                                ObjectAnimator animShowTamil = ObjectAnimator.ofFloat(card_tamil,"translationX",0);
                                animShowTamil.setDuration(600);
                                animShowTamil.start();

                            }
                        },600);

                    }
                },600);

            }
        });
    }

    /**
     * The code is written to two stores under different keys: Paper key "language" and the
     * "Language" entry in the "LanguagePreference" preferences. commit() writes synchronously, so
     * the value is saved before navigation starts.
     */
    public void language_english(View view){
        Paper.book().write("language", "en");
        SharedPreferences sharedPref = getSharedPreferences("LanguagePreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Language", "en");
        editor.commit();

        // The locale is applied to this activity before moving on.
        LocaleHelper.setLocale(this, "en");

        continueWithLogin();
    }

    /**
     * This follows the same steps as English but with the code "hi".
     */
    public void language_hindi(View view) {
        Paper.book().write("language", "hi");
        SharedPreferences sharedPref = getSharedPreferences("LanguagePreference", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Language", "hi");
        editor.commit();

        LocaleHelper.setLocale(this, "hi");

        continueWithLogin();
    }

    /**
     * Tamil only shows a toast; nothing is saved and the screen does not change.
     */
    public void language_tamil(View view) {
        Toast.makeText(this, "Will be available very soon...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Punjabi behaves the same as Tamil, saving nothing and staying on this screen.
     */
    public void language_punjabi(View view) {
        Toast.makeText(this, "Will be available very soon...", Toast.LENGTH_SHORT).show();
    }

    /**
     * Routing depends only on the static Firebase state. The uid is taken from
     * firebaseAuth.getCurrentUser(), not from firebaseUser, so both must refer to a signed-in
     * user.
     */
    public void continueWithLogin() {
        if (KaroStartupClientSplash.firebaseUser != null) {
            KaroStartupClientSplash.isLoggedIn = true;
            // The fetch is asynchronous, so this screen stays open until one of the listeners
            // runs.
            KaroStartupClientSplash.firestore.document("Users/" + KaroStartupClientSplash.firebaseAuth.getCurrentUser().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    Map<String, Object> tagCheck = documentSnapshot.getData();
                    // getData returns null when the Users document does not exist, so a missing
                    // document goes to the profile screen just like a document without "Tag".
                    if (tagCheck != null && tagCheck.containsKey("Tag")) {
                        //User has completed their Profile
                        KaroStartupClientSplash.currentUser = documentSnapshot.toObject(UserModel.class);
                        Intent intent = new Intent(LanguageSelection.this, CreateQuestion.class);
                        startActivity(intent);
                        finish();
                    }
                    else {
                        //User has not completed the signup process
                        Intent intent = new Intent(LanguageSelection.this, CompleteYourProfile.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    // On failure the user stays on this screen with the error shown in a toast,
                    // and can pick a language again to retry.
                    findViewById(R.id.progress_bar).setVisibility(View.GONE);
                    e.printStackTrace();
                    Toast.makeText(LanguageSelection.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            // This log runs right after the request is queued, before any result has arrived.
            Log.d("ClientSplash", "Firebase User Exists...");
        }
        else {
            KaroStartupClientSplash.isLoggedIn = false;
            // A missing "SkipMode" key counts as false, which sends the user to LoginActivity.
            SharedPreferences prefs = getSharedPreferences("LoginPreference", MODE_PRIVATE);
            if (prefs.getBoolean("SkipMode", false)) {
                Intent intent = new Intent(this, CreateQuestion.class);
                startActivity(intent);
            }
            else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }
            // Finishing removes the picker from the back stack, so Back does not return to it.
            finish();
        }
    }
}
