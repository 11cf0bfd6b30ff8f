/*
 * Launcher activity that fills the public statics other screens read for auth, Firestore and
 * Algolia, then starts LanguageSelection after 1.5 seconds and closes. isLoggedIn reflects whether
 * auth had a current user at launch. LoginActivity overwrites these statics on sign-in and on
 * skip. currentUser is left null here and is set when a profile is loaded by sign-in or a profile
 * save.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.algolia.search.saas.Client;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * The launcher. It sets up the state that every screen shares through these statics, then hands
 * over to LanguageSelection.
 */
public class KaroStartupClientSplash extends AppCompatActivity {

    /**
     * Screens such as PostView check this flag before writing, and show skipLoginAlert instead
     * when it is false.
     */
    public static boolean isLoggedIn;
    public static FirebaseAuth firebaseAuth;
    public static FirebaseUser firebaseUser;
    public static FirebaseFirestore firestore;
    public static UserModel currentUser;
    public static Client algoliaClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        isLoggedIn = firebaseUser != null;
        firestore = FirebaseFirestore.getInstance();
        // The Algolia client is built from the app id and search key held in string resources.
        algoliaClient = new Client(getString(R.string.algolia_app_id), getString(R.string.algolia_search_key));

        // The splash shows for a moment, then the language screen replaces it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(KaroStartupClientSplash.this, LanguageSelection.class));
                // The splash is finished so that Back from the next screen does not return to it.
                finish();
            }
        }, 1500);
    }

    /**
     * Tells a signed-out user that this needs a login, and offers to open LoginActivity.
     */
    public static void skipLoginAlert(final Context context) {
        // Needs an activity context, because the dialog opens a window. The cancel button has a
        // null listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(R.string.login_required)
                .setMessage(R.string.login_required_message)
                .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
