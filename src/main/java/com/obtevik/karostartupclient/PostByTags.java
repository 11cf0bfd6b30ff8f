/*
 * Shows the posts whose tags overlap the tag list passed in the launching intent, newest first,
 * five at a time. onCreate builds the list and fetches the first page; a scroll listener calls
 * executeNextBatch once the last item is visible, which continues after the last document already
 * shown. Each added post starts getImage, which downloads that post's picture into the static
 * bitmap map the adapter reads and then refreshes the list. The callbacks share the paging cursor
 * lastDocument, the ids used to spot a repeated page, and reachedMax, which stops further loading.
 */
package com.obtevik.karostartupclient;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PostByTags extends AppCompatActivity {

    /**
     * Pictures keyed by post id, handed to the adapter; being static, it keeps entries across
     * activity instances and nothing here clears it.
     */
    public static Map<String, Bitmap> mapOfBitmaps = new HashMap<>();
    /**
     * Static, but replaced by a new list in each onCreate before the adapter is given it.
     */
    public static ArrayList<PostsModel> posts;
    ArrayList<String> tags;
    FirebaseUser user;
    RecyclerView recyclerView;
    Snackbar statusSnackBar;
    FirebaseFirestore firestore;
    /**
     * Last document of the most recent page, used with startAfter for the next page; it is null
     * until the first page arrives, so executeNextBatch queries nothing before then.
     */
    DocumentSnapshot lastDocument ;
    /**
     * Id of the last document of the latest page; executeNextBatch compares it with the previous
     * value to drop a page that ends where the last one did.
     */
    String lastDocId;
    LinearLayoutManager recylerLinearLayoutManager;
    PostsAdapter adapter;
    TextView title;
    ProgressDialog progressDialog;
    /**
     * Becomes true only when a next page comes back empty; it then blocks both the scroll trigger
     * and executeNextBatch.
     */
    Boolean reachedMax = false;
    String secondLastDocId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_by_tags);
        user = FirebaseAuth.getInstance().getCurrentUser();
        firestore = FirebaseFirestore.getInstance();
        title = findViewById(R.id.page_title);
        // May be null when the intent has no "tags" extra; the title shows only the first tag.
        tags = getIntent().getStringArrayListExtra("tags");
        if(tags!=null && tags.size()>0){
            title.setText(tags.get(0));
        }
        posts = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_saved);
        // Indefinite loading bar shown before each query and dismissed by the query callbacks.
        statusSnackBar = Snackbar.make(recyclerView, "Loading Posts", Snackbar.LENGTH_INDEFINITE);
        recylerLinearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recylerLinearLayoutManager);
        adapter = new PostsAdapter(posts, mapOfBitmaps, this);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                try{
                    // Any exception from this log call is swallowed.
                    Log.e("Scrolling",""+recylerLinearLayoutManager.findLastVisibleItemPosition());
                }
                catch (Exception e){}
                // Load the next page once the last item becomes visible
                if(adapter.getItemCount()!=0 && recylerLinearLayoutManager.findLastVisibleItemPosition()==adapter.getItemCount()-1 && !reachedMax) {
                    Log.e("ScrollItems", "llm: "+recylerLinearLayoutManager.findLastVisibleItemPosition() + " adapter : " + adapter.getItemCount());
                    executeNextBatch();
                }

            }
        });


        // Without tags no query runs and the list stays empty.
        if(tags!=null && tags.size()>0){
            statusSnackBar.show();
            // Matches posts whose postTags array shares at least one value with tags, sorted by
            // postDate descending, first five only.
            firestore.collection("Posts").whereArrayContainsAny("postTags",tags).orderBy("postDate", Query.Direction.DESCENDING).limit(5).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot querySnapshot) {
                    // posts is static, so a page for an instance already destroyed, as on rotation,
                    // would land in the new instance's list. Such a page is dropped.
                    if (isDestroyed()) return;
                    if(querySnapshot!=null && querySnapshot.size()>0) {
                        // Records the id of this page's last document so the first next page can
                        // be compared against it.
                        lastDocId = querySnapshot.getDocuments().get(querySnapshot.size() - 1).getId();
                        for (DocumentSnapshot post : querySnapshot) {
                            lastDocument = post;
                            try {
                                // A post that fails to build, e.g. when postTags is not a list and
                                // the cast throws, is skipped by the empty catch, yet lastDocument
                                // already points at it.
                                PostsModel p = new PostsModel(post.getString("postAuthor"), post.getString("postContent"),
                                        post.getString("postContentHTML"), post.getString("postDate"), post.getString("postDateToDisplay"),
                                        post.getString("postExcerpt"), post.getString("postExternalLink"), post.getString("postExternalLinkText"),
                                        post.getString("postId"), (ArrayList<String>) post.get("postTags"),
                                        post.getString("postTitle"),"Tags");
                                if (post.contains("postVideoId")){
                                    p.setPostVideoId(post.get("postVideoId").toString());
                                }
                                System.out.println(post.getString("postTitle"));
                                posts.add(p);
                                getImage(p.getPostId());
                            }
                            catch (Exception e){}
                        }

                        // One refresh after the whole page is added rather than per post.
                        adapter.notifyDataSetChanged();
                        if (statusSnackBar.isShown()) {
                            statusSnackBar.dismiss();
                        }
                    }
                    else{
                        // An empty first page leaves lastDocument null, so later scrolls load
                        // nothing.
                        Snackbar.make(recyclerView,"No Posts",Snackbar.LENGTH_SHORT).show();
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    statusSnackBar.dismiss();
                    Snackbar.make(recyclerView,"Could not load posts",Snackbar.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void getImage(String id){
        // The picture lives at Posts/<post id> in Firebase Storage, the same id used as the map
        // key.
        StorageReference imageRef = FirebaseStorage.getInstance().getReference("Posts").child(id);
        //now getting the bytes to the file, when max size is exceeded, you don't get a file, you get an error
        try {
            // Limit is 1024 * 1024 * 5 = 5,242,880 bytes; a larger file or any other failure
            // stores nothing, so that post keeps no bitmap.
            imageRef.getBytes(1024 * 1024 * 5).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    //creating a bitmap from the byte array obtained from firebase storage
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    //adding the bitmap to the map
                    mapOfBitmaps.put(id,bitmap);
                    //updating the recycler view after adding the bitmap to the HashMap
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) { e.printStackTrace(); }
    }
    public void executeNextBatch(){
        if(reachedMax)return;
        statusSnackBar.show();
        if(lastDocument!=null) {
            // Same query as the first page, continuing after lastDocument.
            firestore.collection("Posts").whereArrayContainsAny("postTags",tags).orderBy("postDate", Query.Direction.DESCENDING).startAfter(lastDocument).limit(5).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot querySnapshot) {
                    // A page for a destroyed instance is dropped, as on the first page.
                    if (isDestroyed()) return;
                    if (querySnapshot != null && querySnapshot.size() > 0) {
                        // Keeps the previous page's last id, e.g. a previous page and a new page
                        // both ending on document "p10" are treated as a repeat and the new page
                        // is dropped without adding posts.
                        secondLastDocId = lastDocId;
                        lastDocId = querySnapshot.getDocuments().get(querySnapshot.size() - 1).getId();
                        if(lastDocId.equals(secondLastDocId)){
                            Log.e("Repetition of Query","RepeatedQuery");
                            if (statusSnackBar.isShown()) {
                                statusSnackBar.dismiss();
                            }
                            return;
                        }
                        for (DocumentSnapshot post : querySnapshot) {
                            // After the loop lastDocument is this page's final document, the
                            // cursor for the next call.
                            lastDocument = post;
                            PostsModel p = new PostsModel(post.getString("postAuthor"), post.getString("postContent"), post.getString("postContentHTML"), post.getString("postDate"), post.getString("postDateToDisplay"),
                                    post.getString("postExcerpt"), post.getString("postExternalLink"), post.getString("postExternalLinkText"), post.getString("postId"), (ArrayList<String>) post.get("postTags"), post.getString("postTitle"),"Tag");
                            if (post.contains("postVideoId")){
                                p.setPostVideoId(post.get("postVideoId").toString());
                            }
                            System.out.println(post.getString("postTitle"));
                            posts.add(p);
                            // The picture id here comes from the post's "postId" field through
                            // toString.
                            getImage(post.get("postId").toString());

                            // Dismisses the loading bar as soon as the first post of the page is
                            // added.
                            if (statusSnackBar.isShown()) {
                                statusSnackBar.dismiss();
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                    else{
                        if(statusSnackBar.isShown()){
                            statusSnackBar.dismiss();
                        }
                        // An empty page marks the end of the results, so no more pages are
                        // requested.
                        reachedMax = true;
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Failure leaves reachedMax unchanged, so a later scroll to the end tries the
                    // same page again.
                    statusSnackBar.dismiss();
                }
            });
        }
    }

    /**
     * Takes a View so it can serve as a click handler; it closes this screen.
     */
    public void goBack(View view){
        finish();
    }
}
