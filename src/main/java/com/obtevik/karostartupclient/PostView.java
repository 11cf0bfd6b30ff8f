/*
 * Shows one post and its comments, and lets a signed-in user comment with @mentions and save the
 * post. onCreate sets up the comment list and editor, fills the post from the intent or from a
 * Firestore read, and loads existing comments in one query. postId is read from the intent in both
 * cases, and the comment and saved-post paths are built from it. post is set only when showPost
 * runs, and openLink and playVideo read it from there.
 */
package com.obtevik.karostartupclient;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.linkedin.android.spyglass.suggestions.SuggestionsResult;
import com.linkedin.android.spyglass.tokenization.QueryToken;
import com.linkedin.android.spyglass.tokenization.interfaces.QueryTokenReceiver;
import com.linkedin.android.spyglass.ui.RichEditorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows one post with its video, its comments and a comment field with @mentions, and saves the
 * post for the user. PostsAdapter hands over the post itself ("postModel"); SearchAdapter only its
 * id, and the post is then read from Posts/<postId>.
 */
public class PostView extends AppCompatActivity {
    FirebaseFirestore firestore;
    String postId;
    /**
     * Null until showPost runs. On the Firestore path, that happens only after the read completes.
     */
    PostsModel post;
    /**
     * Shared with CommentsAdapter, which renders it by index. Each change is followed by a notify
     * call.
     */
    ArrayList<CommentsModel> comments;
    CommentsAdapter adapter;
    RichEditorView editor;
    Person.PersonLoader personLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_view);
        firestore = FirebaseFirestore.getInstance();
        postId = getIntent().getStringExtra("postId");

        comments = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recycler_comments);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommentsAdapter(comments, this);
        recyclerView.setAdapter(adapter);

        // Typing @ and letters asks the loader for people whose first or last name starts so.
        personLoader = new Person.PersonLoader(getResources());
        editor = findViewById(R.id.editor_comment);
        editor.setHint(getString(R.string.comment_hint));
        // The field keeps to its text's height, so the post stays in view above it, and shows no
        // character count.
        editor.setEditTextShouldWrapContent(true);
        editor.displayTextCounter(false);
        // Each query token is answered at once with suggestions from the loader, reported under
        // the single bucket "people". The returned list names the buckets the editor waits for, so
        // the same name must appear in both places.
        editor.setQueryTokenReceiver(new QueryTokenReceiver() {
            @Override
            public List<String> onQueryReceived(@NonNull QueryToken queryToken) {
                editor.onReceiveSuggestionsResult(new SuggestionsResult(queryToken, personLoader.getSuggestions(queryToken)), "people");
                return Collections.singletonList("people");
            }
        });

        // The extra is expected to be an ArrayList whose first element is the post. Only that
        // element is shown.
        ArrayList<PostsModel> postModel = (ArrayList<PostsModel>) getIntent().getSerializableExtra("postModel");
        if (postModel != null) {
            showPost(postModel.get(0));
        } else {
            firestore.document("Posts/" + postId).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    showPost(documentSnapshot.toObject(PostsModel.class));
                }
            });
        }

        // Comments are listed oldest first by their epoch-millis timestamp.
        firestore.collection("Posts/" + postId + "/Comments").orderBy("timestamp", Query.Direction.ASCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Each document maps to CommentsModel, including its clappers list, and is
                        // appended in timestamp order.
                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            comments.add(documentSnapshot.toObject(CommentsModel.class));
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Fills the views from the post. Images in the HTML are fetched by URLImageParser, scaled to
     * the screen width.
     */
    private void showPost(PostsModel postsModel) {
        post = postsModel;
        ((TextView) findViewById(R.id.tv_postTitle)).setText(post.getPostTitle());
        ((TextView) findViewById(R.id.tv_postInfo)).setText(post.getPostAuthor() + " | " + post.getPostDateToDisplay());
        TextView content = findViewById(R.id.tv_postContent);
        content.setText(Html.fromHtml(post.getPostContentHTML(),
                new URLImageParser(content, this, getResources().getDisplayMetrics().widthPixels), null));
        ((TextView) findViewById(R.id.tv_postTags)).setText(TextUtils.join(", ", post.getPostTags()));
        ((TextView) findViewById(R.id.tv_postLink)).setText(post.getPostExternalLinkText());
        // The video control shows only for posts that have a video.
        if (post.getPostVideoId() != null)
            findViewById(R.id.btn_video).setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void openLink(View view) {
        // Hands the external link to whichever app handles a VIEW intent for that URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(post.getPostExternalLink())));
    }

    public void playVideo(View view) {
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        // The id is passed under the key videoID, so the player screen must read it under that
        // same name.
        intent.putExtra("videoID", post.getPostVideoId());
        startActivity(intent);
    }

    /**
     * Stores the comment under Posts/<postId>/Comments with no clappers, then lists it. Empty
     * comments are not sent.
     */
    public void sendComment(View view) {
        // A signed-out user gets the login prompt, and nothing is written.
        if (!KaroStartupClientSplash.isLoggedIn) {
            KaroStartupClientSplash.skipLoginAlert(this);
            return;
        }
        // toString drops the mention spans, so only the visible text is stored.
        String text = editor.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Please write a comment", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseUser user = KaroStartupClientSplash.firebaseUser;
        // The same clock reading becomes the timestamp field and the id suffix. For example, uid U
        // at 1234 gives CID_U_1234, so ids from different users cannot clash.
        String timestamp = "" + System.currentTimeMillis();
        final CommentsModel comment = new CommentsModel("CID_" + user.getUid() + "_" + timestamp, postId,
                user.getUid(), user.getDisplayName(), text, timestamp);
        // set serializes the comment through its getters, so the stored field names follow them.
        // This includes timestamp, which the ordering in onCreate relies on.
        firestore.document("Posts/" + postId + "/Comments/" + comment.getCommentId()).set(comment)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Listed only after the write succeeds. The editor is cleared only here,
                        // so a failed comment keeps its text and can be sent again.
                        comments.add(comment);
                        adapter.notifyItemInserted(comments.size() - 1);
                        editor.setText("");
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PostView.this, "Unable to comment. Check Connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Saves the post under Users/<uid>/SavedPosts/<postId>, which SavedPosts lists newest first.
     */
    public void savePost(View view) {
        if (!KaroStartupClientSplash.isLoggedIn) {
            KaroStartupClientSplash.skipLoginAlert(this);
            return;
        }
        Map<String, Object> savedMap = new HashMap<>();
        savedMap.put("postId", postId);
        // Because the document id is the postId, saving the same post twice keeps a single entry
        // and only updates its timeStamp to the newer save time.
        savedMap.put("timeStamp", "" + System.currentTimeMillis());
        firestore.document("Users/" + KaroStartupClientSplash.firebaseUser.getUid() + "/SavedPosts/" + postId).set(savedMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(PostView.this, "Post Saved", Toast.LENGTH_SHORT).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(PostView.this, "Unable to save the Post. Check Connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
