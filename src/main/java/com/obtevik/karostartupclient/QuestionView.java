package com.obtevik.karostartupclient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One question with its replies, read from Questions/<QuestionID> and its Answers collection. A
 * signed-in user can add a reply; the new count then goes to the question and to the list row this
 * screen was opened from.
 */
public class QuestionView extends AppCompatActivity {

    String questionID;
    /**
     * The row of the opening screen's static list, and that screen ("CreateQuestions" or
     * "UserProfile"). Search opens this screen with the question ID alone, so calledFrom is null.
     */
    int position;
    String calledFrom;
    ArrayList<AnswerModel> answers;
    AnswersAdapter adapter;
    EditText edt_reply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_view);
        questionID = getIntent().getStringExtra("QuestionID");
        position = getIntent().getIntExtra("position", -1);
        calledFrom = getIntent().getStringExtra("calledFrom");
        edt_reply = findViewById(R.id.edt_reply);

        answers = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recycler_answers);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AnswersAdapter(answers);
        recyclerView.setAdapter(adapter);

        KaroStartupClientSplash.firestore.document("Questions/" + questionID).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                showQuestion(documentSnapshot.toObject(QuestionModel.class));
            }
        });

        // Oldest replies first, so a new reply goes to the end of the list.
        KaroStartupClientSplash.firestore.collection("Questions/" + questionID + "/Answers").orderBy("timestamp", Query.Direction.ASCENDING).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                for (DocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                    answers.add(documentSnapshot.toObject(AnswerModel.class));
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showQuestion(QuestionModel q) {
        ((TextView) findViewById(R.id.questionUserName)).setText(q.getUsername());
        Glide.with(this).load(q.getUserPhotoURL()).into((ImageView) findViewById(R.id.questionProfileImage));
        ((TextView) findViewById(R.id.tv_question)).setText(q.getQuestionText());
        ((TextView) findViewById(R.id.tv_questionDescription)).setText(q.getQuestionDescription());
        // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f", so the part before the space is the date.
        Timestamp date = new Timestamp(Long.parseLong(q.getTimestamp()));
        ((TextView) findViewById(R.id.tv_questionDate)).setText("Posted On " + date.toString().split(" ")[0]);
        ((TextView) findViewById(R.id.claps_ques)).setText(q.getClapsCount() + " Likes");
        if (q.getContainsImage() != null && q.getContainsImage()) {
            ImageView questionImage = findViewById(R.id.img_question);
            questionImage.setVisibility(View.VISIBLE);
            // The image is stored as Questions/<questionID>, with the slash encoded as %2F.
            Glide.with(this).load("https://firebasestorage.googleapis.com/v0/b/your-project-id.appspot.com/o/Questions%2F"
                    + questionID + "?alt=media&token=YOUR_DOWNLOAD_TOKEN").into(questionImage);
        }
    }

    public void addReply(View view) {
        if (!KaroStartupClientSplash.isLoggedIn) {
            KaroStartupClientSplash.skipLoginAlert(this);
            return;
        }
        String text = edt_reply.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Please write a reply", Toast.LENGTH_SHORT).show();
            return;
        }
        String timestamp = "" + System.currentTimeMillis();
        String uid = KaroStartupClientSplash.firebaseUser.getUid();
        final AnswerModel answer = new AnswerModel("ANS_" + uid + "_" + timestamp, text, uid,
                KaroStartupClientSplash.firebaseUser.getDisplayName(), String.valueOf(KaroStartupClientSplash.firebaseUser.getPhotoUrl()),
                questionID, timestamp, 0, new ArrayList<String>());
        KaroStartupClientSplash.firestore.document("Questions/" + questionID + "/Answers/" + answer.getAnswerID()).set(answer).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                answers.add(answer);
                adapter.notifyItemInserted(answers.size() - 1);
                edt_reply.setText("");
                updateRepliesCount(answers.size());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(QuestionView.this, "Reply not sent. Check Connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Merges the count into the question and sets it on the row of the static list this screen was
     * opened from, so that card shows it on return.
     */
    private void updateRepliesCount(int count) {
        Map<String, Object> map = new HashMap<>();
        map.put("RepliesCount", count);
        KaroStartupClientSplash.firestore.document("Questions/" + questionID).set(map, SetOptions.merge());
        if ("CreateQuestions".equals(calledFrom)) {
            CreateQuestion.questionsList.get(position).setRepliesCount(count);
            CreateQuestion.adapter.notifyItemChanged(position);
        } else if ("UserProfile".equals(calledFrom)) {
            // The profile list holds activities; their questions sit in the adapter's map by ID.
            UserProfile.adapter.mapOfQuestions.get(UserProfile.activityList.get(position).getQuestionID()).setRepliesCount(count);
            UserProfile.adapter.notifyItemChanged(position);
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Binds each AnswerModel to a reply_card row: the replier's name and the reply.
     */
    static class AnswersAdapter extends RecyclerView.Adapter<AnswersAdapter.AnswerViewHolder> {
        ArrayList<AnswerModel> answers;

        AnswersAdapter(ArrayList<AnswerModel> answers) {
            this.answers = answers;
        }

        @NonNull
        @Override
        public AnswerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new AnswerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.reply_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull AnswerViewHolder holder, int position) {
            holder.userName.setText(answers.get(position).getUserName());
            holder.answer.setText(answers.get(position).getAnswer());
        }

        @Override
        public int getItemCount() {
            return answers.size();
        }

        static class AnswerViewHolder extends RecyclerView.ViewHolder {
            TextView userName, answer;

            AnswerViewHolder(@NonNull View itemView) {
                super(itemView);
                userName = itemView.findViewById(R.id.tv_userName);
                answer = itemView.findViewById(R.id.tv_answer);
            }
        }
    }
}
