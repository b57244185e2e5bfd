/*
 * Runs the app's start path under Robolectric. It sets up the splash activity, advances the main
 * looper 600 ms, and follows the activity it started to the home screen. It then polls for the
 * more-apps catalogue and reports whether it was cached. Finally it lays the home window out at
 * 480 by 800 pixels, draws it into a bitmap and writes it out as a PNG, printing where it went.
 */
package com.ralvitor.sudoku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralvitor.sudoku.moregame.FetchData;
import com.ralvitor.sudoku.utils.SharedPrefsHelper;
import com.ralvitor.sudoku.view.HomeScreen;
import com.ralvitor.sudoku.view.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (start.sh), not part of the test suite: opens the launcher activity, waits
 * out the splash, then draws the home screen to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        idle(600);
        HomeScreen home = follow(splash, HomeScreen.class);
        // The fetch is not awaited in any other way, so this polls up to 50 times at 100 ms, about
        // five seconds, and stops as soon as a value is stored.
        for (int i = 0; i < 50 && SharedPrefsHelper.getInstance().get(FetchData.MORE_APP_DATA) == null; i++) {
            Thread.sleep(100);
        }
        String apps = SharedPrefsHelper.getInstance().get(FetchData.MORE_APP_DATA);
        System.out.println("More-apps catalogue cached: " + (apps == null ? "nothing" : apps.length() + " characters"));

        View screen = home.getWindow().getDecorView();
        // The decor view is measured and laid out at a fixed size by hand, since drawing it needs
        // real dimensions.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen: " + file);
    }
}
