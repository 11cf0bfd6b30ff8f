/*
 * Binds a list of question models to cards in a RecyclerView: the poster's name and photo, the
 * question text, an optional image, the posting date, like and comment counts, and an optional
 * poll with widgets for up to four options. onBindViewHolder fills each recycled card from the
 * model at its position and replaces every click listener, so a card never acts on a question it
 * showed earlier. A tap on the like card runs onClap, which updates the model and the views at
 * once and then writes to the Firestore Questions document. A tap on a poll option records the
 * vote in the model and in Firestore, then showPollResults draws percentages on seek bars. Login
 * state comes from the static KaroStartupClientSplash.isLoggedIn, and while it is true
 * firebaseUser must be non-null, because its uid is read without a check.
 */
package com.obtevik.karostartupclient;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionsAdapter extends RecyclerView.Adapter<QuestionsAdapter.QuestionsViewHolder> {
    /**
     * Used for Glide loads, toasts and starting the profile and question screens, so it must be
     * able to start activities.
     */
    Context context;
    /**
     * Read for the uid on every like and vote; onBindViewHolder replaces a null value with the
     * current auth user before a poll is drawn.
     */
    FirebaseUser firebaseUser;
    FirebaseFirestore firestore;
    /**
     * The caller's list itself, not a copy, so the caller's changes show once the adapter is
     * notified; getItemCount reads its size.
     */
    ArrayList<QuestionModel> questionsList;

    public QuestionsAdapter(ArrayList<QuestionModel> questionsList, Context context, FirebaseUser firebaseUser, FirebaseFirestore firestore) {
        this.questionsList = questionsList;
        this.context = context;
        this.firebaseUser = firebaseUser;
        this.firestore = firestore;
    }

    @NonNull
    @Override
    public QuestionsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed so that the card's layout params apply, and attachToRoot is false
        // because RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.question_card,parent,false);

        QuestionsViewHolder holder = new QuestionsViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull QuestionsViewHolder holder, int position) {
        // Any exception in binding, such as a bad timestamp or a missing poll option, is printed
        // and shown as a toast, and leaves the card only partly updated.
        try {
            QuestionModel q = questionsList.get(position);
            ImageView questionProfileImage = holder.questionsProfileImage;
            holder.questionUserName.setText(q.getUsername());

            // The profile photo is loaded asynchronously from the Users document with the poster's
            // uid as its ID. The image is only set when that document has a PhotoURL field and the
            // row still shows this question; until then the row shows the default image.
            if(context!=null) {
                // Clearing first cancels a Glide load still pending for this recycled view, so a
                // previous row's photo cannot arrive late over this one.
                Glide.with(context).clear(questionProfileImage);
                questionProfileImage.setImageResource(R.drawable.new_user);
                // The callback compares this tag with ==, so only this exact model object counts
                // as a match, not an equal copy.
                questionProfileImage.setTag(q);
                firestore.collection("Users").document(q.getUserUID())
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                            @Override
                            public void onSuccess(DocumentSnapshot documentSnapshot) {
                                Map<String, Object> map = documentSnapshot.getData();
                                if (map != null && map.containsKey("PhotoURL") && questionProfileImage.getTag() == q) {
                                    String url = map.get("PhotoURL").toString();
                                    // A value starting with "content", as a device-local content
                                    // URI does, cannot be loaded here, so a fixed storage URL is
                                    // loaded in its place.
                                    if(url.startsWith("content")){
                                        url = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/user_photo.png?alt=media";
                                    }
                                    // With DiskCacheStrategy.NONE nothing is kept on disk, so a
                                    // photo replaced at the same URL is fetched again rather than
                                    // read from the disk cache.
                                    Glide.with(context).load(url)
                                            .diskCacheStrategy(DiskCacheStrategy.NONE).into(holder.questionsProfileImage);
                                }
                            }
                        });
            }
        holder.tv_question.setText(q.getQuestionText());
            // The timestamp string holds epoch milliseconds; a null or non-numeric value throws
            // here and goes to the outer catch before the date is shown.
            Date date = new Timestamp(Long.parseLong(q.getTimestamp()));
            ImageView questionImage = holder.img_question;
            try {
                // The Boolean may be null, so it is checked before unboxing, and null counts as
                // having no image.
                if(q.getContainsImage() != null && q.getContainsImage()){
                    holder.img_question.setVisibility(View.VISIBLE);
                    questionImage.setVisibility(View.VISIBLE);
                    String serverURL = "https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/";
                    String fileName = "Questions";
                    String extras = "?alt=media&token=YOUR_DOWNLOAD_TOKEN";
                    // "%2F" is an encoded slash, so the object name is Questions/ followed by the
                    // question ID.
                    String imageURL = serverURL + fileName +"%2F"+ q.getQuestionID() + extras;
                    Glide.with(context).load(imageURL).into(questionImage);
                }else{
                    // GONE is needed because a recycled card may still show the image of the
                    // question it held before.
                    questionImage.setVisibility(View.GONE);
                }
            }catch (Exception e){
            }
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f…", so the first part before a space is
        // only the date, which follows "Posted On ".
        holder.tv_questionDate.setText("Posted On "+date.toString().split(" ")[0]);
        String claps = q.getClapsCount() + " Likes";

        holder.clapsQues.setText(claps);
        String replies = q.getRepliesCount() + " Comments";
        holder.repliesQues.setText(replies);


        // Both branches set the icon and the listener, so a recycled card never keeps the state or
        // the action of another question.
        if(KaroStartupClientSplash.isLoggedIn) {
            if (q.isClapper(firebaseUser.getUid())) {
                holder.clapImage.setImageResource(R.drawable.clap);
            } else {
                holder.clapImage.setImageResource(R.drawable.clap_grey);
            }
            // The handler passes the card's own views, so onClap can update the count and icon
            // without a rebind.
            holder.clapCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClap(q, holder.clapsQues, holder.repliesQues, holder.clapImage);
                }
            });
        }else{
            holder.clapImage.setImageResource(R.drawable.clap_grey);
            holder.clapCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Please Login First!", Toast.LENGTH_SHORT).show();
                }
            });
        }
        // The name and the photo both open UserProfile with the poster's uid under the "UserID"
        // extra.
        holder.questionUserName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UserProfile.class);
                            intent.putExtra("UserID", q.getUserUID());
                            context.startActivity(intent);
                        }
                    });
        holder.questionsProfileImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context, UserProfile.class);
                            intent.putExtra("UserID", q.getUserUID());
                            context.startActivity(intent);
                        }
                    });
            // The extras carry the question ID, the card's current adapter position, and a tag
            // naming the opening screen.
            holder.questionCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, QuestionView.class);
                    intent.putExtra("QuestionID", q.getQuestionID());
                    // getAdapterPosition is read at tap time, not at bind time, so it follows
                    // moves in the list; it is -1 while a layout update is pending.
                    intent.putExtra("position",holder.getAdapterPosition());
                    intent.putExtra("calledFrom","CreateQuestions");
                    context.startActivity(intent);
                }
            });

            ConstraintLayout polls = holder.polls;
            if(q.getContainsPoll() != null && q.getContainsPoll()){
                    polls.setVisibility(View.VISIBLE);
                    // The next two lines read options 0 and 1 without a check, so a poll with
                    // fewer than two options throws IndexOutOfBoundsException into the outer
                    // catch.
                    int options = q.getPollOptions().size();
                    TextView options_list[] = {holder.option1,holder.option2,holder.option3,holder.option4};
                    SeekBar seekBars[] = {holder.seekBar1, holder.seekBar2, holder.seekBar3, holder.seekBar4};
                    options_list[0].setText(q.getPollOptions().get(0));
                    options_list[1].setText(q.getPollOptions().get(1));
                    // With three options the third bar and label are shown and the fourth are
                    // hidden; with four, both are shown.
                    if(options > 2){
                        seekBars[2].setVisibility(View.VISIBLE);
                        options_list[2].setVisibility(View.VISIBLE);
                        options_list[2].setText(q.getPollOptions().get(2));
                        if(options > 3){
                            seekBars[3].setVisibility(View.VISIBLE);
                            options_list[3].setVisibility(View.VISIBLE);
                            options_list[3].setText(q.getPollOptions().get(3));
                        }else{
                            seekBars[3].setVisibility(View.GONE);
                            options_list[3].setVisibility(View.GONE);
                        }
                    }else{
                        seekBars[2].setVisibility(View.GONE);
                        options_list[2].setVisibility(View.GONE);
                    }

                    if(firebaseUser == null){
                        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                    }
                    // -1 means no vote, and it is also the value for a logged-out user; any other
                    // value indexes checkBoxes and must lie in 0..3.
                    int myVote = -1;
                    if(KaroStartupClientSplash.isLoggedIn) {
                        myVote = q.getMyVote(firebaseUser.getUid());
                    }
                    // These listeners keep the bars read-only by restoring the progress on user drags
                    SeekBar.OnSeekBarChangeListener seek_listener1, seek_listener2, seek_listener3, seek_listener4;
                    // The progress is saved when a touch starts, and a change flagged fromUser is
                    // snapped back to it; calls to setProgress from code pass fromUser false and
                    // go through. Each bar has its own listener, so each saved value belongs to
                    // one bar.
                    seek_listener1 = new SeekBar.OnSeekBarChangeListener() {
                        int originalProgress;
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if(fromUser) seekBar.setProgress(originalProgress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            originalProgress = seekBar.getProgress();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };
                    seek_listener2 = new SeekBar.OnSeekBarChangeListener() {
                        int originalProgress;
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if(fromUser) seekBar.setProgress(originalProgress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            originalProgress = seekBar.getProgress();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };
                    seek_listener3 = new SeekBar.OnSeekBarChangeListener() {
                        int originalProgress;
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if(fromUser) seekBar.setProgress(originalProgress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            originalProgress = seekBar.getProgress();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };
                    seek_listener4 = new SeekBar.OnSeekBarChangeListener() {
                        int originalProgress;
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if(fromUser) seekBar.setProgress(originalProgress);
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                            originalProgress = seekBar.getProgress();
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    };
                    seekBars[0].setOnSeekBarChangeListener(seek_listener1);
                    seekBars[1].setOnSeekBarChangeListener(seek_listener2);
                    seekBars[2].setOnSeekBarChangeListener(seek_listener3);
                    seekBars[3].setOnSeekBarChangeListener(seek_listener4);
                    CardView checkBoxes[] = {holder.selectedCard1, holder.selectedCard2, holder.selectedCard3, holder.selectedCard4};
                    // The user has voted: the bars drop to 0 first, so the animated calls in
                    // showPollResults run from zero up to each percentage.
                    if(myVote != -1) {
                        for(int j=0;j<4;j++){
                            SeekBar seekBar = seekBars[j];
                            int progress = 0;
                            // The two-argument animated setProgress exists only from API 24 (N),
                            // so older devices take the plain call.
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                                seekBar.setProgress(progress, true);
                            }else{
                                seekBar.setProgress(progress);
                            }
                        }
                        // A recycled card drops the option listeners and marker of the poll it
                        // showed before.
                        for (int k = 0; k < 4; k++) {
                            options_list[k].setOnClickListener(null);
                            options_list[k].setGravity(Gravity.CENTER_VERTICAL);
                            checkBoxes[k].setVisibility(View.GONE);
                        }
                        // Only the chosen option's marker is shown; the loop above hid all four.
                        checkBoxes[myVote].setVisibility(View.VISIBLE);
                        showPollResults(holder,q,options,seekBars);
                    }else{
                        // The user has not voted: the bars are reset to 0 without animation, and
                        // tapping an option casts a vote.
                        for(int j=0;j<4;j++) {
                            SeekBar seekBar = seekBars[j];
                            int progress = 0;
                            seekBar.setProgress(progress);
                        }
                        // Options are centred while they can be voted on. After a vote they switch
                        // to CENTER_VERTICAL, next to the percentages. A recycled card hides the
                        // marker, percentages and vote count of the poll it showed before.
                        TextView percents[] = {holder.percent1, holder.percent2, holder.percent3, holder.percent4};
                        for(int k=0;k<4;k++) {
                            options_list[k].setGravity(Gravity.CENTER);
                            checkBoxes[k].setVisibility(View.GONE);
                            percents[k].setVisibility(View.GONE);
                        }
                        holder.voteCount.setVisibility(View.GONE);
                        // One listener per shown option; finalI is copied because the anonymous
                        // class can only capture an effectively final value.
                        for (int i = 0; i < options; i++) {
                            int finalI = i;
                            options_list[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(KaroStartupClientSplash.isLoggedIn) {
                                        // The model stores the vote with the option index as a
                                        // string, so later binds of this object find it through
                                        // getMyVote.
                                        q.addVote(firebaseUser.getUid(), "" + finalI);
                                        // The dotted path "pollVoters.<i>" changes only that
                                        // option's array, and arrayUnion adds the uid only if it
                                        // is absent. The results below are drawn at once without
                                        // waiting for the write.
                                        firestore.document("Questions/" + q.getQuestionID())
                                                .update("pollVoters." + finalI, FieldValue.arrayUnion(firebaseUser.getUid()))
                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void unused) {
                                                    }
                                                });
                                        checkBoxes[finalI].setVisibility(View.VISIBLE);
                                        showPollResults(holder, q, options, seekBars);
                                        // Clearing the listeners on all four labels stops a second
                                        // vote from this card until it is bound again, and
                                        // CENTER_VERTICAL lines the labels up beside the
                                        // percentages.
                                        for (TextView textView : options_list) {
                                            textView.setOnClickListener(null);
                                            textView.setGravity(Gravity.CENTER_VERTICAL);
                                        }
                                    }else{
                                        Toast.makeText(context,"Please Login First!",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
            }else{
                // The vote count sits outside the hidden poll layout, so it is hidden separately.
                polls.setVisibility(View.GONE);
                holder.voteCount.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
            Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows each option's share of the total as text and as seek bar progress, plus the total
     * count. It does nothing for a logged-out user, and it needs one count per shown option from
     * getVoteCountForAll.
     */
    public void showPollResults(QuestionsViewHolder holder, QuestionModel q, int options, SeekBar[] seekBars) {
        if(!KaroStartupClientSplash.isLoggedIn) return;
        int progressPercent[] = new int[4];
        List<Integer> countsArray = q.getVoteCountForAll();
        // With a total of 0 the division below is 0/0.0, which gives NaN, and Math.round(NaN) is
        // 0, so each option shows 0%.
        int countAll = q.totalVotes();
        TextView voteCount = holder.voteCount;
        voteCount.setText(countAll + " Votes");
        voteCount.setVisibility(View.VISIBLE);
        Log.e("PollInAdapter", "Options: "+options+" :::: Voters: "+countAll);
        int progress;
        // The percent is round(count * 100 / total); for counts 3, 1, 0 out of 4 this gives 75, 25
        // and 0. Rounding can miss 100: three options with one vote each show 33 + 33 + 33 = 99.
        progress = (int) Math.round(((float) countsArray.get(0) * 100.0 / (float) countAll));
        progressPercent[0] = progress;
        holder.percent1.setText(progress + "%");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBars[0].setProgress(progress, true);
        } else {
            seekBars[0].setProgress(progress);
        }
        holder.percent1.setVisibility(View.VISIBLE);
        progress = (int) Math.round(((float) countsArray.get(1) * 100.0 / (float) countAll));
        holder.percent2.setText(progress + "%");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBars[1].setProgress(progress, true);
            if(progress == 0 ) {
                seekBars[1].setProgress(0, true);
            }
        } else {
            seekBars[1].setProgress(progress);
        }
        progressPercent[1] = progress;
        holder.percent2.setVisibility(View.VISIBLE);
        // The third and fourth rows are shown or hidden here as well, since this method is also
        // called straight from a vote tap.
        if (options > 2) {
            seekBars[2].setVisibility(View.VISIBLE);
            holder.option3.setVisibility(View.VISIBLE);
            holder.percent3.setVisibility(View.VISIBLE);
            progress = (int) Math.round(((float) countsArray.get(2) * 100.0 / (float) countAll));
            progressPercent[2] = progress;
            holder.percent3.setText(progress + "%");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                seekBars[2].setProgress(progress, true);
            } else {
                seekBars[2].setProgress(progress);
            }
            if (options > 3) {
                seekBars[3].setVisibility(View.VISIBLE);
                holder.option4.setVisibility(View.VISIBLE);
                holder.percent4.setVisibility(View.VISIBLE);
                progress = (int) Math.round(((float) countsArray.get(3) * 100.0 / (float) countAll));
                progressPercent[3] = progress;
                holder.percent4.setText(progress + "%");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    seekBars[3].setProgress(progress, true);
                } else {
                    seekBars[3].setProgress(progress);
                }
            } else {
                seekBars[3].setVisibility(View.GONE);
                holder.option4.setVisibility(View.GONE);
                holder.percent4.setVisibility(View.GONE);
            }
        } else {
            seekBars[2].setVisibility(View.GONE);
            holder.option3.setVisibility(View.GONE);
            holder.percent3.setVisibility(View.GONE);
        }
        // Each bar at 0% gets a plain setProgress(0) after the animated calls; the logs print each
        // bar's stored percent and the progress read back from it.
        for (int i = 0; i < options; i++) {
            Log.e("ProgessExit", i + " ::: " + progressPercent[i]);
            if (progressPercent[i] == 0) {
                seekBars[i].setProgress(0);
                Log.e("SettingProgress0",":::::::::::::::::::::::Setting Zero:::::::::::::::");
            }
            Log.e("ProgessExit","SeekBar "+i+" ::: "+seekBars[i].getProgress());
        }
    }

    @Override
    public int getItemCount() {
        // One card per model; the list is read directly, so its size at call time is the count.
        return questionsList.size();
    }

    /**
     * Toggles the current user's clap on a question. The count and icon change right away, before
     * the write. On failure the uid change to the model is undone and they are restored from
     * q.getClapsCount(), so the count shown before the tap comes back.
     */
    public void onClap(QuestionModel q, TextView tv_clapCount, TextView tv_replyCount, ImageView clapImage){
        if(!KaroStartupClientSplash.isLoggedIn){
            Toast.makeText(context, "Please login First!", Toast.LENGTH_SHORT).show();
            return;
        }
        // The branch depends on whether the uid is already in the model's clappers list: if it is,
        // the tap removes the clap, otherwise it adds one.
        if(q.isClapper(firebaseUser.getUid())) {
            // The count shown is the model's count minus one; the failure handler restores the
            // text from the same getClapsCount value.
            int claps = q.getClapsCount() - 1;
            tv_clapCount.setText(claps + " Likes");
            clapImage.setImageResource(R.drawable.clap_grey);
            List<String> clappers = q.getClappers();
            try {
                // The uid is removed from the model's list, and only this uid from the server's.
                clappers.remove(firebaseUser.getUid());
                q.setClappers(clappers);
                Map<String, Object> map = new HashMap<>();
                map.put("Clappers", FieldValue.arrayRemove(firebaseUser.getUid()));
                map.put("ClapsCount", FieldValue.increment(-1));
                // The merge write changes only Clappers and ClapsCount and keeps the document's
                // other fields, and claps that others made since this list was loaded.
                firestore.document("Questions/" + q.getQuestionID())
                        .set(map, SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(context, "Unable to unclap on the Post. Check Connection.", Toast.LENGTH_SHORT).show();
                                // The uid goes back into the same list object that was passed to
                                // setClappers, which undoes the local removal.
                                clappers.add(firebaseUser.getUid());
                                int clapsCount = q.getClapsCount();
                                tv_clapCount.setText(clapsCount + " Likes");
                                clapImage.setImageResource(R.drawable.clao_yellow);
                            }
                        });
            } catch (Exception e) {
                // An exception here, such as from a list that cannot be changed, is only logged,
                // and the count and icon already set above stay as they are.
                Log.e("ClapOnQuestion", "" + e);
            }
        }else {
            // The shown count is the model's count plus one; the icon turns yellow before the
            // write is sent.
            int claps = q.getClapsCount() + 1;
            tv_clapCount.setText(claps + " Likes");
            clapImage.setImageResource(R.drawable.clao_yellow);

            try {
                List<String> clappers = q.getClappers();
                // The uid is appended to the model's list, and only this uid to the server's.
                clappers.add(firebaseUser.getUid());
                q.setClappers(clappers);
                Map<String, Object> map = new HashMap<>();
                // arrayUnion adds the uid only if it is absent, and increment(1) is applied on the
                // server, so likes written by other users at the same moment are kept.
                map.put("Clappers", FieldValue.arrayUnion(firebaseUser.getUid()));
                map.put("ClapsCount", FieldValue.increment(1));
                firestore.document("Questions/" + q.getQuestionID())
                        .set(map, SetOptions.merge())
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void unused) {
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Toast.makeText(context, "Unable to clap on the Post. Check Connection.", Toast.LENGTH_SHORT).show();
                                // Removing the uid from the same list undoes the local add, so a
                                // later tap is again treated as a new like.
                                clappers.remove(firebaseUser.getUid());
                                int clapsCount = q.getClapsCount();
                                tv_clapCount.setText(clapsCount + " Likes");
                                clapImage.setImageResource(R.drawable.clap_grey);
                            }
                        });
            } catch (Exception e) {
                Log.e("ClapOnQuestion", "" + e);
            }
        }
    }

    /**
     * Looks up each child view once, when the card is inflated, so that binding does not search
     * the view tree again; onBindViewHolder and showPollResults work only through these fields.
     */
    public class QuestionsViewHolder extends RecyclerView.ViewHolder {
        TextView questionUserName, tv_question, clapsQues, repliesQues, tv_questionDate, tv_clapCount;
        ImageView clapImage, questionsProfileImage, img_question;
        CardView clapCard, replyCard, deleteCard, questionCard;
        ConstraintLayout polls;
        /**
         * The four bars, labels, percentages and marker cards are matched by index 0..3;
         * onBindViewHolder puts them into arrays in that order.
         */
        SeekBar seekBar1, seekBar2, seekBar3, seekBar4;
        TextView option1, option2, option3, option4, percent1, percent2, percent3, percent4, voteCount;
        CardView selectedCard1, selectedCard2, selectedCard3, selectedCard4;
        /**
         * Every lookup runs against the inflated question_card layout, so each ID used here must
         * exist in that layout for its field to be non-null.
         */
        public QuestionsViewHolder(@NonNull View itemView) {
            super(itemView);
            questionUserName = itemView.findViewById(R.id.questionUserName);
            tv_question = itemView.findViewById(R.id.tv_question);
            clapsQues = itemView.findViewById(R.id.claps_ques);
            repliesQues = itemView.findViewById(R.id.replies_ques);
            tv_questionDate = itemView.findViewById(R.id.tv_questionDate);
            clapImage = itemView.findViewById(R.id.imageView10);
            questionsProfileImage = itemView.findViewById(R.id.questionProfileImage);
            questionCard = itemView.findViewById(R.id.cv_question);
            img_question = itemView.findViewById(R.id.img_question);
            polls = itemView.findViewById(R.id.polls_cons);
            clapCard = itemView.findViewById(R.id.clap_card);
            seekBar1 = itemView.findViewById(R.id.seek1);
            seekBar2 = itemView.findViewById(R.id.seek2);
            seekBar3 = itemView.findViewById(R.id.seek3);
            seekBar4 = itemView.findViewById(R.id.seek4);
            option1 = itemView.findViewById(R.id.opt1);
            option2 = itemView.findViewById(R.id.opt2);
            option3 = itemView.findViewById(R.id.opt3);
            option4 = itemView.findViewById(R.id.opt4);
            percent1 = itemView.findViewById(R.id.percent1);
            percent2 = itemView.findViewById(R.id.percent2);
            percent3 = itemView.findViewById(R.id.percent3);
            percent4 = itemView.findViewById(R.id.percent4);
            selectedCard1 = itemView.findViewById(R.id.selectedCard1);
            selectedCard2 = itemView.findViewById(R.id.selectedCard2);
            selectedCard3 = itemView.findViewById(R.id.selectedCard3);
            selectedCard4 = itemView.findViewById(R.id.selectedCard4);
            voteCount = itemView.findViewById(R.id.voteCount);
        }
    }
}
