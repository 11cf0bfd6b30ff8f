/*
 * Shows a list of comments in a RecyclerView, filling each comment_card row from a CommentsModel
 * with the commenter's name, text, like count and clap icon, and loading the commenter's photo
 * from their document in the Firestore Users collection. A tap on the clap card goes to onClap,
 * which changes the model and the row at once, then writes the comment to its document under Posts
 * and puts the old state back if the write fails. A tap on the name or photo opens UserProfile
 * with the commenter's id. Login state is read from KaroStartupClientSplash.isLoggedIn.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.MainActivityViewHolder> {

    /**
     * Held by reference, not copied, so getItemCount and onBindViewHolder read the caller's list
     * directly.
     */
    ArrayList<CommentsModel> comments;
    /**
     * Used for Glide, toasts and starting UserProfile; when null, only the photo lookup is
     * skipped.
     */
    Context context;

    public CommentsAdapter(ArrayList<CommentsModel> comments, Context context) {
        this.comments = comments;
        this.context = context;
    }

    @NonNull
    @Override
    public MainActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the row itself.
        View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_card, parent, false);

        return new MainActivityViewHolder(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull MainActivityViewHolder holder, int position) {
        // Any exception while binding a row is shown as a toast with its message instead of ending
        // the bind with a crash.
        try {
            final CommentsModel comment = comments.get(position);

            holder.userName.setText(comment.getUserName());
            holder.userComment.setText(comment.getUserComment());
            // A comment with 3 claps shows "3 Likes".
            holder.clapCount.setText(comment.getClaps() + " Likes");

            // A signed-out user has no uid, so the clap icon is grey.
            String user_id = KaroStartupClientSplash.isLoggedIn ? FirebaseAuth.getInstance().getCurrentUser().getUid() : null;
            // The yellow icon marks a comment this user has already clapped.
            if(comment.hasClapped(user_id))
                ((ImageView)holder.commentClapCard.findViewById(R.id.clap_image)).setImageResource(R.drawable.clao_yellow);
            else
                ((ImageView)holder.commentClapCard.findViewById(R.id.clap_image)).setImageResource(R.drawable.clap_grey);

            // The listener is set again on each bind, so a recycled holder acts on the comment it
            // now shows, captured as the final local.
            holder.commentClapCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The icon is found inside the clap card when the tap happens, so onClap
                    // updates the view of this row.
                    ImageView clapImage = holder.commentClapCard.findViewById(R.id.clap_image);
                    onClap(comment, clapImage, holder.clapCount);
                }
            });

            final ImageView photo = holder.userImage;
            if(context != null) {
                // A recycled row may still show, or still be loading, another commenter's photo,
                // so it starts again from the default picture and is tagged with this comment.
                Glide.with(context).clear(photo);
                photo.setImageResource(R.drawable.new_user);
                // The tag is compared by identity in the callback, so a different CommentsModel
                // object holding the same data still counts as a different comment.
                photo.setTag(comment);
                // The photo is fetched without waiting. The image is only set when the user
                // document exists and has a PhotoURL field, and the row still shows this comment.
                KaroStartupClientSplash.firestore.collection("Users").document(comment.getUserId()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentData) {
                        Map<String, Object> map = documentData.getData();
                        // A missing user document gives a null map, so the default picture stays.
                        if (map != null && map.containsKey("PhotoURL") && photo.getTag() == comment)
                            Glide.with(context).load(map.get("PhotoURL")).diskCacheStrategy(DiskCacheStrategy.NONE).into(photo);
                    }
                });
            }
            // The name and the photo open the same profile, keyed by the commenter's user id.
            holder.userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profileIntent = new Intent(context, UserProfile.class);
                    profileIntent.putExtra("UserID", comment.getUserId());
                    context.startActivity(profileIntent);
                }
            });

            holder.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent profileIntent = new Intent(context, UserProfile.class);
                    profileIntent.putExtra("UserID", comment.getUserId());
                    context.startActivity(profileIntent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Changes the model, icon and count first and writes to Firestore afterwards; claps is read
     * before the model changes, so a failed write can restore exactly the number shown before the
     * tap. A signed-out user gets only a toast, and nothing changes.
     */
    public void onClap(final CommentsModel comment, final ImageView clapImage, final TextView clapCount){
        if(!KaroStartupClientSplash.isLoggedIn){
            Toast.makeText(context, "Please login First!", Toast.LENGTH_SHORT).show();
            return;
        }
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        final String user_id = FirebaseAuth.getInstance().getCurrentUser().getUid();
        final boolean liked = comment.hasClapped(user_id);
        final long claps = comment.getClaps();


        // A second tap by the same user takes the clap back instead of adding another.
        if(liked){
            try {
                comment.removeClapper(user_id);
                clapImage.setImageResource(R.drawable.clap_grey);
                // With 5 claps this shows "4 Likes" before the write finishes.
                clapCount.setText(claps-1  + " Likes");
                // The whole comment object is written with merge, so fields of the stored document
                // that are missing from the model are kept.
                firestore.document("Posts/" + comment.getPostId() + "/Comments/" + comment.getCommentId()).set(comment, SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure callback runs later, so it puts back the clapper, the
                        // original count and the yellow icon that were there before the tap.
                        Toast.makeText(context, "Unable to unclap on the Comment. Check Connection.", Toast.LENGTH_SHORT).show();
                        comment.addClapper(user_id);
                        clapCount.setText(claps  + " Likes");
                        clapImage.setImageResource(R.drawable.clao_yellow);
                    }
                });
            } catch (Exception e) {
            }
        }
        else { 
            // With 5 claps this shows "6 Likes" at once.
            comment.addClapper(user_id);
            clapCount.setText(claps+1  + " Likes");

            clapImage.setImageResource(R.drawable.clao_yellow);
            try {
                firestore.document("Posts/" + comment.getPostId() + "/Comments/" + comment.getCommentId()).set(comment, SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the clapper is removed again and the count goes back to its
                        // value before the tap.
                        Toast.makeText(context, "Unable to clap on the Comment. Check Connection.", Toast.LENGTH_SHORT).show();
                        comment.removeClapper(user_id);
                        clapImage.setImageResource(R.drawable.clap_grey);
                        clapCount.setText(claps  + " Likes");
                    }
                });
            } catch (Exception e) {
            }
        }
    }
    @Override
    public int getItemCount() {
        // The row count always follows the current size of the shared list.
        return comments.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding does not search the
     * layout again.
     */
    public class MainActivityViewHolder extends RecyclerView.ViewHolder{
        TextView userComment;
        TextView userName;
        TextView clapCount;
        ImageView userImage;
        CardView commentsCard;
        CardView commentClapCard;

        public MainActivityViewHolder(@NonNull View itemView) {
            super(itemView);

            userComment = itemView.findViewById(R.id.tv_userComment);
            userName = itemView.findViewById(R.id.tv_userName);
            clapCount = itemView.findViewById(R.id.tv_clapCount);
            userImage = itemView.findViewById(R.id.imv_userPic);
            commentsCard = itemView.findViewById(R.id.cv_comment);
            commentClapCard = itemView.findViewById(R.id.card_commentClap);
        }
    }
    /**
     * Starts DownloadFilesTask and waits with get() on the calling thread for its bitmap, then
     * puts it in the image view; a failed download sets a null bitmap.
     */
    private void putUserPhoto(ImageView imv_userPic, String photo_url){

        try {
            Log.e("Piture in Coment", "Strated Downloading");
            DownloadFilesTask downloadTask = new DownloadFilesTask();
            Bitmap result = downloadTask.execute(photo_url).get();
            Log.e("Piture in Coment", "Ending Downloading");
            imv_userPic.setImageBitmap(result);

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
    /**
     * Downloads one image from the URL given as the first parameter and decodes it; an IOException
     * is printed and gives null, and data that cannot be decoded also gives null from
     * BitmapFactory.
     */
    private class DownloadFilesTask extends AsyncTask<String, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
                try {
                    URL aURL = new URL(params[0]);
                    HttpURLConnection conn = (HttpURLConnection)
                            aURL.openConnection();
                    conn.setDoInput(true);
                    // The connection is opened before the stream is read, and only the input
                    // stream is closed after decoding.
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bmp = BitmapFactory.decodeStream(is);
                    is.close();
                    return bmp;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Adds nothing to the result; putUserPhoto takes the bitmap through get() instead.
            super.onPostExecute(result);
        }

    }
}
