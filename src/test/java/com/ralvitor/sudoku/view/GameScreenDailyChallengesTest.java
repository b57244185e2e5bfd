/*
 * Tests the daily-challenge calendar screen under a German locale. A day cell is found by its tag,
 * an English day-Month-year string, and its state is read from the drawable resource its
 * background was created from. The grid's adapter reports the selected day and month. The tests
 * page months with the previous and next buttons, pick days, and start puzzles through GameScreen.
 * They then reopen the calendar to check the half-complete and trophy markers and the counters in
 * SharedPrefsUtil.
 */
package com.ralvitor.sudoku.view;

import static com.ralvitor.sudoku.view.GameScreenTest.editableCell;
import static com.ralvitor.sudoku.view.GameScreenTest.enter;
import static com.ralvitor.sudoku.view.GameScreenTest.fillBoard;
import static com.ralvitor.sudoku.view.GameScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvitor.sudoku.AppTest;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.Utils;
import com.ralvitor.sudoku.calender.GridCellAdapter;
import com.ralvitor.sudoku.model.Board;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Runs in German: the calendar's cells name their months in English whatever the language.
 */
@Config(qualifiers = "de")
public class GameScreenDailyChallengesTest extends AppTest {

    /**
     * Advancing the looper 100 ms first lets the grid lay out its children after a page change. A
     * missing tag fails the test here instead of returning null.
     */
    private static TextView day(GameScreenDailyChallenges screen, String tag) {
        idle(100);
        GridView grid = screen.findViewById(R.id.calendar);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (tag.equals(grid.getChildAt(i).getTag())) {
                return (TextView) grid.getChildAt(i);
            }
        }
        throw new AssertionError("no day " + tag);
    }

    /**
     * Locale.ENGLISH keeps month names in English whatever the test language, so the tag matches
     * the cells' tags.
     */
    private static String tag(Calendar date) {
        return new SimpleDateFormat("d-MMMM-yyyy", Locale.ENGLISH).format(date.getTime());
    }

    /**
     * Compares backgrounds by the drawable resource ID they were inflated from, not by drawable
     * objects.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static GridCellAdapter adapter(GameScreenDailyChallenges screen) {
        return (GridCellAdapter) ((GridView) screen.findViewById(R.id.calendar)).getAdapter();
    }

    @Test
    public void theCalendarCirclesTodayAndKeepsLaterDaysInert() {
        // When the screen opens, it shows the current month's title and puts the selection circle
        // on today's cell.
        GameScreenDailyChallenges screen = Robolectric.setupActivity(GameScreenDailyChallenges.class);
        Calendar today = Calendar.getInstance();
        assertEquals(DateFormat.format("MMMM yyyy", today).toString(), text(screen.getWindow().getDecorView(), R.id.currentMonth));
        assertEquals(R.drawable.circle_selecter_date, background(day(screen, tag(today))));

        // The first day of next month is in the future, so it is drawn grey and a tap on it must
        // leave the selection on today.
        screen.findViewById(R.id.nextMonth).performClick();
        Calendar later = Calendar.getInstance();
        later.add(Calendar.MONTH, 1);
        later.set(Calendar.DAY_OF_MONTH, 1);
        TextView laterDay = day(screen, tag(later));
        assertEquals(Color.LTGRAY, laterDay.getCurrentTextColor());
        laterDay.performClick();
        assertEquals(today.get(Calendar.DAY_OF_MONTH), adapter(screen).getSelectedDay());
        assertEquals(today.get(Calendar.MONTH), adapter(screen).getSelectedMonth());

        // Two steps back from next month reach last month, where past days are white and can be
        // picked.
        screen.findViewById(R.id.prevMonth).performClick();
        screen.findViewById(R.id.prevMonth).performClick();
        Calendar earlier = Calendar.getInstance();
        earlier.add(Calendar.MONTH, -1);
        earlier.set(Calendar.DAY_OF_MONTH, 1);
        TextView earlierDay = day(screen, tag(earlier));
        assertEquals(Color.WHITE, earlierDay.getCurrentTextColor());
        earlierDay.performClick();
        // A tap on a past day moves the selection circle to that cell.
        assertEquals(R.drawable.circle_selecter_date, background(day(screen, tag(earlier))));

        // Paging back must end at July 2020: the previous button stays visible on every later
        // month and turns invisible on that one. The expected title is formatted in the test's
        // German locale, as the screen's title is.
        String first = DateFormat.format("MMMM yyyy", new GregorianCalendar(2020, Calendar.JULY, 1)).toString();
        while (!first.equals(text(screen.getWindow().getDecorView(), R.id.currentMonth))) {
            assertEquals(View.VISIBLE, screen.findViewById(R.id.prevMonth).getVisibility());
            screen.findViewById(R.id.prevMonth).performClick();
        }
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.prevMonth).getVisibility());
    }

    @Test
    public void pagingFromTheThirtyFirstTitlesEachMonth() throws Exception {
        GameScreenDailyChallenges screen = Robolectric.setupActivity(GameScreenDailyChallenges.class);
        // As if the screen was opened on a 31st.
        Field field = GameScreenDailyChallenges.class.getDeclaredField("monthCalendar");
        // monthCalendar is private, so reflection sets it to 31 January to check that paging from
        // the end of a month does not skip a shorter month.
        field.setAccessible(true);
        ((Calendar) field.get(screen)).set(2026, Calendar.JANUARY, 31);
        // The expected title starts from the current month on day 1, so adding a month to it never
        // overflows. Twelve clicks check a full year of titles.
        Calendar month = Calendar.getInstance();
        month.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < 12; i++) {
            screen.findViewById(R.id.nextMonth).performClick();
            month.add(Calendar.MONTH, 1);
            assertEquals(DateFormat.format("MMMM yyyy", month).toString(), text(screen.getWindow().getDecorView(), R.id.currentMonth));
        }
    }

    @Test
    public void aPickedDayPlaysItsPuzzleAndShowsWhenStartedAndWon() throws Exception {
        // The 10th of last month is always in the past, so it can be picked and played.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.MONTH, -1);
        date.set(Calendar.DAY_OF_MONTH, 10);
        // The key is built with the adapter's own formatter, and both the intent's date extra and
        // the game's mode label must equal it.
        String key = GridCellAdapter.dateFormatter.format(date.getTime());

        GameScreenDailyChallenges screen = Robolectric.setupActivity(GameScreenDailyChallenges.class);
        screen.findViewById(R.id.prevMonth).performClick();
        day(screen, tag(date)).performClick();
        screen.findViewById(R.id.btnPlay).performClick();
        // Idling lets Play's delayed start run. peek leaves the intent queued so followWith can
        // still take it below.
        idle(200);
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        assertEquals(key, intent.getStringExtra("date"));
        JSONArray levels = Utils.readAsset(screen.getAssets(), "levels/dc_medium.json");
        // The puzzle passed to the game must be the row of dc_medium.json that getDCLevel picks
        // for the date, taken modulo the number of levels.
        assertEquals(levels.getJSONArray(Utils.getDCLevel(date) % levels.length()).toString(), intent.getStringExtra("level"));
        // Pressing Play counts one daily game as played.
        assertEquals(1, SharedPrefsUtil.getDCGamePlayed());

        ActivityController<GameScreen> controller = followWith(screen, GameScreen.class);
        GameScreen game = controller.get();
        idle(300);
        assertEquals(key, text(game.getWindow().getDecorView(), R.id.txtMode));
        // Enter one correct value, then tear the game down as the system would. Reopening must
        // then show the day as half complete and restore that value.
        Board.Cell cell = editableCell(game, 0);
        enter(game, cell, cell.getCorrectValue());
        controller.pause().stop().destroy();

        screen = Robolectric.setupActivity(GameScreenDailyChallenges.class);
        screen.findViewById(R.id.prevMonth).performClick();
        // A day that was started but not finished shows the half-complete circle.
        assertEquals(R.drawable.ic_half_complete_circle, background(day(screen, tag(date))));
        day(screen, tag(date)).performClick();
        screen.findViewById(R.id.btnPlay).performClick();
        idle(200);
        game = follow(screen, GameScreen.class);
        idle(300);
        assertEquals(cell.getCorrectValue(), editableCell(game, 0).getInputValue());
        // Filling the rest wins: the game finishes, wins reach 1, and played stays at 1 because
        // replaying the same day is not counted again.
        fillBoard(game);
        assertTrue(game.isFinishing());
        assertEquals(1, SharedPrefsUtil.getDCGameWin());
        assertEquals(1, SharedPrefsUtil.getDCGamePlayed());

        // Freezes frame callbacks for the rest of the test before the calendar is reopened.
        ShadowChoreographer.setPaused(true);
        screen = Robolectric.setupActivity(GameScreenDailyChallenges.class);
        screen.findViewById(R.id.prevMonth).performClick();
        idle(100);
        GridView grid = screen.findViewById(R.id.calendar);
        View won = null;
        // The won day is found by its trophy background, not by its tag, because its tag is empty.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (background(grid.getChildAt(i)) == R.drawable.ic_trophy_icon) {
                won = grid.getChildAt(i);
            }
        }
        // The empty tag is what stops a tap on the won day from selecting it.
        assertEquals("", won.getTag());
        won.performClick();
        screen.findViewById(R.id.btnPlay).performClick();
        idle(200);
        // The tap did not pick the won day: Play opens today's puzzle.
        assertEquals(GridCellAdapter.dateFormatter.format(Calendar.getInstance().getTime()),
                shadowOf(screen).getNextStartedActivity().getStringExtra("date"));
    }
}
