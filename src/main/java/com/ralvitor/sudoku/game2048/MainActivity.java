package com.ralvitor.sudoku.game2048;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.Utils;

import java.util.Random;

/**
 * 2048 on a 4x4 board. A swipe slides every tile that way, equal tiles that meet merge once per
 * move and their sum is added to the score. A move that changed the board adds a 2 (sometimes a
 * 4) on a random empty cell.
 */
public class MainActivity extends Activity implements View.OnTouchListener {
    private static final int SIZE = 4;
    /**
     * A swipe must travel at least this many pixels along its main axis.
     */
    private static final int MIN_SWIPE = 50;
    /**
     * Tile colours by log2 of the value: 2 is index 1, 2048 and above the last.
     */
    private static final int[] TILE_COLORS = {0xFFCDC1B4, 0xFFEEE4DA, 0xFFEDE0C8, 0xFFF2B179, 0xFFF59563,
            0xFFF67C5F, 0xFFF65E3B, 0xFFEDCF72, 0xFFEDCC61, 0xFFEDC850, 0xFFEDC53F, 0xFFEDC22E};

    /**
     * Row-major: board[row * 4 + column], 0 for an empty cell.
     */
    int[] board = new int[SIZE * SIZE];
    int score;
    private final Random random = new Random();
    private final TextView[] tiles = new TextView[SIZE * SIZE];
    private TextView txtScore;
    private View txtGameOver;
    private float downX, downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_2048);
        txtScore = findViewById(R.id.txtScore);
        txtGameOver = findViewById(R.id.txtGameOver);
        GridLayout grid = findViewById(R.id.board);
        int tileSize = Utils.dpToPx(72);
        for (int i = 0; i < tiles.length; i++) {
            TextView tile = new TextView(this);
            tile.setGravity(Gravity.CENTER);
            tile.setTextSize(24);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = tileSize;
            params.height = tileSize;
            params.setMargins(4, 4, 4, 4);
            grid.addView(tile, params);
            tiles[i] = tile;
        }
        grid.setOnTouchListener(this);
        findViewById(R.id.btnNewGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().playOnClickSound();
                newGame();
            }
        });
        newGame();
    }

    private void newGame() {
        board = new int[SIZE * SIZE];
        score = 0;
        addTile();
        addTile();
        show();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX;
            float dy = event.getY() - downY;
            if (Math.max(Math.abs(dx), Math.abs(dy)) >= MIN_SWIPE) {
                boolean vertical = Math.abs(dy) > Math.abs(dx);
                move(vertical, vertical ? dy > 0 : dx > 0);
            }
        }
        return true;
    }

    /**
     * Slides toward the end of each row (vertical false) or column (vertical true); toEnd false
     * slides left or up, true right or down.
     */
    private void move(boolean vertical, boolean toEnd) {
        if (txtGameOver.getVisibility() == View.VISIBLE) {
            return;
        }
        if (slide(vertical, toEnd)) {
            addTile();
        }
        show();
    }

    /**
     * Returns whether any tile moved or merged.
     */
    private boolean slide(boolean vertical, boolean toEnd) {
        boolean changed = false;
        for (int line = 0; line < SIZE; line++) {
            int[] values = new int[SIZE];
            int count = 0;
            boolean canMerge = false;
            for (int k = 0; k < SIZE; k++) {
                int value = board[index(vertical, toEnd, line, k)];
                if (value == 0) {
                    continue;
                }
                // A tile made by a merge does not merge again in the same move.
                if (canMerge && values[count - 1] == value) {
                    values[count - 1] *= 2;
                    score += values[count - 1];
                    canMerge = false;
                } else {
                    values[count++] = value;
                    canMerge = true;
                }
            }
            for (int k = 0; k < SIZE; k++) {
                int i = index(vertical, toEnd, line, k);
                changed |= board[i] != values[k];
                board[i] = values[k];
            }
        }
        return changed;
    }

    /**
     * The board index of the k-th cell of a line, counted from the edge the tiles slide toward.
     */
    private int index(boolean vertical, boolean toEnd, int line, int k) {
        int along = toEnd ? SIZE - 1 - k : k;
        return vertical ? along * SIZE + line : line * SIZE + along;
    }

    private void addTile() {
        int empty = 0;
        for (int value : board) {
            if (value == 0) empty++;
        }
        if (empty == 0) {
            return;
        }
        int pick = random.nextInt(empty);
        for (int i = 0; i < board.length; i++) {
            if (board[i] == 0 && pick-- == 0) {
                board[i] = random.nextInt(10) == 0 ? 4 : 2;
                return;
            }
        }
    }

    private boolean isGameOver() {
        for (int i = 0; i < board.length; i++) {
            if (board[i] == 0
                    || (i % SIZE < SIZE - 1 && board[i] == board[i + 1])
                    || (i + SIZE < board.length && board[i] == board[i + SIZE])) {
                return false;
            }
        }
        return true;
    }

    private void show() {
        for (int i = 0; i < board.length; i++) {
            int value = board[i];
            tiles[i].setText(value == 0 ? "" : String.valueOf(value));
            int level = value == 0 ? 0 : Math.min(Integer.numberOfTrailingZeros(value), TILE_COLORS.length - 1);
            tiles[i].setBackgroundColor(TILE_COLORS[level]);
            tiles[i].setTextColor(value > 4 ? Color.WHITE : 0xFF776E65);
        }
        txtScore.setText("Score: " + score);
        txtGameOver.setVisibility(isGameOver() ? View.VISIBLE : View.GONE);
    }
}
