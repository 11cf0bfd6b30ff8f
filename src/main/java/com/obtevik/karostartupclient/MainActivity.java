package com.obtevik.karostartupclient;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnFailureListener;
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
import com.google.gson.Gson;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        BottomNavigationView.OnNavigationItemSelectedListener {

    // Declaration of the activity's fields
    public static boolean searchClicked;
    /**
     * This map is static, so it is shared by all instances and handed to the adapter.
     */
    public static Map<String, Bitmap> mapOfBitmap = new HashMap<>();
    DocumentSnapshot lastDocument;
    Map<String, Object> mapPost;
    PostsAdapter adapter;
    Gson gson;
    SearchView searchView;
    FirebaseUser user, firebaseUser;
    List<Object> list;
    BottomNavigationView bottomNavigationView;
    RecyclerView recyclerView;
    int postID;
    String[] postTitle;
    Map<String, Object> udata;
    Map<String, Object> mapTitle;
    NavigationView navigationView;
    FirebaseFirestore firestore;
    ProgressDialog progressDialog;
    ListView postList;
    String url = "https://www.media.newsportal.example/wp-json/wp/v2/posts";
    private Bitmap userPhoto;
    public static ArrayList<PostsModel> posts;
    String lastDocId,secondLastDocId;
    LinearLayoutManager recylerLinearLayoutManager;
    Boolean reachedMax = false;
    Snackbar statusSnackBar;
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating Animations for acticity
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        // Specifying the Layout for the UI Interface
        setContentView(R.layout.activity_main);
        String tag = "MainActivity";
        // Verifies the Creation of Activity for Debugging
        Log.d(tag, "Activity Created...");

        // Initialization of Firebase User
        user = FirebaseAuth.getInstance().getCurrentUser();
        // Initialization of Firebase Current User
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // Checking the sign in status of the user
        if (firebaseUser == null) {
            // If the user is not logged in the boolean has been set to False and will be used throughout the application
            // For the user access
            KaroStartupClientSplash.isLoggedIn = false;
        } else {
            // If the user is logged in the boolean has been set to True and will be used throughout the application
            // For the user access
            KaroStartupClientSplash.isLoggedIn = true;
            // If the user is logged in then the user's UID is sent as a OneSignal tag
            OneSignal.sendTag("UserUID", user.getUid());
        }
        // UserType tag for OneSignal
        OneSignal.sendTag("UserType", "Client");

        // Initializing the NavigationView and the bottom NavigationView
        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.bottom_navView);
        // Setting up OnItemSelectListener for both navigation views
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // Marking Search Click Boolean as false
        searchClicked = false;

        // Setting Up OnClickListener for Opening the Drawer
        ImageView navDrawerOpener = findViewById(R.id.openNavDrawer);
        navDrawerOpener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Drawer
                openDrawer(v);
            }
        });

        // Creates a FirebaseFirestore ( Cloud Document Database ) Instance
        firestore = FirebaseFirestore.getInstance();
        Log.d(tag, "Firestore Instance Created...");

        // posts is static and replaced here, so each new MainActivity starts with an empty list
        // that both loaders append to.
        posts = new ArrayList<>();
        recyclerView = findViewById(R.id.postList);
        // The snackbar is indefinite and stays until a result or a failure dismisses it.
        statusSnackBar = Snackbar.make(recyclerView,"Loading Posts",Snackbar.LENGTH_INDEFINITE);
        recylerLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recylerLinearLayoutManager);
        adapter = new PostsAdapter(posts,mapOfBitmap,MainActivity.this);
        recyclerView.setAdapter(adapter);
        // Loads the next batch of posts once the last item becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try{
                    Log.e("Scrolling",recylerLinearLayoutManager.findLastVisibleItemPosition()+"");
                }catch (Exception e){}
                // When the adapter is empty, findLastVisibleItemPosition returns -1, which equals
                // getItemCount()-1, so the zero check keeps an empty list from triggering a load.
                // With 10 items, a load starts when position 9 is visible as the scroll state
                // changes.
                if (adapter.getItemCount() != 0 && recylerLinearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount()-1){
                    if (!reachedMax){
                        Log.e("ScrollItems","llm: "+recylerLinearLayoutManager.findLastVisibleItemPosition()+" adapter : "+adapter.getItemCount());
                        executeNextBatch();
                    }
                }
            }
        });
        // Fills the data in NavigationView header
        fillData();
        statusSnackBar.show();

        // The first page holds the newest 5 posts by postDate, newest first.
        firestore.collection("Posts").orderBy("postDate", Query.Direction.DESCENDING).limit(5).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        Log.e("PostsOnScuccess","Into this");
                        // posts is static, so a page for an instance already destroyed, as on
                        // rotation, would land in the new instance's list. Such a page is dropped.
                        if (isDestroyed()) return;
                        if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0){
                            // Records the last id of the first page so the first executeNextBatch
                            // result has an id to compare against.
                            lastDocId = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size()-1).getId();
                            for (DocumentSnapshot documentSnapshot: queryDocumentSnapshots) {
                                // lastDocument is set before the try, so the cursor moves past a
                                // document even when building its model fails below. That document
                                // is skipped and is not fetched again.
                                lastDocument = documentSnapshot;
                                // If any field fails to read or cast, that post is left out
                                // silently and the remaining documents still load.
                                try {
                                    PostsModel postsModel = new PostsModel(documentSnapshot.getString("postAuthor"),
                                            documentSnapshot.getString("postContent"), documentSnapshot.getString("postContentHTML"),
                                            documentSnapshot.getString("postDate"), documentSnapshot.getString("postDateToDisplay"),
                                            documentSnapshot.getString("postExcerpt"), documentSnapshot.getString("postExternalLink"), documentSnapshot.getString("postExternalLinkText"),
                                            documentSnapshot.getString("postId"), (ArrayList<String>) documentSnapshot.get("postTags"), documentSnapshot.getString("postTitle"),
                                            "Main");
                                    // postVideoId is optional and is set only when the document
                                    // has that field.
                                    if (documentSnapshot.contains("postVideoId")){
                                        postsModel.setPostVideoId(documentSnapshot.get("postVideoId").toString());
                                    }
                                    posts.add(postsModel);
                                    getImage(postsModel.getPostId());
                                }catch (Exception e){}
                            }
                            // allPosts is rebuilt from the whole posts list after each page,
                            // so any search filter in effect is replaced by the full list.
                            adapter.allPosts.clear();
                            adapter.allPosts.addAll(posts);
                            adapter.notifyDataSetChanged();
                            if (statusSnackBar.isShown()){
                                statusSnackBar.dismiss();
                            }
                        }
                        else {
                            Snackbar.make(recyclerView,"No Posts",Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.e("PostGettingFailed","Error: "+e);
                        e.printStackTrace();
                        statusSnackBar.dismiss();
                    }
                });

        // Setting up the search view for usage throughout the code for simple search functionality
        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){
            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.clearFocus();
                searchView.setQuery("", true);
                searchView.setVisibility(View.GONE);
                return false;
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing the FirebaseAuth instance
        KaroStartupClientSplash.firebaseAuth = FirebaseAuth.getInstance();
        // Checking the sign in status of the user
        if (KaroStartupClientSplash.firebaseAuth.getCurrentUser() == null) {
            // If the user is not logged in the boolean has been set to False and will be used throughout the application
            // For the user access
            KaroStartupClientSplash.isLoggedIn = false;
        }
        // Setting Default View for the Bottom Navigation View
        bottomNavigationView.setSelectedItemId(R.id.bnav_itemHome);
        // A Search tab chosen on another screen brings the search view up, ready for typing.
        if (searchClicked) {
            searchClicked = false;
            searchView.setVisibility(View.VISIBLE);
            searchView.setIconified(false);
        }
    }

    public void executeNextBatch() {
        // executeNextBatch is public, so the guard is repeated here as well as in the scroll
        // listener.
        if (reachedMax) {
            return;
        }
        statusSnackBar.show();
        // No query is made until the first page has set lastDocument.
        if (lastDocument != null) {
            // This must use the same ordering and page size of 5 as the first load in onCreate.
            // startAfter(lastDocument) resumes just past the last document already read, and a
            // different order or limit would skip or repeat posts.
            firestore.collection("Posts").orderBy("postDate", Query.Direction.DESCENDING).startAfter(lastDocument).limit(5).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            // A page for a destroyed instance is dropped, as on the first page.
                            if (isDestroyed()) return;
                            if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0){
                                secondLastDocId = lastDocId;
                                lastDocId = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size()-1).getId();
                                // Keeping the previous page's last id lets a repeated page be
                                // caught. The scroll listener can call executeNextBatch again
                                // before lastDocument moves, so two queries can start after the
                                // same cursor. The second result then ends on the same id and is
                                // dropped, so its posts are not added twice.
                                if (lastDocId.equals(secondLastDocId)){
                                    Log.e("Repetition of Query","RepeatedQuery");
                                    if (statusSnackBar.isShown()){
                                        statusSnackBar.dismiss();
                                    }
                                    return;
                                }
                                // A filter may have cut posts down to its matches, so every loaded
                                // post is put back before this page is added.
                                posts.clear();
                                posts.addAll(adapter.allPosts);
                                for (DocumentSnapshot documentSnapshot: queryDocumentSnapshots) {
                                    lastDocument = documentSnapshot;
                                    PostsModel postsModel = new PostsModel(documentSnapshot.getString("postAuthor"),
                                            documentSnapshot.getString("postContent"), documentSnapshot.getString("postContentHTML"),
                                            documentSnapshot.getString("postDate"), documentSnapshot.getString("postDateToDisplay"),
                                            documentSnapshot.getString("postExcerpt"), documentSnapshot.getString("postExternalLink"), documentSnapshot.getString("postExternalLinkText"),
                                            documentSnapshot.getString("postId"), (ArrayList<String>) documentSnapshot.get("postTags"), documentSnapshot.getString("postTitle"),
                                            "Main");
                                    if (documentSnapshot.contains("postVideoId")){
                                        postsModel.setPostVideoId(documentSnapshot.get("postVideoId").toString());
                                    }
                                    System.out.println(documentSnapshot.getString("postTitle"));
                                    posts.add(postsModel);
                                    getImage(documentSnapshot.get("postId").toString());
                                    if (statusSnackBar.isShown()){
                                        statusSnackBar.dismiss();
                                    }
                                }
                                adapter.allPosts.clear();
                                adapter.allPosts.addAll(posts);
                                adapter.notifyDataSetChanged();
                            }
                            else {
                                if (statusSnackBar.isShown()){
                                    statusSnackBar.dismiss();
                                }
                                // An empty page means no more posts. reachedMax then blocks both
                                // the scroll listener and executeNextBatch, and nothing here
                                // clears it, so this instance stops paging.
                                reachedMax = true;
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            statusSnackBar.dismiss();
                        }
                    });
        }
    }

    /**
     * UserAccountActivity Method
     *
     * @param v Required argument for onClick Event
     */
    public void userAccountActivity(View v) {
        // User Account needs a signed-in user. Otherwise the login alert is shown.
        if (!KaroStartupClientSplash.isLoggedIn) {
            KaroStartupClientSplash.skipLoginAlert(MainActivity.this);
            return;
        }
        // Starting new activity for User Account
        Intent intent = new Intent(MainActivity.this, UserAccount.class);
        // Starting UserAccount activity
        startActivity(intent);
    }

    /**
     * getImage Method
     *
     * @param id Post ID
     */
    private void getImage(String id) {
    }


    /**
     * Filling the NavDrawer with the ProfilePic if account exists.
     */
    private void fillData() {
        // Crerating a FireStore Database instance
        firestore = FirebaseFirestore.getInstance();
        // Refreshing the FirebaseAuth instance
        KaroStartupClientSplash.firebaseAuth = FirebaseAuth.getInstance();
        // Checking the sign in status of the user
        if (KaroStartupClientSplash.firebaseAuth.getCurrentUser() != null) {
            // Initialized the CURRENT LOGGED IN USER
            firebaseUser = KaroStartupClientSplash.firebaseAuth.getCurrentUser();
            // Retrieving USER DATA from Firestore
            firestore.document("Users/" + firebaseUser.getUid())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // Initializing the fetched data to CURRENT USER object
                            KaroStartupClientSplash.currentUser = documentSnapshot.toObject(UserModel.class);
                            // Checking if the User has a PhotoURL
                            if (documentSnapshot != null && documentSnapshot.getData() != null && documentSnapshot.getData().containsKey("PhotoURL")) {
                                // If the user has a PhotoURL then it is set as the Profile Pic of the user
                                try {
                                    ImageView imageView = navigationView.getHeaderView(0).findViewById(R.id.dipi);
                                    Glide.with(MainActivity.this).load(KaroStartupClientSplash.currentUser.getPhotoURL())
                                            .skipMemoryCache(true)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                                } catch (Exception e) {
                                }
                            }
                        }
                    });
        } else {
            ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.dipi)).setImageDrawable(getResources().getDrawable(R.drawable.new_user));
            // Signed-out users get the placeholder picture and a name line that opens
            // LoginActivity. This activity finishes so Back does not return to it.
            TextView userName = navigationView.getHeaderView(0).findViewById(R.id.textView11);
            userName.setText("Click to Login");
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer opens from the END side, and a Back press that closes it does not count
        // towards leaving.
        if (drawer.isDrawerOpen(GravityCompat.END)) {
            drawer.closeDrawer(GravityCompat.END);
            return;
        }
        // Two Back presses within 2000 ms leave the activity. The first press only sets the flag
        // and shows the hint.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Snackbar.make(findViewById(R.id.drawer_layout), "Press Back again to EXIT!", Snackbar.LENGTH_SHORT).show();

        // Clears the flag 2000 ms after the first press, so a later press starts the count again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Storing the selected id
        int id = item.getItemId();
        if (id == R.id.nav_itemHome) {
            // If Home Opens it just closes the NavDrawer and displays the HomeUI
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.END);


        } else if (id == R.id.nav_itemSaved) {
            // If Saved Posts are Opened the the Respective Activity is Started
            if (KaroStartupClientSplash.isLoggedIn) {
                Intent intent = new Intent(MainActivity.this, SavedPosts.class);
                startActivity(intent);
            } else {

                KaroStartupClientSplash.skipLoginAlert(MainActivity.this);
            }


        } else if (id == R.id.nav_itemInspiring) {
            // If Inspiring Stories Category is selected then the Respective Activity is Started with Inspiring Stories
            // Tag Passed as an ArrayList
            ArrayList<String> tags = new ArrayList<>();
            // Each category passes its tag names under the "tags" extra to PostByTags. Several
            // tags can share one menu item, as here with three.
            tags.add("Startup Stories");tags.add("Inspiring Stories");tags.add("Inspiring Startup Stories");
            Intent intent = new Intent(MainActivity.this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);


        } else if (id == R.id.nav_itemInterview) {
            // If Interview Category is selected then the Respective Activity is Started with Interview
            // Tag Passed as an ArrayList
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Interview");
            Intent intent = new Intent(MainActivity.this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);


        } else if (id == R.id.nav_itemInvestment) {
            // If Investment Category is selected then the Respective Activity is Started with Investment Stories
            // Tag Passed as an ArrayList
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Investment Stories");
            Intent intent = new Intent(MainActivity.this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);


        } else if (id == R.id.nav_itemAwareness) {
            // If Awarness Category is selected then the Respective Activity is Started with Awarness
            // Tag Passed as an ArrayList
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Awareness");
            Intent intent = new Intent(MainActivity.this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);


        } else if (id == R.id.nav_itemStrategies) {
            // If Strategies Category is selected then the Respective Activity is Started with Strategies
            // Tag Passed as an ArrayList
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Startup Strategies");
            Intent intent = new Intent(MainActivity.this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);

        } else if (id == R.id.nav_itemExclusive) {
            // If Excusive Category is selected then the Respective Activity is Started with Events
            // Tag Passed as an ArrayList
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Events");tags.add("Exclusive Interviews");
            Intent intent = new Intent(MainActivity.this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);


        } else if (id == R.id.nav_itemUpcoming) {
            // If Upcoming Category is selected then the Respective Activity is Started with Events
            // Tag Passed as an ArrayList
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Events");tags.add("Upcoming Events");
            Intent intent = new Intent(MainActivity.this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);
        } else if (id == R.id.nav_itemUserAcc || id == R.id.bnav_itemAccount) {

            Intent intent = new Intent(MainActivity.this, UserProfile.class);
            // The UserID extra is the uid of the user read in onCreate. When signed out, the
            // bottom bar is set back to Home so Account does not stay selected.
            if (KaroStartupClientSplash.isLoggedIn) {
                intent.putExtra("UserID", user.getUid());
                startActivity(intent);
                finish();
            } else {
                KaroStartupClientSplash.skipLoginAlert(MainActivity.this);
                bottomNavigationView.setSelectedItemId(R.id.bnav_itemHome);
            }

        } else if (id == R.id.nav_itemSignOut) {
            // After signing out, LoginActivity replaces this activity.
            if (KaroStartupClientSplash.isLoggedIn) {
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                firebaseAuth.signOut();
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else {
                KaroStartupClientSplash.skipLoginAlert(MainActivity.this);
            }

        } else if (id == R.id.nav_itemExit) {
            finish();
        } else if (id == R.id.bnav_itemSearch) {
                // Search, Marketplace and Community finish this activity after starting theirs, so
                // Back does not return here.
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(intent);
                finish();
        } else if (id == R.id.bnav_itemMarketplace) {
            Intent intent = new Intent(MainActivity.this, Marketplace.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.bnav_itemHome) {
            searchView.clearFocus();
            searchView.setQuery("", true);
            searchView.setVisibility(View.GONE);
        } else if (id == R.id.bnav_itemCommunity) {
            Intent intent = new Intent(MainActivity.this, CreateQuestion.class);
            startActivity(intent);
            finish();
        }

        // Hiding the NavDrawer after an item is clicked
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed after every item, including those that finish the activity.
        drawer.closeDrawer(GravityCompat.END);
        // Returning true marks the tapped item as selected.
        return true;

    }


    /**
     * The openDrawer method opens the NavDrawer
     * @param v Required argument for onClick Event
     */
    public void openDrawer(View v) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer opens from the END side, the same side onNavigationItemSelected closes.
        drawer.openDrawer(GravityCompat.END);
    }


    public void supportChat(View v) {
        // Support chat needs a signed-in user. Otherwise the login alert is shown.
        if (KaroStartupClientSplash.isLoggedIn) {
            Intent intent = new Intent(MainActivity.this, ChatActivity.class);
            startActivity(intent);

        } else {
            KaroStartupClientSplash.skipLoginAlert(MainActivity.this);
        }
    }

}
