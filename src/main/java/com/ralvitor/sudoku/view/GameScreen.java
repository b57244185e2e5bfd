/*
 * Runs one Sudoku game as an Android activity. It places the World view inside a frame container,
 * sends every digit, tool and dialog button to one onClick dispatcher, and keeps the mistake
 * counter, hint count and PausableChronometer in step with the board. startGame picks one of three
 * start paths from the launching Intent: a fresh puzzle, a saved GameData, or a named level. Each
 * path ends in a load callback that unpauses the world and starts the timer. Hint count and sound
 * setting live in SharedPrefUtils, and whole-game snapshots go through SharedPrefsUtil on pause
 * and after board changes. Banner, interstitial and rewarded ads load up front, and a reward
 * either clears mistakes or grants one hint.
 */
package com.ralvitor.sudoku.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.PausableChronometer;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.SharedPrefUtils;
import com.ralvitor.sudoku.Utils;
import com.ralvitor.sudoku.model.Board;
import com.ralvitor.sudoku.model.GameData;
import com.ralvitor.sudoku.model.GameWorldLoadCollBack;
import com.ralvitor.sudoku.model.Statistic;
import com.ralvitor.sudoku.model.World;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the board buttons and for the buttons inside the new-game
 * dialog. It is also the load callback reached from loadNewGame and the listener for
 * rewarded-video events.
 */
public class GameScreen extends Activity implements View.OnClickListener, GameWorldLoadCollBack, RewardedVideoAdListener {

    /**
     * Request code passed to startActivityForResult when the completion screen is launched after a
     * win.
     */
    public static final int GAME_OVER = 1234;

    private PausableChronometer chronometer;
    private FrameLayout gameViewContainer;
    private TextView txtMode, txtMistake, txtHintCount;
    /**
     * Passed as the second argument of world.setValue, so digits are entered in pencil mode while
     * true; toggled only by the pencil button.
     */
    private boolean isPencilModeEnable;
    private World world;
    /**
     * gameMode holds an ordinal of World.GAME_MODE and is turned back into the enum with
     * values()[gameMode]. mistakeCount is compared for equality with Utils.MISTAKE_ALLOW_COUNT.
     */
    private int gameMode, mistakeCount;
    /**
     * A null field means that dialog is not open; onRewarded checks which of gameOverDialog and
     * outOfHintDialog is non-null to decide what the reward grants.
     */
    private Dialog newGameDialog, gameOverDialog, outOfHintDialog;
    /**
     * isGameOver is written into each saved GameData as its completed flag; newGame records which
     * start path the Intent selected.
     */
    private boolean isGameOver, newGame;
    private ImageView btnPencilImg, btnNewGame;
    private RewardedVideoAd mRewardedVideoAd;
    private GameData gameData;
    private InterstitialAd mInterstitialAd;
    /**
     * Set only on the daily-challenge and level start paths; it keys saveDCGame and is forwarded
     * to the completion screen.
     */
    private String date;
    private ImageView btnPlayPause;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_screen);
        GameSound.getInstance().init(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Order matters: views must be found before init adds the World to gameViewContainer, and
        // init must create world before startGame calls load on it.
        findViewsAndSetClickListener();
        initAdMobAds();
        init();
        startGame();

    }

    /**
     * Shows a blocking progress dialog, then takes one of three paths: "newGame" true loads a
     * fresh puzzle, a "gameData" extra restores a save, and otherwise a "level" string is loaded.
     * Each path dismisses the dialog when loading finishes.
     */
    private void startGame() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", false, false);
        // Defaults to true, so an Intent with no "newGame" extra starts a fresh puzzle of the
        // "game_mode" extra, or ordinal 0 if that is absent too.
        newGame = getIntent().getBooleanExtra("newGame", true);
        if (newGame) {
            gameMode = getIntent().getIntExtra("game_mode", 0);
            txtMode.setText(World.GAME_MODE.values()[gameMode].name());
            mistakeCount = 0;
            txtMistake.setText(getString(R.string.mistake, 0, Utils.MISTAKE_ALLOW_COUNT));
            // The load is posted one second later, and this progress dialog is dismissed just
            // before loadNewGame opens its own.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    loadNewGame(World.GAME_MODE.values()[gameMode]);
                }
            }, 1000);
        } else {
            // Restore path: mode, mistakes, hints and elapsed time come from the serialized
            // GameData, and the board itself is rebuilt from its JSON.
            gameData = (GameData) getIntent().getSerializableExtra("gameData");
            if (gameData != null) {
                gameMode = gameData.getGameMode();
                if (gameMode == World.GAME_MODE.DAILY_CHALLENGE.ordinal()) {
                    date = getIntent().getStringExtra("date");
                    txtMode.setText(date);
                } else {
                    txtMode.setText(World.GAME_MODE.values()[gameMode].name());
                }
                mistakeCount = gameData.getGameMistake();
                txtMistake.setText(getString(R.string.mistake, mistakeCount, Utils.MISTAKE_ALLOW_COUNT));
                int hint = gameData.getGameHints();
                txtHintCount.setText("" + hint);
                // The hint button reads its count from preferences rather than from gameData, so
                // the saved count is copied there first.
                SharedPrefUtils.getInstance(this).putInt("game_hint_count", hint);
                // A saved time of 0 means the timer never ran, so the chronometer is reset instead
                // of set to an offset.
                if (gameData.getTime() == 0) {
                    chronometer.reset();
                } else {
                    chronometer.setCurrentTime(gameData.getTime());
                }
                // Unlike a new game, the board data is passed as the last argument, and the
                // callback does its own unpause and timer start instead of going through
                // onLoadComplete.
                world.load(World.GAME_MODE.values()[gameMode], new GameWorldLoadCollBack() {
                    @Override
                    public void onLoadComplete() {
                        world.setGamePause(false);
                        chronometer.start();
                        setButtonVisibility();
                        // A save made at the mistake limit reopens straight into the game-over
                        // dialog.
                        if (mistakeCount == Utils.MISTAKE_ALLOW_COUNT) {
                            showGameOverDialog();
                        }
                        progressDialog.dismiss();
                    }
                }, gameData.getBoardData());

            } else {
                // Level path: there is no saved state, so mistakes start at 0 and the hint budget
                // is reset to Utils.HINT_ALLOW_COUNT before the level string is loaded.
                gameMode = getIntent().getIntExtra("game_mode", 0);
                date = getIntent().getStringExtra("date");
                String level = getIntent().getStringExtra("level");
                if (gameMode == World.GAME_MODE.DAILY_CHALLENGE.ordinal()) {
                    txtMode.setText(date);
                } else {
                    txtMode.setText(World.GAME_MODE.values()[gameMode].name());
                }
                mistakeCount = 0;
                txtMistake.setText(getString(R.string.mistake, 0, Utils.MISTAKE_ALLOW_COUNT));
                SharedPrefUtils.getInstance(GameScreen.this).putInt("game_hint_count", Utils.HINT_ALLOW_COUNT);
                world.loadLevelGame(World.GAME_MODE.values()[gameMode], new GameWorldLoadCollBack() {
                    @Override
                    public void onLoadComplete() {
                        world.setGamePause(false);
                        chronometer.start();
                        setButtonVisibility();
                        if (mistakeCount == Utils.MISTAKE_ALLOW_COUNT) {
                            showGameOverDialog();
                        }
                        progressDialog.dismiss();
                    }
                }, level);
            }
        }

        // Runs after all three paths. gameMode is already assigned synchronously on each path, so
        // the logged content type matches the mode being started.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Game Screen");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "GameMode");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, World.GAME_MODE.values()[gameMode].name());
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void findViewsAndSetClickListener() {
        gameViewContainer = findViewById(R.id.surfaceView);
        chronometer = findViewById(R.id.chronometer);
        txtMistake = findViewById(R.id.txtMistake);
        // mistakeCount is still its default of 0 here, so this shows a zero count until a start
        // path overwrites it.
        txtMistake.setText(getString(R.string.mistake, mistakeCount, Utils.MISTAKE_ALLOW_COUNT));
        txtMode = findViewById(R.id.txtMode);
        (btnNewGame = findViewById(R.id.btnNewGame)).setOnClickListener(this);
        findViewById(R.id.btn1).setOnClickListener(this);
        findViewById(R.id.btn2).setOnClickListener(this);
        findViewById(R.id.btn3).setOnClickListener(this);
        findViewById(R.id.btn4).setOnClickListener(this);
        findViewById(R.id.btn5).setOnClickListener(this);
        findViewById(R.id.btn6).setOnClickListener(this);
        findViewById(R.id.btn7).setOnClickListener(this);
        findViewById(R.id.btn8).setOnClickListener(this);
        findViewById(R.id.btn9).setOnClickListener(this);
        findViewById(R.id.btnUndoImg).setOnClickListener(this);
        findViewById(R.id.btnEraseImg).setOnClickListener(this);
        findViewById(R.id.btnHintImg).setOnClickListener(this);
        (btnPencilImg = findViewById(R.id.btnPencilImg)).setOnClickListener(this);
        findViewById(R.id.btnSound).setOnClickListener(this);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        btnPlayPause.setOnClickListener(this);
        txtHintCount = findViewById(R.id.btnHintCount);
        // Clicks on the board container reach onClick as R.id.surfaceView, which resumes a paused
        // game.
        gameViewContainer.setOnClickListener(this);
    }

    private void initAdMobAds() {
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        // The rewarded-video listener is this activity, so the onRewarded... callbacks further
        // down receive its events.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
        // When Hints get down to 0, interstitial ad will be shown
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_interstitial_id));
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest2);
        // After an interstitial is closed, a new request is issued so later isLoaded checks can
        // succeed again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });
    }

    /**
     * Called once at start and again after each rewarded video closes, so a fresh video is
     * requested after every view.
     */
    private void loadRewardedVideoAd() {
        mRewardedVideoAd.loadAd(getString(R.string.ad_reward_id),
                new AdRequest.Builder().build());
    }

    private void init() {
        // The sound preference defaults to on; writing it back makes sure the key exists, and the
        // icon and GameSound state are set to match.
        if (SharedPrefUtils.getInstance(this).getBoolean("game_sound", true)) {
            GameSound.getInstance().setSoundOn(true);
            ((ImageView) findViewById(R.id.btnSound)).setImageResource(R.drawable.speaker);
            SharedPrefUtils.getInstance(this).putBoolean("game_sound", true);
        } else {
            ((ImageView) findViewById(R.id.btnSound)).setImageResource(R.drawable.mute);
            GameSound.getInstance().setSoundOn(false);
            SharedPrefUtils.getInstance(this).putBoolean("game_sound", false);
        }
        // The World view is created here and fills the container, and all board operations below
        // go through this instance.
        world = new World(this);
        gameViewContainer.addView(world, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * saveGame briefly stops the chronometer and then restarts it to read the time, so gamePause
     * must come after it to leave the timer stopped while the activity is in the background.
     */
    @Override
    protected void onPause() {
        saveGame();
        gamePause();
        mRewardedVideoAd.pause(this);
        world.pause();
        super.onPause();
    }

    /**
     * Only the ad and the world are resumed here. The game stays paused, with the timer stopped,
     * until the play button or a tap on the board calls gameResume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mRewardedVideoAd.resume(this);
        world.resume();
    }

    @Override
    public void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }

    /**
     * Board-editing actions (digits, undo, erase, hint, pencil) return early while paused. Sound,
     * play/pause, new game and the new-game dialog buttons work in either state.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn1:
                inputValue(1);
                break;
            case R.id.btn2:
                inputValue(2);
                break;
            case R.id.btn3:
                inputValue(3);
                break;
            case R.id.btn4:
                inputValue(4);
                break;
            case R.id.btn5:
                inputValue(5);
                break;
            case R.id.btn6:
                inputValue(6);
                break;
            case R.id.btn7:
                inputValue(7);
                break;
            case R.id.btn8:
                inputValue(8);
                break;
            case R.id.btn9:
                inputValue(9);
                break;
            case R.id.btnUndoImg:
                if (world.isGamePause()) {
                    return;
                }
                GameSound.getInstance().playOnClickSound();
                world.undo();
                setButtonVisibility();
                break;
            case R.id.btnEraseImg:
                if (world.isGamePause()) {
                    return;
                }
                GameSound.getInstance().playBackSound();
                world.eraseValueFromSelectedCell();
                setButtonVisibility();
                break;
            // The hint budget lives in preferences, not in a field. It is decremented only when
            // world.fillValue reports success, so pressing hint with no cell selected costs
            // nothing.
            case R.id.btnHintImg:
                if (world.isGamePause()) {
                    return;
                }
                GameSound.getInstance().playOnClickSound();
                setButtonVisibility();
                int hintCount = SharedPrefUtils.getInstance(this).getInt("game_hint_count", Utils.HINT_ALLOW_COUNT);
                if (hintCount > 0) {
                    if (world.fillValue()) {
                        hintCount--;
                        SharedPrefUtils.getInstance(this).putInt("game_hint_count", hintCount);
                        // When the last hint is used and an interstitial is ready, the label shows
                        // "AD" instead of 0.
                        if (hintCount == 0 && mInterstitialAd.isLoaded()) {
                            txtHintCount.setText("AD");
                        } else {
                            txtHintCount.setText("" + hintCount);
                        }
                        setButtonVisibility();
                    } else {
                        Toast.makeText(this, "Please select cell first...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // With no hints left, the out-of-hint dialog takes over and may offer a
                    // rewarded video.
                    showOutOfHintDialog();
                }
                break;
            case R.id.btnSound:
                GameSound.getInstance().playOnClickSound();
                // Toggles by reading the stored flag rather than the icon, and flips icon,
                // GameSound and preference together.
                if (SharedPrefUtils.getInstance(this).getBoolean("game_sound", true)) {
                    ((ImageView) view).setImageResource(R.drawable.mute);
                    GameSound.getInstance().setSoundOn(false);
                    SharedPrefUtils.getInstance(this).putBoolean("game_sound", false);
                } else {
                    GameSound.getInstance().setSoundOn(true);
                    ((ImageView) view).setImageResource(R.drawable.speaker);
                    SharedPrefUtils.getInstance(this).putBoolean("game_sound", true);
                }
                break;
            case R.id.btnPlayPause:
                GameSound.getInstance().playOnClickSound();
                if (world.isGamePause()) {
                    gameResume();
                } else {
                    gamePause();
                }
                break;

            // R.id.surfaceView is the id of gameViewContainer; a tap there resumes only when the
            // game is paused and is otherwise ignored.
            case R.id.surfaceView:
                if (world.isGamePause()) {
                    GameSound.getInstance().playOnClickSound();
                    gameResume();
                }
                break;

            case R.id.btnNewGame:
                GameSound.getInstance().playOnClickSound();
                // The dialog is shown first and the game is paused next, so the timer stops while
                // the player picks a difficulty.
                showNewGameDialog();
                gamePause();
                break;
            case R.id.btnRestart:
                GameSound.getInstance().playOnClickSound();
                gameRestart();
                break;
            case R.id.btnEasy:
                GameSound.getInstance().playOnClickSound();
                loadNewGame(World.GAME_MODE.BEGINNER);
                break;
            case R.id.btnMedium:
                GameSound.getInstance().playOnClickSound();
                loadNewGame(World.GAME_MODE.INTERMEDIATE);
                break;
            case R.id.btnHard:
                GameSound.getInstance().playOnClickSound();
                loadNewGame(World.GAME_MODE.MASTER);
                break;
            case R.id.btnExpert:
                GameSound.getInstance().playOnClickSound();
                loadNewGame(World.GAME_MODE.LEGENDARY);
                break;
            // Closing the new-game dialog while at the mistake limit brings back the game-over
            // dialog. That dialog was dismissed when the new-game dialog was opened from it.
            case R.id.btnCross:
                GameSound.getInstance().playOnClickSound();
                if (mistakeCount == Utils.MISTAKE_ALLOW_COUNT) {
                    showGameOverDialog();
                }
                // Clearing the field lets showNewGameDialog build the dialog again, because it
                // returns early while the field is non-null.
                if (newGameDialog != null) {
                    newGameDialog.dismiss();
                    newGameDialog = null;
                }
                break;
            case R.id.btnPencilImg:
                if (world.isGamePause()) {
                    return;
                }
                GameSound.getInstance().playBackSound();
                if (isPencilModeEnable) {
                    isPencilModeEnable = false;
                    btnPencilImg.setImageResource(R.drawable.ic_pencle);
                } else {
                    btnPencilImg.setImageResource(R.drawable.ic_pencle_on);
                    isPencilModeEnable = true;
                }
                break;
        }
    }

    /**
     * Pauses before asking. Cancel resumes play, and OK finishes the activity; onPause then saves
     * the game.
     */
    @Override
    public void onBackPressed() {
        gamePause();
        final Dialog dialog = new Dialog(GameScreen.this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.quit_game_layout);
        dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameScreen.this.finish();
                GameSound.getInstance().playOnClickSound();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().playOnClickSound();
                gameResume();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Hides and disables each digit button whose digit already appears 9 times. remainingDigits
     * counts the digits not yet complete. When it reaches 0 the board is full and the game is
     * won. For example, if 1 and 5 are complete, remainingDigits ends at 7 and play continues.
     */
    private void setButtonVisibility() {
        int remainingDigits = 9;
        if (world.getCount(1) == 9) {
            findViewById(R.id.btn1).setEnabled(false);
            findViewById(R.id.btn1).setVisibility(View.INVISIBLE);
            remainingDigits--;
        } else {
            findViewById(R.id.btn1).setVisibility(View.VISIBLE);
            findViewById(R.id.btn1).setEnabled(true);
        }
        if (world.getCount(2) == 9) {
            findViewById(R.id.btn2).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn2).setEnabled(false);
            remainingDigits--;
        } else {
            findViewById(R.id.btn2).setVisibility(View.VISIBLE);
            findViewById(R.id.btn2).setEnabled(true);
        }
        if (world.getCount(3) == 9) {
            findViewById(R.id.btn3).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn3).setEnabled(false);
            remainingDigits--;
        } else {
            findViewById(R.id.btn3).setVisibility(View.VISIBLE);
            findViewById(R.id.btn3).setEnabled(true);
        }
        if (world.getCount(4) == 9) {
            findViewById(R.id.btn4).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn4).setEnabled(false);
            remainingDigits--;
        } else {
            findViewById(R.id.btn4).setVisibility(View.VISIBLE);
            findViewById(R.id.btn4).setEnabled(true);
        }
        if (world.getCount(5) == 9) {
            findViewById(R.id.btn5).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn5).setEnabled(false);
            remainingDigits--;
        } else {
            findViewById(R.id.btn5).setVisibility(View.VISIBLE);
            findViewById(R.id.btn5).setEnabled(true);
        }
        if (world.getCount(6) == 9) {
            findViewById(R.id.btn6).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn6).setEnabled(false);
            remainingDigits--;
        } else {
            findViewById(R.id.btn6).setVisibility(View.VISIBLE);
            findViewById(R.id.btn6).setEnabled(true);
        }
        if (world.getCount(7) == 9) {
            findViewById(R.id.btn7).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn7).setEnabled(false);
            remainingDigits--;
        } else {
            findViewById(R.id.btn7).setVisibility(View.VISIBLE);
            findViewById(R.id.btn7).setEnabled(true);
        }
        if (world.getCount(8) == 9) {
            findViewById(R.id.btn8).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn8).setEnabled(false);
            remainingDigits--;
        } else {
            findViewById(R.id.btn8).setVisibility(View.VISIBLE);
            findViewById(R.id.btn8).setEnabled(true);
        }
        if (world.getCount(9) == 9) {
            findViewById(R.id.btn9).setVisibility(View.INVISIBLE);
            findViewById(R.id.btn9).setEnabled(false);
            remainingDigits--;
        } else {
            findViewById(R.id.btn9).setVisibility(View.VISIBLE);
            findViewById(R.id.btn9).setEnabled(true);
        }
        if (remainingDigits == 0) {
            gameOver();
        } else {
            // Every update that leaves the board unfinished clears the completed flag and writes a
            // save, so each digit, undo, erase, hint and restart is persisted at once.
            isGameOver = false;
            saveGame();
        }
    }

    /**
     * A false return from world.setValue counts as one mistake. The counter is shown, button
     * visibility is refreshed, and reaching the limit exactly shows an interstitial, if loaded,
     * then the game-over dialog.
     */
    private void inputValue(int value) {
        if (world.isGamePause()) {
            return;
        }
        GameSound.getInstance().playOnClickSound();
        if (!world.setValue(value, isPencilModeEnable)) {
            mistakeCount++;
        }
        txtMistake.setText(getString(R.string.mistake, mistakeCount, Utils.MISTAKE_ALLOW_COUNT));
        // Runs before the limit check, so a move that completes the board ends the game through
        // gameOver before any mistake handling.
        setButtonVisibility();
        if (mistakeCount == Utils.MISTAKE_ALLOW_COUNT) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            showGameOverDialog();
        }
    }

    /**
     * Pausing flags the world and stops the timer. It saves nothing; onPause calls saveGame
     * separately.
     */
    private void gamePause() {
        world.setGamePause(true);
        chronometer.stop();
    }

    private void gameResume() {
        // world.resume is called as well as clearing the pause flag, matching what onResume does
        // for the world.
        world.resume();
        world.setGamePause(false);
        chronometer.start();
    }

    /**
     * Win path: the timer is stopped and a completed snapshot is saved. Win counters go to the
     * daily-challenge or per-mode tallies, with an extra no-mistake tally when mistakeCount is 0,
     * and "game_saved" is cleared.
     */
    private void gameOver() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        chronometer.stop();
        isGameOver = true;
        saveGame();
        if (gameMode == World.GAME_MODE.DAILY_CHALLENGE.ordinal()) {
            SharedPrefsUtil.addDCGameWin();
            if (mistakeCount == 0) {
                SharedPrefsUtil.addDCGameWinWithoutMistake();
            }
        } else {
            SharedPrefsUtil.addGameWin(gameMode);
            if (mistakeCount == 0) {
                SharedPrefsUtil.addGameWinWithoutMistake(gameMode);
            }
        }
        SharedPrefUtils.getInstance(this).putBoolean("game_saved", false);
        // Elapsed time is the current elapsedRealtime minus the chronometer base; a base 90,000 ms
        // behind now gives 90,000 ms, which is passed to the stats and the completion screen.
        long time = SystemClock.elapsedRealtime() - chronometer.getBase();
        Statistic.getInstance(this).setGameStats(World.GAME_MODE.values()[gameMode], time);
        Intent intent = new Intent(this, GameCompletedScreen.class);
        intent.putExtra("completion_time", time);
        intent.putExtra("mode", gameMode);
        intent.putExtra("date", date);
        // finish() follows immediately, so this activity is gone by the time the completion screen
        // closes.
        startActivityForResult(intent, GAME_OVER);
        finish();
    }

    /**
     * Restarts the same puzzle: the world clears entries, the timer restarts from zero, and
     * mistakes reset both in the field and under "game_mistake_count". setButtonVisibility then
     * refreshes the digits and saves.
     */
    private void gameRestart() {
        if (newGameDialog != null && newGameDialog.isShowing()) {
            newGameDialog.dismiss();
            newGameDialog = null;
        }
        world.restartGame();
        chronometer.reset();
        chronometer.start();
        mistakeCount = 0;
        SharedPrefUtils.getInstance(this).putInt("game_mistake_count", mistakeCount);
        world.setGamePause(false);
        txtMistake.setText(getString(R.string.mistake, mistakeCount, Utils.MISTAKE_ALLOW_COUNT));
        setButtonVisibility();
    }

    /**
     * Starts a fresh puzzle of the given mode and counts it as a game played. Completion is routed
     * through onLoadComplete, which restores hints and time from preferences and unpauses.
     */
    private void loadNewGame(World.GAME_MODE mode) {
        if (newGameDialog != null && newGameDialog.isShowing()) {
            newGameDialog.dismiss();
            newGameDialog = null;
        }
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Please wait...", false, false);
        gameMode = mode.ordinal();
        SharedPrefsUtil.addGamePlayed(gameMode);
        mistakeCount = 0;
        world.loadNewGame(mode, new GameWorldLoadCollBack() {
            @Override
            public void onLoadComplete() {
                progressDialog.dismiss();
                GameScreen.this.onLoadComplete();
            }
        }, null);
        // These preference writes zero the stored time, restore the full hint budget and clear the
        // saved flag for the new puzzle.
        SharedPrefUtils.getInstance(GameScreen.this).putInt("game_mode", gameMode);
        SharedPrefUtils.getInstance(this).putLong("game_time", 0);
        txtMode.setText(mode.name());
        txtMistake.setText(getString(R.string.mistake, mistakeCount, Utils.MISTAKE_ALLOW_COUNT));
        SharedPrefUtils.getInstance(GameScreen.this).putInt("game_hint_count", Utils.HINT_ALLOW_COUNT);
        SharedPrefUtils.getInstance(GameScreen.this).putInt("game_mistake_count", 5);
        SharedPrefUtils.getInstance(GameScreen.this).putBoolean("game_saved", false);
    }

    /**
     * Both branches follow the same steps; a daily challenge reads its hint count and time from
     * the "_dc" keys, and other modes read the plain keys.
     */
    @Override
    public void onLoadComplete() {
        //  This is callback of game world when any new game is loaded
        if (gameMode == World.GAME_MODE.DAILY_CHALLENGE.ordinal()) {
            int hintCount = SharedPrefUtils.getInstance(this).getInt("game_hint_count_dc", Utils.HINT_ALLOW_COUNT);
            txtHintCount.setText("" + hintCount);
            long time = SharedPrefUtils.getInstance(this).getLong("game_time_dc");
            // A stored time of 0 resets the chronometer to zero, and any other value resumes the
            // count from that offset.
            if (time == 0) {
                chronometer.reset();
            } else {
                chronometer.setCurrentTime(time);
            }
            world.setGamePause(false);
            chronometer.start();
            setButtonVisibility();
            if (mistakeCount == Utils.MISTAKE_ALLOW_COUNT) {
                showGameOverDialog();
            }
        } else {
            int hintCount = SharedPrefUtils.getInstance(this).getInt("game_hint_count", Utils.HINT_ALLOW_COUNT);
            txtHintCount.setText("" + hintCount);
            long time = SharedPrefUtils.getInstance(this).getLong("game_time");
            if (time == 0) {
                chronometer.reset();
            } else {
                chronometer.setCurrentTime(time);
            }
            world.setGamePause(false);
            chronometer.start();
            setButtonVisibility();
            if (mistakeCount == Utils.MISTAKE_ALLOW_COUNT) {
                showGameOverDialog();
            }
        }
    }

    /**
     * Built as non-cancelable, so it closes only through its buttons or a reward. The
     * rewarded-video button is shown only if a video is already loaded when the dialog opens.
     */
    private void showGameOverDialog() {
        gameOverDialog = new Dialog(GameScreen.this);
        gameOverDialog.setCancelable(false);
        gameOverDialog.setContentView(R.layout.game_over_dialog_layout);
        TextView msg = gameOverDialog.findViewById(R.id.txtMsg);
        msg.setText(getString(R.string.you_have_made_mistake_and_lost_this_game, Utils.MISTAKE_ALLOW_COUNT));
        gameOverDialog.findViewById(R.id.btnNewGame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the new-game menu from here dismisses this dialog. btnCross reopens it
                // if the player backs out still at the limit.
                showNewGameDialog();
                GameSound.getInstance().playOnClickSound();
                gameOverDialog.dismiss();
                gameOverDialog = null;
            }
        });
        if (mRewardedVideoAd.isLoaded()) {
            gameOverDialog.findViewById(R.id.btnResetHint).setVisibility(View.VISIBLE);
        } else {
            gameOverDialog.findViewById(R.id.btnResetHint).setVisibility(View.GONE);
        }
        gameOverDialog.findViewById(R.id.btnResetHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().playOnClickSound();
                // Checked again at click time because the video may have been consumed since the
                // dialog was built.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
            }
        });
        gameOverDialog.show();
    }

    /**
     * Pauses first, then shows an interstitial if loaded. The button text and message depend on
     * whether a rewarded video is ready: watch to earn a hint, or just dismiss.
     */
    private void showOutOfHintDialog() {
        gamePause();
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        outOfHintDialog = new Dialog(GameScreen.this);
        outOfHintDialog.setContentView(R.layout.hint_passed_dialog_layout);
        TextView msg = outOfHintDialog.findViewById(R.id.txtMsg);
        if (mRewardedVideoAd.isLoaded()) {
            ((TextView) outOfHintDialog.findViewById(R.id.btnGetMoreHint)).setText(getString(R.string.watch_video));
            msg.setText(getString(R.string.You_are_out_of_hints_watch_video));
        } else {
            ((TextView) outOfHintDialog.findViewById(R.id.btnGetMoreHint)).setText(getString(R.string.ok));
            msg.setText(getString(R.string.You_are_out_of_hints));
        }
        outOfHintDialog.findViewById(R.id.btnGetMoreHint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().playOnClickSound();
                // If a video is ready it is shown and the dialog stays open, because onRewarded
                // dismisses it once the reward arrives.
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                    gamePause();
                } else {
                    outOfHintDialog.dismiss();
                    outOfHintDialog = null;
                }
            }
        });
        outOfHintDialog.show();
    }

    /**
     * Returns early while a menu already exists. The menu is anchored to the bottom at full width
     * on a transparent window, and its buttons feed the shared onClick.
     */
    private void showNewGameDialog() {
        if (newGameDialog != null) {
            return;
        }
        newGameDialog = new Dialog(GameScreen.this, R.style.MyDialog);
        newGameDialog.setContentView(R.layout.new_game_popup_menu);
        newGameDialog.setCancelable(false);
        Window window = newGameDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        newGameDialog.findViewById(R.id.btnEasy).setOnClickListener(this);
        newGameDialog.findViewById(R.id.btnMedium).setOnClickListener(this);
        newGameDialog.findViewById(R.id.btnHard).setOnClickListener(this);
        newGameDialog.findViewById(R.id.btnExpert).setOnClickListener(this);
        newGameDialog.findViewById(R.id.btnRestart).setOnClickListener(this);
        newGameDialog.findViewById(R.id.btnCross).setOnClickListener(this);
        newGameDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 111222 with RESULT_OK, reloading a fresh puzzle of the current
        // mode.
        if (resultCode == RESULT_OK && requestCode == 111222) {
            loadNewGame(World.GAME_MODE.values()[gameMode]);
        }
    }

    //region AdMob Rewarded video callbacks

    @Override
    public void onRewardedVideoAdLoaded() {
        // A hint label of "0" is switched to "AD" as soon as a rewarded video is ready, hinting
        // that more hints can be earned.
        if (txtHintCount.getText().toString().compareToIgnoreCase("0") == 0) {
            txtHintCount.setText("AD");
        }
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Requests the next video at once so the following dialog can offer one.
        loadRewardedVideoAd();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // The game-over dialog takes precedence: a reward there resets mistakes to 0 and stores
        // that. Otherwise an open out-of-hint dialog grants exactly one hint, replacing the count
        // rather than adding to it.
        if (gameOverDialog != null) {
            mistakeCount = 0;
            gameOverDialog.dismiss();
            gameOverDialog = null;
            txtMistake.setText(getString(R.string.mistake, mistakeCount, Utils.MISTAKE_ALLOW_COUNT));
            SharedPrefUtils.getInstance(this).putInt("game_mistake_count", mistakeCount);
        } else if (outOfHintDialog != null) {
            SharedPrefUtils.getInstance(this).putInt("game_hint_count", 1);
            txtHintCount.setText("1");
            outOfHintDialog.dismiss();
            outOfHintDialog = null;
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }
    //endregion

    private void saveGame() {
        // Builds a snapshot of completed flag, mistakes, hints (from preferences), mode, elapsed
        // time and board. It stops and restarts the chronometer to read the time, so the timer is
        // left running afterwards.
        GameData gameData = new GameData();
        gameData.setCompleted(isGameOver);
        gameData.setGameMistake(mistakeCount);
        gameData.setGameHints(SharedPrefUtils.getInstance(this).getInt("game_hint_count", Utils.HINT_ALLOW_COUNT));
        gameData.setGameMode(gameMode);
        chronometer.stop();
        gameData.setTime(chronometer.getCurrentTime());
        chronometer.start();
        // The board cells are turned into JSON with Gson; startGame feeds this string back to
        // world.load to rebuild the board.
        ArrayList<Board.Cell> cells = world.getmBoard().getCells();
        Gson gson = new Gson();
        String jsonFromJavaList = gson.toJson(cells);
        gameData.setBoardData(jsonFromJavaList);
        // Daily-challenge games are saved under their date through saveDCGame; every other mode
        // shares the single saveGame slot.
        if (gameMode == World.GAME_MODE.DAILY_CHALLENGE.ordinal()) {
            SharedPrefsUtil.saveDCGame(gameData, date);
        } else {
            SharedPrefsUtil.saveGame(gameData);
        }
    }
}
