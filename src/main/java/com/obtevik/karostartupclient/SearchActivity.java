/*
 * Searches an Algolia index named "SearchItems" and lists the matching users, questions and posts,
 * with a side drawer and a bottom bar that lead to other screens. Three toggle buttons keep
 * selectedSearchTypes in step with the wanted item types, and each toggle change reruns
 * searchResults on the last submitted query held in globalQuery. searchResults checks the query
 * and the type set, then sends an asynchronous search. Its callback rebuilds list_searchItems,
 * which the SearchAdapter shares, keeping only hits whose type toggle is checked.
 * onNavigationItemSelected serves both the drawer and the bottom bar: it starts the chosen screen
 * and then finishes this one, except in branches that return early.
 */
package com.obtevik.karostartupclient;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.algolia.search.saas.AlgoliaException;
import com.algolia.search.saas.CompletionHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Read once in onCreate; the account branch below re-reads the current user when this is null.
     */
    FirebaseUser user;
    NavigationView navigationView;
    BottomNavigationView bottomNavigationView;
    SearchView searchView;
    /**
     * Holds any of "Posts", "Users" and "Questions"; when it is empty, searchResults refuses to
     * search.
     */
    Set<String> selectedSearchTypes;
    ArrayList<SearchModel> list_searchItems;
    RecyclerView recyclerView;
    ToggleButton tb_user, tb_community, tb_post;
    SearchAdapter adapter;
    LinearLayoutManager recylerLinearLayoutManager;
    Snackbar statusSnackBar;
    /**
     * Last submitted query text. It stays null until the first submit, so toggling a type before
     * any search only shows the "Please Enter Search Query..." toast.
     */
    String globalQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the fade animation used for entering this screen.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_search);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getIntent().getStringExtra("Params");
        Log.d("MainActivity", "Activity Created...");

        user = FirebaseAuth.getInstance().getCurrentUser();
        // These shared fields are filled here when this screen starts without them. The adapter
        // set up below gets firebaseUser's uid, or null for a signed-out user.
        if (KaroStartupClientSplash.firebaseUser == null)
            KaroStartupClientSplash.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (KaroStartupClientSplash.firestore == null) {
            KaroStartupClientSplash.firestore = FirebaseFirestore.getInstance();
        }

        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.bottom_navView);
        // The Search tab is marked before the listener is attached below, so this call does not
        // run onNavigationItemSelected.
        bottomNavigationView.setSelectedItemId(R.id.bnav_itemSearch);

        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        ImageView openNavDrawer = findViewById(R.id.openNavDrawer);
        openNavDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDrawer(v);
            }
        });

        // Any exception while loading the avatar, such as a null
        // KaroStartupClientSplash.currentUser, is swallowed and the header keeps the image from
        // its layout.
        try {
            ImageView imageViewAvatarNav = navigationView.getHeaderView(0).findViewById(R.id.dipi);
            // Memory and disk caching are both turned off, so the photo is fetched from its URL on
            // each load.
            Glide.with(this).load(KaroStartupClientSplash.currentUser.getPhotoURL()).skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageViewAvatarNav);

        } catch (Exception ex) {
        }

        // All three types start selected, matching the three toggles checked just below.
        selectedSearchTypes = new HashSet<String>();
        selectedSearchTypes.add("Posts");
        selectedSearchTypes.add("Users");
        selectedSearchTypes.add("Questions");


        tb_user = findViewById(R.id.tb_users);
        tb_community = findViewById(R.id.tb_community);
        tb_post = findViewById(R.id.tb_posts);

        // These are checked before their listeners are attached, so setting them here triggers no
        // search.
        tb_user.setChecked(true);
        tb_post.setChecked(true);
        tb_community.setChecked(true);

        // Each of the three toggles follows this pattern: unchecking removes its type and shows
        // the outlined style, checking adds it back and shows the filled style, and both rerun the
        // search on globalQuery.
        tb_community.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    selectedSearchTypes.remove("Questions");
                    tb_community.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_filled_white_border_ksred));
                    tb_community.setTextColor(getResources().getColor(R.color.RedKaroStartup));
                    Log.e("SearchType", "Questions: " + isChecked);
                    searchResults(globalQuery);
                } else {
                    selectedSearchTypes.add("Questions");
                    tb_community.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_filled_ksred_round_corners));
                    tb_community.setTextColor(getResources().getColor(R.color.White));
                    Log.e("SearchType", "Questions: " + isChecked);
                    searchResults(globalQuery);
                }
            }
        });

        // Same toggle pattern as above, for "Posts".
        tb_post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    selectedSearchTypes.remove("Posts");
                    tb_post.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_filled_white_border_ksred));
                    tb_post.setTextColor(getResources().getColor(R.color.RedKaroStartup));
                    Log.e("SearchType", "Posts: " + isChecked);
                    searchResults(globalQuery);
                } else {
                    selectedSearchTypes.add("Posts");
                    tb_post.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_filled_ksred_round_corners));
                    tb_post.setTextColor(getResources().getColor(R.color.White));
                    Log.e("SearchType", "Posts: " + isChecked);
                    searchResults(globalQuery);
                }
            }
        });

        // Same toggle pattern as above, for "Users".
        tb_user.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    selectedSearchTypes.remove("Users");
                    tb_user.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_filled_white_border_ksred));
                    tb_user.setTextColor(getResources().getColor(R.color.RedKaroStartup));
                    Log.e("SearchType", "Users: " + isChecked);
                    searchResults(globalQuery);
                } else {
                    selectedSearchTypes.add("Users");
                    tb_user.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_filled_ksred_round_corners));
                    tb_user.setTextColor(getResources().getColor(R.color.White));
                    Log.e("SearchType", "Users: " + isChecked);
                    searchResults(globalQuery);
                }
            }
        });

        list_searchItems = new ArrayList<SearchModel>();
        recyclerView = findViewById(R.id.recycler_search);
        statusSnackBar = Snackbar.make(recyclerView, "Searching...", Snackbar.LENGTH_INDEFINITE);

        recylerLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recylerLinearLayoutManager);
        // The adapter receives the shared user and its uid, or null for both when nobody is signed
        // in.
        adapter = new SearchAdapter(list_searchItems, this, KaroStartupClientSplash.firebaseUser, KaroStartupClientSplash.firebaseUser == null ? null : KaroStartupClientSplash.firebaseUser.getUid());
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        searchView = findViewById(R.id.searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Stored before searching so the response callback can tell whether its results
                // are still for the latest query; returning false leaves the submit to the
                // SearchView's default handling.
                globalQuery = query;
                searchResults(globalQuery);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never starts a search; only a submit does.
                return false;
            }
        });


    }

    /*
     * This function will form a query to make search from using search selection parameters
     * */
    public void searchResults(String queryText) {
        // A null or empty query stops with a toast; a query of only spaces, such as " " with
        // length 1, still passes and is sent.
        if (queryText != null) {
            if (queryText.length() < 1) {
                Toast.makeText(this, "Please Enter Search Query...", Toast.LENGTH_SHORT).show();
                return;

            }
        } else {
            Toast.makeText(this, "Please Enter Search Query...", Toast.LENGTH_SHORT).show();
            return;

        }

        // With every toggle off there is nothing to show, so no request is sent.
        if (selectedSearchTypes.size() == 0) {
            Toast.makeText(this, "Please Select Result Type...", Toast.LENGTH_SHORT).show();
            return;

        }
        // Built only for the log line below, with the types in the set's iteration order, for
        // example "ai Posts Users Questions". The request itself sends queryText alone, and type
        // filtering happens when the hits come back.
        String searchQueryAppend = globalQuery;
        for (String searchType : selectedSearchTypes) {
            searchQueryAppend = searchQueryAppend + " " + searchType;

        }

        Log.e("SearchQuery", searchQueryAppend);

        // KaroStartupClientSplash.algoliaClient must be set before any search runs, since it is
        // dereferenced here.
        com.algolia.search.saas.Index index = KaroStartupClientSplash.algoliaClient.getIndex("SearchItems");
        // Only the listed attributes are returned, and at most 50 hits come back in one page.
        com.algolia.search.saas.Query query = new com.algolia.search.saas.Query(queryText)
                .setAttributesToRetrieve("ItemTitle", "ItemType", "PostAuthor",
                        "PostContent", "PostTags", "QuestionDescription",
                        "ItemID", "ImageURL", "ContentImageURL").setHitsPerPage(50);
        index.searchAsync(query, new CompletionHandler() {
            @Override
            public void requestCompleted(JSONObject content, AlgoliaException error) {
                // A reply for a query other than the last one submitted is ignored, so an older
                // search that answers late cannot replace newer results.
                if (!queryText.equals(globalQuery)) return;
                // Old rows are cleared even when the request failed; content is then null and the
                // list stays empty. Overlapping searches for the same query each clear and refill
                // the list, so the last response to arrive is what shows.
                list_searchItems.clear();
                // The adapter is told about the cleared list at once, so it does not keep showing
                // rows for removed items, including on the early return just below.
                adapter.notifyDataSetChanged();
                if (content == null) {
                    return;
                }
                try {
                    // Example: with 120 matches and 50 hits per page, nbHits is 120 but hits holds
                    // 50, so the loop stops at 50; with 7 matches both are 7.
                    JSONArray hits = (JSONArray) content.get("hits");
                    int numberOfHits = content.getInt("nbHits");
                    // nbHits counts all matches, but only one page of hits is returned
                    for (int i = 0; i < numberOfHits && i < hits.length(); i++) {
                        JSONObject jsonObject = (JSONObject) hits.get(i);
                        // JSONObject.get throws JSONException when a hit lacks any of these
                        // attributes, and processing then jumps to the catch below.
                        SearchModel searchModel = new SearchModel(jsonObject.get("ItemTitle").toString(),
                                jsonObject.get("ItemType").toString(),
                                jsonObject.get("PostAuthor").toString(),
                                jsonObject.get("PostContent").toString(),
                                jsonObject.get("PostTags").toString(),
                                jsonObject.get("QuestionDescription").toString(),
                                jsonObject.get("ItemID").toString(),
                                jsonObject.get("ImageURL").toString(),
                                jsonObject.get("ContentImageURL").toString());
                        // Filtering reads the toggles' state when the response arrives, not when
                        // the request was sent. Hits with any other ItemType value are dropped.
                        switch (jsonObject.get("ItemType").toString()) {
                            case "Users": {
                                if (tb_user.isChecked()) {
                                    list_searchItems.add(searchModel);
                                }

                                break;
                            }

                            case "Questions": {
                                if (tb_community.isChecked()) {
                                    list_searchItems.add(searchModel);
                                }
                                break;
                            }
                            case "Posts": {
                                if (tb_post.isChecked()) {
                                    list_searchItems.add(searchModel);

                                }
                                break;
                            }
                        }


                    }
                    // One notify after all the hits are added redraws the rebuilt list in a single
                    // pass.
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Handles both the drawer and the bottom bar. Branches that fall through reach the common
     * tail, which closes the drawer and finishes this screen. Branches that return false keep this
     * screen open, and the bottom bar then leaves that item unselected.
     */
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();
        // Home closes the drawer here and then again in the common tail, which also finishes this
        // screen.
        if (itemId == R.id.nav_itemHome) {
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            drawer.closeDrawer(Gravity.END);
        } else if (itemId == R.id.nav_itemSaved) {
            // Saved posts need a signed-in user. Otherwise the login alert is shown and this
            // screen stays open.
            if (user == null) {
                KaroStartupClientSplash.skipLoginAlert(this);
                return false;
            }
            startActivity(new Intent(this, SavedPosts.class));
        } else if (itemId == R.id.nav_itemInspiring) {
            // Each of these branches sends a list of tags to PostByTags in the "tags" extra; lists
            // may hold several tags.
            ArrayList<String> list = new ArrayList<>();
            list.add("Startup Stories");
            list.add("Inspiring Stories");
            list.add("Inspiring Startup Stories");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", list);
            startActivity(intent);
        } else if (itemId == R.id.nav_itemInterview) {
            ArrayList<String> list = new ArrayList<>();
            list.add("Interview");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", list);
            startActivity(intent);
        } else if (itemId == R.id.nav_itemInvestment) {
            ArrayList<String> list = new ArrayList<>();
            list.add("Investment Stories");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", list);
            startActivity(intent);

        } else if (itemId == R.id.nav_itemAwareness) {
            ArrayList<String> list = new ArrayList<>();
            list.add("Awareness");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", list);
            startActivity(intent);
        } else if (itemId == R.id.nav_itemStrategies) {
            ArrayList<String> list = new ArrayList<>();
            list.add("Startup Strategies");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", list);
            startActivity(intent);
        } else if (itemId == R.id.nav_itemExclusive) {
            ArrayList<String> list = new ArrayList<>();
            list.add("Events");
            list.add("Exclusive Interviews");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", list);
            startActivity(intent);

        } else if (itemId == R.id.nav_itemUpcoming) {
            ArrayList<String> list = new ArrayList<>();
            list.add("Events");
            list.add("Upcoming Events");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", list);
            startActivity(intent);
        } else if (itemId == R.id.nav_itemUserAcc || itemId == R.id.bnav_itemAccount) {
            // The account item in the drawer and the one in the bottom bar both open the signed-in
            // user's profile, passing the id in the "UserID" extra.
            Intent intent = new Intent(this, UserProfile.class);
            // Falls back to a fresh read of the current user. With none signed in, the login
            // alert is shown and this screen stays open.
            if (user != null) {
                intent.putExtra("UserID", user.getUid());
            } else {
                user = FirebaseAuth.getInstance().getCurrentUser();
                if (user == null) {
                    KaroStartupClientSplash.skipLoginAlert(this);
                    return false;
                }
                intent.putExtra("UserID", user.getUid());
            }
            startActivity(intent);
        } else if (itemId == R.id.nav_itemSignOut) {
            // Signs out and finishes this screen; the common tail then runs finish again.
            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            firebaseAuth.signOut();
            finish();
        } else if (itemId == R.id.nav_itemExit) {
            finish();
        } else if (itemId == R.id.bnav_itemMarketplace) {
            startActivity(new Intent(this, Marketplace.class));
        } else if (itemId == R.id.bnav_itemSearch) {
            // The search tab shows and focuses the search box and returns before the common tail,
            // so this screen stays open.
            searchView.setVisibility(View.VISIBLE);
            searchView.requestFocus();
            return false;
        } else if (itemId == R.id.bnav_itemHome) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (itemId == R.id.bnav_itemCommunity) {
            startActivity(new Intent(this, CreateQuestion.class));

        } else if (itemId == R.id.bnav_itemMarketplace) {
            startActivity(new Intent(this, Marketplace.class));
        }

        // Common tail for every branch that did not return early: the drawer is closed and this
        // screen finishes, so it does not remain under the screen just started.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.END);
        finish();
        return true;
    }

    /**
     * Opens the drawer from the end edge, the same gravity the navigation handler uses to close
     * it.
     */
    public void openDrawer(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.END);
    }
}
