/*
 * Binds a list of activity entries to question cards in a RecyclerView, each entry naming a
 * question that is looked up in the question map to fill the asker's name, the question text, an
 * optional question image, the posting date and the like and comment counts. The asker's photo
 * arrives later, from a read of that user's document in the Users collection. Tapping the clap
 * card runs onClap, which updates the card at once, changes the QuestionModel's clappers list and
 * writes the change to the question's document. Tapping another user's name or photo opens
 * UserProfile, and tapping the card opens QuestionView. The Firestore instance and the login flag
 * are static fields of KaroStartupClientSplash shared with the rest of the app.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.Intent;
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
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {

    ArrayList<ActivityModel> activityList;
    /**
     * Keyed by question ID; each ActivityModel's question ID is looked up here during binding.
     */
    Map<String,QuestionModel> mapOfQuestions;
    Context context;
    /**
     * May be null when the adapter is built; onClap fills it from FirebaseAuth on first use, and
     * binding then treats a null user as not having clapped.
     */
    FirebaseUser firebaseUser;
    /**
     * Compared with each question's asker UID, so that the current user's own name and photo get
     * no profile-opening listener.
     */
    String userID;

    public ActivityAdapter(ArrayList<ActivityModel> activityList, Map<String, QuestionModel> mapOfQuestions, Context context, FirebaseUser firebaseUser, String userID) {
        this.activityList = activityList;
        this.mapOfQuestions = mapOfQuestions;
        this.context = context;
        this.firebaseUser = firebaseUser;
        this.userID = userID;
    }
    @NonNull
    @Override
    public ActivityAdapter.ActivityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the card itself; the
        // parent is passed only so the layout params are built for it.
        @NonNull
        View activityCard = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_card, parent, false);
        return new ActivityViewHolder(activityCard);
    }

    @Override
    public void onBindViewHolder(@NonNull ActivityAdapter.ActivityViewHolder holder, int position) {
        // Any exception here, such as q being null when the question ID is not in the map or a
        // timestamp that is not a number, is printed and stops the rest of the card from being
        // set.
        try {
            ActivityModel acMo = activityList.get(position);
            String qID = acMo.getQuestionID();
            final QuestionModel q = mapOfQuestions.get(qID);

            holder.questionUserName.setText(q.getUsername());
            holder.tv_activity.setText(acMo.getActivityName());
            final ImageView photo = holder.questionsProfileImage;
            // The read is asynchronous, so the target view is captured as a final local for the
            // callback.
            if (context != null) {
                KaroStartupClientSplash.firestore.collection("Users")
                        .document(q.getUserUID())
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                Map<String, Object> userDoc = documentSnapshot.getData();
                                // getData() returns null for a missing user document, and users
                                // without a PhotoURL field keep the layout's default image.
                                // DiskCacheStrategy.NONE keeps Glide from writing the photo to its
                                // disk cache.
                                if (userDoc != null && userDoc.containsKey("PhotoURL")) {
                                    Glide.with(context).load(userDoc.get("PhotoURL"))
                                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(photo);
                                }
                            }
                        });
            }
            holder.tv_question.setText(q.getQuestionText());
            // The stored timestamp is a string of epoch milliseconds; a value that does not parse
            // throws NumberFormatException into the outer catch.
            Timestamp ts = new Timestamp(Long.parseLong(q.getTimestamp()));
            final ImageView img_question = holder.img_question;
            // Errors while loading the question image are swallowed here, so the date, counts and
            // listeners below are still set.
            try{
                // The flag is a Boolean, and null counts as no image; GONE hides the view and also
                // frees its space in the layout.
                if(q.getContainsImage()!=null && q.getContainsImage()) {
                    img_question.setVisibility(View.VISIBLE);
                    // The image path is Questions/<questionID>, with the slash percent-encoded as
                    // %2F.
                    String questionImageUrl = "https://firebasestorage.googleapis.com/v0/b/YOUR_STORAGE_BUCKET/o/Questions%2F" +
                            q.getQuestionID() + "?alt=media&token=YOUR_DOWNLOAD_TOKEN";

                    Glide.with(context).load(questionImageUrl)
                            .into(img_question);
                }else{
                    img_question.setVisibility(View.GONE);
                }
            }catch(Exception e){
            }
            // Timestamp.toString() gives yyyy-mm-dd hh:mm:ss.fffffffff in the default time zone,
            // and splitting on the space keeps only the date part.
            holder.tv_questionDate.setText("Posted On " +ts.toString().split(" ")[0]);
            // The counts come from the QuestionModel as it was loaded and are not re-read from
            // Firestore.
            String clapsText = q.getClapsCount()+" Likes";
            holder.clapsQues.setText(clapsText);
            String repliesText = q.getRepliesCount()+" Comments";
            holder.repliesQues.setText(repliesText);


            // The clap icon reflects whether the current user's UID is among the question's
            // clappers; a signed-out user sees it grey.
            if(firebaseUser != null && q.isClapper(firebaseUser.getUid())){
                holder.clapImage.setImageResource(R.drawable.clap);
            }else{
                holder.clapImage.setImageResource(R.drawable.clap_grey);
            }

            holder.clapCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's own views are passed, so onClap updates this card's text and
                    // icon directly.
                    onClap(q,holder.clapsQues,holder.repliesQues,holder.clapImage);
                }
            });

            if(!(q.getUserUID().equals(userID))){
                holder.questionUserName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserProfile.class);
                        intent.putExtra("UserID",q.getUserUID());
                        context.startActivity(intent);
                    }
                });
            }
            if(!(q.getUserUID().equals(userID))){
                holder.questionsProfileImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, UserProfile.class);
                        intent.putExtra("UserID",q.getUserUID());
                        context.startActivity(intent);
                    }
                });
            }

            // position is captured at bind time and sent to QuestionView together with the
            // calledFrom value.
            holder.questionCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent questionIntent = new Intent(context,QuestionView.class);
                    questionIntent.putExtra("QuestionID",q.getQuestionID());
                    questionIntent.putExtra("position",position);
                    questionIntent.putExtra("calledFrom","UserProfile");
                    context.startActivity(questionIntent);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The list size alone sets the row count; entries whose question is missing from the map
        // still take a row.
        return activityList.size();
    }

    /**
     * The screen is updated first, then the change is written. On failure the clappers change is
     * undone and the count text and icon are put back using quest.getClapsCount().
     */
    public void onClap(QuestionModel quest, TextView clapsQues, TextView repliesQues, ImageView clapImage){
        // The static login flag is checked first, so a signed-out user gets only the toast, and
        // nothing is changed on screen or written.
        if(!KaroStartupClientSplash.isLoggedIn){
            Toast.makeText(context, "Please login First!", Toast.LENGTH_SHORT).show();
            return;
        }
        // Lazily created, so a clap works even if the shared instance has not been set up yet.
        if(KaroStartupClientSplash.firestore==null){
            KaroStartupClientSplash.firestore = FirebaseFirestore.getInstance();
        }
        if(firebaseUser == null){
            firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        }

        // The branch follows the current user's membership in the local clappers list, which the
        // clap icon shown in binding also reflects.
        if(quest.isClapper(firebaseUser.getUid())) {
            // Example: 5 claps becomes 4 on screen, and the ClapsCount field goes down by one.
            int newClapCount = quest.getClapsCount()-1;

            clapsQues.setText(newClapCount + " Likes");
            clapImage.setImageResource(R.drawable.clap_grey);

            // The list from getClappers() is changed in place, and setClappers() hands the same
            // list back.
            List<String> newClappers = quest.getClappers();
            try {
                newClappers.remove(firebaseUser.getUid());
                quest.setClappers(newClappers);

                Map<String, Object> clapChanges = new HashMap<>();
                // arrayRemove and increment are applied by the server, so this write does not
                // depend on the count this client last read.
                clapChanges.put("Clappers", FieldValue.arrayRemove(firebaseUser.getUid()));
                clapChanges.put("ClapsCount", FieldValue.increment(-1));
                // A merge write changes only Clappers and ClapsCount and leaves the question
                // document's other fields, and others' claps, as they are.
                KaroStartupClientSplash.firestore.document("Questions/" + quest.getQuestionID())
                        .set(clapChanges, SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Nothing is done on success because the card already shows the
                                // new state.
                                ;
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(context, "Unable to unclap on the Post. Check Connection.", Toast.LENGTH_SHORT).show();
                                // Puts the UID back in the local list so that the next tap takes
                                // the unclap branch again.
                                quest.getClappers().add(firebaseUser.getUid());
                                int newClapCount = quest.getClapsCount();
                                clapsQues.setText(newClapCount + " Likes");
                                clapImage.setImageResource(R.drawable.clao_yellow);
                            }
                        });
            } catch (Exception e) {
                // If changing the clappers list throws, for example because it is null, the error
                // is only logged and no write is sent, while the card already shows the new count
                // and icon.
                Log.e("ClapOnQuestion", "" + e);
            }

        }else{
            // Example: a question with 5 claps shows "6 Likes" at once, before the write finishes.
            int newClapCount = quest.getClapsCount()+1;

            clapsQues.setText(newClapCount + " Likes");
            clapImage.setImageResource(R.drawable.clao_yellow);

            try {
                List<String> newClappers = quest.getClappers();
                newClappers.add(firebaseUser.getUid());
                quest.setClappers(newClappers);


                Map<String,Object> clapChanges = new HashMap<>();
                // arrayUnion adds the UID only if it is not already in the stored array; the local
                // add above appends it either way.
                clapChanges.put("Clappers",FieldValue.arrayUnion(firebaseUser.getUid()));
                clapChanges.put("ClapsCount",FieldValue.increment(1));
                KaroStartupClientSplash.firestore.document("Questions/"+quest.getQuestionID())
                        .set(clapChanges,SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                ;
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(context, "Unable to clap on the Post. Check Connection.",Toast.LENGTH_SHORT).show();
                                // List.remove(Object) takes out only the first matching UID.
                                quest.getClappers().remove(firebaseUser.getUid());
                                int newClapCount = quest.getClapsCount();
                                clapsQues.setText(newClapCount + " Likes");
                                clapImage.setImageResource(R.drawable.clap_grey);
                            }
                        });
            }catch (Exception e){
                Log.e("ClapOnQuestion",""+e);
            }
        }
    }

    /**
     * Looks up the card's views once per inflated card, so that rebinding reuses them.
     */
    public class ActivityViewHolder extends RecyclerView.ViewHolder{
        TextView questionUserName, tv_question, clapsQues, repliesQues, tv_questionDate, tv_activity, tv_clapCount;
        ImageView clapImage, questionsProfileImage,img_question;
        CardView clapCard, questionCard;

        public ActivityViewHolder(View itemView) {
            super(itemView);
            questionUserName = itemView.findViewById(R.id.questionUserName);
            tv_question = itemView.findViewById(R.id.tv_question);
            clapsQues = itemView.findViewById(R.id.claps_ques);
            repliesQues = itemView.findViewById(R.id.replies_ques);
            tv_questionDate = itemView.findViewById(R.id.tv_questionDate);
            tv_activity = itemView.findViewById(R.id.tv_activity);
            // The clap icon uses the layout id imageView10.
            clapImage = itemView.findViewById(R.id.imageView10);
            img_question= itemView.findViewById(R.id.img_question);
            clapCard = itemView.findViewById(R.id.clap_card);
            questionsProfileImage = itemView.findViewById(R.id.questionProfileImage);
            questionCard = itemView.findViewById(R.id.cv_question);
        }
    }
}
