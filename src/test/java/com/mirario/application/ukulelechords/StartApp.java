/*
 * Launches the app once and saves a PNG of its first screen, using Robolectric's test runner only
 * as a host; nothing is asserted.
 */
package com.mirario.application.ukulelechords;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way the phone does, with Robolectric as the phone: ChordActivity from the
 * launcher intent. Writes a picture of the screen to target/ and prints the title. Not a test of
 * the normal run: start it with mvn -q test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The same action and category as the launcher, so the activity sees what a real start
        // sees.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ChordActivity activity = Robolectric.buildActivity(ChordActivity.class, launcher).setup().get();

        View decor = activity.getWindow().getDecorView();
        // The decor has a nonzero size only because setup() has already laid the window out.
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // Native graphics mode draws real pixels here.
        decor.draw(new Canvas(screen));
        // The path is relative to the working directory, which is the module root when Maven runs
        // the tests.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("screen: " + png);
    }
}
