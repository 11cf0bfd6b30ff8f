/*
 * Shows a feed of marketplace products read from the Firestore "Marketplace" collection newest
 * first, five at a time, and lets a signed-in user post a new product with an optional gallery
 * image. onCreate wires navigation, the scroll listener and a text watcher, then calls
 * loadProducts for the first page; scrolling to the last row calls executeNextBatch, which
 * continues after lastDocument until an empty page sets reachedMax. askQuestion builds the posting
 * dialog, takePic and onActivityResult fill img_product and containsImage, and addProduct writes
 * the document before uploadImage stores the bitmap under the same ID. isSaved, kept by the text
 * watcher, decides whether goBack and goBackTo ask before leaving.
 */
package com.obtevik.karostartupclient;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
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
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class Marketplace extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemSelectedListener {
    boolean isPoll = false;
    /**
     * Becomes true only after onActivityResult has decoded and scaled a picture, and is reset by
     * askQuestion and deleteImg; addProduct stores it in the document and uses it to decide
     * whether uploadImage runs.
     */
    Boolean containsImage = false;
    androidx.recyclerview.widget.RecyclerView recyclerView;
    /**
     * Static, so the Firestore callbacks and scroll listener read whichever adapter and list
     * onCreate assigned last.
     */
    static ProductAdapter adapter;
    public static Uri uri;
    static ArrayList<ProductModel> productList;
    ImageView imv_addImage, selectedImage;
    CardView card_selectedImg;
    /**
     * Set by askQuestion; addProduct and uploadImage dismiss it when posting ends, so they depend
     * on askQuestion having run first.
     */
    AlertDialog addProductDialog;
    BottomNavigationView bottomNavigationView;
    com.google.android.material.navigation.NavigationView navigationView;
    int optCount;
    /**
     * Request code that takePic passes to startActivityForResult and onActivityResult matches on.
     */
    private static final int CAMERA_REQUEST = 1;
    com.google.android.material.snackbar.Snackbar statusSnackBar;
    /**
     * Created anew by each addProduct call; every end of the posting path (bad input, write
     * failure, write without image, upload success or failure) dismisses it.
     */
    ProgressDialog pd;
    Uri currImageURI;
    /**
     * The scaled bitmap from onActivityResult that uploadImage compresses and sends.
     */
    Bitmap img_product;
    /**
     * True while the question_text field is empty; when false, goBack and goBackTo show a
     * confirmation before leaving.
     */
    private boolean isSaved;

    /**
     * lastDocId holds the ID of the last document of the newest page; executeNextBatch moves it to
     * secondLastDocId before reading the next page so a page that ends on the same ID can be
     * dropped.
     */
    String lastDocId = "", secondLastDocId = "";
    /**
     * Set to true once executeNextBatch receives an empty page; after that the scroll listener and
     * executeNextBatch send no more queries.
     */
    Boolean reachedMax = false;
    /**
     * The startAfter cursor for paging; it stays null until a page returns at least one document,
     * and executeNextBatch sends no query while it is null.
     */
    DocumentSnapshot lastDocument = null;

    androidx.recyclerview.widget.LinearLayoutManager recylerLinearLayoutManager;

    /**
     * Builds the screen and fills missing shared Firebase handles before creating the adapter,
     * then calls loadProducts last, because its callback notifies the adapter that must already
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        setContentView(R.layout.activity_marketplace);
        isSaved = true;
        ImageView navBarIcon = findViewById(R.id.profileImage);
        navigationView = findViewById(R.id.nav_view);
        bottomNavigationView = findViewById(R.id.bottom_navView);
        // The bottom item is selected before the listener is attached at the next lines, so this
        // startup selection does not run onNavigationItemSelected.
        bottomNavigationView.setSelectedItemId(R.id.bnav_itemMarketplace);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(this);
        // The static user is refreshed from FirebaseAuth only when it is null; if that also yields
        // null, isLoggedIn is set false, which later gates posting and account items.
        KaroStartupClientSplash.firebaseAuth = FirebaseAuth.getInstance();
        if (KaroStartupClientSplash.firebaseUser == null) {
            KaroStartupClientSplash.firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (KaroStartupClientSplash.firebaseUser == null) {
                KaroStartupClientSplash.isLoggedIn = false;
            }
        }
        // The shared Firestore instance must exist before the adapter is built and before
        // loadProducts queries.
        if (KaroStartupClientSplash.firestore == null)
            KaroStartupClientSplash.firestore = FirebaseFirestore.getInstance();
        // A fresh list on each creation; the adapter wraps this same list, so later adds show up
        // once the adapter is notified.
        productList = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_questions);
        // Indefinite "Loading Posts" bar that executeNextBatch shows and dismisses when a page
        // arrives.
        statusSnackBar = Snackbar.make(recyclerView, "Loading Posts", Snackbar.LENGTH_INDEFINITE);
        recylerLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recylerLinearLayoutManager);
        adapter = new ProductAdapter(productList, this, KaroStartupClientSplash.firebaseUser, KaroStartupClientSplash.firestore);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try {
                    Log.e("Scrolling", recylerLinearLayoutManager.findLastVisibleItemPosition() + "");
                } catch (Exception ex) {

                }
                // Load the next page once the last item becomes visible
                if (adapter.getItemCount() != 0) {
                    // With five rows loaded, positions run 0 to 4, so the last visible position 4
                    // equals getItemCount() - 1 and triggers the next batch; this runs on each
                    // scroll state change, so it can fire more than once for the same position.
                    if (recylerLinearLayoutManager.findLastVisibleItemPosition() == adapter.getItemCount() - 1) {
                        if (!reachedMax) {
                            Log.e("ScrollItems", "llm: " + recylerLinearLayoutManager.findLastVisibleItemPosition() + " adapter : " + adapter.getItemCount());
                            executeNextBatch();
                        }
                    }

                }
            }
        });
        // A logged-in user's photo is loaded with Glide's memory and disk caches both off, so it
        // is fetched anew each time; any failure leaves the default header image.
        if (KaroStartupClientSplash.isLoggedIn) {
            try {
                ImageView dp = navigationView.getHeaderView(0).findViewById(R.id.dipi);
                Glide.with(this).load(KaroStartupClientSplash.currentUser.getPhotoURL()).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(dp);
            } catch (Exception dpException) {
            }
        } else {
            // Logged-out header: a placeholder image and a "Click to Login" text that opens
            // LoginActivity and finishes this activity.
            ImageView dp = navigationView.getHeaderView(0).findViewById(R.id.dipi);
            dp.setImageDrawable(getResources().getDrawable(R.drawable.new_user));
            TextView tv = navigationView.getHeaderView(0).findViewById(R.id.textView11);
            tv.setText("Click to Login");
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Marketplace.this, LoginActivity.class));
                    finish();
                }
            });
        }
        // The watcher only tracks emptiness: typing "a" sets isSaved false, and deleting back to
        // an empty field sets it true again.
        EditText edt_ques = findViewById(R.id.question_text);
        edt_ques.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    isSaved = false;
                } else {
                    isSaved = true;
                }
            }
        });
        loadProducts();
    }


    /**
     * Reads every field from the dialog view passed by askQuestion's post button, so it must be
     * the inflated add_product_card; the progress dialog shows first and each branch below
     * dismisses it.
     */
    public void addProduct(final View v) {
        pd = new ProgressDialog(this);
        pd.setMessage("Posting...");
        pd.show();
        final String productName = ((TextInputLayout) v.findViewById(R.id.questionTextInput)).getEditText().getText().toString();
        final String productDesc = ((TextInputLayout) v.findViewById(R.id.questionDescTextInput)).getEditText().getText().toString();
        // Only name and description are checked: each needs at least three characters, so "ab" is
        // rejected, while the other fields are stored as typed, including empty.
        if (productName.length() >= 3 && productDesc.length() >= 3) {
            final String compName = ((TextInputLayout) v.findViewById(R.id.comapnyNameInput)).getEditText().getText().toString();
            final String compAddr = ((TextInputLayout) v.findViewById(R.id.addressInput)).getEditText().getText().toString();
            final String contctNum = ((TextInputLayout) v.findViewById(R.id.contctNumInput)).getEditText().getText().toString();
            final String emlAddr = ((TextInputLayout) v.findViewById(R.id.emailInput)).getEditText().getText().toString();
            final String webLink = ((TextInputLayout) v.findViewById(R.id.webLinkInput)).getEditText().getText().toString();

            java.util.Map<String, Object> productMap = new HashMap<>();
            // Epoch milliseconds stored as a string; ordering by Timestamp compares strings, which
            // matches time order while all values have the same number of digits.
            String timeStamp = System.currentTimeMillis() + "";

            // Joining user ID and time gives an ID like "PRD_<uid>_<millis>", used both as the
            // document path here and as the Storage path in uploadImage, so document and image
            // pair up.
            final String productID = "PRD_" + KaroStartupClientSplash.firebaseUser.getUid() + "_" + timeStamp;

            productMap.put("PostedByName", KaroStartupClientSplash.firebaseUser.getDisplayName());
            productMap.put("PostedBy", KaroStartupClientSplash.firebaseUser.getUid());
            // String.valueOf turns a null photo Uri into the text "null" rather than leaving the
            // field null.
            productMap.put("UserPhotoURL", String.valueOf(KaroStartupClientSplash.firebaseUser.getPhotoUrl()));
            productMap.put("Timestamp", timeStamp);
            productMap.put("ContainsImage", containsImage);
            productMap.put("ProductName", productName);
            productMap.put("ProductDescription", productDesc);
            productMap.put("CompanyAddress", compAddr);
            productMap.put("CompanyName", compName);
            productMap.put("ContactNumber", contctNum);
            productMap.put("EmailAddress", emlAddr);
            productMap.put("ProductID", productID);
            productMap.put("WebsiteLink", webLink);
            // set() writes the whole map to this path, replacing any document already stored
            // there.
            KaroStartupClientSplash.firestore.document("Marketplace/" + productID).set(productMap).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // With an image, closing the progress and posting dialogs is left to
                    // uploadImage's callbacks; without one, posting ends here.
                    if (containsImage) {
                        uploadImage(productID);
                    } else {
                        pd.dismiss();
                        addProductDialog.dismiss();
                    }
                    // Reads back the saved document and inserts it at position 0, matching the
                    // newest-first order of the feed; this runs whether or not an image upload
                    // follows.
                    KaroStartupClientSplash.firestore.document("Marketplace/" + productID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            ProductModel productModel = documentSnapshot.toObject(ProductModel.class);
                            productList.add(0, productModel);
                            adapter.notifyItemInserted(0);
                        }
                    });
                }
            }).addOnFailureListener(new OnFailureListener() {
                // On a failed write only the progress dialog closes; the posting dialog stays open
                // with its input so the user can retry.
                @Override
                public void onFailure(@NonNull Exception e) {
                    e.printStackTrace();
                    Toast.makeText(Marketplace.this, "Product not Posted. Try Again", Toast.LENGTH_SHORT).show();
                    pd.dismiss();
                }
            });
        } else {
            Toast.makeText(this, "Please Enter proper Title and Description", Toast.LENGTH_SHORT).show();
            pd.dismiss();
        }
    }

    /**
     * When isSaved is true it finishes at once; otherwise a dialog opens whose "Cancel" button
     * only closes it and whose "Exit" button finishes the activity. The View argument is not read.
     */
    public void goBack(View view) {
        if (!isSaved) {
            AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
            alertdialogBuilder.setMessage("Discard Question??");
            alertdialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alertdialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            alertdialogBuilder.create().show();
        } else {
            finish();
        }
    }

    /**
     * Same check as goBack, but leaving also starts the given intent; the unsaved path starts then
     * finishes, the saved path finishes then starts, and both end with the new screen launched.
     */
    public void goBackTo(final View v, final Intent intent) {
        if (!isSaved) {
            AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(this);
            alertdialogBuilder.setMessage("Discard Question??");
            alertdialogBuilder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertdialogBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    startActivity(intent);
                    finish();
                }
            });
            alertdialogBuilder.create().show();
        } else {
            finish();
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // A throwaway View is built only to fit goBack's signature.
        goBack(new View(this));
    }

    /**
     * Handles items from both the drawer and the bottom bar; after the switch the drawer is closed
     * and true is returned so the item shows as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_itemHome:
                goBackTo(new View(this), new Intent(this, MainActivity.class));
                break;
            case R.id.nav_itemSaved:
                if (!KaroStartupClientSplash.isLoggedIn) {
                    Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();

                } else {
                    // Opens on top of this activity without finishing it, so back returns here.
                    startActivity(new Intent(this, SavedPosts.class));
                }
                break;
            case R.id.nav_itemInspiring:
                // Each tag item below builds a list of tag names, passes it under the "tags" extra
                // to PostByTags and starts it without finishing this activity.
                ArrayList<String> tagsInspiring = new ArrayList<>();
                tagsInspiring.add("Startup Stories");
                tagsInspiring.add("Inspiring Stories");
                tagsInspiring.add("Inspiring Startup Stories");
                Intent intentInspiring = new Intent(this, PostByTags.class);
                intentInspiring.putStringArrayListExtra("tags", tagsInspiring);
                startActivity(intentInspiring);
                break;
            case R.id.nav_itemInterview:
                ArrayList<String> tagsInterview = new ArrayList<>();
                tagsInterview.add("Interview");
                Intent intentInterview = new Intent(this, PostByTags.class);
                intentInterview.putStringArrayListExtra("tags", tagsInterview);
                startActivity(intentInterview);
                break;
            case R.id.nav_itemInvestment:
                ArrayList<String> tagsInvestment = new ArrayList<>();
                tagsInvestment.add("Investment Stories");
                Intent intentInvestment = new Intent(this, PostByTags.class);
                intentInvestment.putStringArrayListExtra("tags", tagsInvestment);
                startActivity(intentInvestment);
                break;
            case R.id.nav_itemAwareness:
                ArrayList<String> tagsAwareness = new ArrayList<>();
                tagsAwareness.add("Awareness");
                Intent intentAwareness = new Intent(this, PostByTags.class);
                intentAwareness.putStringArrayListExtra("tags", tagsAwareness);
                startActivity(intentAwareness);
                break;
            case R.id.nav_itemStrategies:
                ArrayList<String> tagsStrategies = new ArrayList<>();
                tagsStrategies.add("Strategies");
                Intent intentStrategies = new Intent(this, PostByTags.class);
                intentStrategies.putStringArrayListExtra("tags", tagsStrategies);
                startActivity(intentStrategies);
                break;
            case R.id.nav_itemExclusive:
                ArrayList<String> tagsExclusive = new ArrayList<>();
                tagsExclusive.add("Events");
                tagsExclusive.add("Exclusive Interviews");
                Intent intentExclusive = new Intent(this, PostByTags.class);
                intentExclusive.putStringArrayListExtra("tags", tagsExclusive);
                startActivity(intentExclusive);
                break;
            case R.id.nav_itemUpcoming:
                ArrayList<String> tagsUpcoming = new ArrayList<>();
                tagsUpcoming.add("Events");
                tagsUpcoming.add("Upcoming Events");
                Intent intentUpcoming = new Intent(this, PostByTags.class);
                intentUpcoming.putStringArrayListExtra("tags", tagsUpcoming);
                startActivity(intentUpcoming);
                break;
            case R.id.nav_itemUserAcc:
            case R.id.bnav_itemAccount:
                if (!KaroStartupClientSplash.isLoggedIn) {
                    Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();

                } else {
                    // The signed-in user's ID goes under "UserID", and the move goes through
                    // goBackTo so unsaved text is confirmed first.
                    Intent userAccIntent = new Intent(this, UserProfile.class);
                    userAccIntent.putExtra("UserID", KaroStartupClientSplash.firebaseUser.getUid());
                    goBackTo(new View(this), userAccIntent);
                }
                break;
            case R.id.nav_itemSignOut2:
                if (!KaroStartupClientSplash.isLoggedIn) {
                    Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();

                } else {
                    // Signs out of FirebaseAuth and finishes; the static firebaseUser and
                    // isLoggedIn are not changed here.
                    FirebaseAuth.getInstance().signOut();
                    finish();
                }
                break;
            case R.id.nav_itemExit2:
                // Exit does nothing beyond the drawer close after the switch.
                break;
            case R.id.bnav_itemSearch:
                // The flag is set on MainActivity before leaving for the search screen.
                MainActivity.searchClicked = true;
                goBackTo(new View(this), new Intent(this, SearchActivity.class));
                break;
            case R.id.bnav_itemCommunity:
                Intent intent = new Intent(this, CreateQuestion.class);
                goBackTo(new View(this), intent);
                break;
            case R.id.bnav_itemHome:
                goBackTo(new View(this), new Intent(this, MainActivity.class));
                break;
            default:
                break;
        }
        ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);
        return true;
    }

    public void openDrawer(View view) {
        ((DrawerLayout) findViewById(R.id.drawer_layout)).openDrawer(Gravity.END);
    }

    /**
     * Requires login; each call inflates a new add_product_card and stores its image views in
     * fields so onActivityResult and deleteImg act on the dialog now showing.
     */
    public void askQuestion(View view) {
        if (!KaroStartupClientSplash.isLoggedIn) {
            Toast.makeText(this, "Please Login First!", Toast.LENGTH_SHORT).show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View card_view = getLayoutInflater().inflate(R.layout.add_product_card, null, false);
            ImageView imageViewuser = card_view.findViewById(R.id.profileImage);
            imv_addImage = card_view.findViewById(R.id.add_image_ques);
            selectedImage = card_view.findViewById(R.id.img_selectedQues);
            card_selectedImg = card_view.findViewById(R.id.cardView11);
            // Reset so an image chosen for an earlier dialog is not counted for this one.
            containsImage = false;
            CardView postProductCardView = card_view.findViewById(R.id.cardView4);
            postProductCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes this dialog's own view so addProduct reads this dialog's inputs.
                    addProduct(card_view);
                }
            });
            imv_addImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePic(v);
                }
            });
            builder.setView(card_view);
            addProductDialog = builder.create();

            addProductDialog.show();
        }
    }

    /**
     * Clears the list and fetches the five newest documents; only the success case is handled, so
     * a failed query leaves the list empty with no message.
     */
    public void loadProducts() {
        productList.clear();
        Log.e("LoadQuestions", "IntoLoadQuestions");
        if (KaroStartupClientSplash.firestore == null)
            KaroStartupClientSplash.firestore = FirebaseFirestore.getInstance();
        KaroStartupClientSplash.firestore.collection("Marketplace").orderBy("Timestamp", Query.Direction.DESCENDING).limit(5l).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                Log.e("LoadQuestions", "QueryIn");
                ProductModel productModel;
                if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                    // Records the last document's ID, which executeNextBatch compares against to
                    // spot a repeated page.
                    lastDocId = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1).getId();
                    Log.e("LoadQuestions", "QueryInIf");
                    for (DocumentSnapshot docSnapshot : queryDocumentSnapshots
                    ) {
                        Log.e("LoadQuestions", "QueryINIFFor");
                        // The cursor moves to each document even when conversion to ProductModel
                        // fails, so a bad document is skipped rather than fetched again on the
                        // next page.
                        lastDocument = docSnapshot;
                        try {
                            productModel = docSnapshot.toObject(ProductModel.class);
                            productList.add(productModel);
                            Log.e("LoopCQ", productModel.getProductName() + "");

                        } catch (Exception productModelException) {
                        }
                    }
                    // A full refresh is used because the list was cleared and refilled at once.
                    adapter.notifyDataSetChanged();
                    if (statusSnackBar.isShown()) {
                        statusSnackBar.dismiss();
                    }
                } else {
                    // With no documents lastDocument stays null, so executeNextBatch will not
                    // query.
                    Snackbar.make(recyclerView, "No Products", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Appends the next page after lastDocument; it does nothing once reachedMax is set.
     */
    public void executeNextBatch() {
        if (reachedMax)
            return;
        statusSnackBar.show();
        // Pages continue after lastDocument in the same descending Timestamp order as
        // loadProducts, so each batch follows on from the last row shown. The later limit(5l)
        // replaces the earlier limit(10l), so batches are 5 documents, like the first page.
        if (lastDocument != null)
            KaroStartupClientSplash.firestore.collection("Marketplace").orderBy("Timestamp", Query.Direction.DESCENDING).limit(10l).startAfter(lastDocument).limit(5l).get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            ProductModel productModel;
                            if (queryDocumentSnapshots != null && queryDocumentSnapshots.size() > 0) {
                                // The previous last ID shifts down before the new one is read, so
                                // the two can be compared.
                                secondLastDocId = lastDocId;
                                lastDocId = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1).getId();
                                // If two scroll events both start after the same document, both
                                // replies end on the same ID; the second finds it equal to the
                                // stored one and returns without adding duplicate rows.
                                if (lastDocId.equals(secondLastDocId)) {
                                    Log.e("Repetition of Query", "RepeatedQuery");
                                    if (statusSnackBar.isShown()) {
                                        statusSnackBar.dismiss();
                                    }
                                    return;
                                }
                                for (DocumentSnapshot docSnapshot : queryDocumentSnapshots
                                ) {
                                    Log.e("LoadQuestions", "QueryINIFFor");
                                    // As in loadProducts, the cursor advances past documents that
                                    // fail to convert.
                                    lastDocument = docSnapshot;
                                    try {
                                        productModel = docSnapshot.toObject(ProductModel.class);
                                        productList.add(productModel);

                                    } catch (Exception productModelException) {
                                    }
                                }
                                adapter.notifyDataSetChanged();
                                if (statusSnackBar.isShown()) {
                                    statusSnackBar.dismiss();
                                } else if (productList.isEmpty()) {
                                    Snackbar.make(recyclerView, "No Products", Snackbar.LENGTH_SHORT).show();
                                }
                            } else {
                                if (statusSnackBar.isShown()) {
                                    statusSnackBar.dismiss();
                                }
                                // An empty page ends paging for the life of this activity.
                                reachedMax = true;
                            }
                        }
                    });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("ActivityResult", "Request Code " + requestCode + "Result Code " + resultCode);
        // Only the picker's request code is handled; resultCode is not checked, and a null data
        // Intent throws at getData and lands in the outer catch, which only logs.
        if (requestCode == CAMERA_REQUEST) {
            Log.d("Activity Result", "in requestCode1");
            try {
                currImageURI = data.getData();
                try {
                    InputStream ins = getContentResolver().openInputStream(currImageURI);
                    Bitmap bitmapOrg = BitmapFactory.decodeStream(ins);
                    // The stream is decoded at full size before scaling; if it is not an image,
                    // decodeStream returns null and the next line throws into the inner catch,
                    // leaving containsImage unchanged.
                    ins.close();

                    // Scale to a width of 512 keeping the aspect ratio
                    Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmapOrg, 512,
                            (int) (bitmapOrg.getHeight() * (512.0 / bitmapOrg.getWidth())),
                            true);
                    // Example: a 2000 by 1500 picture becomes 512 by 384, since 1500 times 512 /
                    // 2000 is 384.
                    selectedImage.setImageBitmap(resizedBitmap);
                    selectedImage.setVisibility(View.VISIBLE);
                    card_selectedImg.setVisibility(View.VISIBLE);
                    img_product = resizedBitmap;
                    imv_addImage.setVisibility(View.GONE);
                    // Set only after every step succeeded, so addProduct never asks for an upload
                    // without a bitmap in img_product.
                    containsImage = true;
                } catch (Exception compException) {
                    Log.d("EmployerReg", "Compression Failed");
                }
            } catch (Exception cropException) {
                Log.d("EmployerReg", "Image Crop Failed");
            }
        }
        // Passes the result on to the superclass so its own request codes are still delivered.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens a gallery chooser whose result returns to onActivityResult under CAMERA_REQUEST.
     */
    public void takePic(View view) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Without read permission it only asks for permissions, one request at a time, and does
        // not open the picker; the user must tap again once access is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            Log.d("TakePic", " starting intent");
            startActivityForResult(Intent.createChooser(photoPickerIntent, "Select Picture"), CAMERA_REQUEST);
        }
    }

    /**
     * Needs img_product, which onActivityResult sets together with containsImage, the flag
     * addProduct checks before calling here.
     */
    public void uploadImage(String productId) {
        StorageReference imgStorRef = FirebaseStorage.getInstance().getReference();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The bitmap is written as PNG; being lossless, PNG ignores the quality value of 100.
        img_product.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        byte[] dataBitmap = outputStream.toByteArray();

        // Stored at "Marketplace/<productId>" in the default bucket, the same path as the
        // Firestore document written by addProduct.
        UploadTask uploadTask = imgStorRef.child("Marketplace/" + productId).putBytes(dataBitmap);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the product document already exists with ContainsImage true; only the
                // progress dialog closes, leaving the posting dialog open.
                Toast.makeText(Marketplace.this, "Product Image not Uploaded. Try Again", Toast.LENGTH_SHORT).show();
                pd.dismiss();
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                Toast.makeText(Marketplace.this, "Product Image Uploaded.", Toast.LENGTH_SHORT).show();
                pd.dismiss();
                addProductDialog.dismiss();
            }
        });
    }

    public void deleteImg(View view) {
        // Only the flag and visibility are reset. img_product keeps the old bitmap, but it is not
        // uploaded while containsImage is false.
        containsImage = false;
        // Shows the add-image button again and hides the preview card so another picture can be
        // chosen.
        imv_addImage.setVisibility(View.VISIBLE);
        card_selectedImg.setVisibility(View.GONE);
    }
}
