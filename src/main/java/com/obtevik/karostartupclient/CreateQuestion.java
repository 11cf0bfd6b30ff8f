/*
 * Shows a feed of questions and polls from Firestore and lets a signed-in user post new ones,
 * optionally with a picked image. onCreate wires navigation, prompts users lacking profile details
 * for a student or startup form, and calls loadQuestions for the 15 newest items; reaching the
 * last row calls executeNextBatch, which pages on from lastDocument until an empty batch sets
 * reachedMax. askQuestion opens a compose dialog whose submit routes by isPoll to createQuestion
 * or createPoll, which write the document, insert it at the list top, log an activity entry and
 * upload any image. isSaved lets goBack and goBackTo confirm before discarding typed text.
 */
package com.obtevik.karostartupclient;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the listener for both the drawer and the bottom bar, so one onNavigationItemSelected
 * handles the item IDs of both menus, and every selection ends by closing the drawer.
 */
public class CreateQuestion extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Point at views inside the most recent compose dialog; askQuestion reassigns them on each
     * call, and onActivityResult and deleteImg act on whichever dialog was opened last.
     */
    ImageView imv_addImage, selectedImage;
    CardView card_selectedImg;
    /**
     * Static, so the list and the adapter below are single instances shared by every
     * CreateQuestion; onCreate replaces both, and every fetch and post path mutates the list and
     * then notifies the adapter.
     */
    static ArrayList<QuestionModel> questionsList;
    AlertDialog askQuestionDialog;
    /**
     * Holds the resized picked image until uploadImage encodes it; it only matters while
     * containsImage is true.
     */
    Bitmap img_question;
    RecyclerView recyclerView;
    BottomNavigationView bottomNavigationView;
    NavigationView navigationView;
    Snackbar statusSnackBar;
    static QuestionsAdapter adapter;
    LinearLayoutManager recylerLinearLayoutManager;
    Uri currImageURI;
    public static Uri uri;
    AlertDialog firstAlert, startupAlert, studentAlert;

    /**
     * True when nothing is unsent: set on start, when question_text is emptied and after a post
     * succeeds; false while question_text holds text. goBack and goBackTo read it to decide
     * whether to ask before leaving.
     */
    private boolean isSaved;

    /**
     * Request code for the gallery chooser opened in takePic and checked in onActivityResult; the
     * permission requests in takePic also pass 1.
     */
    private static final int CAMERA_REQUEST = 1;
    /**
     * containsImage says whether the open compose dialog has a picked image, and so whether a
     * successful post goes on to uploadImage; reachedMax stops paging once a page comes back
     * empty.
     */
    Boolean containsImage = false;
    ProgressDialog pd;
    Boolean reachedMax = false;
    /**
     * isPoll and optCount describe the open compose dialog: which builder the submit control
     * calls, and how many poll options (2 to 4) are shown.
     */
    boolean isPoll = false;
    int optCount;

    /**
     * Paging cursor: lastDocument is the snapshot the next page starts after, lastDocId the ID of
     * the last document of the newest page, and secondLastDocId the value before it, compared to
     * spot a page that ends where the previous one did.
     */
    String lastDocId = "";
    String secondLastDocId = "";
    DocumentSnapshot lastDocument = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_create_question);
        // Starts as true, so leaving before anything is typed needs no confirmation.
        isSaved = true;

        ImageView profileImage = findViewById(R.id.profileImage);

        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.bottom_navView);
        // Marks the community tab as current; it runs before the listener is attached on the next
        // lines, so it does not trigger onNavigationItemSelected.
        bottomNavigationView.setSelectedItemId(R.id.bnav_itemCommunity);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);


        // Fills the shared handles in KaroStartupClientSplash only where they are missing. Here
        // isLoggedIn is only ever set to true, and only when a current user is found.
        KaroStartupClientSplash.firebaseAuth = FirebaseAuth.getInstance();
        if (KaroStartupClientSplash.firebaseUser == null) {
            KaroStartupClientSplash.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (KaroStartupClientSplash.firebaseUser != null) {
                KaroStartupClientSplash.isLoggedIn = true;
            }
        }
        if (KaroStartupClientSplash.firestore == null) {
            KaroStartupClientSplash.firestore = FirebaseFirestore.getInstance();
        }

        // Only a signed-in user is asked for details. If the user document has no "FilledData"
        // field, or its value is anything but
        // "Yes", the profile-choice dialog opens. That is the same flag openStudentDialog and
        // openStartupDialog set once a form is sent, so the prompt stops after one submission.
        if (KaroStartupClientSplash.firebaseUser != null) KaroStartupClientSplash.firestore.document("Users/" + KaroStartupClientSplash.firebaseUser.getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                if (!(documentSnapshot.get("FilledData") == null)) {
                    if (!(documentSnapshot.get("FilledData").toString().equals("Yes"))) {
                        // Waits one second before showing the choice dialog; the delayed call in
                        // the else branch does the same when the flag is missing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                createNewAlert();
                            }
                        }, 1000);

                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            createNewAlert();

                        }
                    }, 1000);

                }
            }
        });

        // A fresh list and adapter are built on every onCreate and replace the static ones; the
        // adapter also receives the shared user and Firestore handles.
        questionsList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_questions);
        // Indefinite "Loading Posts" bar; executeNextBatch shows it and the load callbacks dismiss
        // it when results arrive.
        statusSnackBar = Snackbar.make(recyclerView, "Loading Posts", Snackbar.LENGTH_INDEFINITE);
        recylerLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recylerLinearLayoutManager);
        adapter = new QuestionsAdapter(questionsList, this, KaroStartupClientSplash.firebaseUser, KaroStartupClientSplash.firestore);
        // Keeps up to 30 off-screen rows bound, so scrolling back to them does not rebind.
        recyclerView.setItemViewCacheSize(30);
        recyclerView.setAdapter(adapter);
        // Paging trigger: on each scroll state change, if the last visible row is the adapter's
        // last item and reachedMax is unset, the next page is requested. With 15 items loaded,
        // settling on position 14 calls executeNextBatch. An empty adapter never triggers it, so
        // paging starts only after loadQuestions has added rows.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Logging only; an exception here is ignored and does not block the paging check
                // below.
                try {
                    Log.e("Scrolling", "" + recylerLinearLayoutManager.findLastVisibleItemPosition());
                } catch (Exception e) {

                }
                if (adapter.getItemCount() != 0) {
                    if (recylerLinearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        if (!reachedMax) {
                            Log.e("ScrollItems", "llm: " + recylerLinearLayoutManager.findLastVisibleItemPosition() + " adapter : " + adapter.getItemCount());
                            executeNextBatch();
                        }
                    }
                }
            }
        });

        // A signed-in user gets their photo in the drawer header, loaded with memory and disk
        // caching off so a changed photo shows; any exception, such as a missing currentUser,
        // leaves the header as it is. Guests get a placeholder and a "Click to Login" label that
        // opens LoginActivity and closes this screen.
        if (KaroStartupClientSplash.isLoggedIn) {
            try {
                ImageView imageNaviHome = navigationView.getHeaderView(0).findViewById(R.id.dipi);
                Glide.with(this).load(KaroStartupClientSplash.currentUser.getPhotoURL()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageNaviHome);
            } catch (Exception e) {

            }
        } else {
            ImageView imageNaviHome = navigationView.getHeaderView(0).findViewById(R.id.dipi);
            imageNaviHome.setImageDrawable(getResources().getDrawable(R.drawable.new_user));
            TextView textView11 = navigationView.getHeaderView(0).findViewById(R.id.textView11);
            textView11.setText("Click to Login");
            textView11.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CreateQuestion.this, LoginActivity.class));
                    finish();
                }
            });
        }

        // Tracks the question_text field in this activity's own layout, not the compose dialog:
        // any text marks the screen unsaved, and clearing it marks it saved again.
        EditText question_text = findViewById(R.id.question_text);
        question_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    isSaved = false;
                } else {
                    isSaved = true;
                }
            }
        });

        // The first page is requested last, after the adapter and scroll listener exist, because
        // its callback fills questionsList and notifies the adapter.
        loadQuestions();
    }

    /**
     * Posts a plain question. view is the compose card, so field lookups search that card. Both
     * title and description need at least 3 characters, or a toast shows and nothing is written.
     * The steps run in order: the question document is set, the model is inserted at position 0,
     * the activity entry is written, and only then does uploadImage run or do the progress and
     * compose dialogs close.
     */
    public void createQuestion(View view) {
        // A new progress dialog is created for each attempt; pd is a field so the async callbacks
        // and uploadImage can close it.
        pd = new ProgressDialog(this);
        pd.setMessage("Posting...");
        pd.show();
        // The casts require these card IDs to belong to TextInputLayout views.
        String questionText = ((TextInputLayout) view.findViewById(R.id.questionTextInput)).getEditText().getText().toString();
        String questionDescription = ((TextInputLayout) view.findViewById(R.id.questionDescTextInput)).getEditText().getText().toString();
        if (questionText.length() < 3 || questionDescription.length() < 3) {
            Toast.makeText(this, "Please Enter proper Title and Description", Toast.LENGTH_SHORT).show();
            pd.dismiss();
            return;
        }

        final Map<String, Object> questionMap = new HashMap<>();
        // Both IDs embed the same millisecond timestamp, so a question and its activity entry pair
        // up: with UID "u1" and time 1234 they are "QID_u1_1234" and "AID_u1_1234". The timestamp
        // is stored as a string, and loadQuestions and executeNextBatch sort on that string.
        final String timestamp = "" + System.currentTimeMillis();
        final String questionID = "QID_" + KaroStartupClientSplash.firebaseUser.getUid() + "_" + timestamp;
        questionMap.put("Username", KaroStartupClientSplash.firebaseUser.getDisplayName());
        questionMap.put("UserUID", KaroStartupClientSplash.firebaseUser.getUid());
        // An account without a photo URL stores "null", as a reply does.
        questionMap.put("UserPhotoURL", String.valueOf(KaroStartupClientSplash.firebaseUser.getPhotoUrl()));
        questionMap.put("Timestamp", timestamp);
        questionMap.put("containsImage", containsImage);
        questionMap.put("QuestionText", questionText);
        questionMap.put("QuestionDescription", questionDescription);
        questionMap.put("ClapsCount", 0);
        questionMap.put("RepliesCount", 0);
        questionMap.put("QuestionID", questionID);
        // No "containsPoll" key is put here, so the model built after the write receives null for
        // it, while createPoll stores true.
        questionMap.put("Clappers", new ArrayList<String>());

        KaroStartupClientSplash.firestore.document("Questions/" + questionID).set(questionMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Reached only after the server write succeeds; on failure the compose dialog
                // stays open with its text, so the user can press submit again.
                isSaved = true;
                String activityID = "AID_" + KaroStartupClientSplash.firebaseUser.getUid() + "_" + timestamp;
                Map<String, Object> activityMap = new HashMap<>();
                activityMap.put("Timestamp", timestamp);
                activityMap.put("ActivityName", "Posted");
                activityMap.put("QuestionID", questionID);
                activityMap.put("ActivityID", activityID);


                // The model is rebuilt from the map that was written instead of reading the
                // document back; pollOptions and pollVoters stay null because this map never holds
                // those keys.
                List<String> clappedUsers;
                List<String> pollOptions = null;
                Map<String, List<String>> pollVoters = null;

                clappedUsers = (List<String>) questionMap.get("Clappers");
                if (questionMap.containsKey("pollOptions"))
                    pollOptions = (List<String>) questionMap.get("pollOptions");
                if (questionMap.containsKey("pollVoters"))
                    pollVoters = (Map<String, List<String>>) questionMap.get("pollVoters");
                QuestionModel questionModel = new QuestionModel(questionMap.get("QuestionID").toString(),
                        questionMap.get("QuestionText").toString(),
                        questionMap.get("QuestionDescription").toString(),
                        questionMap.get("UserUID").toString(),
                        (String) questionMap.get("Username"),
                        questionMap.get("UserPhotoURL").toString(),
                        questionMap.get("Timestamp").toString(),
                        (Boolean) questionMap.get("containsImage"),
                        (Boolean) questionMap.get("containsPoll"),
                        Integer.parseInt(questionMap.get("ClapsCount").toString()),
                        Integer.parseInt(questionMap.get("RepliesCount").toString()),
                        clappedUsers,
                        pollOptions,
                        pollVoters
                );
                // Newest first, matching the feed's descending Timestamp order, so the post
                // appears at the top without a reload.
                questionsList.add(0, questionModel);
                adapter.notifyItemInserted(0);

                KaroStartupClientSplash.firestore.document("Users/" + KaroStartupClientSplash.firebaseUser.getUid() + "/Activity/" + activityID).set(activityMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(CreateQuestion.this, "Question Posted!", Toast.LENGTH_SHORT).show();
                        // With an image, the progress dialog stays up with a new message, and
                        // uploadImage later closes it together with the compose dialog.
                        if (containsImage) {
                            pd.setMessage("Uploading Image...");
                            uploadImage(questionID);
                        } else {
                            pd.dismiss();
                            askQuestionDialog.dismiss();
                        }
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                Toast.makeText(CreateQuestion.this, "Question not Posted. Try Again", Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        });
    }

    /**
     * Called by onBackPressed and the drawer's home item. With unsent text it asks first: "Cancel"
     * only closes the prompt and "Exit" finishes the activity; otherwise it finishes at once.
     */
    public void goBack(View view) {

        if (!isSaved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Discard Question??");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Leaves for the given intent, confirming first when text is unsent. After "Exit" it starts
     * the intent and then finishes; with nothing unsent it finishes first and then starts the
     * intent.
     */
    public void goBackTo(View v, Intent intent) {

        if (!isSaved) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Discard Question??");
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(intent);
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes through goBack, so unsent text brings up the discard prompt instead of leaving
        // directly.
        goBack(new View(this));
    }

    /**
     * Handles both menus. Tag items open PostByTags with a "tags" string list; saved posts,
     * account and sign-out need isLoggedIn, and guests get a toast instead. Account, search, home
     * and marketplace leave through goBackTo so unsent text is confirmed, while saved posts and
     * tag lists open on top of this screen. The drawer is closed and true is returned for every
     * item, including the exit item, which does nothing else.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_itemHome) {
            goBack(new View(this));
        } else if (id == R.id.nav_itemSaved) {
            if (KaroStartupClientSplash.isLoggedIn) {
                Intent intent = new Intent(this, SavedPosts.class);
                startActivity(intent);
            } else {
                Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_itemInspiring) {
            // Each tag item builds its own list; the inspiring item passes three tags and the
            // exclusive and upcoming items pass two each, both starting with "Events".
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Startup Stories");
            tags.add("Inspiring Stories");
            tags.add("Inspiring Startup Stories");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);

        } else if (id == R.id.nav_itemInterview) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Interview");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);
        } else if (id == R.id.nav_itemInvestment) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Investment Stories");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);
        } else if (id == R.id.nav_itemAwareness) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Awareness");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);
        } else if (id == R.id.nav_itemStrategies) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Strategies");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);
        } else if (id == R.id.nav_itemExclusive) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Events");
            tags.add("Exclusive Interviews");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);
        } else if (id == R.id.nav_itemUpcoming) {
            ArrayList<String> tags = new ArrayList<>();
            tags.add("Events");
            tags.add("Upcoming Events");
            Intent intent = new Intent(this, PostByTags.class);
            intent.putStringArrayListExtra("tags", tags);
            startActivity(intent);
        } else if (id == R.id.nav_itemUserAcc || id == R.id.bnav_itemAccount) {
            // Opens the current user's own profile by passing their UID as "UserID".
            if (KaroStartupClientSplash.isLoggedIn) {
                Intent intent = new Intent(this, UserProfile.class);
                intent.putExtra("UserID", KaroStartupClientSplash.firebaseUser.getUid());
                goBackTo(new View(this), intent);
            } else {
                Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_itemSignOut2) {
            if (KaroStartupClientSplash.isLoggedIn) {
                FirebaseAuth.getInstance().signOut();
                finish();
            } else {
                Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.nav_itemExit2) {

        } else if (id == R.id.bnav_itemSearch) {
            // Sets a static flag on MainActivity before leaving for search.
            MainActivity.searchClicked = true;
            goBackTo(new View(this), new Intent(this, SearchActivity.class));
        } else if (id == R.id.bnav_itemHome) {
            goBackTo(new View(this), new Intent(this, MainActivity.class));
        } else if (id == R.id.bnav_itemMarketplace) {
            goBackTo(new View(this), new Intent(this, Marketplace.class));
        }
        // Runs after every branch, so items that start another activity also close the drawer on
        // the way out.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.END);
        return true;
    }

    /**
     * Opens the drawer from the end edge, the same edge that onNavigationItemSelected closes.
     */
    public void openDrawer(View view) {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.END);
    }


    /**
     * Builds the compose dialog for signed-in users; guests only get a toast. Each call inflates a
     * fresh card, resets optCount, isPoll and containsImage so an earlier dialog's state does not
     * carry over, and repoints the image fields used by onActivityResult and deleteImg at this
     * card.
     */
    public void askQuestion(View view) {
        if (KaroStartupClientSplash.isLoggedIn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View card_view = getLayoutInflater().inflate(R.layout.ask_question_card, null, false);
            ImageView profile = card_view.findViewById(R.id.profileImage);
            try {
                Glide.with(this).load(KaroStartupClientSplash.currentUser.getPhotoURL()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(profile);
            } catch (Exception e) {

            }

            imv_addImage = card_view.findViewById(R.id.add_image_ques);
            selectedImage = card_view.findViewById(R.id.img_selectedQues);
            card_selectedImg = card_view.findViewById(R.id.cardView11);
            imv_addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    takePic(view);
                }
            });

            // Poll mode starts with options A and B. The add button reveals C on its first tap
            // (optCount 3), and on its second tap reveals D and hides itself (optCount 4), so
            // optCount matches the number of visible options.
            optCount = 2;
            isPoll = false;
            containsImage = false;
            ImageView btnPoll = card_view.findViewById(R.id.create_poll);
            ImageView btnAddOption = card_view.findViewById(R.id.add_option);
            btnPoll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to a poll hides the description field, because polls store an
                    // empty description, and hides the poll button, so the switch happens once per
                    // dialog.
                    isPoll = true;
                    card_view.findViewById(R.id.questionDescTextInput).setVisibility(View.GONE);
                    card_view.findViewById(R.id.optionAL).setVisibility(View.VISIBLE);
                    card_view.findViewById(R.id.optionBL).setVisibility(View.VISIBLE);
                    btnAddOption.setVisibility(View.VISIBLE);
                    btnPoll.setVisibility(View.GONE);
                }
            });

            btnAddOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (optCount != 3) {
                        card_view.findViewById(R.id.optionCL).setVisibility(View.VISIBLE);
                        optCount = 3;
                    } else {
                        card_view.findViewById(R.id.optionDL).setVisibility(View.VISIBLE);
                        card_view.findViewById(R.id.add_option).setVisibility(View.GONE);
                        optCount = 4;
                    }
                }
            });

            // cardView4 is the submit control; isPoll chooses which builder reads the card.
            card_view.findViewById(R.id.cardView4).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isPoll)
                        createQuestion(card_view);
                    else
                        createPoll(card_view);
                }
            });
            builder.setView(card_view);
            askQuestionDialog = builder.create();
            askQuestionDialog.show();
        } else {
            Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts a poll from the card's visible option fields; optCount decides how many are read, and
     * options beyond it stay "". The flow after validation matches createQuestion: document write,
     * insert at position 0, activity entry, then an optional image upload.
     */
    private void createPoll(View view) {
        if (KaroStartupClientSplash.isLoggedIn) {
            pd = new ProgressDialog(this);
            pd.setMessage("Posting...");
            pd.show();
            String questionText = ((TextInputLayout) view.findViewById(R.id.questionTextInput)).getEditText().getText().toString();
            String answerA = ((TextInputLayout) view.findViewById(R.id.optionAL)).getEditText().getText().toString();
            String answerB = ((TextInputLayout) view.findViewById(R.id.optionBL)).getEditText().getText().toString();
            String answerC = "";
            String answerD = "";
            if (optCount > 2)
                answerC = ((TextInputLayout) view.findViewById(R.id.optionCL)).getEditText().getText().toString();
            if (optCount > 3)
                answerD = ((TextInputLayout) view.findViewById(R.id.optionDL)).getEditText().getText().toString();
            // The question needs at least 3 characters and every visible option at least one. With
            // optCount 3 and A, B and C filled, the check passes even though D is empty, because D
            // is only checked when optCount exceeds 3.
            if (questionText.length() < 3 || answerA.length() < 1 || answerB.length() < 1 || (optCount > 2 && answerC.length() < 1) || (optCount > 3 && answerD.length() < 1)) {
                Toast.makeText(this, "Please Enter proper Question and Options", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                return;
            }

            final Map<String, Object> questionMap = new HashMap<>();
            final String timestamp = "" + System.currentTimeMillis();
            final String questionID = "QID_" + KaroStartupClientSplash.firebaseUser.getUid() + "_" + timestamp;
            // options holds the answer texts in order, and pollOptionsMap maps each option's
            // index, as a string, to an empty voter list. With optCount 3 this gives options [A,
            // B, C] and pollVoters {"0": [], "1": [], "2": []}, so index i in options pairs with
            // key "i".
            List<String> options = new ArrayList<>();
            Map<String, List<String>> pollOptionsMap = new HashMap<>();

            options.add(answerA);
            pollOptionsMap.put("0", new ArrayList<String>());// individual votes option vs list of users who voted that option
            options.add(answerB);
            pollOptionsMap.put("1", new ArrayList<String>());
            if (optCount > 2) {
                options.add(answerC);
                pollOptionsMap.put("2", new ArrayList<String>());
            }
            if (optCount > 3) {
                options.add(answerD);
                pollOptionsMap.put("3", new ArrayList<String>());
            }

            questionMap.put("Username", KaroStartupClientSplash.firebaseUser.getDisplayName());
            questionMap.put("UserUID", KaroStartupClientSplash.firebaseUser.getUid());
            questionMap.put("UserPhotoURL", String.valueOf(KaroStartupClientSplash.firebaseUser.getPhotoUrl()));
            questionMap.put("Timestamp", timestamp);
            // containsImage is read here as well, so a poll can also carry an uploaded image.
            questionMap.put("containsImage", containsImage);
            questionMap.put("QuestionText", questionText);
            questionMap.put("QuestionDescription", "");
            questionMap.put("ClapsCount", 0);
            questionMap.put("RepliesCount", 0);
            questionMap.put("QuestionID", questionID);
            questionMap.put("Clappers", new ArrayList<String>());
            questionMap.put("containsPoll", true);
            questionMap.put("pollOptions", options);
            questionMap.put("pollVoters", pollOptionsMap);


            KaroStartupClientSplash.firestore.document("Questions/" + questionID).set(questionMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    isSaved = true;
                    String activityID = "AID_" + KaroStartupClientSplash.firebaseUser.getUid() + "_" + timestamp;
                    Map<String, Object> activityMap = new HashMap<>();
                    activityMap.put("Timestamp", timestamp);
                    activityMap.put("ActivityName", "Posted");
                    activityMap.put("QuestionID", questionID);
                    activityMap.put("ActivityID", activityID);


                    // As in createQuestion, the model comes from the written map; here
                    // containsPoll is true and both poll fields are present.
                    List<String> clappedUsers;
                    List<String> pollOptions = null;
                    Map<String, List<String>> pollVoters = null;

                    clappedUsers = (List<String>) questionMap.get("Clappers");
                    if (questionMap.containsKey("pollOptions"))
                        pollOptions = (List<String>) questionMap.get("pollOptions");
                    if (questionMap.containsKey("pollVoters"))
                        pollVoters = (Map<String, List<String>>) questionMap.get("pollVoters");

                    QuestionModel questionModel = new QuestionModel(questionMap.get("QuestionID").toString(),
                            questionMap.get("QuestionText").toString(),
                            questionMap.get("QuestionDescription").toString(),
                            questionMap.get("UserUID").toString(),
                            (String) questionMap.get("Username"),
                            questionMap.get("UserPhotoURL").toString(),
                            questionMap.get("Timestamp").toString(),
                            (Boolean) questionMap.get("containsImage"),
                            (Boolean) questionMap.get("containsPoll"),
                            Integer.parseInt(questionMap.get("ClapsCount").toString()),
                            Integer.parseInt(questionMap.get("RepliesCount").toString()),
                            clappedUsers,
                            pollOptions,
                            pollVoters
                    );
                    Log.e("LoopCQ", questionModel.getQuestionText() + " :::: " + questionModel.getContainsPoll());
                    questionsList.add(0, questionModel);
                    adapter.notifyItemInserted(0);

                    KaroStartupClientSplash.firestore.document("Users/" + KaroStartupClientSplash.firebaseUser.getUid() + "/Activity/" + activityID).set(activityMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(CreateQuestion.this, "Question Posted!", Toast.LENGTH_SHORT).show();
                            if (containsImage) {
                                pd.setMessage("Uploading Image...");
                                uploadImage(questionID);
                            } else {
                                pd.dismiss();
                                askQuestionDialog.dismiss();
                            }
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CreateQuestion.this, "Question not Posted. Try Again", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            });
        } else {
            Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the feed with the 15 newest questions ordered by the string Timestamp field, which
     * sorts like the numbers it holds only while every stamp has the same digit count.
     * lastDocument ends on the last snapshot and becomes the cursor that executeNextBatch
     * continues from.
     */
    public void loadQuestions() {
        questionsList.clear();
        Log.e("LoadQuestions", "IntoLoadQuestions");
        if (KaroStartupClientSplash.firestore == null) {
            KaroStartupClientSplash.firestore = FirebaseFirestore.getInstance();
        }
        KaroStartupClientSplash.firestore.collection("Questions").orderBy("Timestamp", Query.Direction.DESCENDING).limit(15).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                Log.e("LoadQuestions", "QueryIn");
                if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                    // Recorded so the first executeNextBatch has a previous ID to compare against.
                    lastDocId = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1).getId();

                    Log.e("LoadQuestions", "QueryInIf");
                    // i advances only for rows that were added, so each notifyItemInserted
                    // position equals the row's index in the freshly cleared questionsList.
                    int i = 0;
                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                        Log.e("LoadQuestions", "QueryINIFFor");
                        lastDocument = documentSnapshot;
                        // A document that cannot be mapped, for example one without ClapsCount
                        // where toString throws, is skipped silently; lastDocument still moves
                        // past it.
                        try {
                            List<String> clappedUsers;
                            List<String> pollOptions = null;
                            Map<String, List<String>> pollVoters = null;

                            // A missing Clappers field becomes null, and the poll fields stay null
                            // for plain questions.
                            clappedUsers = documentSnapshot.contains("Clappers") ? (List<String>) documentSnapshot.get("Clappers") : null;
                            if (documentSnapshot.contains("pollOptions"))
                                pollOptions = (List<String>) documentSnapshot.get("pollOptions");
                            if (documentSnapshot.contains("pollVoters"))
                                pollVoters = (Map<String, List<String>>) documentSnapshot.get("pollVoters");

                            QuestionModel questionModel = new QuestionModel(documentSnapshot.getString("QuestionID"),
                                    documentSnapshot.getString("QuestionText"),
                                    documentSnapshot.getString("QuestionDescription"),
                                    documentSnapshot.getString("UserUID"),
                                    documentSnapshot.getString("Username"),
                                    documentSnapshot.getString("UserPhotoURL"),
                                    documentSnapshot.getString("Timestamp"),
                                    (Boolean) documentSnapshot.get("containsImage"),
                                    (Boolean) documentSnapshot.get("containsPoll"),
                                    Integer.parseInt(documentSnapshot.get("ClapsCount").toString()),
                                    Integer.parseInt(documentSnapshot.get("RepliesCount").toString()),
                                    clappedUsers,
                                    pollOptions,
                                    pollVoters);
                            questionsList.add(questionModel);
                            adapter.notifyItemInserted(i++);
                            Log.e("LoopCQ", questionModel.getQuestionText() + " :::: " + questionModel.getContainsPoll());
                        } catch (Exception e) {

                        }
                    }
                    if (statusSnackBar.isShown()) {
                        statusSnackBar.dismiss();
                    }
                } else {
                    // A null or empty result leaves the list empty and shows a short notice;
                    // reachedMax stays false.
                    Snackbar.make(recyclerView, "No Questions", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends the next page after lastDocument using the feed's order; the later limit(5) replaces
     * the earlier limit(15), so each page holds up to 5 questions. Without a cursor, that is
     * before loadQuestions has returned documents, it only shows the loading bar.
     */
    public void executeNextBatch() {
        if (reachedMax) {
            return;
        }
        // Shown at the start of every request, before the cursor check.
        statusSnackBar.show();
        if (lastDocument != null) {

            KaroStartupClientSplash.firestore.collection("Questions").orderBy("Timestamp", Query.Direction.DESCENDING).limit(15).startAfter(lastDocument).limit(5).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                    if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {

                        // The scroll listener can call this again before results arrive, so two
                        // requests may start after the same cursor and return the same page. A
                        // page ending on the same ID as the previous one is dropped instead of
                        // being appended twice: pages ending "q20" and then "q20" again make the
                        // second return early.
                        secondLastDocId = lastDocId;
                        lastDocId = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1).getId();
                        if (lastDocId.equals(secondLastDocId)) {
                            Log.e("Repetition of Query", "RepeatedQuery");
                            if (statusSnackBar.isShown()) {
                                statusSnackBar.dismiss();
                            }
                            return;
                        }


                        // Unlike loadQuestions, rows are appended without per-row notices, and one
                        // notifyDataSetChanged follows the loop.
                        for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            Log.e("LoadQuestions", "QueryINIFFor");
                            lastDocument = documentSnapshot;
                            try {
                                List<String> clappedUsers;
                                List<String> pollOptions = null;
                                Map<String, List<String>> pollVoters = null;

                                clappedUsers = documentSnapshot.contains("Clappers") ? (List<String>) documentSnapshot.get("Clappers") : null;
                                if (documentSnapshot.contains("pollOptions"))
                                    pollOptions = (List<String>) documentSnapshot.get("pollOptions");
                                if (documentSnapshot.contains("pollVoters"))
                                    pollVoters = (Map<String, List<String>>) documentSnapshot.get("pollVoters");

                                QuestionModel questionModel = new QuestionModel(documentSnapshot.getString("QuestionID"),
                                        documentSnapshot.getString("QuestionText"),
                                        documentSnapshot.getString("QuestionDescription"),
                                        documentSnapshot.getString("UserUID"),
                                        documentSnapshot.getString("Username"),
                                        documentSnapshot.getString("UserPhotoURL"),
                                        documentSnapshot.getString("Timestamp"),
                                        (Boolean) documentSnapshot.get("containsImage"),
                                        (Boolean) documentSnapshot.get("containsPoll"),
                                        Integer.parseInt(documentSnapshot.get("ClapsCount").toString()),
                                        Integer.parseInt(documentSnapshot.get("RepliesCount").toString()),
                                        clappedUsers,
                                        pollOptions,
                                        pollVoters);
                                Log.e("LoopCQ", questionModel.getQuestionText() + " :::: " + questionModel.getContainsPoll());
                                questionsList.add(questionModel);

                            } catch (Exception e) {

                            }
                        }
                        adapter.notifyDataSetChanged();
                        // The "No Questions" notice is reached only when the loading bar was
                        // already hidden and the list is still empty.
                        if (statusSnackBar.isShown()) {
                            statusSnackBar.dismiss();
                        } else if (questionsList.isEmpty()) {
                            Snackbar.make(recyclerView, "No Questions", Snackbar.LENGTH_SHORT).show();
                        }
                    } else {
                        if (statusSnackBar.isShown()) {
                            statusSnackBar.dismiss();
                        }
                        // An empty page marks the end of the collection; from here on the scroll
                        // listener and this method stop requesting until a new instance of the
                        // activity is created.
                        reachedMax = true;
                    }
                }
            });
        }
    }


    /**
     * Handles the picker result for CAMERA_REQUEST without checking resultCode; a cancelled pick
     * leaves data null, and the outer catch logs it without changing the dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ActivityResult", "Request Code " + requestCode + "Result Code " + resultCode);
        if (requestCode == CAMERA_REQUEST) {
            Log.d("Activity Result", "in requestCode1");

            try {

                // The picked image arrives as a content URI inside the result intent.
                currImageURI = data.getData();
                try {
                    final InputStream imageStream = getContentResolver().openInputStream(currImageURI);
                    final Bitmap selectedImageB = BitmapFactory.decodeStream(imageStream);

                    imageStream.close();

                    // Scales to 512 pixels wide and keeps the aspect ratio: a 2048 × 1536 image
                    // becomes 512 × 384 (1536 × 512 / 2048). The result is shown in the dialog and
                    // kept in img_question for upload, and the add button is hidden so only one
                    // image is attached.
                    Bitmap resized = Bitmap.createScaledBitmap(selectedImageB, 512, (int) (selectedImageB.getHeight() * (512.0 / selectedImageB.getWidth())), true);
                    selectedImage.setImageBitmap(resized);
                    selectedImage.setVisibility(View.VISIBLE);
                    card_selectedImg.setVisibility(View.VISIBLE);
                    img_question = resized;
                    imv_addImage.setVisibility(View.GONE);
                    // Set last, so a decode or scale failure leaves containsImage false and the
                    // post goes out without an image.
                    containsImage = true;

                } catch (Exception exception) {
                    Log.d("EmployerReg", "Compression Failed");
                }


            } catch (Exception exception) {
                Log.d("EmployerReg", "Image Crop Failed");
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the gallery chooser only when read access is already granted. Otherwise it requests
     * write and then read storage permission, both under request code 1, and returns; the user has
     * to tap again after granting.
     */
    public void takePic(View view) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            Log.d("TakePic", " starting intent");
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), CAMERA_REQUEST);
        }
    }

    /**
     * Encodes the resized bitmap as PNG, where the quality value 100 has no effect because PNG is
     * lossless, and stores it in Firebase Storage at Questions/<questionID>, the same ID as the
     * Firestore document, so the image can be found from the question. Success closes the progress
     * and compose dialogs; failure closes only the progress dialog.
     */
    public void uploadImage(String questionID) {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference reference = storage.getReference();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        img_question.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        byte[] bytes = outputStream.toByteArray();
        reference.child("Questions/" + questionID).putBytes(bytes).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(CreateQuestion.this, "Question Image not Uploaded. Try Again", Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Toast.makeText(CreateQuestion.this, "Question Image Uploaded.", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                askQuestionDialog.dismiss();
            }
        });
    }

    /**
     * Detaches the picked image, so a later submit skips uploadImage, and shows the add button
     * again; img_question keeps its bitmap until a new pick replaces it.
     */
    public void deleteImg(View view) {
        containsImage = false;
        imv_addImage.setVisibility(View.VISIBLE);
        card_selectedImg.setVisibility(View.GONE);
    }

    /**
     * Reads every question, newest first, and for each whose UserPhotoURL starts with "content"
     * merges a fixed URL into that field only, leaving other fields as they are. It counts the
     * changed question IDs and the distinct authors, using a set so one user with several
     * questions counts once, and reports both in toasts and logs. questionsList is cleared here,
     * and nothing is added back to it.
     */
    public void loadQuestionsTest() {
        questionsList.clear();
        Log.e("LoadQuestions", "IntoLoadQuestions");
        if (KaroStartupClientSplash.firestore == null) {
            KaroStartupClientSplash.firestore = FirebaseFirestore.getInstance();
        }
        List<String> updatedQuestionIds = new ArrayList<>();
        Set<String> updatedUserIds = new HashSet<>();
        KaroStartupClientSplash.firestore.collection("Questions")
                .orderBy("Timestamp", Query.Direction.DESCENDING)
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                    lastDocId = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1).getId();

                    for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                        lastDocument = documentSnapshot;
                        QuestionModel questionModel = lastDocument.toObject(QuestionModel.class);
                        if (questionModel.getUserPhotoURL().startsWith("content")) {
                            Map<String, Object> questionUpdateMap = new HashMap<>();
                            questionUpdateMap.put("UserPhotoURL", "https://firebasestorage.googleapis.com/v0/b/demo-bucket.example/o/user_photo.png?alt=media");
                            // The writes are not awaited, so the counts below reflect updates
                            // issued, not updates confirmed.
                            KaroStartupClientSplash.firestore.document("Questions/" + questionModel.getQuestionID()).set(questionUpdateMap, SetOptions.merge());
                            updatedQuestionIds.add(questionModel.getQuestionID());
                            updatedUserIds.add(questionModel.getUserUID());
                        }

                    }
                    Toast.makeText(CreateQuestion.this, updatedQuestionIds.size() + " Q", Toast.LENGTH_SHORT).show();
                    Toast.makeText(CreateQuestion.this, updatedUserIds.size() + " U", Toast.LENGTH_SHORT).show();

                    Log.e("ErrorC:", queryDocumentSnapshots.size() + "");
                    Toast.makeText(CreateQuestion.this, updatedUserIds.size() + " U", Toast.LENGTH_SHORT).show();
                    Log.e("ErrorQ:", updatedQuestionIds.size() + "");
                    System.out.println(updatedQuestionIds);
                    Log.e("ErrorU:", updatedUserIds.size() + "");
                    System.out.println(updatedUserIds);

                } else {
                    Snackbar.make(recyclerView, "No Questions", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Offers a choice between a student and a startup profile; tapping a card closes this dialog
     * and opens the matching form. firstAlert is a field because the card listeners, created
     * before it, need it to dismiss the dialog.
     */
    public void createNewAlert() {
        if (KaroStartupClientSplash.isLoggedIn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View card_view = getLayoutInflater().inflate(R.layout.create_choice_card, null, false);
            CardView card_student = card_view.findViewById(R.id.card_student);
            CardView card_startup = card_view.findViewById(R.id.card_startup);
            card_student.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstAlert.dismiss();
                    openStudentDialog();
                }
            });
            card_startup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    firstAlert.dismiss();
                    openStartupDialog();
                }
            });
            builder.setView(card_view);
            firstAlert = builder.create();
            firstAlert.show();
        } else {
            Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Student form: on submit the five fields are written to InternshipRequirements/<uid>,
     * replacing any earlier entry, and then FilledData "Yes" is merged into Users/<uid>. Both
     * steps use completion listeners, so the flag write and the dialog close follow even when the
     * previous write fails; empty fields are stored as empty strings.
     */
    public void openStudentDialog() {
        if (KaroStartupClientSplash.isLoggedIn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View card_view = getLayoutInflater().inflate(R.layout.student_card, null, false);

            EditText name = card_view.findViewById(R.id.edt_name);
            EditText email = card_view.findViewById(R.id.edt_email);
            EditText phone = card_view.findViewById(R.id.edt_phone);
            EditText university = card_view.findViewById(R.id.edt_university);
            EditText skills = card_view.findViewById(R.id.edt_skills);
            Button btnSubmit = card_view.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> data = new HashMap<>();
                    data.put("Name", name.getText().toString());
                    data.put("Email", email.getText().toString());
                    data.put("Phone", phone.getText().toString());
                    data.put("University", university.getText().toString());
                    data.put("Skills", skills.getText().toString());
                    KaroStartupClientSplash.firestore.document("InternshipRequirements/" + KaroStartupClientSplash.firebaseUser.getUid()).set(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Map<String, String> data = new HashMap<>();
                            data.put("FilledData", "Yes");
                            // SetOptions.merge keeps the user document's other fields; a plain set
                            // would replace the document with just this flag.
                            KaroStartupClientSplash.firestore.document("Users/" + KaroStartupClientSplash.firebaseUser.getUid()).set(data, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    studentAlert.dismiss();
                                }
                            });
                        }
                    });
                }
            });
            builder.setView(card_view);
            studentAlert = builder.create();
            studentAlert.show();
        } else {
            Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Startup form, with the same flow as the student form but stored in StartupDetails/<uid>. It
     * uses the same view IDs, so the text of the university field is saved as "Founded" and that
     * of the skills field as "Description".
     */
    public void openStartupDialog() {
        if (KaroStartupClientSplash.isLoggedIn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final View card_view = getLayoutInflater().inflate(R.layout.startup_card, null, false);

            EditText name = card_view.findViewById(R.id.edt_name);
            EditText email = card_view.findViewById(R.id.edt_email);
            EditText phone = card_view.findViewById(R.id.edt_phone);
            EditText university = card_view.findViewById(R.id.edt_university);
            EditText skills = card_view.findViewById(R.id.edt_skills);
            Button btnSubmit = card_view.findViewById(R.id.btn_submit);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> data = new HashMap<>();
                    data.put("Name", name.getText().toString());
                    data.put("Email", email.getText().toString());
                    data.put("Phone", phone.getText().toString());
                    data.put("Founded", university.getText().toString());
                    data.put("Description", skills.getText().toString());
                    KaroStartupClientSplash.firestore.document("StartupDetails/" + KaroStartupClientSplash.firebaseUser.getUid()).set(data).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            Map<String, String> data = new HashMap<>();
                            data.put("FilledData", "Yes");
                            KaroStartupClientSplash.firestore.document("Users/" + KaroStartupClientSplash.firebaseUser.getUid()).set(data, SetOptions.merge()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    startupAlert.dismiss();
                                }
                            });
                        }
                    });
                }
            });
            builder.setView(card_view);
            startupAlert = builder.create();
            startupAlert.show();
        } else {
            Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();
        }
    }


}
