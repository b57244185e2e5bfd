/*
 * Robolectric tests that drive the game screen through its own widgets and then check the board,
 * the on-screen text and what was saved. newGame goes Home, Play, a difficulty, then idles so the
 * board exists. world reaches the board through the surface view, editableCell picks a cell, and
 * touch and enter select it and press a digit button. The tests then read cell values from the
 * model and counters from SharedPrefsUtil and Statistic. Within one test, calls build on the state
 * the earlier calls left behind, so their order matters.
 */
package com.ralvitor.sudoku.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitor.sudoku.AppTest;
import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.PausableChronometer;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.SharedPrefUtils;
import com.ralvitor.sudoku.model.Board;
import com.ralvitor.sudoku.model.Statistic;
import com.ralvitor.sudoku.model.World;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Scanner;

public class GameScreenTest extends AppTest {
    /**
     * Indexed by digit value, so DIGITS[d] is the button for d from 1 to 9; slot 0 is only a
     * filler that keeps the indexes aligned.
     */
    static final int[] DIGITS = {0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
            R.id.btn8, R.id.btn9};

    /**
     * Home, Play, a difficulty: the game screen once its board has loaded.
     */
    static ActivityController<GameScreen> newGame(int difficulty) {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.btnPlayRegular).performClick();
        ShadowDialog.getLatestDialog().findViewById(difficulty).performClick();
        // followWith hands back the controller rather than the activity, so callers like the
        // continue test can drive the lifecycle themselves.
        ActivityController<GameScreen> game = followWith(home, GameScreen.class);
        idle(1300);
        return game;
    }

    static World world(GameScreen game) {
        // The World view is the first child of the surfaceView container; the tests read the board
        // and the pause flag through it.
        return (World) ((ViewGroup) game.findViewById(R.id.surfaceView)).getChildAt(0);
    }

    /**
     * The count goes down only on editable cells, because && stops before skip-- on the others, so
     * skip n returns the (n+1)th editable cell in board order; skip 2 gives the third one.
     */
    static Board.Cell editableCell(GameScreen game, int skip) {
        for (Board.Cell cell : world(game).getmBoard().getCells()) {
            if (cell.isEditable() && skip-- == 0) {
                return cell;
            }
        }
        // Reached only when the board has no more than skip editable cells.
        throw new AssertionError("no editable cell");
    }

    static void touch(GameScreen game, Board.Cell cell) {
        // A single ACTION_DOWN at the centre of the cell's rectangle, with no ACTION_UP, is enough
        // to select the cell.
        world(game).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
                cell.getRectF().centerX(), cell.getRectF().centerY(), 0));
    }

    static void enter(GameScreen game, Board.Cell cell, int digit) {
        // The touch must come first: the digit button writes to whichever cell is selected.
        touch(game, cell);
        game.findViewById(DIGITS[digit]).performClick();
    }

    static int wrong(Board.Cell cell) {
        // Maps 1 to 8 onto 2 to 9 and 9 onto 1, so the result is always a digit other than the
        // correct one; correct 9 gives 9 % 9 + 1 = 1, and correct 4 gives 5.
        return cell.getCorrectValue() % 9 + 1;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int image(View root, int id) {
        // Returns the resource id the ImageView's drawable was built from, so the tests can tell
        // which icon is shown.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void fillBoard(GameScreen game) {
        for (Board.Cell cell : world(game).getmBoard().getCells()) {
            // Cells that already hold any input, right or wrong, are skipped, so a wrong entry
            // left on the board stops it from completing.
            if (cell.isEditable() && cell.getInputValue() == 0) {
                enter(game, cell, cell.getCorrectValue());
            }
        }
    }

    @Test
    public void newGameLoadsAPuzzleOfThatLevel() throws Exception {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.btnPlayRegular).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Opened from Home, the difficulty dialog hides Restart, because there is no game to
        // restart yet.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnRestart).getVisibility());
        dialog.findViewById(R.id.btnHard).performClick();
        GameScreen game = follow(home, GameScreen.class);
        idle(1300);

        assertEquals("MASTER", text(game.getWindow().getDecorView(), R.id.txtMode));
        StringBuilder givens = new StringBuilder();
        // Row is the outer loop and the index is column * 9 + row, so the first nine characters
        // come from indexes 0, 9, 18 … 72.
        for (int row = 0; row < 9; row++) {
            for (int column = 0; column < 9; column++) {
                givens.append(world(game).getmBoard().getCells().get(column * 9 + row).getValue());
            }
        }
        try (InputStream in = game.getAssets().open("levels/hard.json")) {
            // The \A delimiter makes the whole asset a single token, and the test checks that the
            // quoted givens string is one of its entries.
            assertTrue(new Scanner(in).useDelimiter("\\A").next().contains("\"" + givens + "\""));
        }
        // The Hard button counts as one game played in MASTER mode.
        assertEquals(1, SharedPrefsUtil.getGamePlayed(World.GAME_MODE.MASTER.ordinal()));
    }

    @Test
    public void digitsGoToTheTouchedCellAndAWrongOneIsAMistake() {
        GameScreen game = newGame(R.id.btnEasy).get();
        Board.Cell first = editableCell(game, 0);
        Board.Cell second = editableCell(game, 1);
        enter(game, first, first.getCorrectValue());
        assertEquals(first.getCorrectValue(), first.getInputValue());
        // A correct digit leaves the counter at 0.
        assertEquals("Mistakes: 0/5", text(game.getWindow().getDecorView(), R.id.txtMistake));

        enter(game, second, wrong(second));
        assertEquals(wrong(second), second.getInputValue());
        assertEquals("Mistakes: 1/5", text(game.getWindow().getDecorView(), R.id.txtMistake));
        // Saved after the move.
        assertEquals(1, SharedPrefsUtil.getSaveData().getGameMistake());
        // The saved board JSON already holds the wrong digit as an inputValue.
        assertTrue(SharedPrefsUtil.getSaveData().getBoardData().contains("\"inputValue\":" + wrong(second)));
    }

    @Test
    public void pencilEraseUndoAndHint() {
        GameScreen game = newGame(R.id.btnEasy).get();
        View screen = game.getWindow().getDecorView();
        Board.Cell a = editableCell(game, 0);
        Board.Cell b = editableCell(game, 1);
        Board.Cell c = editableCell(game, 2);

        // In pencil mode the icon switches to its "on" drawable.
        game.findViewById(R.id.btnPencilImg).performClick();
        assertEquals(R.drawable.ic_pencle_on, image(screen, R.id.btnPencilImg));
        enter(game, a, wrong(a));
        // A pencilled digit is kept as a mark: the input stays 0, and a wrong mark counts no
        // mistake.
        assertEquals(0, a.getInputValue());
        assertTrue(a.getPencilInputs().containsKey(wrong(a)));
        assertEquals("Mistakes: 0/5", text(screen, R.id.txtMistake));
        game.findViewById(R.id.btnPencilImg).performClick();
        assertEquals(R.drawable.ic_pencle, image(screen, R.id.btnPencilImg));

        enter(game, a, a.getCorrectValue());
        // A real entry clears the cell's pencil marks.
        assertTrue(a.getPencilInputs().isEmpty());
        // a is still selected, so erase clears it.
        game.findViewById(R.id.btnEraseImg).performClick();
        assertEquals(0, a.getInputValue());

        enter(game, a, a.getCorrectValue());
        enter(game, b, b.getCorrectValue());
        // Undo reverts only the last move, on b, and leaves a's value in place.
        game.findViewById(R.id.btnUndoImg).performClick();
        assertEquals(0, b.getInputValue());
        assertEquals(a.getCorrectValue(), a.getInputValue());

        touch(game, c);
        game.findViewById(R.id.btnHintImg).performClick();
        assertEquals(c.getCorrectValue(), c.getInputValue());
        // One hint used leaves 2 showing.
        assertEquals("2", text(screen, R.id.btnHintCount));
        // A hinted cell keeps its value.
        game.findViewById(DIGITS[wrong(c)]).performClick();
        game.findViewById(R.id.btnEraseImg).performClick();
        assertEquals(c.getCorrectValue(), c.getInputValue());

        // Two entries in one cell, then a hint there: undo leaves the hinted value.
        Board.Cell d = editableCell(game, 3);
        enter(game, d, wrong(d));
        enter(game, d, d.getCorrectValue());
        // No hint is used between the lookup of d and the first pass, so skip 3 is d on that pass;
        // the two passes spend the last two hints.
        for (int skip = 3; skip < 5; skip++) {
            touch(game, editableCell(game, skip));
            game.findViewById(R.id.btnHintImg).performClick();
        }
        assertEquals("0", text(screen, R.id.btnHintCount));
        game.findViewById(R.id.btnUndoImg).performClick();
        // Undo after the hint does not bring back either of d's earlier entries.
        assertEquals(d.getCorrectValue(), d.getInputValue());
        // With 0 hints left, the hint button opens the out-of-hints dialog instead of filling a
        // cell.
        game.findViewById(R.id.btnHintImg).performClick();
        Dialog outOfHints = ShadowDialog.getLatestDialog();
        assertEquals(game.getString(R.string.You_are_out_of_hints), text(outOfHints.getWindow().getDecorView(), R.id.txtMsg));
        outOfHints.findViewById(R.id.btnGetMoreHint).performClick();
        assertFalse(outOfHints.isShowing());
    }

    @Test
    public void pauseStopsTheClockAndBlocksInputUntilResumed() {
        GameScreen game = newGame(R.id.btnEasy).get();
        PausableChronometer chronometer = game.findViewById(R.id.chronometer);
        Board.Cell cell = editableCell(game, 0);
        // The clock runs for 3 s first, so a stopped clock can be told from one that never
        // started.
        idle(3000);
        game.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(world(game).isGamePause());
        long shown = chronometer.getCurrentTime();
        enter(game, cell, cell.getCorrectValue());
        // While paused, a digit is ignored.
        assertEquals(0, cell.getInputValue());
        idle(5000);

        // Tapping the surface ends the pause.
        game.findViewById(R.id.surfaceView).performClick();
        assertFalse(world(game).isGamePause());
        // Pausing again at once reads the clock: the 5 s spent paused must not have been added,
        // within 50 ms.
        game.findViewById(R.id.btnPlayPause).performClick();
        assertEquals(shown, chronometer.getCurrentTime(), 50);
        game.findViewById(R.id.btnPlayPause).performClick();
        enter(game, cell, cell.getCorrectValue());
        // After the second resume, input is accepted again.
        assertEquals(cell.getCorrectValue(), cell.getInputValue());
    }

    @Test
    public void soundSwitchIsKeptAcrossStarts() throws Exception {
        GameScreen game = newGame(R.id.btnEasy).get();
        // The pool is a private field of the GameSound singleton, so reflection fetches it to
        // reach its shadow and see which sounds played.
        Field field = GameSound.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) field.get(GameSound.getInstance()));
        game.findViewById(R.id.btnUndoImg).performClick();
        assertTrue(sounds.wasResourcePlayed(R.raw.click));

        game.findViewById(R.id.btnSound).performClick();
        assertEquals(R.drawable.mute, image(game.getWindow().getDecorView(), R.id.btnSound));
        // Clears the record so the next check sees only what plays after muting.
        sounds.clearPlayed();
        game.findViewById(R.id.btnUndoImg).performClick();
        assertFalse(sounds.wasResourcePlayed(R.raw.click));

        // A second screen built directly, with game_mode 0, shows the mute icon, so the switch is
        // read back from storage and not from the first activity.
        GameScreen again = Robolectric.buildActivity(GameScreen.class, new Intent().putExtra("game_mode", 0)).setup().get();
        assertEquals(R.drawable.mute, image(again.getWindow().getDecorView(), R.id.btnSound));
        again.findViewById(R.id.btnSound).performClick();
        assertEquals(R.drawable.speaker, image(again.getWindow().getDecorView(), R.id.btnSound));
        // Switching sound back on in the second screen stores true under "game_sound"; the false
        // default would fail the check.
        assertTrue(SharedPrefUtils.getInstance(game).getBoolean("game_sound", false));
    }

    @Test
    public void aDigitsButtonHidesOnceItStandsNineTimes() {
        GameScreen game = newGame(R.id.btnEasy).get();
        int digit = editableCell(game, 0).getCorrectValue();
        for (Board.Cell cell : world(game).getmBoard().getCells()) {
            if (cell.isEditable() && cell.getCorrectValue() == digit) {
                // The button is still visible before each entry of the digit.
                assertEquals(View.VISIBLE, game.findViewById(DIGITS[digit]).getVisibility());
                enter(game, cell, digit);
            }
        }
        // Once every cell needing the digit holds it, its button is hidden.
        assertEquals(View.INVISIBLE, game.findViewById(DIGITS[digit]).getVisibility());
    }

    @Test
    public void backAsksBeforeQuitting() {
        GameScreen game = newGame(R.id.btnEasy).get();
        // Back pauses the game and opens a quit dialog rather than leaving.
        game.onBackPressed();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(world(game).isGamePause());
        // Cancel closes the dialog, resumes the game and keeps the activity running.
        quit.findViewById(R.id.btnCancel).performClick();
        assertFalse(quit.isShowing());
        assertFalse(world(game).isGamePause());
        assertFalse(game.isFinishing());

        game.onBackPressed();
        // OK in a fresh quit dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void restartKeepsTheBoardAndResetsMistakesAndClock() {
        GameScreen game = newGame(R.id.btnEasy).get();
        Board.Cell cell = editableCell(game, 0);
        enter(game, cell, wrong(cell));
        // Four seconds on the clock, so the reset to 0 can be seen.
        idle(4000);
        game.findViewById(R.id.btnNewGame).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Opened from a running game, the same dialog shows Restart, unlike from Home.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnRestart).getVisibility());
        dialog.findViewById(R.id.btnRestart).performClick();

        // Identity comparison: restart reuses the same cell objects, so the puzzle is unchanged.
        assertTrue(editableCell(game, 0) == cell);
        assertEquals(0, cell.getInputValue());
        assertEquals("Mistakes: 0/5", text(game.getWindow().getDecorView(), R.id.txtMistake));
        // The clock reads 0, within 50 ms.
        assertEquals(0, ((PausableChronometer) game.findViewById(R.id.chronometer)).getCurrentTime(), 50);
        assertFalse(world(game).isGamePause());

        game.findViewById(R.id.btnNewGame).performClick();
        // Choosing a level in the same dialog starts a new puzzle, and Expert maps to LEGENDARY.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnExpert).performClick();
        idle(300);
        assertEquals("LEGENDARY", text(game.getWindow().getDecorView(), R.id.txtMode));
    }

    @Test
    public void restartFreesHintedCellsAndCompletedDigits() {
        GameScreen game = newGame(R.id.btnEasy).get();
        Board.Cell hinted = editableCell(game, 0);
        int digit = hinted.getCorrectValue();
        touch(game, hinted);
        game.findViewById(R.id.btnHintImg).performClick();
        for (Board.Cell cell : world(game).getmBoard().getCells()) {
            // The inputValue == 0 check skips the hinted cell, since entering its own digit again
            // would clear it.
            if (cell.isEditable() && cell.getCorrectValue() == digit && cell.getInputValue() == 0) {
                enter(game, cell, digit);
            }
        }
        assertEquals(View.INVISIBLE, game.findViewById(DIGITS[digit]).getVisibility());
        game.findViewById(R.id.btnNewGame).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRestart).performClick();

        // After restart the completed digit's button is visible and enabled again.
        assertEquals(View.VISIBLE, game.findViewById(DIGITS[digit]).getVisibility());
        assertTrue(game.findViewById(DIGITS[digit]).isEnabled());
        enter(game, hinted, digit);
        // The once-hinted cell accepts input again.
        assertEquals(digit, hinted.getInputValue());
    }

    @Test
    public void fifthMistakeLosesAndARewardClearsTheMistakes() {
        GameScreen game = newGame(R.id.btnEasy).get();
        Board.Cell cell = editableCell(game, 0);
        for (int i = 0; i < 5; i++) {
            // Entering the same digit twice clears it, so erase between entries.
            enter(game, cell, wrong(cell));
            game.findViewById(R.id.btnEraseImg).performClick();
        }
        // The fifth mistake opens the lost dialog, with 5 filled into its message.
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());
        assertEquals(game.getString(R.string.you_have_made_mistake_and_lost_this_game, 5),
                text(lost.getWindow().getDecorView(), R.id.txtMsg));
        // No rewarded ad ever loads here, so the video button stays hidden.
        assertEquals(View.GONE, lost.findViewById(R.id.btnResetHint).getVisibility());

        // Calling the reward callback directly closes the dialog and sets the mistakes back to 0.
        game.onRewarded(null);
        assertFalse(lost.isShowing());
        assertEquals("Mistakes: 0/5", text(game.getWindow().getDecorView(), R.id.txtMistake));

        for (int i = 0; i < 5; i++) {
            enter(game, cell, wrong(cell));
            game.findViewById(R.id.btnEraseImg).performClick();
        }
        // Five more mistakes lose again; New Game in that dialog opens the difficulty picker,
        // found by its Easy button.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNewGame).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnEasy));
    }

    @Test
    public void aFullBoardWinsAndOpensTheCompletedScreen() {
        GameScreen game = newGame(R.id.btnMedium).get();
        // 65 s on the clock before filling, which gives the 00:01:05 checked later.
        idle(65_000);
        fillBoard(game);
        // Filling the last cell wins and finishes the game activity.
        assertTrue(game.isFinishing());
        int mode = World.GAME_MODE.INTERMEDIATE.ordinal();
        assertEquals(1, SharedPrefsUtil.getGameWin(mode));
        // No mistakes were made, so the win also counts as a win without mistakes.
        assertEquals(1, SharedPrefsUtil.getGameWinWithoutMistake(mode));
        assertTrue(SharedPrefsUtil.getSaveData().isCompleted());
        long best = Statistic.getInstance(game).getStats(World.GAME_MODE.INTERMEDIATE).getBestTime();
        // The range leaves room for clock time that passes after the 65 s idle.
        assertTrue(best >= 65_000 && best < 70_000);

        // The confetti animation never ends: frames must wait for the clock, or idling never returns.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        ActivityController<GameCompletedScreen> completed = followWith(game, GameCompletedScreen.class);
        View screen = completed.get().getWindow().getDecorView();
        // Times are shown as hours:minutes:seconds; 65 000 ms gives 00:01:05 for both this run and
        // the best time.
        assertEquals("00:01:05", text(screen, R.id.txtCompleteTime));
        assertEquals("00:01:05", text(screen, R.id.txtBestTime));
        assertEquals("INTERMEDIATE", text(screen, R.id.txtGameMode));
        int views = ((ViewGroup) completed.get().findViewById(R.id.container)).getChildCount();
        idle(600);
        // Over 600 ms the animation adds child views to the container.
        assertTrue(((ViewGroup) completed.get().findViewById(R.id.container)).getChildCount() > views);

        completed.get().findViewById(R.id.btnNewGame).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // From the completed screen, the difficulty dialog hides Restart.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.btnRestart).getVisibility());
        dialog.findViewById(R.id.btnCross).performClick();
        // Home, after the cross closes the dialog, finishes the completed screen.
        completed.get().findViewById(R.id.btnHome).performClick();
        assertTrue(completed.get().isFinishing());
    }

    @Test
    public void theBestTimeIsTheLowestPerMode() {
        GameScreen game = newGame(R.id.btnEasy).get();
        Statistic statistic = Statistic.getInstance(game);
        statistic.setGameStats(World.GAME_MODE.MASTER, 300_000);
        statistic.setGameStats(World.GAME_MODE.MASTER, 250_000);
        // Of 300 000, 250 000 and 400 000 ms, the lowest is kept as the best time, and all three
        // count as completed.
        statistic.setGameStats(World.GAME_MODE.MASTER, 400_000);
        // A BEGINNER result has no effect on the MASTER figures.
        statistic.setGameStats(World.GAME_MODE.BEGINNER, 500_000);
        assertEquals(250_000, statistic.getStats(World.GAME_MODE.MASTER).getBestTime());
        assertEquals(3, statistic.getStats(World.GAME_MODE.MASTER).getGameCompleted());
        // A mode with no recorded game reports 0 as its best time.
        assertEquals(0, statistic.getStats(World.GAME_MODE.LEGENDARY).getBestTime());
    }
}
