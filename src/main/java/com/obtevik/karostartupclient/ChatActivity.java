/*
 * Loads the signed-in user's support conversation once, oldest first, into a shared list that
 * MessagesAdapter renders, and appends each message the user sends once Firestore accepts the
 * write. onCreate must run first, because it sets the user, Firestore handle, list and adapter
 * that sendMessage and onBindViewHolder read. The load is a single get() with no listener, so
 * support replies written later appear only when the screen is opened again.
 */
package com.obtevik.karostartupclient;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in user's conversation with support. Both sides write to SupportChat/<uid>/Messages,
 * and a message is the user's when its SenderUID is the user's uid, otherwise it is support's.
 */
public class ChatActivity extends AppCompatActivity {
    FirebaseUser firebaseUser;
    FirebaseFirestore firestore;
    /**
     * Each entry is one message document's fields (Message, SenderUID, SenderName, Timestamp) as a
     * map. The adapter reads entries by position, so every add here must be followed by a notify
     * call on the adapter.
     */
    ArrayList<Map<String, Object>> messages;
    MessagesAdapter adapter;
    RecyclerView recyclerView;
    EditText messageField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // MainActivity.supportChat opens this screen only for a signed-in user.
        firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        firestore = FirebaseFirestore.getInstance();

        messages = new ArrayList<>();
        messageField = findViewById(R.id.et_message);
        recyclerView = findViewById(R.id.recycler_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MessagesAdapter();
        recyclerView.setAdapter(adapter);

        // Timestamps are epoch-millis strings of equal length, so their text order is time order.
        firestore.collection("SupportChat/" + firebaseUser.getUid() + "/Messages").orderBy("Timestamp", Query.Direction.ASCENDING).get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                        // Documents arrive already sorted by Timestamp and are appended in that
                        // order, which is the order the rows are drawn.
                        for (QueryDocumentSnapshot documentSnapshot : queryDocumentSnapshots) {
                            messages.add(documentSnapshot.getData());
                        }
                        // The whole list was filled in one pass, so every row is rebound rather
                        // than reporting each insert.
                        adapter.notifyDataSetChanged();
                        // Jumps to the newest message, which sits at the last index.
                        recyclerView.scrollToPosition(messages.size() - 1);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("ChatActivity", "Loading messages failed", e);
                Toast.makeText(ChatActivity.this, "Unable to load the chat. Check Connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Stores the typed message under SupportChat/<uid>/Messages and shows it once the write
     * succeeds. An empty message is not sent.
     */
    public void sendMessage(View view) {
        // The stored text is trimmed, so a message of only spaces counts as empty and is not sent.
        String text = messageField.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Please type a message", Toast.LENGTH_SHORT).show();
            return;
        }
        // One clock reading serves as both the Timestamp field and the document id suffix. For
        // example, a reading of 1234 gives the Timestamp "1234" and the document MID_1234. Two
        // sends in the same millisecond would name the same document.
        String timestamp = "" + System.currentTimeMillis();
        // Declared final so the success callback can append this same map to the list.
        final Map<String, Object> message = new HashMap<>();
        message.put("Message", text);
        message.put("SenderUID", firebaseUser.getUid());
        message.put("SenderName", firebaseUser.getDisplayName());
        message.put("Timestamp", timestamp);
        // The field is cleared as soon as the write starts. The failure path only logs and toasts,
        // and does not put the text back.
        messageField.setText("");
        firestore.document("SupportChat/" + firebaseUser.getUid() + "/Messages/MID_" + timestamp).set(message)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Appended only after the server accepts the write, so the list shows only
                        // stored messages. The new row is at the last index.
                        messages.add(message);
                        adapter.notifyItemInserted(messages.size() - 1);
                        recyclerView.scrollToPosition(messages.size() - 1);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.e("ChatActivity", "Sending the message failed", e);
                Toast.makeText(ChatActivity.this, "Unable to send the message. Check Connection.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Shows each message as a bubble: the user's on the right in red, support's on the left in
     * white, each under its sender's label.
     */
    class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessageViewHolder> {

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself. The parent is passed
            // only so the row gets its layout params.
            return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.message_card, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            // Every visual property is set on each bind, because a recycled row still carries the
            // previous message's gravity, background and colours.
            Map<String, Object> message = messages.get(position);
            // Calling equals on the user's uid copes with a missing SenderUID. Such a message,
            // like any from another uid, is drawn as support's.
            boolean mine = firebaseUser.getUid().equals(message.get("SenderUID"));
            // White text goes on the user's red bubble and dark text on support's white bubble.
            // The label and the body share the same colour.
            int textColour = ContextCompat.getColor(ChatActivity.this, mine ? R.color.White : R.color.TextDark);

            ((LinearLayout) holder.itemView).setGravity(mine ? Gravity.END : Gravity.START);
            holder.bubble.setBackgroundResource(mine ? R.drawable.back_filled_ksred_round_corners : R.drawable.back_filled_white_border_ksred);
            holder.sender.setText(mine ? R.string.chat_you : R.string.chat_support);
            holder.sender.setTextColor(textColour);
            // The Message value is cast to String, which holds for maps written by sendMessage and
            // for documents stored the same way.
            holder.message.setText((String) message.get("Message"));
            holder.message.setTextColor(textColour);
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Looks up the bubble, label and text views once per inflated row, so binding does not
         * repeat findViewById.
         */
        class MessageViewHolder extends RecyclerView.ViewHolder {
            LinearLayout bubble;
            TextView sender;
            TextView message;

            MessageViewHolder(@NonNull View itemView) {
                super(itemView);
                bubble = itemView.findViewById(R.id.ll_bubble);
                sender = itemView.findViewById(R.id.tv_sender);
                message = itemView.findViewById(R.id.tv_message);
            }
        }
    }
}
