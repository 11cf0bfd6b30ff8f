/*
 * A Robolectric test of app launch with nobody signed in: the splash screen sets up its static
 * Firestore and Algolia clients and records that no user is logged in, then finishes and hands
 * over to LanguageSelection.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherSetsUpSharedStateAndHandsOverToLanguageSelection() throws Exception {
        // Clears any user left in the process-wide FirebaseAuth instance, so isLoggedIn can only
        // be false.
        FirebaseAuth.getInstance().signOut();
        Activity splash = AppDriver.launch();
        assertTrue(splash instanceof KaroStartupClientSplash);
        assertNotNull(KaroStartupClientSplash.firestore);
        assertNotNull(KaroStartupClientSplash.algoliaClient);
        assertFalse(KaroStartupClientSplash.isLoggedIn);

        AppDriver.wait(1500);
        assertTrue(splash.isFinishing());
        Activity next = AppDriver.next(splash);
        assertEquals(LanguageSelection.class, next.getClass());
    }
}
