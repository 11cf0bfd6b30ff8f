/*
 * Two tests open PostView by two routes: from the home feed and from a search hit that passes only
 * the post id. putPost writes a full Posts document with a tag and a video id. firstChild forces a
 * list to lay out so its first row can be clicked or read. The signed-in test sends, lists and
 * claps a comment, saves the post and finds it on the saved-posts screen, then plays the video and
 * checks how Back behaves in full screen. The signed-out test loads mention suggestions while
 * typing and gets a login prompt instead of a sent comment.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.linkedin.android.spyglass.suggestions.interfaces.Suggestible;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostViewTest {

    @Test
    public void postFromHomeFeedTakesCommentsClapsSavesAndPlaysItsVideo() throws Exception {
        // The newest postDate puts this post first in the home feed.
        String postId = putPost("9999999999999");
        // The profile name is the one the comment row must show as its writer.
        String uid = AppDriver.signInWithProfile("postview-reader@example.com", "Meera Rao").getUid();
        Activity community = AppDriver.startInEnglish();
        // The bottom item is clicked as a view and then idled, so the home screen starts before
        // next is read.
        community.findViewById(R.id.bnav_itemHome).performClick();
        AppDriver.idle();
        Activity main = AppDriver.next(community);
        // The feed's first row is the post with the largest postDate, the one stored above.
        firstChild(main.findViewById(R.id.postList)).performClick();
        PostView post = (PostView) AppDriver.next(main);
        // Collects every text in the window, so both the title and the plain content can be
        // searched at once.
        String screen = AppDriver.texts(post.getWindow().getDecorView()).toString();
        assertTrue(screen, screen.contains("Title " + postId) && screen.contains("Hello readers"));

        // An empty comment is not sent; a written one is listed with its writer and clapped.
        post.findViewById(R.id.btn_sendComment).performClick();
        // An empty field stops the send with this toast and nothing is written.
        assertEquals("Please write a comment", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.text_editor)).setText("Great read");
        post.findViewById(R.id.btn_sendComment).performClick();
        // Idling lets the comment write finish and the list refresh before its first row is read.
        AppDriver.idle();
        View comment = firstChild(post.findViewById(R.id.recycler_comments));
        // The row's texts in view order are writer, comment text, clap label and count. The count
        // starts at 0 Likes.
        assertEquals(Arrays.asList("Meera Rao", "Great read", "Clap", "0 Likes"), AppDriver.texts(comment));
        comment.findViewById(R.id.card_commentClap).performClick();
        // The count changes on the same row at once, with no idle needed.
        assertEquals("1 Likes", ((TextView) comment.findViewById(R.id.tv_clapCount)).getText().toString());

        post.findViewById(R.id.btn_save).performClick();
        // Saving writes a document under the user's SavedPosts, keyed and tagged with the post id.
        assertEquals(postId, FirebaseFirestore.getInstance().document("Users/" + uid + "/SavedPosts/" + postId)
                .get().getResult().getString("postId"));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemSaved, 0);
        SavedPosts saved = (SavedPosts) AppDriver.next(main);
        assertEquals("Title " + postId, saved.posts.get(0).getPostTitle());

        post.findViewById(R.id.btn_video).performClick();
        Activity player = AppDriver.next(post);
        // The player receives the post's postVideoId as its videoID extra.
        assertEquals("video" + postId, player.getIntent().getStringExtra("videoID"));
        assertTrue(AppDriver.texts(player.findViewById(R.id.youtube_view)).get(0).startsWith("Video: video" + postId));
        // In full screen the first Back only leaves full screen; the next one closes the player.
        player.findViewById(R.id.btn_fullScreen).performClick();
        player.findViewById(R.id.btn_rewind).performClick();
        // After full screen and rewind, the player view's text shows the video cued at 0:00 in
        // minimal style and in full screen.
        assertTrue(AppDriver.texts(player.findViewById(R.id.youtube_view)).get(0).endsWith("Cued at 0:00, minimal style\nFull screen"));
        player.findViewById(R.id.btn_back).performClick();
        // The first Back leaves the player open and out of full screen.
        assertFalse(player.isFinishing() || AppDriver.texts(player.findViewById(R.id.youtube_view)).get(0).contains("Full screen"));
        player.findViewById(R.id.btn_back).performClick();
        assertTrue(player.isFinishing());
    }

    @Test
    public void postFromSearchHitSuggestsMentionsAndAsksSignedOutUsersToLogIn() throws Exception {
        // postDate 1 keeps this post far down the feed, so it is reached only through the intent
        // below.
        String postId = putPost("1");
        // Signing out before launch means PostView opens with no user.
        FirebaseAuth.getInstance().signOut();
        AppDriver.launch();
        // A search hit hands over the post id alone.
        PostView post = (PostView) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PostView.class).putExtra("postId", postId));
        assertTrue(AppDriver.texts(post.getWindow().getDecorView()).contains("Title " + postId));

        // Mention suggestions need the person loader's data. mData stays null until it has loaded.
        AppDriver.waitFor(() -> post.personLoader.mData != null);
        EditText field = post.findViewById(R.id.text_editor);
        // Typing @ followed by letters starts a mention search. Only one stored profile name
        // matches Pr.
        field.append("@Pr");
        AppDriver.idle();
        ListView suggestions = post.findViewById(R.id.suggestions_list);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals(1, suggestions.getAdapter().getCount());
        // The single suggestion's primary text is that matching profile name.
        assertEquals("Priya Patel", ((Suggestible) suggestions.getAdapter().getItem(0)).getSuggestiblePrimaryText());

        // Signed out, sending shows a dialog instead of writing. The empty Comments collection
        // proves nothing was stored.
        post.findViewById(R.id.btn_sendComment).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, FirebaseFirestore.getInstance().collection("Posts/" + postId + "/Comments").get().getResult().size());
    }

    /** Stores a post with HTML content, a tag and a video, and returns its id. */
    private static String putPost(String postDate) {
        // nanoTime gives each call its own id, which is reused in the title and the video id so
        // every check can recognise this post.
        String postId = "pv" + System.nanoTime();
        Map<String, Object> post = new HashMap<>();
        post.put("postId", postId);
        post.put("postTitle", "Title " + postId);
        post.put("postAuthor", "KaroStartup Team");
        post.put("postDate", postDate);
        post.put("postDateToDisplay", "1 Jan 2025");
        post.put("postExcerpt", "Excerpt");
        post.put("postContent", "Hello readers");
        // The content is stored both as HTML and as plain text. The screen check looks for the
        // plain text.
        post.put("postContentHTML", "<p>Hello <b>readers</b></p>");
        post.put("postExternalLink", "https://example.com/post");
        post.put("postExternalLinkText", "Read more");
        post.put("postTags", Arrays.asList("Exclusive"));
        post.put("postVideoId", "video" + postId);
        FirebaseFirestore.getInstance().document("Posts/" + postId).set(post);
        return postId;
    }

    /** The first item view of a list, laid out as the screen would lay it out. */
    private static View firstChild(RecyclerView list) {
        // The list gets an exact width of 1080 px and an unspecified height so it measures to fit
        // its rows. It is then laid out at that size, so its children exist. The result is null
        // for an empty list.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.getChildAt(0);
    }
}
