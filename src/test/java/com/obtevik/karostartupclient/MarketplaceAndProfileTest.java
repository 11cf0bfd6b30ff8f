/*
 * Three end-to-end tests drive the app through AppDriver. They check the result both on screen and
 * in the Firestore and Storage instances the app writes to. The marketplace test seeds seven
 * products with rising timestamps and reads the expected newest-first order from Firestore. It
 * compares that order with the static Marketplace.productList as pages load, then posts one
 * product with a gallery picture and one without. The profile test posts a question and finds it,
 * clappable, in the account's activity feed. The settings test saves a new name and bio, then
 * reads them back from the Users document and the profile screen.
 */
package com.obtevik.karostartupclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.storage.FirebaseStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MarketplaceAndProfileTest {

    @Test
    public void marketplacePagesNewestFirstAndPostsAProductWithAnImage() throws Exception {
        // The products are posted by this signed-in user, except the oldest one.
        FirebaseUser user = AppDriver.signInWithProfile("market-seller@example.com", "Market Seller");
        long now = System.currentTimeMillis();
        // Loop values i = 1..7 give timestamps now+1..now+7, so Gadget 7 is the newest.
        for (int i = 1; i <= 7; i++) {
            // Timestamp is stored as a string, so Firestore orders it lexicographically. All seven
            // values have the same digit count, so that order matches the numeric one.
            String timestamp = "" + (now + i);
            Map<String, Object> product = new HashMap<>();
            // The id reuses the timestamp and matches the document path, so each product gets its
            // own document.
            product.put("ProductID", "PRD_" + timestamp);
            product.put("ProductName", "Gadget " + i);
            product.put("ProductDescription", "Useful");
            // The oldest one's poster has no user document.
            product.put("PostedBy", i == 1 ? "no-such-seller" : user.getUid());
            product.put("PostedByName", "Market Seller");
            product.put("Timestamp", timestamp);
            product.put("ContainsImage", false);
            FirebaseFirestore.getInstance().document("Marketplace/PRD_" + timestamp).set(product);
        }
        // The expected order comes from the same query the screen relies on, newest Timestamp
        // first and at most seven, rather than from a hardcoded list.
        List<String> names = new ArrayList<>();
        for (DocumentSnapshot product : FirebaseFirestore.getInstance().collection("Marketplace")
                .orderBy("Timestamp", Query.Direction.DESCENDING).limit(7).get().getResult()) {
            names.add(product.getString("ProductName"));
        }
        Activity community = AppDriver.startInEnglish();
        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemMarketplace);
        // The cast fails the test if the Marketplace tab opened any other screen.
        Marketplace market = (Marketplace) AppDriver.next(community);

        // The five newest first, and scrolling to the end brings the next ones.
        assertEquals(names.subList(0, 5), productNames());
        RecyclerView list = market.findViewById(R.id.recycler_questions);
        // Scrolling to the last loaded row asks for the next page, and the three-second wait gives
        // it time to arrive. productList may then hold more than seven, so only its first seven
        // are compared.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        AppDriver.wait(3000);
        assertEquals(names, productNames().subList(0, 7));
        // Its card, on a recycled holder, shows the default picture, not an earlier poster's photo.
        list.scrollToPosition(6);
        AppDriver.wait(100);
        ImageView poster = list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.prd_profileImage);
        assertNotNull(poster.getDrawable());
        // getCreatedFromResId proves the drawable was built from R.drawable.new_user, not loaded
        // from elsewhere.
        assertEquals(R.drawable.new_user, shadowOf(poster.getDrawable()).getCreatedFromResId());

        // Post a product with a picture picked from the gallery.
        market.findViewById(R.id.question_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.questionTextInput, "Solar Lamp");
        type(dialog, R.id.questionDescTextInput, "Lights a room");
        type(dialog, R.id.comapnyNameInput, "Surya Co");
        // The permission is granted before the image button is tapped. pickImage then expects that
        // tap to have started an activity for result.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.add_image_ques).performClick();
        pickImage(market);
        // cardView4 is the dialog's submit control. The idle lets the Firestore and Storage writes
        // finish.
        dialog.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();

        assertFalse(dialog.isShowing());
        // The newest product sits at index 0 of the static list, so the one just posted is read
        // from there.
        ProductModel posted = Marketplace.productList.get(0);
        assertEquals("Solar Lamp", posted.getProductName());
        Map<String, Object> stored = FirebaseFirestore.getInstance().document("Marketplace/" + posted.getProductID()).get().getResult().getData();
        assertEquals("Surya Co", stored.get("CompanyName"));
        assertEquals(true, stored.get("ContainsImage"));
        // 1 << 20 is 1,048,576 bytes, the largest download getBytes accepts here. The 64x48 PNG is
        // far below it, so success means the upload exists.
        assertTrue(FirebaseStorage.getInstance().getReference("Marketplace/" + posted.getProductID()).getBytes(1 << 20).isSuccessful());

        // The next product, posted without a picture, has none.
        AppDriver.wait(1000);
        market.findViewById(R.id.question_text).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // No company name and no picture are given this time.
        type(dialog, R.id.questionTextInput, "Desk Fan");
        type(dialog, R.id.questionDescTextInput, "Cools a room");
        dialog.findViewById(R.id.cardView4).performClick();
        AppDriver.idle();
        String plain = Marketplace.productList.get(0).getProductID();
        assertEquals(false, FirebaseFirestore.getInstance().document("Marketplace/" + plain).get().getResult().get("ContainsImage"));
        list.scrollToPosition(0);
        AppDriver.wait(100);
        // A product without an image hides its picture view entirely (GONE), not just leaves it
        // empty.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_prd).getVisibility());
    }

    @Test
    // A phone-sized screen: on Robolectric's default 320x470dp the profile header leaves the feed no height.
    @Config(qualifiers = "w360dp-h640dp")
    public void askedQuestionShowsInTheActivityFeedOfTheProfile() throws Exception {
        // The fresh profile has no earlier activity, so the question posted below is the feed's
        // only entry.
        FirebaseUser user = AppDriver.signInWithProfile("profile-asker@example.com", "Profile Asker");
        Activity community = AppDriver.startInEnglish();

        community.findViewById(R.id.question_text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.questionTextInput, "Who funds hardware startups?");
        type(dialog, R.id.questionDescTextInput, "Looking for seed investors");
        dialog.findViewById(R.id.cardView4).performClick();
        // Idling lets the question write and the activity entry finish before the profile is
        // opened.
        AppDriver.idle();

        // The bottom bar's Account item opens the user's own profile with the question in its feed.
        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemAccount);
        Activity profile = AppDriver.next(community);
        assertEquals(UserProfile.class, profile.getClass());
        // The Account item passes the signed-in uid as the UserID extra, so the profile shown is
        // the user's own.
        assertEquals(user.getUid(), profile.getIntent().getStringExtra("UserID"));
        AppDriver.wait(100); // Lets the list lay out the rows that arrived.
        List<String> shown = AppDriver.texts(profile.findViewById(R.id.recycler_activity));
        // The message argument prints every shown text if the check fails.
        assertTrue(shown.toString(), shown.contains("Posted"));
        assertTrue(shown.toString(), shown.contains("Who funds hardware startups?"));
        // A signed-in user's clap there counts.
        View asked = ((RecyclerView) profile.findViewById(R.id.recycler_activity)).getChildAt(0);
        asked.findViewById(R.id.clap_card).performClick();
        AppDriver.idle();
        assertEquals("1 Likes", ((TextView) asked.findViewById(R.id.claps_ques)).getText().toString());
    }

    @Test
    public void accountSettingsSaveNameAndBioToTheProfile() throws Exception {
        // The profile starts as Old Name so the settings screen has a stored value to show and
        // replace.
        FirebaseUser user = AppDriver.signInWithProfile("account-editor@example.com", "Old Name");
        Activity community = AppDriver.startInEnglish();
        ((BottomNavigationView) community.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemHome);
        Activity home = AppDriver.next(community);

        home.findViewById(R.id.btn_userAccount).performClick();
        Activity account = AppDriver.next(home);
        // The settings screen loads the stored name into its field.
        assertEquals("Old Name", ((TextView) account.findViewById(R.id.name)).getText().toString());
        ((TextView) account.findViewById(R.id.name)).setText("New Name");
        ((TextView) account.findViewById(R.id.bio)).setText("Builds drones");
        // The Save button shows once a field changes.
        assertEquals(View.VISIBLE, account.findViewById(R.id.save).getVisibility());
        account.findViewById(R.id.save).performClick();
        AppDriver.idle();
        // A successful save finishes the settings activity.
        assertTrue(account.isFinishing());

        // The stored document is read back to check what the save wrote, not just what the screen
        // shows.
        Map<String, Object> stored = FirebaseFirestore.getInstance().document("Users/" + user.getUid()).get().getResult().getData();
        assertEquals("New Name", stored.get("Name"));
        assertEquals("Builds drones", stored.get("Bio"));
        // The uid shown for a profile with no e-mail or phone is not stored as its e-mail.
        assertEquals(null, stored.get("Email"));

        // The profile, from the home bottom bar, shows the saved name and bio.
        ((BottomNavigationView) home.findViewById(R.id.bottom_navView)).setSelectedItemId(R.id.bnav_itemAccount);
        // The profile is opened from the home screen's own bar, after the settings activity has
        // finished.
        Activity profile = AppDriver.next(home);
        assertEquals("New Name", ((TextView) profile.findViewById(R.id.user_name)).getText().toString());
        assertEquals("Builds drones", ((TextView) profile.findViewById(R.id.bio)).getText().toString());
    }

    /**
     * Sets text on the EditText inside the TextInputLayout with the given id in the dialog. It
     * throws a NullPointerException if the dialog lacks that id.
     */
    private static void type(Dialog dialog, int inputLayout, String text) {
        ((TextInputLayout) dialog.findViewById(inputLayout)).getEditText().setText(text);
    }

    /** Answers the picker the app started with a picture from the gallery. */
    private static void pickImage(Activity activity) {
        // Takes, and removes from the shadow's queue, the intent the activity last started for a
        // result. A tap that started nothing leaves this null.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The shadow content resolver serves this URI with the PNG bytes registered below.
        Uri uri = Uri.parse("content://media/external/images/media/42");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Builds a 64x48 bitmap and compresses it as PNG. PNG is lossless, so the quality value of
        // 100 has no effect.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Delivers RESULT_OK with the URI as data, as if the user had chosen that picture in the
        // gallery.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /**
     * Lists product names in the order of the static Marketplace.productList, which holds whatever
     * the screen last loaded.
     */
    private static List<String> productNames() {
        List<String> names = new ArrayList<>();
        for (ProductModel product : Marketplace.productList) {
            names.add(product.getProductName());
        }
        return names;
    }
}
