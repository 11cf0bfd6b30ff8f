package com.obtevik.karostartupclient;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start command (see the README), kept out of the test run: it launches the app from
 * its launcher with the sample data, lets the splash hand over, optionally taps a language
 * (-Dlanguage=english or hindi), then prints the screen and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = AppDriver.launch();
        AppDriver.wait(1500);
        activity = AppDriver.next(activity);
        String language = System.getProperty("language", "");
        if (!language.isEmpty()) {
            AppDriver.wait(2000);
            int card = activity.getResources().getIdentifier("btn_" + language, "id", activity.getPackageName());
            activity.findViewById(card).performClick();
            AppDriver.idle();
            activity = AppDriver.next(activity);
        }
        AppDriver.wait(2000);
        View root = activity.getWindow().getDecorView().getRootView();
        System.out.println("On screen: " + activity.getClass().getSimpleName());
        for (String text : AppDriver.texts(root)) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
