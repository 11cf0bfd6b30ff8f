/*
 * One test searches while signed out after skipping login. It checks which result types appear and
 * how the posts toggle reruns the query. types reduces the activity's list_searchItems to its
 * distinct item types. Finally it checks that Account and Saved Posts raise the login alert
 * without leaving the search screen.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void searchListsMatchingUsersQuestionsAndPostsAndTheTogglesFilterThem() throws Exception {
        // Signing out and skipping login reaches the community without a user.
        FirebaseAuth.getInstance().signOut();
        Activity login = AppDriver.startInEnglish();
        login.findViewById(R.id.btn_skipLogin).performClick();
        Activity community = AppDriver.next(login);
        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemSearch);
        Activity search = AppDriver.next(community);
        SearchView searchView = search.findViewById(R.id.searchView);

        // A toggle tapped before any search has no query to repeat.
        search.findViewById(R.id.tb_posts).performClick();
        // Tapping a toggle with no query entered only shows this toast.
        assertEquals("Please Enter Search Query...", ShadowToast.getTextOfLatestToast());

        final SearchActivity screen = (SearchActivity) search;
        // The second argument submits the query as if the user pressed search.
        searchView.setQuery("startup", true);
        AppDriver.waitFor(() -> !screen.list_searchItems.isEmpty());
        // After the earlier tap on the posts toggle, the first results hold users and questions
        // but no posts.
        assertEquals(new HashSet<>(Arrays.asList("Users", "Questions")), types(screen));

        // Tapping the same toggle again reruns the query, and posts join the results.
        search.findViewById(R.id.tb_posts).performClick();
        AppDriver.waitFor(() -> types(screen).contains("Posts"));
        assertEquals(new HashSet<>(Arrays.asList("Users", "Questions", "Posts")), types(screen));
        RecyclerView results = search.findViewById(R.id.recycler_search);
        // The adapter shows exactly the items in list_searchItems.
        assertEquals(screen.list_searchItems.size(), results.getAdapter().getItemCount());

        // Signed out, Account and Saved Posts show the login alert and the search stays open.
        ((BottomNavigationView) search.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemAccount);
        // The alert's title view is found by AppCompat's alertTitle id and must read the
        // login_required string.
        assertEquals(search.getString(R.string.login_required),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        ((NavigationView) search.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_itemSaved, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // No activity was started, and the search screen stays open.
        assertNull(shadowOf(search).getNextStartedActivity());
        assertFalse(search.isFinishing());
    }

    /**
     * Collects the distinct getItemType values, so duplicates and order do not matter.
     */
    private static Set<String> types(SearchActivity search) {
        Set<String> types = new HashSet<>();
        for (SearchModel item : search.list_searchItems) {
            types.add(item.getItemType());
        }
        return types;
    }
}
