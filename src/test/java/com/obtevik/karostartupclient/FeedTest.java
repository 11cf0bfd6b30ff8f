package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    // Post dates later than real ones, rising with each post, so each test's posts are among the newest.
    private static long lastDate = 9000000000000L;

    @Test
    public void homeShowsNewestFivePagesOnScrollNavigatesAndSignsOut() throws Exception {
        addPosts("Home", 7, "Events");
        List<String> newest = newestTitles(7);
        MainActivity home = (MainActivity) home("feed-home@example.com");

        // The first page holds the five newest posts, newest first.
        assertEquals(newest.subList(0, 5), titlesOf(MainActivity.posts));
        // Scrolling to the end loads the next page, which follows on from the first.
        scrollToEnd((RecyclerView) home.findViewById(R.id.postList));
        assertEquals(newest, titlesOf(MainActivity.posts).subList(0, 7));

        // The bottom bar's Marketplace item replaces the home feed.
        ((BottomNavigationView) home.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemMarketplace);
        assertTrue(home.isFinishing());
        Activity market = AppDriver.next(home);
        assertEquals(Marketplace.class, market.getClass());

        // Back home through the Marketplace bottom bar, the drawer signs the user out.
        ((BottomNavigationView) market.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemHome);
        Activity again = AppDriver.next(market);
        ((NavigationView) again.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemSignOut, 0);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class, AppDriver.next(again).getClass());
    }

    @Test
    public void searchTabOnAccountSettingsFiltersTheHomeFeed() throws Exception {
        addPosts("Older", 1, "Events");
        addPosts("Filter", 5, "Events");
        ActivityController<MainActivity> controller = homeController("feed-search@example.com");
        MainActivity home = controller.get();
        SearchView searchView = home.findViewById(R.id.search_view);
        assertEquals(View.GONE, searchView.getVisibility());

        // Account settings, then its Search tab, brings the home feed back with the search view.
        home.findViewById(R.id.btn_userAccount).performClick();
        controller.pause().stop();
        Activity account = AppDriver.next(home);
        ((BottomNavigationView) account.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemSearch);
        assertTrue(account.isFinishing());
        controller.restart().resume();
        AppDriver.idle();
        assertEquals(View.VISIBLE, searchView.getVisibility());

        // A word of one title leaves that post; clearing the text brings all loaded posts back.
        List<String> loaded = titlesOf(MainActivity.posts);
        searchView.setQuery("Filter5", false);
        assertEquals(Arrays.asList("Filter5 title"), titlesOf(MainActivity.posts));
        AppDriver.wait(100);
        // A word that no post holds leaves no card; clearing it brings the cards back.
        RecyclerView list = home.findViewById(R.id.postList);
        searchView.setQuery("nowhere", false);
        AppDriver.wait(100);
        assertEquals(0, list.getChildCount());
        searchView.setQuery("", false);
        AppDriver.wait(100);
        assertEquals(loaded, titlesOf(MainActivity.posts));
        assertTrue(list.getChildCount() > 0);

        // A page loaded while the filter shows one match joins every loaded post.
        searchView.setQuery("Filter5", false);
        scrollToEnd(list);
        assertTrue(titlesOf(MainActivity.posts).containsAll(loaded));
        assertTrue(titlesOf(MainActivity.posts).contains("Older1 title"));
    }

    @Test
    public void aSecondPagePostKeepsItsVideoInTheFeedSavedPostsAndItsCategory() throws Exception {
        addPosts("Clip", 1, "Startup Strategies");
        addPosts("Newer", 5, "Startup Strategies");
        MainActivity home = (MainActivity) home("feed-video@example.com");
        RecyclerView feed = home.findViewById(R.id.postList);
        assertFalse(titlesOf(MainActivity.posts).contains("Clip1 title"));
        scrollToEnd(feed);
        PostView post = (PostView) AppDriver.openPost(home, feed, titlesOf(MainActivity.posts).indexOf("Clip1 title"));
        assertPlaysClip(post);

        post.findViewById(R.id.btn_save).performClick();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemSaved, 0);
        Activity saved = AppDriver.next(home);
        assertPlaysClip((PostView) AppDriver.openPost(saved, saved.findViewById(R.id.recycler_saved), 0));

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemStrategies, 0);
        Activity category = AppDriver.next(home);
        RecyclerView list = category.findViewById(R.id.recycler_saved);
        scrollToEnd(list);
        assertPlaysClip((PostView) AppDriver.openPost(category, list, titlesOf(PostByTags.posts).indexOf("Clip1 title")));
    }

    /** The post shows the Video control, and the player it opens cues the post's video. */
    private static void assertPlaysClip(PostView post) throws Exception {
        assertEquals("Clip1 title", post.post.getPostTitle());
        assertEquals(View.VISIBLE, post.findViewById(R.id.btn_video).getVisibility());
        post.findViewById(R.id.btn_video).performClick();
        Activity player = AppDriver.next(post);
        assertTrue(AppDriver.texts(player.findViewById(R.id.youtube_view)).get(0).startsWith("Video: Clip1 video"));
    }

    @Test
    public void drawerCategoryListsOnlyPostsWithItsTags() throws Exception {
        List<String> interviews = addPosts("Interview", 2, "Interview");
        addPosts("Other", 1, "Awareness");
        MainActivity home = (MainActivity) home("feed-tags@example.com");

        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemInterview, 0);
        Activity byTags = AppDriver.next(home);
        assertEquals(PostByTags.class, byTags.getClass());
        assertEquals("Interview", ((TextView) byTags.findViewById(R.id.page_title)).getText().toString());

        // Only posts tagged Interview are listed.
        assertTrue(titlesOf(PostByTags.posts).containsAll(interviews));
        for (PostsModel post : PostByTags.posts) {
            assertTrue(post.getPostTags().contains("Interview"));
        }
    }

    @Test
    public void backClosesTheDrawerSavedPostsLeaveOutADeletedPostAndARotatedCategoryListsEachPostOnce() throws Exception {
        List<String> invest = addPosts("Invest", 2, "Investment Stories");
        MainActivity home = (MainActivity) home("feed-rotate@example.com");

        // Back closes the drawer, and only the next press shows the exit hint.
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.openNavDrawer).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        home.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.END));
        home.onBackPressed();
        assertFalse(home.isFinishing());

        // A saved post that has since been deleted is left out of Saved Posts.
        String saved = "Users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/SavedPosts/";
        FirebaseFirestore.getInstance().document(saved + "gone").set(savedEntry("P-gone", "2"));
        FirebaseFirestore.getInstance().document(saved + "kept").set(savedEntry("P" + lastDate, "1"));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemSaved, 0);
        assertEquals(Arrays.asList("Invest2 title"), titlesOf(((SavedPosts) AppDriver.next(home)).posts));

        // A category screen turned while its first page loads lists each post once.
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemInvestment, 0);
        Robolectric.buildActivity(PostByTags.class, shadowOf(home).getNextStartedActivity()).create().start().resume().recreate();
        AppDriver.idle();
        List<String> titles = titlesOf(PostByTags.posts);
        assertTrue(titles.containsAll(invest));
        assertEquals(new HashSet<>(titles).size(), titles.size());
    }

    /** Lets the drawer's slide run its time, then draws a frame so the drawer lands and settles. */
    private static void settle(DrawerLayout drawer) {
        AppDriver.wait(1000);
        drawer.computeScroll();
        AppDriver.idle();
    }

    private static Map<String, Object> savedEntry(String postId, String timeStamp) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("postId", postId);
        entry.put("timeStamp", timeStamp);
        return entry;
    }

    /** Adds count posts with the given tag, each newer than the last; returns their titles. */
    private static List<String> addPosts(String word, int count, String tag) {
        List<String> titles = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            String date = String.valueOf(++lastDate);
            Map<String, Object> post = new HashMap<>();
            post.put("postId", "P" + date);
            post.put("postTitle", word + i + " title");
            post.put("postAuthor", "Team");
            post.put("postExcerpt", "Excerpt");
            post.put("postContent", "Content");
            post.put("postContentHTML", "<p>Content</p>");
            post.put("postDate", date);
            post.put("postDateToDisplay", "1 Jan");
            post.put("postExternalLink", "https://example.com");
            post.put("postExternalLinkText", "More");
            post.put("postTags", Arrays.asList(tag));
            post.put("postVideoId", word + i + " video");
            FirebaseFirestore.getInstance().document("Posts/P" + date).set(post);
            titles.add(word + i + " title");
        }
        return titles;
    }

    /** The titles of the newest posts in the store by postDate, newest first. */
    private static List<String> newestTitles(int count) {
        List<String> titles = new ArrayList<>();
        for (DocumentSnapshot post : FirebaseFirestore.getInstance().collection("Posts")
                .orderBy("postDate", Query.Direction.DESCENDING).limit(count).get().getResult()) {
            titles.add(post.getString("postTitle"));
        }
        return titles;
    }

    /** Signs in, starts the app and takes the community's Home tab to the home feed. */
    private static Activity home(String email) throws Exception {
        return AppDriver.next(selectHome(email));
    }

    /** Like home, but keeps the controller so the test can pause and resume the home feed. */
    private static ActivityController<MainActivity> homeController(String email) throws Exception {
        Intent intent = shadowOf(selectHome(email)).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppDriver.idle();
        return controller;
    }

    private static Activity selectHome(String email) throws Exception {
        AppDriver.signInWithProfile(email, "Feed Reader");
        Activity community = AppDriver.startInEnglish();
        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemHome);
        return community;
    }

    /** Scrolls the list to its last item as a finger would, so the scroll state changes. */
    private static void scrollToEnd(RecyclerView list) {
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.wait(3000);
    }

    private static List<String> titlesOf(List<PostsModel> posts) {
        List<String> titles = new ArrayList<>();
        for (PostsModel post : posts) {
            titles.add(post.getPostTitle());
        }
        return titles;
    }
}
