/*
 * Tests the statistics and help screens opened from Home, both built from a TabLayout over a
 * ViewPager. The counters are seeded in SharedPrefsUtil and Statistic before the screen opens, and
 * page() finds the page currently shown so its text can be read after a tab is selected.
 */
package com.ralvitor.sudoku.view;

import static com.ralvitor.sudoku.view.GameScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ralvitor.sudoku.AppTest;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.model.Statistic;
import com.ralvitor.sudoku.model.World;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StatisticScreenTest extends AppTest {

    /**
     * The current page: pages are laid out side by side, a pager's width apart.
     */
    private static View page(ViewPager pager) {
        // Waits for the page change to settle before reading positions.
        idle(1000);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Page n sits at n times the pager width; with a width of 480, item 1 is the child
            // whose left edge is 480.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    @Test
    public void aTabPerModeWithItsCounts() {
        int medium = World.GAME_MODE.INTERMEDIATE.ordinal();
        for (int i = 0; i < 4; i++) {
            // Intermediate gets 4 played, 3 won and 1 won without mistakes; the daily challenge
            // gets 3 played and 1 won.
            SharedPrefsUtil.addGamePlayed(medium);
        }
        for (int i = 0; i < 3; i++) {
            SharedPrefsUtil.addGameWin(medium);
        }
        SharedPrefsUtil.addGameWinWithoutMistake(medium);
        SharedPrefsUtil.addDCGamePlayed();
        SharedPrefsUtil.addDCGamePlayed();
        SharedPrefsUtil.addDCGamePlayed();
        SharedPrefsUtil.addDCGameWin();
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        // 3 725 000 ms is 3725 s, that is 1 h 2 min 5 s, shown as 01:02:05.
        Statistic.getInstance(home).setGameStats(World.GAME_MODE.INTERMEDIATE, 3_725_000);
        home.findViewById(R.id.btnStats).performClick();
        StatisticScreen screen = follow(home, StatisticScreen.class);

        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        ViewPager pager = screen.findViewById(R.id.viewPager);
        assertEquals(5, tabs.getTabCount());
        assertEquals("DAILY CHALLENGE", tabs.getTabAt(4).getText().toString());

        View beginner = page(pager);
        assertEquals("0", text(beginner, R.id.txtGameStarted));
        // With no games played, the rate shows 0.0% and the best time shows "-".
        assertEquals("0.0%", text(beginner, R.id.txtWinRate));
        assertEquals("-", text(beginner, R.id.txtBestTime));
        // The cups card appears only on the daily challenge tab, the last of the five.
        assertEquals(View.GONE, beginner.findViewById(R.id.cardViewCups).getVisibility());

        tabs.getTabAt(1).select();
        View intermediate = page(pager);
        assertEquals("4", text(intermediate, R.id.txtGameStarted));
        assertEquals("3", text(intermediate, R.id.txtGameWin));
        // 3 wins out of 4 games gives 75.0%.
        assertEquals("75.0%", text(intermediate, R.id.txtWinRate));
        assertEquals("1", text(intermediate, R.id.txtGameNoMistake));
        assertEquals("01:02:05", text(intermediate, R.id.txtBestTime));

        tabs.getTabAt(4).select();
        View daily = page(pager);
        assertEquals(View.VISIBLE, daily.findViewById(R.id.cardViewCups).getVisibility());
        assertEquals("1", text(daily, R.id.txtCups));
        // 1 win out of 3 is shown unrounded.
        assertEquals("33.333336%", text(daily, R.id.txtWinRate));

        screen.findViewById(R.id.btnBack).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpHasThreePagesWithTabs() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.btnInfo).performClick();
        HelpScreen help = follow(home, HelpScreen.class);
        TabLayout tabs = help.findViewById(R.id.tabLayout);
        ViewPager pager = help.findViewById(R.id.viewPager);
        assertEquals(3, tabs.getTabCount());
        int[] steps = {R.drawable.step1, R.drawable.step2, R.drawable.step3};
        // Each of the three help tabs shows its own step image.
        for (int i = 0; i < 3; i++) {
            tabs.getTabAt(i).select();
            ImageView image = page(pager).findViewById(R.id.imageView);
            assertEquals(steps[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
        help.findViewById(R.id.btnBack).performClick();
        assertTrue(help.isFinishing());
    }
}
