/*
 * Renders a Sudoku board on a transparent SurfaceView from a background thread that redraws about
 * ten times a second, and passes touches and editing commands to the Board it owns. Each load
 * method stops the drawing thread, waits 200 ms through a Handler, fills the Board from JSON,
 * starts a fresh thread and then fires the callback. onSizeChanged works out a square board area
 * centred horizontally, which both the board and the pause overlay use. save writes the cells as
 * JSON to shared preferences, under keys chosen by whether the mode is the daily challenge.
 */
package com.ralvitor.sudoku.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.SharedPrefUtils;
import com.ralvitor.sudoku.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

public class World extends SurfaceView implements SurfaceHolder.Callback,
        Runnable {
    private SurfaceHolder mSurfaceHolder;
    /**
     * After onSizeChanged this holds the shorter side of the view, the edge of the square board;
     * surfaceChanged later overwrites it with the raw surface width.
     */
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Written by pause and resume on the caller's thread and read by the drawing loop, so volatile
     * makes the stop visible to that thread.
     */
    private volatile boolean mRunning;
    private Thread mGameThread;

    private Board mBoard;

    public World(Context context) {
        super(context);
        init(context);
    }

    public World(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public World(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * All three constructors end up here; the Board is created before any size is known and gets
     * its rectangle later from onSizeChanged.
     */
    private void init(Context context) {
        mSurfaceHolder = getHolder();

        // Draw this SurfaceView on top of the window with a transparent background.
        mSurfaceHolder.addCallback(this);
        setZOrderOnTop(true);
        mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        this.context = context;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fill for the pause overlay drawn over rectF.
        paint.setColor(Color.parseColor("#B8B1B1B1"));
        paint.setStyle(Paint.Style.FILL);
        mBoard = new Board(context);
        playBig = BitmapFactory.decodeResource(context.getResources(), R.drawable.continew);


    }

    private Context context;
    private Paint paint;
    private Bitmap playBig;
    private RectF playBigRect;
    /**
     * Stays null until the first onSizeChanged, which is why the load methods check it before
     * updating the board rectangle.
     */
    private RectF rectF;
    /**
     * When true, drawSurface draws the overlay instead of the values and onTouchEvent ignores
     * touches.
     */
    private boolean isGamePause;
    /**
     * Null until a load method has run; save reads its ordinal, so it relies on a prior load.
     */
    private GAME_MODE gameMode;

    /**
     * Restores a saved game: data must be the Gson JSON of a Board.Cell list, as written by save.
     * Unlike the other loaders it does not call updateBoardRect.
     */
    public void load(final GAME_MODE game_mode, final GameWorldLoadCollBack collBack, final String data) {
        pause();
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gameMode = game_mode;
                Gson gson = new Gson();
                Type cellListType = new TypeToken<List<Board.Cell>>() {
                }.getType();
                ArrayList<Board.Cell> list = gson.fromJson(data, cellListType);
                mBoard.setCells(list);
                resume();
                if (collBack != null) {
                    collBack.onLoadComplete();
                }
            }
        }, 200);
    }

    public void loadNewGame(final GAME_MODE game_mode, final GameWorldLoadCollBack collBack, final String date) {
        pause();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gameMode = game_mode;
                // Each mode maps to one asset; DAILY_CHALLENGE falls through every comparison to
                // dc_medium.json.
                JSONArray levels = Utils.readAsset(context.getAssets(), gameMode == GAME_MODE.BEGINNER ? "levels/easy.json" : (gameMode == GAME_MODE.INTERMEDIATE ? "levels/medium.json" : (gameMode == GAME_MODE.MASTER ? "levels/hard.json" : (gameMode == GAME_MODE.LEGENDARY ? "levels/expert.json" : "levels/dc_medium.json"))));
                try {
                    // Index range is 0 to length-1; for 100 puzzles, 0 to 99.
                    int level = new Random().nextInt(levels.length());
                    if (game_mode == GAME_MODE.DAILY_CHALLENGE) {
                        // Keep the same puzzle for a given date.
                        int dateLevel = SharedPrefUtils.getInstance(context).getInt(date, level);
                        JSONArray jsonArray = levels.getJSONArray(dateLevel);
                        // Storing the index fixes it for the date: if the first call for a date
                        // draws 42, it saves 42, and every later call reads 42 whatever the new
                        // random draw is.
                        SharedPrefUtils.getInstance(context).putInt(date, dateLevel);
                        mBoard.init(jsonArray);
                    } else {
                        JSONArray jsonArray = levels.getJSONArray(level);
                        mBoard.init(jsonArray);
                    }
                    // If the view has not been measured yet, onSizeChanged supplies the rectangle
                    // later.
                    if (rectF != null) {
                        mBoard.updateBoardRect(rectF);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resume();
                if (collBack != null) {
                    collBack.onLoadComplete();
                }
            }
        }, 200);
    }

    /**
     * level is the JSON text of a single puzzle array, parsed directly instead of being picked
     * from an asset file.
     */
    public void loadLevelGame(final GAME_MODE game_mode, final GameWorldLoadCollBack collBack, final String level) {
        pause();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                gameMode = game_mode;
                try {
                    JSONArray jsonArray = new JSONArray(level);

                    mBoard.init(jsonArray);

                    if (rectF != null) {
                        mBoard.updateBoardRect(rectF);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                resume();
                if (collBack != null) {
                    collBack.onLoadComplete();
                }
            }
        }, 200);
    }

    public void restartGame() {
        mBoard.restart();
    }


    public Board getmBoard() {
        return mBoard;
    }


    /**
     * Paused: board, then the overlay over rectF, then the play bitmap in playBigRect. Running:
     * values first and the board after, so the board's drawing lands on top.
     */
    private void drawSurface() {

        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (canvas != null) {
            try {
                // Clear canvas.
                canvas.save();
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

                if (isGamePause) {
                    mBoard.drawBoard(canvas);
                    canvas.drawRect(rectF, paint);
                    canvas.drawBitmap(playBig, null, playBigRect, null);
                } else {

                    mBoard.drawValues(canvas);

                    mBoard.drawBoard(canvas);

                }

                canvas.restore();
            } catch (Throwable e) {
                // Make sure we unlockCanvasAndPost!
                mSurfaceHolder.unlockCanvasAndPost(canvas);
                throw e;
            }
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the initial touch counts; the Board's answer decides whether this view consumes the
        // gesture, and every other action is declined.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !isGamePause)
            // Find our Board object and check for intersections with the x/y position of event.
            return mBoard.clicked(event.getX(), event.getY());
        return false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        mViewWidth = width;
        mViewHeight = height;

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        setWillNotDraw(false);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The drawing thread must stop touching the surface before it goes.
        pause();

    }

    public void setGamePause(boolean gamePause) {
        isGamePause = gamePause;
    }

    public boolean isGamePause() {
        return isGamePause;
    }

    /**
     * Clears the flag, then blocks until the loop finishes its current draw-and-sleep cycle, up to
     * about 100 ms, so no draw touches the surface afterwards.
     */
    public void pause() {
        mRunning = false;
        try {
            mGameThread.join();
            mGameThread = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resume this Game by starting a new drawing thread.
     */
    public void resume() {
        // Each call creates a new thread, so calling it twice without pause in between would start
        // a second loop on the same surface.
        mRunning = true;
        mGameThread = new Thread(this);
        mGameThread.start();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The board is a square on the shorter side. Portrait w=1080, h=1920 gives edge 1080 and
        // rectF (0,0,1080,1080); landscape w=1920, h=1080 gives offset (1920-1080)/2=420 and rectF
        // (420,0,1500,1080).
        mViewWidth = w > h ? h : w;
        mViewHeight = h;
        rectF = new RectF(((w - mViewWidth) > 0 ? ((w - mViewWidth) / 2) : 0), 0, (mViewWidth + ((w - mViewWidth) > 0 ? ((w - mViewWidth) / 2) : 0)), mViewWidth);

        int h200dp = Utils.dpToPx(200);

        // A 200dp square centred in rectF: with edge 1080 and 200dp = 400 px, portrait gives
        // (340,340,740,740), and landscape shifts left and right by 420.
        playBigRect = new RectF((mViewWidth / 2) - (h200dp / 2) + ((w - mViewWidth) > 0 ? ((w - mViewWidth) / 2) : 0), (mViewWidth / 2) - (h200dp / 2), (mViewWidth / 2) + (h200dp / 2) + ((w - mViewWidth) > 0 ? ((w - mViewWidth) / 2) : 0), (mViewWidth / 2) + (h200dp / 2));

        mBoard.updateBoardRect(rectF);
    }

    @Override
    public void run() {
        // Redraws every 100 ms whether or not anything changed; while the surface is invalid it
        // skips drawing but keeps looping until mRunning is cleared.
        while (mRunning) {
            if (mSurfaceHolder.getSurface().isValid()) {
                drawSurface();
            }

            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * save stores ordinal(), so reordering these constants changes what previously saved integers
     * mean.
     */
    public enum GAME_MODE {
        BEGINNER,
        INTERMEDIATE,
        MASTER,
        LEGENDARY,
        DAILY_CHALLENGE
    }

    public boolean setValue(int value, boolean playerEnter) {
        return mBoard.setValue(value, playerEnter);
    }

    /**
     * Daily challenge saves use their own keys so they do not overwrite the regular game;
     * current_game_mode records whichever mode was saved last.
     */
    public void save(Context context) {
        ArrayList<Board.Cell> cells = mBoard.getCells();
        Gson gson = new Gson();
        String json = gson.toJson(cells);
        SharedPrefUtils.getInstance(context).putString(gameMode == GAME_MODE.DAILY_CHALLENGE ? "game_data_dc" : "game_data", json);
        SharedPrefUtils.getInstance(context).putInt(gameMode == GAME_MODE.DAILY_CHALLENGE ? "game_mode_dc" : "game_mode", gameMode.ordinal());
        SharedPrefUtils.getInstance(context).putInt("current_game_mode", gameMode.ordinal());

    }

    /**
     * Returns true when nothing was saved and false after restoring cells; both paths call reset
     * on the preferences helper afterwards.
     */
    private boolean loadGameFromSharedPreferences(Context context) {
        Gson gson = new Gson();
        String json = SharedPrefUtils.getInstance(context).getString(gameMode == GAME_MODE.DAILY_CHALLENGE ? "game_data_dc" : "game_data", "");
        // The empty default marks the case where no game was saved.
        if (json.isEmpty()) {
            SharedPrefUtils.getInstance(context).reset();
            return true;
        }
        Type cellListType = new TypeToken<List<Board.Cell>>() {
        }.getType();

        ArrayList<Board.Cell> cells = gson.fromJson(json, cellListType);
        mBoard.setCells(cells);
        SharedPrefUtils.getInstance(context).reset();
        return false;
    }


    public int getCount(int value) {
        return mBoard.getCount(value);
    }

    public void eraseValueFromSelectedCell() {
        mBoard.eraseValueFromSelectedCell();
    }

    public boolean fillValue() {
        return mBoard.fillValue();
    }

    public void undo() {
        mBoard.undo();
    }
}
