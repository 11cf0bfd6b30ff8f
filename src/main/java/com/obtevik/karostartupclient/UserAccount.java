/*
 * Shows and edits the signed-in user's profile stored in the Firestore document Users/<uid>.
 * onCreate binds the views, sets this activity as the listener for both the side drawer and the
 * bottom bar, and calls fillData. fillData loads the document, fills the form, and only then
 * attaches text watchers, so later typing in the name, bio, work, education or location fields
 * marks the form edited and unsaved and reveals the save button. save merges the fields back and
 * closes the screen on success. goBack and goBackTo read the isEdited/isSaved pair to decide
 * whether to ask before leaving.
 */
package com.obtevik.karostartupclient;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UserAccount extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

    TextView uid, name;
    ImageView image;
    TextInputEditText ename, euid, ebio, ework, eedu, eloc;
    MaterialButton save;
    NavigationView navigationView;
    BottomNavigationView bottomNavigationView;
    FirebaseFirestore firestore;
    FirebaseUser user;
    /**
     * Raw field map of the last successfully loaded profile document; save reads its Phone key to
     * pick where the shown identifier is written back.
     */
    Map udata;
    /**
     * True when the shown identifier came from the Email key, false when it came from Phone; it is
     * left false when neither key exists.
     */
    boolean isEmail;
    /**
     * Start as false/true in onCreate, are flipped by the text watchers, and are reset by a
     * successful save; only the pair edited-and-unsaved triggers the leave prompt.
     */
    boolean isEdited,isSaved;
    private boolean savebtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_account_settings);
        // The form starts clean, so leaving before any keystroke finishes without a prompt.
        isEdited=false;
        isSaved=true;
        savebtn=false;
        // A user must already be signed in here, because fillData and save call getUid on this
        // reference without a null check.
        user = FirebaseAuth.getInstance().getCurrentUser();
        firestore = FirebaseFirestore.getInstance();
        name = (TextView) findViewById(R.id.user_name);
        uid = (TextView) findViewById(R.id.userId);
        ename = (TextInputEditText) findViewById(R.id.name);
        euid = (TextInputEditText) findViewById(R.id.email);
        ebio = (TextInputEditText) findViewById(R.id.bio);
        save = (MaterialButton) findViewById(R.id.save);
        image = (ImageView) findViewById(R.id.profile_image);
        ebio = (TextInputEditText) findViewById(R.id.bio);
        ework = (TextInputEditText) findViewById(R.id.work);
        eedu = (TextInputEditText) findViewById(R.id.education);
        eloc = (TextInputEditText) findViewById(R.id.location);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navView);
        // Selected before the listener is attached two lines below, so highlighting the account
        // tab does not run the navigation handler.
        bottomNavigationView.setSelectedItemId(R.id.bnav_itemAccount);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        fillData();
    }

    /**
     * Loads in two phases: the drawer header and profile images come at once from the splash
     * screen's cached user, then the Firestore read fills the form asynchronously.
     */
    private void fillData(){
        try {

            // Index 0 is the first header layout of the navigation drawer, where the small profile
            // picture lives.
            View view = navigationView.getHeaderView(0);
            ImageView navPi = (ImageView) view.findViewById(R.id.dipi);
            // Both Glide caches are skipped so a photo replaced under the same URL is fetched
            // again rather than shown from a stale copy.
            Glide.with(this)
                    .load(KaroStartupClientSplash.currentUser.getPhotoURL())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(navPi);

            Glide.with(UserAccount.this)
                    .load(KaroStartupClientSplash.currentUser.getPhotoURL())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(image);
        }
        catch (Exception ex){

        }
        // The callback runs later on the main thread, so the fields stay empty until the read
        // completes.
        firestore.document("Users/"+user.getUid()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // All three checks are needed: a read that succeeds but finds no document
                        // has non-null result with null data and goes to the else branch.
                        if(task.isSuccessful() && task.getResult()!=null
                                && task.getResult().getData()!=null) {
                            udata = task.getResult().getData();
                            // Email wins over Phone, and the uid is the fallback; for example a
                            // document holding both Email and Phone shows the email and sets
                            // isEmail to true.
                            String navUID="";
                            if(udata.get("Email")!=null) {
                                navUID = udata.get("Email").toString();
                                isEmail=true;
                            }
                            else if(udata.get("Phone")!=null) {
                                navUID = udata.get("Phone").toString();
                                isEmail=false;
                            }
                            else navUID=user.getUid();
                            // The header name comes from the Auth display name, not the document's
                            // Name field; save compares against this header to decide whether to
                            // update Auth.
                            name.setText(user.getDisplayName());
                            uid.setText(navUID);
                            ename.setText(udata.get("Name").toString());
                            euid.setText(navUID);
                            if(udata.containsKey("Bio"))
                                ebio.setText(udata.get("Bio").toString());
                            // A missing key becomes an empty string, so the field is shown blank
                            // and a later save writes an empty value under that key.
                            String work = udata.containsKey("Work")?udata.get("Work").toString():"";
                            String edu = udata.containsKey("Education")?udata.get("Education").toString():"";
                            String location = udata.containsKey("Location")?udata.get("Location").toString():"";
                            String imageURL = udata.get("PhotoURL").toString();
                            // This local shadows the image field but looks up the same view, so
                            // the document's photo replaces the one loaded from the cached user.
                            ImageView image = (ImageView) findViewById(R.id.profile_image);
                            try {
                                Glide.with(UserAccount.this).load(imageURL).into(image);
                            }
                            catch (Exception ex){

                            }
                            ework.setText(work);
                            eedu.setText(edu);
                            eloc.setText(location);
                            // Watchers are added only after every setText above, so filling the
                            // form does not count as an edit; euid gets no watcher, so changing
                            // only the identifier does not reveal the save button.
                            ename.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // Any change counts, even typing back the original text, since
                                    // no comparison with the loaded value is made.
                                    isEdited=true;
                                    isSaved=false;
                                    save.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            ebio.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    isEdited=true;
                                    isSaved=false;
                                    save.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            ework.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    isEdited=true;
                                    isSaved=false;
                                    save.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            eedu.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    isEdited=true;
                                    isSaved=false;
                                    save.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            eloc.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    isEdited=true;
                                    isSaved=false;
                                    save.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                        }
                        else {
                            try {
                                // Wrapped in try because getException can be null when the read
                                // succeeded but found no document data.
                                Toast.makeText(UserAccount.this, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                            catch (Exception e){}
                        }
                    }
                });
    }

    /**
     * Reads the form, updates the Auth display name when it differs, and merges the fields into
     * the profile document; the progress bar is hidden on both outcomes.
     */
    public void save(View v){
        ProgressBar pg = (ProgressBar) findViewById(R.id.progress_bar);
        pg.setVisibility(View.VISIBLE);
        // Compares the edited name with the header text, which holds the Auth display name set in
        // fillData.
        if(!name.getText().toString().equals(ename.getText().toString()))
            updateProfileName(ename.getText().toString());
        Map<String,String> map = new HashMap<>();
        map.put("Name", ename.getText().toString());
        // The shown identifier goes back under the key it was read from; a uid shown for a
        // document with neither Email nor Phone is not stored.
        if(isEmail) map.put("Email", euid.getText().toString());
        else if(udata.get("Phone")!=null) map.put("Phone", euid.getText().toString());
        map.put("Bio", ebio.getText().toString());
        map.put("Work", ework.getText().toString());
        map.put("Education", eedu.getText().toString());
        map.put("Location", eloc.getText().toString());
        // Merging keeps document fields not in the map, such as PhotoURL, instead of replacing the
        // whole document.
        firestore.document("Users/"+user.getUid()).set(map, SetOptions.merge())
                .addOnCompleteListener(new OnCompleteListener<Void>(){
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if(task.isSuccessful()) {
                            pg.setVisibility(View.GONE);
                            isSaved=true;
                            isEdited=false;
                            Toast.makeText(UserAccount.this, "Profile Updated!", Toast.LENGTH_SHORT).show();
                            // The screen closes only on success; on failure it stays open with
                            // isEdited and isSaved unchanged, so leaving again still prompts.
                            finish();
                        }
                        else {
                            pg.setVisibility(View.GONE);
                            Toast.makeText(UserAccount.this, task.getException().getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }

    /**
     * Fetches the current user afresh rather than using the field; only success is logged, and a
     * failed update produces no message.
     */
    private void updateProfileName(String displayName) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(displayName)
                .build();

        user.updateProfile(profileUpdates)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Log.d("UserAccount", "User profile updated.");
                        }
                    }
                });
    }

    /**
     * Prompts only when the form is edited and unsaved; choosing Save leaves the closing to save's
     * success path, and Cancel discards the edits and finishes.
     */
    public void goBack(View v){
        if(isEdited && !isSaved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserAccount.this);
            builder.setMessage("Save Changes?");
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    savebtn = true;
                    // The view is passed through only so save's signature matches; save does not
                    // read it.
                    save(v);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        else {
            finish();
        }
    }

    /**
     * Same flow as goBack, but starts the given screen before finishing when the form is clean or
     * edits are discarded; choosing Save only finishes on success and does not start the intent.
     */
    public void goBackTo(View v, final Intent intent){
        if(isEdited && !isSaved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(UserAccount.this);
            builder.setMessage("Save Changes?");
            builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    savebtn = true;
                    save(v);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startActivity(intent);
                    finish();
                }
            });

            AlertDialog alert11 = builder.create();
            alert11.show();
        }
        else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // A throwaway View is enough because the argument is only forwarded to save, which ignores
        // it.
        goBack(new View(UserAccount.this));
    }

    /**
     * Handles both menus: the first if-chain covers drawer items, the second covers bottom-bar
     * items, and afterwards the drawer is closed and true is returned so the tapped item shows as
     * selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        int itemId = menuItem.getItemId();

        if(itemId==R.id.nav_itemHome){
            goBack(new View(UserAccount.this));
        }
        else if(itemId==R.id.nav_itemSaved){
            // Started without finishing, so this screen stays underneath and unsaved edits are
            // neither prompted for nor lost.
            startActivity(new Intent(UserAccount.this, SavedPosts.class));
        }
        else if(itemId==R.id.nav_itemInspiring){
            // Each tag screen receives its topic names as a string list under the "tags" extra.
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Startup Stories");
            arrayList.add("Inspiring Stories");
            arrayList.add("Inspiring Startup Stories");
            Intent intent = new Intent(UserAccount.this, PostByTags.class);
            intent.putStringArrayListExtra("tags",arrayList);
            startActivity(intent);
        }
        else if(itemId==R.id.nav_itemInterview){
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Interview");
            Intent intent = new Intent(UserAccount.this, PostByTags.class);
            intent.putStringArrayListExtra("tags",arrayList);
            startActivity(intent);
        }
        else if(itemId==R.id.nav_itemInvestment){
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Investment Stories");
            Intent intent = new Intent(UserAccount.this, PostByTags.class);
            intent.putStringArrayListExtra("tags",arrayList);
            startActivity(intent);
        }
        else if(itemId==R.id.nav_itemAwareness){
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Awareness");
            Intent intent = new Intent(UserAccount.this, PostByTags.class);
            intent.putStringArrayListExtra("tags",arrayList);
            startActivity(intent);
        }
        else if(itemId==R.id.nav_itemStrategies){
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Strategies");
            Intent intent = new Intent(UserAccount.this, PostByTags.class);
            intent.putStringArrayListExtra("tags",arrayList);
            startActivity(intent);
        }
        else if(itemId==R.id.nav_itemExclusive){
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Events");
            arrayList.add("Exclusive Interviews");
            Intent intent = new Intent(UserAccount.this, PostByTags.class);
            intent.putStringArrayListExtra("tags",arrayList);
            startActivity(intent);
        }
        else if(itemId==R.id.nav_itemUpcoming){
            ArrayList<String> arrayList = new ArrayList<>();
            arrayList.add("Events");
            arrayList.add("Upcoming Events");
            Intent intent = new Intent(UserAccount.this, PostByTags.class);
            intent.putStringArrayListExtra("tags",arrayList);
            startActivity(intent);
        }
        else if(itemId==R.id.nav_itemUserAcc || itemId==R.id.bnav_itemAccount){
            //Nothing to do
        }
        else if(itemId==R.id.nav_itemSignOut2){
            // Signs out through the shared FirebaseAuth reference on the splash class, then closes
            // this screen.
            KaroStartupClientSplash.firebaseAuth = FirebaseAuth.getInstance();
            KaroStartupClientSplash.firebaseAuth.signOut();
            finish();
        }
        else if(itemId==R.id.nav_itemExit2){
            finish();
            // Ends the whole process after finishing, so no other activity resumes.
            System.exit(0);
        }
        if(itemId==R.id.bnav_itemSearch)
        {
            goBack(new View(UserAccount.this));
            // Set whether or not goBack showed the save prompt, since the dialog does not block.
            MainActivity.searchClicked = true;
        }
        else if(itemId==R.id.bnav_itemHome)
        {
            goBack(new View(UserAccount.this));
        }
        else if(itemId==R.id.bnav_itemCommunity)
        {
            // Community and marketplace open their own screen through goBackTo, while home and
            // search only leave this one.
            goBackTo(new View(UserAccount.this),new Intent(UserAccount.this, CreateQuestion.class));
        }
        else if(itemId==R.id.bnav_itemMarketplace)
        {
            goBackTo(new View(UserAccount.this),new Intent(UserAccount.this, Marketplace.class));
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Runs for bottom-bar taps too; closing an already closed drawer has no visible effect.
        drawer.closeDrawer(Gravity.END);
        return true;
    }
    public void openDrawer(View v){
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Opens from the END side, matching the close call in the navigation handler.
        drawer.openDrawer(Gravity.END);
    }
    private class DownloadFilesTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... url) {
            try {
                URL imageUrl = new URL(url[0]);
                HttpURLConnection connection = (HttpURLConnection) imageUrl.openConnection();
                connection.setDoInput(true);
                connection.connect();
                return BitmapFactory.decodeStream(connection.getInputStream());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }
    }
}
