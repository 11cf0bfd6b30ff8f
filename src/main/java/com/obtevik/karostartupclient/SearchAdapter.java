/*
 * Shows a mixed list of search results as cards, picking the texts, images and click target from
 * each item's type string. onCreateViewHolder inflates a card, and ActivityViewHolder looks up its
 * views once. onBindViewHolder then fills those views for one position: "Posts" opens PostView,
 * "Questions" opens QuestionView, and any other type is treated as a user and opens UserProfile,
 * each passing the item ID as an extra. The adapter keeps a reference to the list it was given and
 * reads it on every call, so the owner must notify the adapter after changing that list.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ActivityViewHolder> {
    /**
     * The caller's list itself, not a copy; getItemCount and onBindViewHolder both read it
     * directly.
     */
    ArrayList<SearchModel> searchItemList;
    Context context;
    String userID;
    FirebaseUser firebaseUser;

    public SearchAdapter(ArrayList<SearchModel> searchList, Context context, FirebaseUser firebaseUser, String userID) {
        this.searchItemList = searchList;
        this.context = context;
        this.firebaseUser = firebaseUser;
        this.userID = userID;
    }

    @NonNull
    @Override
    public ActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself, while passing the
        // parent still applies the card's XML layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_card, parent, false);
        return new ActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityViewHolder holder, int position) {
        // Declared final so the click listeners below can capture the item of this position.
        final SearchModel searchItem = searchItemList.get(position);
        String searchItemType = searchItem.getItemType();
        ImageView searchContentImage = holder.imv_searchImage;
        CardView searchCard = holder.cv_searchCard;
        // Holders are recycled, so an earlier row may have left the content image visible; it is
        // hidden first and each branch decides whether to show it again.
        searchContentImage.setVisibility(View.GONE);
        // The item type must not be null, or this equals call throws a NullPointerException.
        if (searchItemType.equals("Posts")) {
            // For articles the two text views swap roles: the title view gets a fixed label and
            // the type view gets the article's title.
            holder.tv_title.setText("KaroStartup Article");
            holder.tv_type.setText(searchItem.getItemTitle());
            searchCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostView.class);
                    intent.putExtra("postId", searchItem.getItemID());
                    context.startActivity(intent);
                }
            });
            // Any exception from the image load is caught here and the content image is hidden
            // again.
            try {
                Glide.with(context).load(searchItem.getContentImageURL()).into(searchContentImage);
                searchContentImage.setVisibility(View.VISIBLE);
                // Articles show the app icon in the author-image slot instead of a person's photo.
                // A photo still loading for this holder's earlier row is cancelled first, so it
                // cannot replace the icon.
                Glide.with(context).clear(holder.imv_userImage);
                holder.imv_userImage.setImageDrawable(context.getResources().getDrawable(R.drawable.app_icon));
            }catch (Exception e){
                searchContentImage.setVisibility(View.GONE);
            }
        } else if (searchItemType.equals("Questions")) {
            holder.tv_type.setText(searchItem.getItemTitle());
            holder.tv_title.setText(searchItem.getPostAuthor());
            try {
                // The asker's photo goes into the author-image slot.
                Glide.with(context).load(searchItem.getImageURL()).into(holder.imv_userImage);
                // "---" means the question has no content image. A null URL throws here, which the
                // catch below also turns into a hidden image.
                if (!searchItem.getContentImageURL().equals("---")) {
                    Glide.with(context).load(searchItem.getContentImageURL()).into(searchContentImage);
                    searchContentImage.setVisibility(View.VISIBLE);
                }else{
                    searchContentImage.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                searchContentImage.setVisibility(View.GONE);
            }
            searchCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, QuestionView.class);
                    intent.putExtra("QuestionID", searchItem.getItemID());
                    context.startActivity(intent);
                }
            });
        } else {
            // A failed photo load is swallowed so the rest of the card is still bound.
            try {
                Glide.with(context).load(searchItem.getImageURL()).into(holder.imv_userImage);
            } catch (Exception e) {
            }
            // The tags field is shown as the user's description; for example, tags of "---" make
            // the card read "User".
            String searchUserDescription = searchItem.getPostTags();
            if (searchUserDescription.equals("---")) {
                searchUserDescription = "User";
            }
            holder.tv_type.setText(searchUserDescription);
            holder.tv_title.setText(searchItem.getItemTitle());
            searchContentImage.setVisibility(View.GONE);
            searchCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfile.class);
                    intent.putExtra("UserID", searchItem.getItemID());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return searchItemList.size();
    }

    /**
     * Inner class that looks up the card's five views once per holder so each bind can reuse them.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder {
        ImageView imv_userImage, imv_searchImage;
        TextView tv_title, tv_type;
        CardView cv_searchCard;

        public ActivityViewHolder(@NonNull View itemView) {
            super(itemView);
            cv_searchCard = itemView.findViewById(R.id.cv_search);
            imv_userImage = itemView.findViewById(R.id.search_image);
            imv_searchImage = itemView.findViewById(R.id.search_contentImage);
            tv_title = itemView.findViewById(R.id.itemTitle);
            tv_type = itemView.findViewById(R.id.itemType);
        }
    }
}
