/*
 * Tests the 2048 screen by opening it from the home screen, sending synthetic down and up touch
 * events to the board view, and reading the board array and score label directly. Several tests
 * replace board with a chosen layout before a swipe, so slide and merge results are exact. The
 * random new tile still lands in an unpredictable empty cell, so assertions check only cells it
 * cannot reach, or count tiles.
 */
package com.ralvitor.sudoku.game2048;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralvitor.sudoku.AppTest;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.view.HomeScreen;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class MainActivityTest extends AppTest {

    private static MainActivity open() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.btn2048).performClick();
        return follow(home, MainActivity.class);
    }

    /**
     * Both events share a start point, so dx and dy are the whole swipe vector. The 200 px used
     * below is well past the 50 px minimum.
     */
    private static void swipe(MainActivity game, float dx, float dy) {
        View board = game.findViewById(R.id.board);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 150 + dx, 150 + dy, 0));
    }

    /**
     * Counts non-empty cells, which changes only when a merge removes a tile or a move adds one.
     */
    private static int tiles(MainActivity game) {
        return (int) Arrays.stream(game.board).filter(value -> value != 0).count();
    }

    private static String score(MainActivity game) {
        return ((TextView) game.findViewById(R.id.txtScore)).getText().toString();
    }

    @Test
    public void swipesPlayTheBoard() {
        MainActivity game = open();
        assertEquals(2, tiles(game));
        assertEquals("Score: 0", score(game));
        int moves = 0;
        for (int i = 0; i < 20; i++) {
            int before = Arrays.stream(game.board).sum();
            // Even steps swipe left and odd steps swipe down, so the axes alternate.
            swipe(game, i % 2 == 0 ? -200 : 0, i % 2 == 0 ? 0 : 200);
            int added = Arrays.stream(game.board).sum() - before;
            // Merges keep the sum: a move that changed the board adds one new 2 or 4.
            assertTrue(added == 0 || added == 2 || added == 4);
            // An unchanged sum is how a move that changed nothing is detected, since such a move
            // adds no tile.
            moves += added == 0 ? 0 : 1;
        }
        assertTrue(moves > 0);
        // The label must show the field's value after every move.
        assertEquals("Score: " + game.score, score(game));
    }

    @Test
    public void equalTilesMergeOnceAndAddTheirSumToTheScore() {
        MainActivity game = open();
        // Swiping left on 2,2,4: the two 2s become a 4, and the existing 4 stays separate because
        // a merged tile cannot merge again in the same move. That gives 4,4 with a score of 4, and
        // the new tile brings the count to 3.
        game.board = new int[]{2, 2, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        swipe(game, -200, 0);
        assertArrayEquals(new int[]{4, 4}, Arrays.copyOf(game.board, 2));
        assertEquals(3, tiles(game));
        assertEquals("Score: 4", score(game));

        // Scanning from the right edge, the four 2s merge pairwise once each, giving 0,0,4,4 and
        // not a single 8.
        game.board = new int[]{2, 2, 2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        swipe(game, 200, 0);
        assertArrayEquals(new int[]{0, 0, 4, 4}, Arrays.copyOf(game.board, 4));

        // Cells 0 and 4 are column 0 in rows 0 and 1. Swiping down merges them into the bottom
        // cell, index 12, which the new tile cannot take because it is no longer empty.
        game.board = new int[]{2, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        swipe(game, 0, 200);
        assertEquals(4, game.board[12]);
    }

    @Test
    public void aMoveThatChangesNothingAddsNoTile() {
        MainActivity game = open();
        // Both tiles are already at the left edge, so slide reports no change and the board stays
        // exactly as set.
        game.board = new int[]{2, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        swipe(game, -200, 0);
        assertArrayEquals(new int[]{2, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, game.board);
        // Too short to be a swipe.
        swipe(game, 0, 20);
        // Two tiles means neither the stuck swipe nor the short drag added one.
        assertEquals(2, tiles(game));
    }

    @Test
    public void aFullBoardWithNoEqualNeighboursIsOverUntilNewGame() {
        MainActivity game = open();
        // A full checkerboard of 2s and 4s has no equal neighbour in any row or column. The left
        // swipe changes nothing, and the redraw shows the game-over label. The score of 100 is
        // there so that the reset to 0 can be seen.
        game.board = new int[]{2, 4, 2, 4, 4, 2, 4, 2, 2, 4, 2, 4, 4, 2, 4, 2};
        game.score = 100;
        swipe(game, -200, 0);
        assertEquals(View.VISIBLE, game.findViewById(R.id.txtGameOver).getVisibility());

        // New game replaces the board with two random tiles, sets the score to 0 and hides the
        // label, because the fresh board has empty cells.
        game.findViewById(R.id.btnNewGame).performClick();
        assertEquals(View.GONE, game.findViewById(R.id.txtGameOver).getVisibility());
        assertEquals(2, tiles(game));
        assertEquals("Score: 0", score(game));
    }
}
