/*
 * Binds marketplace product cards. For each row it shows the poster's name, resets the poster's
 * photo and then loads it asynchronously from that user's Firestore document, fills in the product
 * text fields, shows or hides the product picture from Firebase Storage, and prints the posting
 * date parsed from a millisecond timestamp string. Tapping the name or the photo opens UserProfile
 * for the poster. Each card works on the ProductModel at its position in productList, which the
 * adapter holds by reference.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.Intent;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.QuestionsViewHolder> {

    ArrayList<ProductModel> productList;
    Context context;
    FirebaseUser firebaseUser;
    FirebaseFirestore firestore;

    /**
     * The list is kept by reference, so the caller must notify the adapter after changing it.
     */
    public ProductAdapter(ArrayList<ProductModel> productList, Context context, FirebaseUser firebaseUser, FirebaseFirestore firestore) {
        this.productList=productList;
        this.context=context;
        this.firebaseUser =firebaseUser;
        this.firestore =firestore;
    }

    @NonNull
    @Override
    public QuestionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_card, parent, false);
        return new QuestionsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsViewHolder holder, int position) {
        try {
            // Captured by the Firestore callback and both click listeners, which therefore act on
            // this product.
            final ProductModel p = productList.get(position);

            holder.prdUserName.setText(p.getPostedByName());

            if (context != null) {
                // A recycled card may still show, or still be loading, another poster's photo, so
                // it starts again from the default picture and is tagged with this product.
                Glide.with(context).clear(holder.prdProfileImage);
                holder.prdProfileImage.setImageResource(R.drawable.new_user);
                holder.prdProfileImage.setTag(p);
                // Asynchronous: the read may complete after the holder has been rebound to
                // another product.
                firestore.collection("Users").document(p.getPostedBy()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Map user_details = documentSnapshot.getData();

                        // Glide runs only when the document exists, has PhotoURL and the card
                        // still shows this product; otherwise the default picture stays.
                        if (user_details != null && user_details.containsKey("PhotoURL") && holder.prdProfileImage.getTag() == p) {
                            Glide.with(context)
                                    .load(user_details.get("PhotoURL"))
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .into(holder.prdProfileImage);
                        }
                    }
                });
            }

            holder.productName.setText(p.getProductName());
            // String concatenation turns a null field into the text null, e.g. Company Name: null.
            holder.productDescription.setText("Description: "+p.getProductDescription());
            holder.companyName.setText("Company Name: "+p.getCompanyName());
            holder.address.setText("Address: "+p.getCompanyAddress());
            holder.contactNum.setText("Contact No.: "+p.getContactNumber());
            holder.Email.setText("Email: "+p.getEmailAddress());
            holder.Website.setText("Website/Link: "+p.getWebsiteLink());

            // Timestamp must be a decimal count of milliseconds since the epoch. A null or
            // non-numeric value throws here, and the outer catch shows a toast, leaving this
            // card's picture, date and click listeners unset.
            Date date = new Timestamp(Long.parseLong(p.getTimestamp()));

            ImageView img_product = holder.img_product;
            // Exceptions from the product picture are swallowed here, so the date and the click
            // listeners below are still set.
            try{

            // A null ContainsImage is treated like false. Visibility is set on both branches
            // because a recycled card may have been hidden for an earlier product.
            if(p.getContainsImage()!=null){
                if(p.getContainsImage()) {
                    holder.img_product.setVisibility(View.VISIBLE);
                    img_product.setVisibility(View.VISIBLE);
                    // Marketplace%2F is the URL-encoded form of Marketplace/, so the object is
                    // named by the product ID.
                    String product_img = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/Marketplace%2F" +
                            p.getProductID() + "?alt=media&token=YOUR_DOWNLOAD_TOKEN";

                    Glide.with(context).load(product_img).into(holder.img_product);
                }else{
                    img_product.setVisibility(View.GONE);
                }
            }else{
                img_product.setVisibility(View.GONE);
            }

            }catch (Exception e) {
            }
            // date holds a java.sql.Timestamp, whose toString gives yyyy-mm-dd hh:mm:ss.fffffffff
            // in the default time zone. Splitting at spaces keeps only the date, so a timestamp of
            // 0 shows Posted On 1970-01-01 in a UTC zone.
            holder.prdDate.setText("Posted On "+date.toString().split(" ")[0]);
            // The name and the photo open the same UserProfile screen, keyed by the poster's ID
            // under UserID.
            holder.prdUserName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfile.class);
                    intent.putExtra("UserID", p.getPostedBy());
                    context.startActivity(intent);
                }
            });
            holder.prdProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfile.class);
                    intent.putExtra("UserID", p.getPostedBy());
                    context.startActivity(intent);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public int getItemCount() {
        return productList.size();
    }

    public class QuestionsViewHolder extends RecyclerView.ViewHolder{

        TextView prdUserName, productName, productDescription, companyName, address, contactNum, Email, Website,prdDate;
        ImageView clapImage, prdProfileImage, img_product;
        CardView productCard, replyCard, clapCard;

        /**
         * Looks up the card's views once per holder, so binding does not search the layout again.
         */
        public QuestionsViewHolder(@NonNull View itemView) {
            super(itemView);
            prdUserName = itemView.findViewById(R.id.prd_userName);
            productName = itemView.findViewById(R.id.tv_prdName);
            productDescription = itemView.findViewById(R.id.tv_prdDesc);
            companyName = itemView.findViewById(R.id.tv_companyName);
            address = itemView.findViewById(R.id.tv_address);
            contactNum = itemView.findViewById(R.id.tv_mobile);
            Email= itemView.findViewById(R.id.tv_prdEmail);
            Website = itemView.findViewById(R.id.tv_webLink);
            prdDate = itemView.findViewById(R.id.tv_prdDate);
            prdUserName = itemView.findViewById(R.id.prd_userName);
            productCard = itemView.findViewById(R.id.cv_product);
            prdProfileImage = itemView.findViewById(R.id.prd_profileImage);
            img_product = itemView.findViewById(R.id.img_prd);
        }

    }
}
