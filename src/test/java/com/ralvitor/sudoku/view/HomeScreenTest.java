/*
 * Tests the home screen's trophy count and Continue button against saved data, and a full
 * save-and-continue round trip, using GameScreenTest's helpers. Each setupActivity builds a fresh
 * home screen, which shows the saved state written just before it. The continue test plays a
 * little, destroys the game so it is saved, then resumes from Home and compares mode, counters,
 * cells and clock.
 */
package com.ralvitor.sudoku.view;

import static com.ralvitor.sudoku.view.GameScreenTest.editableCell;
import static com.ralvitor.sudoku.view.GameScreenTest.enter;
import static com.ralvitor.sudoku.view.GameScreenTest.newGame;
import static com.ralvitor.sudoku.view.GameScreenTest.text;
import static com.ralvitor.sudoku.view.GameScreenTest.touch;
import static com.ralvitor.sudoku.view.GameScreenTest.world;
import static com.ralvitor.sudoku.view.GameScreenTest.wrong;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.View;

import com.ralvitor.sudoku.AppTest;
import com.ralvitor.sudoku.PausableChronometer;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.SharedPrefUtils;
import com.ralvitor.sudoku.model.Board;
import com.ralvitor.sudoku.model.GameData;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class HomeScreenTest extends AppTest {

    @Test
    public void homeShowsTrophiesAndContinueOnlyForAnUnfinishedSave() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        View screen = home.getWindow().getDecorView();
        assertEquals("0", text(screen, R.id.txtTrophy));
        assertEquals(View.GONE, home.findViewById(R.id.btnContinue).getVisibility());

        SharedPrefsUtil.addDCGameWin();
        // Two daily challenge wins make the trophy count 2.
        SharedPrefsUtil.addDCGameWin();
        GameData saved = new GameData();
        // Saved mode 2 is shown as MASTER, together with the clock icon, next to Continue.
        saved.setGameMode(2);
        SharedPrefsUtil.saveGame(saved);
        home = Robolectric.setupActivity(HomeScreen.class);
        screen = home.getWindow().getDecorView();
        assertEquals("2", text(screen, R.id.txtTrophy));
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgClock).getVisibility());
        assertEquals("MASTER", text(screen, R.id.txtGameMode));

        // A completed save hides both Continue and the mode label.
        saved.setCompleted(true);
        SharedPrefsUtil.saveGame(saved);
        home = Robolectric.setupActivity(HomeScreen.class);
        assertEquals(View.GONE, home.findViewById(R.id.btnContinue).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.txtGameMode).getVisibility());
    }

    @Test
    public void continueResumesTheSavedGame() {
        ActivityController<GameScreen> controller = newGame(R.id.btnHard);
        GameScreen game = controller.get();
        Board.Cell cell = editableCell(game, 0);
        // The move leaves one mistake and one hint used, with 7 s on the clock.
        enter(game, cell, wrong(cell));
        touch(game, editableCell(game, 1));
        game.findViewById(R.id.btnHintImg).performClick();
        idle(7000);
        // Taking the controller through to destroy is what leaves the game saved for Continue.
        controller.pause().stop().destroy();
        // A daily challenge started in between sets the shared hint counter back to 3.
        SharedPrefUtils.getInstance(game).putInt("game_hint_count", 3);
        // The old cell objects are kept to compare against the resumed board.
        List<Board.Cell> before = world(game).getmBoard().getCells();

        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        assertEquals("MASTER", text(home.getWindow().getDecorView(), R.id.txtGameMode));
        home.findViewById(R.id.btnContinue).performClick();
        GameScreen again = follow(home, GameScreen.class);
        idle(300);

        View screen = again.getWindow().getDecorView();
        assertEquals("MASTER", text(screen, R.id.txtMode));
        assertEquals("Mistakes: 1/5", text(screen, R.id.txtMistake));
        // The resumed screen shows 2 hints, not the 3 just written, so the count comes from the
        // save.
        assertEquals("2", text(screen, R.id.btnHintCount));
        List<Board.Cell> after = world(again).getmBoard().getCells();
        // All 81 cells must match in both value and input.
        for (int i = 0; i < 81; i++) {
            assertEquals(before.get(i).getValue(), after.get(i).getValue());
            assertEquals(before.get(i).getInputValue(), after.get(i).getInputValue());
        }
        // Elapsed time is now minus the chronometer's base; it should be close to the 7 s played,
        // within 500 ms.
        long shown = SystemClock.elapsedRealtime() - ((PausableChronometer) again.findViewById(R.id.chronometer)).getBase();
        assertEquals(7000, shown, 500);
        touch(again, editableCell(again, 2));
        again.findViewById(R.id.btnHintImg).performClick();
        // Hints keep working after the resume: 2 goes down to 1.
        assertEquals("1", text(screen, R.id.btnHintCount));
    }
}
