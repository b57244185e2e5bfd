/*
 * Drives AppRater through launches under Robolectric, both through HomeScreen setup and by direct
 * calls. The stored first-launch time is set directly so that the day threshold can be met without
 * waiting. ShadowAlertDialog remembers the last dialog shown, so checks reset it and then read
 * whether a launch produced a new one.
 */
package com.ralvitor.sudoku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralvitor.sudoku.view.HomeScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppRaterTest extends AppTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Calls app_launched with the home activity as context and returns the dialog that call
     * showed, or null if it showed none.
     */
    private static AlertDialog launch(HomeScreen home) {
        ShadowAlertDialog.reset();
        AppRater.app_launched(home);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Writes the key AppRater reads, moving the first launch back by whole days from now.
     */
    private static void launchedFirst(long daysAgo) {
        SharedPrefUtils.getInstance(RuntimeEnvironment.getApplication())
                .putLong("rate_first_launch", System.currentTimeMillis() - daysAgo * DAY);
    }

    @Test
    public void homeAsksForARatingOnceLaunchesAndDaysAreDue() {
        // All five launches fall on the first day, so none prompts, even though the fifth reaches
        // the launch count.
        for (int i = 0; i < 5; i++) {
            Robolectric.setupActivity(HomeScreen.class);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The count is already 5, so backdating the first launch by 4 days lets the sixth launch
        // meet both thresholds.
        launchedFirst(4);
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.ralvitor.sudoku", store.getDataString());

        // Rating set the stop flag, so neither a 10-day age nor another launch brings the dialog
        // back.
        ShadowAlertDialog.reset();
        launchedFirst(10);
        Robolectric.setupActivity(HomeScreen.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterStartsTheCountAgainAndNoThanksStopsIt() {
        // The setup launch counts as the first and stamps the time. The loop's three direct calls
        // then bring the count to 4, and the next call prompts.
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        launchedFirst(4);
        for (int i = 2; i < 5; i++) {
            assertNull(launch(home));
        }
        launch(home).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(0);
        // "Later" reset the count to 0 and the time to now. Backdating again leaves only the count
        // to rebuild: four silent calls, and the fifth prompts.
        launchedFirst(4);
        for (int i = 1; i < 5; i++) {
            assertNull(launch(home));
        }
        AlertDialog dialog = launch(home);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        // After "No, thanks", neither the first launch's age nor another launch shows the dialog.
        launchedFirst(30);
        assertNull(launch(home));
    }
}
