/*
 * Tests the support chat reached from the home feed. A signed-in user sees the stored support
 * message, is refused an empty send, and has each sent message listed and stored under
 * SupportChat/<uid>/Messages. A signed-out user gets the login-required alert and no chat. Both
 * tests go through AppDriver.startInEnglish, the community screen and tapSupportChat.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void signedInUserChatsWithSupportFromHome() throws Exception {
        // The profile supplies the display name that each sent message must carry as SenderName,
        // as checked below.
        String uid = AppDriver.signInWithProfile("chat-user@test.example", "Chat User").getUid();
        Map<String, Object> support = new HashMap<>();
        support.put("Message", "How can we help?");
        support.put("SenderUID", "support");
        support.put("SenderName", "Karo Support");
        support.put("Timestamp", "1600000000000");
        // This support message is seeded before the chat opens. Its Timestamp string has the same
        // number of digits as the current time, so string order matches time order and it sorts
        // first.
        FirebaseFirestore.getInstance().document("SupportChat/" + uid + "/Messages/MID_1600000000000").set(support);

        // tapSupportChat returns the home screen with the chat already started, and next builds
        // that chat activity.
        Activity chat = AppDriver.next(tapSupportChat(AppDriver.startInEnglish()));
        assertEquals(ChatActivity.class, chat.getClass());

        // An empty message is refused with a toast and nothing is stored.
        chat.findViewById(R.id.btn_send).performClick();
        AppDriver.idle();
        assertEquals("Please type a message", ShadowToast.getTextOfLatestToast());

        send(chat, "First question");
        // A second passes on the main thread's clock between the sends, so the two messages get
        // different, increasing Timestamps. Both the order and the MID_ IDs checked below depend
        // on this.
        AppDriver.wait(1000);
        send(chat, "Second question");

        // Each message shows a sender label before its text: Support for the seeded SenderUID, and
        // You for the signed-in user's own messages.
        assertEquals(Arrays.asList("Support", "How can we help?", "You", "First question", "You", "Second question"),
                AppDriver.texts(chat.findViewById(R.id.recycler_chat)));
        List<DocumentSnapshot> stored = FirebaseFirestore.getInstance().collection("SupportChat/" + uid + "/Messages")
                .orderBy("Timestamp", Query.Direction.ASCENDING).get().getResult().getDocuments();
        // Three documents: the seeded one plus the two sent. Nothing is written for the refused
        // empty send.
        assertEquals(3, stored.size());
        // Index 0 is the seeded message, which sorts first, so checking starts at 1.
        for (int i = 1; i < 3; i++) {
            assertEquals(i == 1 ? "First question" : "Second question", stored.get(i).getString("Message"));
            assertEquals(uid, stored.get(i).getString("SenderUID"));
            assertEquals("Chat User", stored.get(i).getString("SenderName"));
            // Each message's document ID is MID_ followed by that message's own Timestamp, the
            // same scheme as the seeded document.
            assertEquals("MID_" + stored.get(i).getString("Timestamp"), stored.get(i).getId());
        }
    }

    @Test
    public void signedOutSupportChatShowsLoginAlert() throws Exception {
        // Signing out before launch makes the login screen offer its skip button.
        FirebaseAuth.getInstance().signOut();
        Activity login = AppDriver.startInEnglish();
        // Skipping login continues as a guest to the community screen.
        login.findViewById(R.id.btn_skipLogin).performClick();
        AppDriver.idle();
        Activity home = tapSupportChat(AppDriver.next(login));

        // The chat control starts nothing for a guest; the home screen shows an alert instead.
        assertNull(shadowOf(home).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(R.string.login_required),
                ((TextView) alert.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    /** From the community screen through the bottom bar's Home to the home feed, where the chat control is tapped. */
    private static Activity tapSupportChat(Activity community) throws Exception {
        assertEquals(CreateQuestion.class, community.getClass());
        // The bottom bar's Home item starts MainActivity, which next then builds.
        community.findViewById(R.id.bnav_itemHome).performClick();
        AppDriver.idle();
        Activity home = AppDriver.next(community);
        assertEquals(MainActivity.class, home.getClass());
        home.findViewById(R.id.btn_supportChat).performClick();
        AppDriver.idle();
        return home;
    }

    private static void send(Activity chat, String text) {
        ((TextView) chat.findViewById(R.id.et_message)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
        // The short wait lets the send's queued main-thread work run before the next message is
        // typed.
        AppDriver.wait(100);
    }
}
