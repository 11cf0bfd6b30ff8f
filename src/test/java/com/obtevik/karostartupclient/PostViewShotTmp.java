package com.obtevik.karostartupclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PostViewShotTmp {
    @Test
    public void shot() throws Exception {
        Map<String, Object> post = new HashMap<>();
        post.put("postId", "shot"); post.put("postTitle", "How Gaadi Logistics Got Its First 100 Customers");
        post.put("postAuthor", "KaroStartup Team"); post.put("postDateToDisplay", "1 Jan 2025");
        post.put("postContentHTML", "<p>Aarav Sharma started <b>Gaadi Logistics</b> with one truck.</p><p>Second paragraph here.</p>");
        post.put("postExternalLink", "https://example.com/post"); post.put("postExternalLinkText", "Read the full story");
        post.put("postTags", Arrays.asList("Startup Stories", "Inspiring Stories")); post.put("postVideoId", "abc");
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("Posts/shot").set(post);
        Map<String, Object> c = new HashMap<>();
        c.put("commentId", "c1"); c.put("postId", "shot"); c.put("userId", "u2"); c.put("userName", "Priya Nair"); c.put("userComment", "Great story!"); c.put("timestamp", "1"); c.put("clappers", Arrays.asList("u1"));
        com.google.firebase.firestore.FirebaseFirestore.getInstance().document("Posts/shot/Comments/c1").set(c);
        AppDriver.signInWithProfile("shot@example.com", "Shot");
        AppDriver.launch();
        PostView pv = (PostView) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), PostView.class).putExtra("postId", "shot"));
        save(pv, "/tmp/build-postview/shot1.png");
        AppDriver.waitFor(() -> pv.personLoader.mData != null);
        ((EditText) pv.findViewById(R.id.text_editor)).append("@a");
        AppDriver.idle();
        AppDriver.wait(100);
        save(pv, "/tmp/build-postview/shot2.png");
    }
    static void save(PostView pv, String f) throws Exception {
        AppDriver.wait(100);
        View root = pv.getWindow().getDecorView().getRootView();
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
    }
}
