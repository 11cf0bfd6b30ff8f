/*
 * Signs in with e-mail and password and stores the user in KaroStartupClientSplash's statics. It
 * then reads Users/<uid> to route the user: a profile holding Tag goes to CreateQuestion with
 * currentUser set, and anything else goes to CompleteYourProfile. skipLogin instead records
 * SkipMode in shared preferences, marks the user signed out and goes straight to CreateQuestion.
 * Both paths finish this screen, so Back does not return to it.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

/**
 * E-mail and password sign-in, or a skip that leaves the user signed out in the community.
 */
public class LoginActivity extends AppCompatActivity {

    EditText edt_email, edt_password;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the stored language, defaulting to English, before any
        // resource is read.
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_login);
        edt_email = findViewById(R.id.edt_loginEmail);
        edt_password = findViewById(R.id.edt_loginPassword);
    }

    public void login(View view) {
        String email = edt_email.getText().toString().trim();
        // The e-mail is trimmed but the password is not, since spaces can be part of a password.
        String password = edt_password.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.enter_email_password, Toast.LENGTH_SHORT).show();
            return;
        }
        KaroStartupClientSplash.firebaseAuth = FirebaseAuth.getInstance();
        KaroStartupClientSplash.firebaseAuth.signInWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(AuthResult authResult) {
                KaroStartupClientSplash.firebaseUser = authResult.getUser();
                // From here on, screens that check isLoggedIn allow writes such as comments and
                // saved posts.
                KaroStartupClientSplash.isLoggedIn = true;
                KaroStartupClientSplash.firestore = FirebaseFirestore.getInstance();
                // Routes as LanguageSelection does: a profile holding "Tag" leads to the community.
                KaroStartupClientSplash.firestore.document("Users/" + authResult.getUser().getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // getData returns null when the user has no document. That case routes to
                        // CompleteYourProfile, just like a document without Tag.
                        Map<String, Object> tagCheck = documentSnapshot.getData();
                        if (tagCheck != null && tagCheck.containsKey("Tag")) {
                            KaroStartupClientSplash.currentUser = documentSnapshot.toObject(UserModel.class);
                            startActivity(new Intent(LoginActivity.this, CreateQuestion.class));
                        } else {
                            startActivity(new Intent(LoginActivity.this, CompleteYourProfile.class));
                        }
                        // finish runs only inside the profile-read callback, so the screen closes
                        // only after routing has started.
                        finish();
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Shows the auth library's localized error, for example for a wrong password or an
                // unknown e-mail.
                Toast.makeText(LoginActivity.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void skipLogin(View view) {
        SharedPreferences.Editor editor = getSharedPreferences("LoginPreference", MODE_PRIVATE).edit();
        editor.putBoolean("SkipMode", true);
        // commit writes synchronously, so SkipMode is on disk before the next screen starts.
        editor.commit();
        KaroStartupClientSplash.isLoggedIn = false;
        startActivity(new Intent(this, CreateQuestion.class));
        finish();
    }
}
