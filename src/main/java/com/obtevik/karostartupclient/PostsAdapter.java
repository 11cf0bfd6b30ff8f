/*
 * Feeds post cards into a RecyclerView: binding shows a loading picture, has Glide fetch the
 * post's image from Firebase Storage, fills in title, display date and excerpt, and makes a tap
 * open PostView with that post. filter rebuilds the shown list from the construction-time snapshot
 * by case-insensitive text match, then redraws. setImage fetches the same Storage object as raw
 * bytes, decodes it and caches the bitmap on the model.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter for post cards. `posts` is the list on screen and filter rewrites it; `allPosts`
 * holds every post given at construction and is what filter searches.
 */
public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.MainActivityViewHolder> {

    /**
     * This is the list the caller passed in, not a copy, so when filter clears and refills it, the
     * caller's list changes too.
     */
    ArrayList<PostsModel> posts;
    Context context;
    FirebaseStorage storage;
    Map<String, Bitmap> mapOfBitmaps;
    ArrayList<PostsModel> allPosts;

    public PostsAdapter(ArrayList<PostsModel> posts,Map<String, Bitmap> mapOfBitmaps, Context context) {
        this.posts=posts;
        this.context=context;
        storage = FirebaseStorage.getInstance();
        this.mapOfBitmaps=mapOfBitmaps;
        allPosts = new ArrayList<>();
        // allPosts is a snapshot taken here, so posts added to the caller's list later are not in
        // it and filter cannot find them.
        allPosts.addAll(posts);
    }

    @NonNull
    @Override
    public MainActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card, parent, false);
        return new MainActivityViewHolder(view);
    }

    private void setImage(ImageView imageView, String id, int position) throws Exception {
        // 1024 * 1024 = 1,048,576 bytes. Firebase Storage fails the download for a larger object,
        // and since only a success listener is attached, the view then keeps its current picture.
        long ONE_MEGABYTE = 1024 * 1024;
        FirebaseStorage.getInstance().getReference().
                child("Posts/"+id).getBytes(ONE_MEGABYTE).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                imageView.setImageBitmap(bitmap);
                try {
                    // Caches the decoded bitmap on the post at position. An exception here, such
                    // as position lying outside the current list, is shown as a toast instead of
                    // escaping the callback.
                    posts.get(position).setPostBitmap(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull MainActivityViewHolder holder, int position) {
        try {

                // Set first so a recycled card does not keep another post's image while Glide
                // fetches this one.
                holder.image.setImageResource(R.drawable.loading);
                try {
                    // Posts%2F is the URL-encoded form of Posts/, so this reads the same Storage
                    // object that setImage fetches by path.
                    String url = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Posts%2F"
                            + posts.get(position).getPostId() + "?alt=media";

                    Glide.with(context).load(url).into(holder.image);
                } catch (Exception e) {
                    holder.image.setImageResource(R.drawable.loading);
                }
            holder.title.setText(posts.get(position).getPostTitle());
            holder.date.setText(posts.get(position).getPostDateToDisplay());
            holder.excerpt.setText(posts.get(position).getPostExcerpt());
            holder.postCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The post is wrapped in an ArrayList so it travels as one Serializable extra,
                    // since PostsModel is Serializable; its id is also sent on its own.
                    ArrayList<PostsModel> postModel = new ArrayList<>();
                    postModel.add(posts.get(position));
                    Intent intent = new Intent(context, PostView.class);
                    intent.putExtra("postId", posts.get(position).getPostId());
                    intent.putExtra("postModel", postModel);
                    context.startActivity(intent);
                }
            });

        }catch (Exception e){
            // Any failure while binding, such as an index outside posts, ends here as a toast, and
            // fields set before the failure stay set.
            e.printStackTrace();
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public class MainActivityViewHolder extends RecyclerView.ViewHolder{

        TextView title,date,excerpt,readingTime;
        ImageView image;
        CardView postCard;


        public MainActivityViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.post_title);
            date = itemView.findViewById(R.id.post_date);
            excerpt = itemView.findViewById(R.id.post_content);
            image = itemView.findViewById(R.id.post_image);
            postCard = itemView.findViewById(R.id.cv_search);

        }

    }

    public void filter(String charText) {
        // charText must be non-null. Both sides are lower-cased with the default locale, so
        // matching ignores case.
        charText = charText.toLowerCase(Locale.getDefault());
        posts.clear();
        // Fields are tried in the order title, excerpt, content, and the else-if chain adds a post
        // at most once. For the query kotlin, a post titled Intro with excerpt Kotlin tips is
        // added by the excerpt branch, and its content is not checked.
        if (charText.length() > 0) {
            for (PostsModel post : allPosts) {
                if (post.getPostTitle().toLowerCase(Locale.getDefault()).contains(charText) ) {
                    posts.add(post);
                }
                else if(post.getPostExcerpt().toLowerCase(Locale.getDefault()).contains(charText)){
                    posts.add(post);
                }
                else if(post.getPostContent().toLowerCase(Locale.getDefault()).contains(charText)){
                    posts.add(post);
                }
            }
        } else {
            // An empty query restores every post from the snapshot.
            posts.addAll(allPosts);
        }
        notifyDataSetChanged();
    }

}
