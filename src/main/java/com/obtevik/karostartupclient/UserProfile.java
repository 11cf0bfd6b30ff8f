/*
 * Shows one user's profile: the fields of the Firestore document Users/<id> (the ID comes from the
 * "UserID" intent extra) and a list of that user's activity read from Users/<id>/Activity, newest
 * first. Each activity row is added only after its question is fetched from
 * Questions/<QuestionID>. The edit controls and bottom bar appear only when the viewer is signed
 * in as the profile owner. The static activityList and adapter are set in onCreate, captured by
 * loadActivity and restored from this screen's RecyclerView in onResume. Drawer and bottom-bar
 * taps are routed to other screens by item ID.
 */
package com.obtevik.karostartupclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements both listener interfaces so that one onNavigationItemSelected method handles drawer
 * items and bottom-bar items, which are told apart only by their item IDs.
 */
public class UserProfile extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

    String userID;
    FirebaseUser user;
    FirebaseFirestore firestore;
    /**
     * Holds the fields of the last user document fetched by fillData and is replaced on each
     * success. For a document that does not exist, getData gives null, so the first lookup throws
     * and the catch logs it.
     */
    static Map udata;
    TextView text_tag; CardView card_tag;
    /**
     * Static along with the adapter, so QuestionView can update a row. Each onCreate and onResume
     * points them at that screen's own list and adapter.
     */
    static ArrayList<ActivityModel> activityList;
    static ActivityAdapter adapter;
    Snackbar statusSnackBar;
    RecyclerView recyclerView;
    /**
     * Maps a question ID to its fetched question. The same instance is handed to the adapter, so
     * each row can look up the question named by its activity's QuestionID.
     */
    Map<String, QuestionModel> mapOfQuestions;
    LinearLayoutManager recylerLinearLayoutManager;
    /**
     * Both record the final (oldest) document of the most recent activity query, set in
     * loadActivity.
     */
    String lastDocId = "";
    DocumentSnapshot lastDocument = null;
    NavigationView navigationView; BottomNavigationView bottomNavigationView;
    /**
     * Read only by the scroll listener, which logs positions while it is false.
     */
    Boolean reachedMax = false;
    /**
     * True only when a signed-in user's UID equals the requested profile ID.
     */
    Boolean selfAccount = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
        setContentView(R.layout.activity_user_profile);
        user = FirebaseAuth.getInstance().getCurrentUser();
        firestore = FirebaseFirestore.getInstance();
        text_tag = findViewById(R.id.text_tag);
        card_tag = findViewById(R.id.cardView16);
        // The extra must be present: when someone is signed in, a null ID throws at the equals
        // check below.
        userID = getIntent().getStringExtra("UserID");
        // Falls back to the current auth user when the shared field is empty. A signed-out user
        // sees every profile as someone else's.
        if (KaroStartupClientSplash.firebaseUser == null) KaroStartupClientSplash.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Runs after the fallback above, so a user who signed in after the splash screen is still
        // recognised as the owner.
        if (KaroStartupClientSplash.firebaseUser != null && userID.equals(KaroStartupClientSplash.firebaseUser.getUid())) {
            selfAccount = true;
        }else {
            findViewById(R.id.edit1).setVisibility(View.GONE);
            findViewById(R.id.edit2).setVisibility(View.GONE);
            findViewById(R.id.edit3).setVisibility(View.GONE);
            findViewById(R.id.bottom_navView).setVisibility(View.GONE);
        }
        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.bottom_navView);
        // The selection is set before the listener is attached below, so it only highlights the
        // matching item and does not trigger a navigation.
        if (selfAccount) bottomNavigationView.setSelectedItemId(R.id.bnav_itemAccount);
        else bottomNavigationView.setSelectedItemId(R.id.bnav_itemCommunity);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Any failure here, such as a missing current user, is swallowed and leaves the header's
        // default image. Skipping both caches makes a changed photo appear immediately.
        try {
            View headerView = navigationView.getHeaderView(0);
            ImageView headerPP = headerView.findViewById(R.id.dipi);
            Glide.with(this).load(KaroStartupClientSplash.currentUser.getPhotoURL()).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(headerPP);
        } catch (Exception e) {}

        // A fresh list and map are created for each screen. The adapter gets these exact
        // instances, and the later Firestore callbacks mutate them in place.
        activityList = new ArrayList<>();
        mapOfQuestions = new HashMap<>();
        recyclerView = findViewById(R.id.recycler_activity);
        statusSnackBar = Snackbar.make(recyclerView,"Loading Posts",Snackbar.LENGTH_INDEFINITE);
        recylerLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recylerLinearLayoutManager);
        adapter = new ActivityAdapter(activityList, mapOfQuestions, this, KaroStartupClientSplash.firebaseUser,userID);
        recyclerView.setAdapter(adapter);
        // When scrolling changes state and the last visible position is the final index, for
        // example position 9 of 10 items, this only logs the positions.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    Log.e("Scrolling",""+recylerLinearLayoutManager.findLastVisibleItemPosition());
                }catch (Exception e){}
                if (adapter.getItemCount() != 0) {
                    if (recylerLinearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        if (!reachedMax) {
                            Log.e("ScrollItems", "llm: " + recylerLinearLayoutManager.findLastVisibleItemPosition() + " adapter : " + adapter.getItemCount());
                        }
                    }
                }
            }
        });
        // fillData also runs from onResume, so on first display the profile document is read
        // twice.
        loadActivity();

        fillData(userID);
    }

    /**
     * Opens the profile form with "fromEdit" set to true.
     */
    public void editor(View view) {
        Intent intent = new Intent(this,CompleteYourProfile.class);
        intent.putExtra("fromEdit",true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A profile opened from this one may have replaced the shared list and adapter.
        adapter = (ActivityAdapter) recyclerView.getAdapter();
        activityList = adapter.activityList;
        // Fetches the document again on every return to this screen, so values saved while the
        // screen was away are shown.
        fillData(userID);
    }

    private void fillData(String userID) {
        firestore.document("Users/"+userID).get()
        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                udata = documentSnapshot.getData();
                try {
                    // Prefers Email, then Phone, then the signed-in UID. If neither field is set
                    // and no one is signed in, user is null and the catch ends the whole update.
                    String userIdentifier;
                    if (udata.get("Email") != null) {
                        userIdentifier = udata.get("Email").toString();
                    } else if (udata.get("Phone") != null) {
                        userIdentifier = udata.get("Phone").toString();
                    } else {
                        userIdentifier = user.getUid();
                    }
                    // Defaults stand until a key is present. A key that is present with a null
                    // value throws on toString, and the catch then skips every setText below,
                    // leaving the layout's text.
                    String userName = "User Name"; String shortBio = "Short Bio";
                    String work = "No Work added"; String education =  "No Education details added"; String city = "No City added";
                    if (udata.containsKey("Name")) userName = udata.get("Name").toString();
                    if (udata.containsKey("Bio")) shortBio = udata.get("Bio").toString();
                    if (udata.containsKey("Work")) work = udata.get("Work").toString();
                    if (udata.containsKey("Education")) education = udata.get("Education").toString();
                    if (udata.containsKey("Location")) city = udata.get("Location").toString();
                    // The card is only ever made visible here, never hidden.
                    if (udata.containsKey("Tag")){
                        text_tag.setText(udata.get("Tag").toString());
                        card_tag.setVisibility(View.VISIBLE);
                    }

                    ImageView profileImageView = findViewById(R.id.profile_image);
                    TextView userNameTextView = findViewById(R.id.user_name);
                    TextView bioTextView = findViewById(R.id.bio);
                    TextView workTextView = findViewById(R.id.work);
                    TextView educationTextView = findViewById(R.id.education);
                    TextView locationTextView = findViewById(R.id.location);
                    // Load profile image using Glide
                    try {
                        // A missing PhotoURL throws here. The inner catch absorbs it, so the text
                        // fields are still filled.
                        String profileImageUrl = udata.get("PhotoURL").toString();
                        Glide.with(UserProfile.this).load(profileImageUrl).skipMemoryCache(true)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(profileImageView);
                    }catch (Exception e){

                    }
                    // Reached only if every lookup above succeeded, so the views are updated
                    // together or not at all.
                    userNameTextView.setText(userName);
                    bioTextView.setText(shortBio);
                    workTextView.setText(work);
                    educationTextView.setText(education);
                    locationTextView.setText(city);
                }catch (Exception e){
                    Log.e("UserProfile","Error "+e);
                }
            }
        });
    }

    public void goBack(View view) { finish(); }

    public void goBackTo(View view, Intent intent) { startActivity(intent); finish(); }

    @Override
    public void onBackPressed() { goBack(new View(this)); }
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        // Home simply closes this screen and returns to whatever screen opened it.
        if (id == R.id.nav_itemHome) {   goBack(new View(this));    }
        else if(id == R.id.nav_itemSaved) {   startActivity(new Intent(this,SavedPosts.class));    }
        else if(id == R.id.nav_itemInspiring) {
            // Each tag item builds its own list and passes it to PostByTags as the "tags" extra.
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add("Startup Stories");
            tagList.add("Inspiring Stories");
            tagList.add("Inspiring Startup Stories");
            Intent intent = new Intent(this,PostByTags.class);
            intent.putStringArrayListExtra("tags",tagList);
            startActivity(intent);
        }
        else if(id == R.id.nav_itemInterview) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add("Interview");
            Intent intent = new Intent(this,PostByTags.class);
            intent.putStringArrayListExtra("tags",tagList);
            startActivity(intent);
        }
        else if(id == R.id.nav_itemInvestment) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add("Investment Stories");
            Intent intent = new Intent(this,PostByTags.class);
            intent.putStringArrayListExtra("tags",tagList);
            startActivity(intent);
        }
        else if(id == R.id.nav_itemAwareness) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add("Awareness");
            Intent intent = new Intent(this,PostByTags.class);
            intent.putStringArrayListExtra("tags",tagList);
            startActivity(intent);
        }
        else if(id == R.id.nav_itemStrategies) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add("Strategies");
            Intent intent = new Intent(this,PostByTags.class);
            intent.putStringArrayListExtra("tags",tagList);
            startActivity(intent);
        }
        else if(id == R.id.nav_itemExclusive) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add("Events");
            tagList.add("Exclusive Interviews");
            Intent intent = new Intent(this,PostByTags.class);
            intent.putStringArrayListExtra("tags",tagList);
            startActivity(intent);
        }
        else if(id == R.id.nav_itemUpcoming) {
            ArrayList<String> tagList = new ArrayList<>();
            tagList.add("Events");
            tagList.add("Upcoming Events");
            Intent intent = new Intent(this,PostByTags.class);
            intent.putStringArrayListExtra("tags",tagList);
            startActivity(intent);
        }
        else if(id == R.id.nav_itemUserAcc || id == R.id.bnav_itemAccount) {
            // No need to do anything
        }
        else if(id == R.id.nav_itemSignOut2) {
            // Signs out through the shared auth field and closes this screen without opening
            // another one.
            KaroStartupClientSplash.firebaseAuth = FirebaseAuth.getInstance();
            KaroStartupClientSplash.firebaseAuth.signOut();
            finish();
        }
        else if(id == R.id.nav_itemExit2) {}

        else if(id == R.id.bnav_itemSearch) {
            // Sets the static flag before SearchActivity starts.
            MainActivity.searchClicked = true;
            goBackTo(new View(this), new Intent(this, SearchActivity.class));
        }
        else if(id == R.id.bnav_itemHome) {   goBackTo(new View(this), new Intent(this, MainActivity.class));    }
        else if(id == R.id.bnav_itemCommunity) {   goBackTo(new View(this), new Intent(this, CreateQuestion.class));    }
        else if(id == R.id.bnav_itemMarketplace) {   goBackTo(new View(this), new Intent(this, Marketplace.class));    }
        else if(id == R.id.bnav_itemMarketplace) {   goBackTo(new View(this), new Intent(this, Marketplace.class));    }

        // Runs for every item, including ones that do nothing. Returning true marks the item as
        // selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);
        return true;
    }

    /**
     * The drawer is anchored to the end edge, matching the closeDrawer call above.
     */
    public void openDrawer(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.END);
    }
    public void loadActivity() {
        Log.e("LoadQuestions","IntoLoadQuestions");
        // The reads below fill this screen's own list and adapter, even when they finish after a
        // profile opened later has replaced the shared ones.
        final ArrayList<ActivityModel> activityList = UserProfile.activityList;
        final ActivityAdapter adapter = UserProfile.adapter;
        // Issues one Questions read per activity document. These reads finish in any order, so
        // rows are appended in completion order, not always by timestamp.
        firestore.collection("Users/"+userID+"/Activity")
                .orderBy("Timestamp", Query.Direction.DESCENDING)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        Log.e("LoadActivity","QueryIn");
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                            // The ID of the final document, which is the oldest one because of the
                            // descending order.
                            lastDocId = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1).getId();
                            Log.e("LoadActivity","QueryInIf");

                            for (DocumentSnapshot snapshot : queryDocumentSnapshots) {
                                Log.e("LoadActivity","QueryINIFFor");
                                lastDocument = snapshot;
                                try{
                                    // Each field is read as a string. A field of another type
                                    // throws, and the catch below skips just that document.
                                    ActivityModel activity = new ActivityModel(snapshot.getString("QuestionID"),snapshot.getString("ActivityName"),snapshot.getString("ActivityID"),snapshot.getString("Timestamp"));
                                    Log.e("UserProfile","IntoActivityModelCreated");

                                    firestore.document("Questions/" + activity.getQuestionID()).get()
                                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                @Override
                                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                    Log.e("UserProfile","IntoQuestionsFirestore");

                                                    // A question that is deleted or missing returns no
                                                    // data, so its activity gets no row.
                                                    if (documentSnapshot != null && documentSnapshot.getData() != null) {
                                                        if (!documentSnapshot.contains("Clappers")) {
                                                            Log.e("UserProfile","IntoQuestionsFirestore_IF");
                                                        } else {
                                                            List<String> clappers = (List<String>) documentSnapshot.get("Clappers");
                                                            Log.e("UserProfile","IntoQuestionsFirestore_IF_Else");
                                                        }
                                                        QuestionModel question = documentSnapshot.toObject(QuestionModel.class);
                                                        Log.e("UserProfile","IntoQuestionModelForActivity");

                                                        // Only questions with non-empty text get a row. The
                                                        // map entry is added together with the list item, so
                                                        // the adapter finds a question for every row it
                                                        // shows.
                                                        if (question.getQuestionText().length() > 0) {
                                                            mapOfQuestions.put(activity.getQuestionID(),question);
                                                            activityList.add(activity);
                                                            adapter.notifyDataSetChanged();
                                                        }
                                                        // Dismisses the loading bar, if it is showing, once
                                                        // the first row's question has arrived.
                                                        if (statusSnackBar.isShown()) {
                                                            statusSnackBar.dismiss();
                                                        }
                                                    }
                                                }
                                            });
                                }catch (Exception e){
                                    Log.e("UserProfile",e.getMessage());
                                }
                            }
                        } else {
                            // Shown when the query returns no activity documents.
                            Snackbar.make(recyclerView,"No Recent Activity",Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
    }

}
