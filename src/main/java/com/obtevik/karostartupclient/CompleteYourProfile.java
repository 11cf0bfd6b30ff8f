package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The profile form of the signed-in user: a new user completes it after sign-in and goes on to
 * CreateQuestion; opened from UserProfile.editor with the "fromEdit" extra, it edits the profile
 * and just closes, as UserProfile reloads in onResume.
 */
public class CompleteYourProfile extends AppCompatActivity {

    EditText edt_name, edt_tag, edt_bio, edt_work, edt_education, edt_location;
    ImageView imv_profile;
    ProgressBar progressBar;
    FirebaseUser user;
    DocumentReference userDoc;
    boolean fromEdit;
    /**
     * The picked photo, resized. It stays null until a pick, and only then is a photo uploaded.
     */
    Bitmap img_profile;
    /**
     * The PhotoURL already in Users/<uid>, kept when an edit picks no new photo.
     */
    String photoURL;

    /**
     * Request code for the gallery pick started in takePic, matched in onActivityResult.
     */
    private static final int CAMERA_REQUEST = 1;

    /**
     * Any failed step shows its message and leaves the form as it was, to save again.
     */
    final OnFailureListener failed = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            progressBar.setVisibility(View.GONE);
            Toast.makeText(CompleteYourProfile.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase, "en"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_complete_profile);
        edt_name = findViewById(R.id.name);
        edt_tag = findViewById(R.id.tag);
        edt_bio = findViewById(R.id.bio);
        edt_work = findViewById(R.id.work);
        edt_education = findViewById(R.id.education);
        edt_location = findViewById(R.id.location);
        imv_profile = findViewById(R.id.profile_image);
        progressBar = findViewById(R.id.progress_bar);
        fromEdit = getIntent().getBooleanExtra("fromEdit", false);
        user = FirebaseAuth.getInstance().getCurrentUser();
        userDoc = FirebaseFirestore.getInstance().document("Users/" + user.getUid());

        // An existing profile fills the form; a new user's missing document leaves it empty.
        userDoc.get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                UserModel profile = documentSnapshot.toObject(UserModel.class);
                if (profile == null) {
                    return;
                }
                edt_name.setText(profile.getName());
                edt_tag.setText(profile.getTag());
                edt_bio.setText(profile.getBio());
                edt_work.setText(profile.getWork());
                edt_education.setText(profile.getEducation());
                edt_location.setText(profile.getLocation());
                photoURL = profile.getPhotoURL();
                // A photo picked before this read arrives is not replaced by the stored one.
                if (photoURL != null && img_profile == null) {
                    Glide.with(CompleteYourProfile.this).load(photoURL).skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(imv_profile);
                }
            }
        });
    }

    /**
     * Opens the gallery. The picked image comes back as a Uri this app may read, so no storage
     * permission is asked for first.
     */
    public void takePic(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), CAMERA_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
            try {
                InputStream imageStream = getContentResolver().openInputStream(data.getData());
                Bitmap picked = BitmapFactory.decodeStream(imageStream);
                imageStream.close();
                // Scales to a width of 512 keeping the aspect ratio, as the other image uploads do.
                img_profile = Bitmap.createScaledBitmap(picked, 512, (int) (picked.getHeight() * (512.0 / picked.getWidth())), true);
                imv_profile.setImageBitmap(img_profile);
            } catch (Exception exception) {
                Log.e("CompleteYourProfile", "Image not read: " + exception);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Checks that Name, Tag and a photo are there, uploads a newly picked photo to Storage
     * Users/<uid>, then writes the profile.
     */
    public void save(View view) {
        List<String> missing = new ArrayList<>();
        if (edt_name.getText().toString().trim().isEmpty()) missing.add(getString(R.string.name_hint));
        if (edt_tag.getText().toString().trim().isEmpty()) missing.add(getString(R.string.tag_hint));
        if (img_profile == null && photoURL == null) missing.add(getString(R.string.profile_picture));
        if (!missing.isEmpty()) {
            Toast.makeText(this, getString(R.string.profile_missing, TextUtils.join(", ", missing)), Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        if (img_profile == null) {
            saveProfile(photoURL);
            return;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        img_profile.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        FirebaseStorage.getInstance().getReference().child("Users/" + user.getUid()).putBytes(outputStream.toByteArray())
                .addOnFailureListener(failed).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The download URL of the object, in the form the adapters build for Storage objects.
                saveProfile("https://firebasestorage.googleapis.com/v0/b/demo-bucket.example/o/Users%2F" + user.getUid() + "?alt=media");
            }
        });
    }

    /**
     * Merges the form into Users/<uid>, gives the auth profile the name and photo that posts show,
     * and shares the saved profile through KaroStartupClientSplash.currentUser.
     */
    private void saveProfile(final String photo) {
        final String name = edt_name.getText().toString().trim();
        Map<String, Object> map = new HashMap<>();
        map.put("Name", name);
        map.put("Tag", edt_tag.getText().toString().trim());
        map.put("Bio", edt_bio.getText().toString());
        map.put("Work", edt_work.getText().toString());
        map.put("Education", edt_education.getText().toString());
        map.put("Location", edt_location.getText().toString());
        map.put("PhotoURL", photo);
        map.put("UID", user.getUid());
        map.put("Email", user.getEmail());
        userDoc.set(map, SetOptions.merge()).addOnFailureListener(failed).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).setPhotoUri(Uri.parse(photo)).build());
                // Read back, so the shared profile also holds the keys this form does not show.
                userDoc.get().addOnFailureListener(failed).addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        KaroStartupClientSplash.currentUser = documentSnapshot.toObject(UserModel.class);
                        if (!fromEdit) {
                            startActivity(new Intent(CompleteYourProfile.this, CreateQuestion.class));
                        }
                        finish();
                    }
                });
            }
        });
    }
}
