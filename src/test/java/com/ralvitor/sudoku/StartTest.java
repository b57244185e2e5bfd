/*
 * Checks launch timing: 300 ms in, the splash is still open; by 600 ms it is finishing, and the
 * activity it started must be HomeScreen with its play button.
 */
package com.ralvitor.sudoku;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ralvitor.sudoku.utils.CoreApp;
import com.ralvitor.sudoku.view.HomeScreen;
import com.ralvitor.sudoku.view.SplashScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {

    @Test
    public void splashOpensHomeAfter500ms() {
        // Helpers reach preferences through CoreApp, so it must exist before any activity starts.
        assertNotNull(CoreApp.getInstance());
        SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
        idle(300);
        assertTrue(!splash.isFinishing());
        idle(300);
        assertTrue(splash.isFinishing());
        HomeScreen home = follow(splash, HomeScreen.class);
        assertNotNull(home.findViewById(R.id.btnPlayRegular));
    }
}
