/*
 * Shows the signed-in user's saved posts, newest save first by query order. onCreate reads the
 * user's SavedPosts subcollection sorted by timeStamp. For each entry it fetches the matching
 * document under Posts, builds a PostsModel, appends it to posts and calls getImage for it.
 * getImage downloads that post's image, stores the decoded bitmap in mapOfBitmaps under the post
 * id and refreshes the adapter, which holds the same list and map. Each post fetch completes
 * separately, so rows appear in the order the fetches finish, which need not match the timeStamp
 * order.
 */
package com.obtevik.karostartupclient;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SavedPosts extends AppCompatActivity {
    FirebaseAuth firebaseAuth;
    FirebaseUser firebaseUser;
    FirebaseFirestore firestore;
    ArrayList<PostsModel> posts;

    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    /**
     * Static, so the map outlives this activity and is shared by every instance; keys are post ids
     * and values are decoded images, and the adapter reads the same map, so entries added later
     * show after a notify.
     */
    public static Map<String, Bitmap> mapOfBitmaps = new HashMap<String, Bitmap>();
    PostsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_posts);

        firebaseAuth = FirebaseAuth.getInstance();
        firebaseUser = firebaseAuth.getCurrentUser();
        firestore = FirebaseFirestore.getInstance();

        posts = new ArrayList<>();
        recyclerView = findViewById(R.id.recycler_saved);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the posts list and the map themselves, so adding to them and
        // calling notifyDataSetChanged is how rows and images reach the screen.
        adapter = new PostsAdapter(posts, mapOfBitmaps, this);
        recyclerView.setAdapter(adapter);

        // firebaseUser is dereferenced here, so this screen needs a signed-in user when it opens;
        // the saved entries come from that user's own subcollection, newest timeStamp first.
        firestore.collection("Users/" + firebaseUser.getUid() + "/SavedPosts").orderBy("timeStamp", Query.Direction.DESCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        if (queryDocumentSnapshots != null) {

                            try {
                                for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                                    // Each saved entry only holds the id of a post; the post
                                    // content itself is read from the Posts collection in a second
                                    // request.
                                    String postID = documentSnapshot.get("postId").toString();
                                    firestore.document("Posts/" + postID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                                            // A saved post that has since been deleted has no data
                                            // and is left out.
                                            if (documentSnapshot.getData() == null) return;
                                            PostsModel postsModel = new PostsModel(
                                                    documentSnapshot.getString("postAuthor"),
                                                    documentSnapshot.getString("postContent"),
                                                    documentSnapshot.getString("postContentHTML"),
                                                    documentSnapshot.getString("postDate"),
                                                    documentSnapshot.getString("postDateToDisplay"),
                                                    documentSnapshot.getString("postExcerpt"),
                                                    documentSnapshot.getString("postExternalLink"),
                                                    documentSnapshot.getString("postExternalLinkText"),
                                                    documentSnapshot.getString("postId"),
                                                    (ArrayList<String>) documentSnapshot.get("postTags"),
                                                    documentSnapshot.getString("postTitle"),
                                                    "Saved"
                                            );
                                            // postVideoId is optional on a post and is set on the
                                            // model only when the document has that field.
                                            if (documentSnapshot.contains("postVideoId")){
                                                postsModel.setPostVideoId(documentSnapshot.get("postVideoId").toString());
                                            }
                                            posts.add(postsModel);
                                            // The post id doubles as the image's path inside the
                                            // Posts storage folder.
                                            getImage(postsModel.getPostId());
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Runs only when the query itself fails; an empty SavedPosts collection succeeds
                // with no documents, so it adds nothing and shows no toast.
                Toast.makeText(SavedPosts.this, "No Saved Posts!", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * The View argument is not read; finishing returns to whichever screen opened this one.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Downloads the post image stored under the given path and caches it in mapOfBitmaps.
     *
     * @param imageName path of the image inside the "Posts" storage folder
     */
    private void getImage(String imageName) {
        StorageReference storageReferencePosts = FirebaseStorage.getInstance().getReference("Posts").child(imageName);
        try {
            // The limit is 1024 * 1024 * 5 = 5,242,880 bytes; a larger file makes the download
            // task fail, no success listener runs and no bitmap is cached for that post.
            storageReferencePosts.getBytes(1024 * 1024 * 5).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                @Override
                public void onSuccess(byte[] bytes) {
                    // decodeByteArray returns null for bytes it cannot decode, and that null is
                    // still stored under the post id.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    mapOfBitmaps.put(imageName, bitmap);
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
