/*
 * Activity shown after a puzzle is solved. The "mode" extra selects the daily-challenge or regular
 * layout. The screen shows the completion time and the best time as hh:mm:ss. Half a second after
 * creation it starts an endless fall of gold confetti, and this class builds each piece itself as
 * the ConfettoGenerator. Regular modes also get a mode label and a New Game button that opens a
 * bottom dialog of difficulties. Picking one resets the stored game state through SharedPrefUtils,
 * then starts GameScreen and finishes. Home returns RESULT_OK with "isNewGame" to the caller.
 */
package com.ralvitor.sudoku.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.github.jinatonic.confetti.Utils;
import com.github.jinatonic.confetti.confetto.Confetto;
import com.github.jinatonic.confetti.confetto.ShimmeringConfetto;
import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.SharedPrefUtils;
import com.ralvitor.sudoku.model.Statistic;
import com.ralvitor.sudoku.model.World;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class GameCompletedScreen extends Activity implements ConfettoGenerator, View.OnClickListener {

    /**
     * Non-null only while the difficulty dialog exists; this also stops it being built twice. It
     * is cleared by the cross button and by a difficulty choice.
     */
    private Dialog newGameDialog;
    /**
     * Confetti size in pixels. It sets the bitmap size and places the emission line one size above
     * the container, so pieces enter from outside the view.
     */
    private int size;
    private int velocitySlow;
    private int velocityNormal;
    protected int goldDark;
    protected int goldMed;
    protected int gold;
    protected int goldLight;
    protected ViewGroup container;
    protected int[] colors;
    /**
     * Built once in onCreate; generateConfetto picks one of them at random for each piece.
     */
    private List<Bitmap> confettoBitmaps;
    /**
     * Created with the activity on the main thread, so the delayed start of the confetti runs on
     * the UI thread.
     */
    private final Handler handler = new Handler();
    private ConfettiManager confettiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is an ordinal into GAME_MODE.values(). A missing extra gives index 0, and an
        // index past the last constant throws.
        World.GAME_MODE gameMode = World.GAME_MODE.values()[getIntent().getIntExtra("mode", 0)];
        if(gameMode == World.GAME_MODE.DAILY_CHALLENGE) {
            setContentView(R.layout.activity_game_complete_dc);
        }else {
            setContentView(R.layout.activity_game_complete);
        }
        // Both layouts must contain this view, because the confetti source and manager are built
        // on it.
        container = findViewById(R.id.container);

        Resources res = getResources();
        goldDark = res.getColor(R.color.gold_dark);
        goldMed = res.getColor(R.color.gold_med);
        gold = res.getColor(R.color.gold);
        goldLight = res.getColor(R.color.gold_light);
        colors = new int[] {
                goldDark,
                goldMed,
                gold,
                goldLight
        };

        size = res.getDimensionPixelSize(R.dimen.default_confetti_size);
        velocitySlow = res.getDimensionPixelOffset(R.dimen.default_velocity_slow);
        velocityNormal = res.getDimensionPixelOffset(R.dimen.default_velocity_normal);
        confettoBitmaps = Utils.generateConfettiBitmaps(new int[] { Color.BLACK }, size);

        // During onCreate the container has not been laid out yet and its width is 0. Starting
        // after 500 ms lets getConfettiManager read its real width.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                confettiManager = generateInfinite();
            }
        }, 500);

        // Elapsed milliseconds; 0 when the extra is missing.
        long completedTime = getIntent().getLongExtra("completion_time", 0);

        // Each field drops the larger units already counted. For 3,725,000 ms: hours 1, minutes 62
        // − 60 = 2, seconds 3725 − 3720 = 5, giving "01:02:05". Hours have no upper limit, so 100
        // hours or more prints three digits.
        String timeString = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours( completedTime),
                TimeUnit.MILLISECONDS.toMinutes( completedTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(completedTime)),
                TimeUnit.MILLISECONDS.toSeconds( completedTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(completedTime))
        );
        ((TextView) findViewById(R.id.txtCompleteTime)).setText(timeString);

        // Shows the smaller of the stored best and this run's time, so a new record appears at
        // once. The stored statistic itself is not changed here.
        long bestTime = Statistic.getInstance(this).getStats(gameMode).getBestTime();
        if(bestTime > completedTime) {
            bestTime = completedTime;
        }

        String bestTimeString = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours( bestTime),
                TimeUnit.MILLISECONDS.toMinutes( bestTime) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(bestTime)),
                TimeUnit.MILLISECONDS.toSeconds( bestTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(bestTime))
        );
        ((TextView) findViewById(R.id.txtBestTime)).setText(bestTimeString);

        // Only regular modes touch txtGameMode and btnNewGame, so the daily-challenge layout does
        // not have to contain them.
        if(gameMode != World.GAME_MODE.DAILY_CHALLENGE) {
            ((TextView) findViewById(R.id.txtGameMode)).setText(gameMode.name());

            findViewById(R.id.btnNewGame).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNewGameDialog();
                }
            });
        }

            findViewById(R.id.btnHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GameSound.getInstance().playOnClickSound();
                Intent intent = new Intent();
                intent.putExtra("isNewGame", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The endless confetti and a still pending start of it end with the screen.
        handler.removeCallbacksAndMessages(null);
        // Still null if the screen is destroyed before the 500 ms start has run.
        if (confettiManager != null) {
            confettiManager.terminate();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including on return from another activity, and each time sets the
        // "game_saved" flag to false.
        SharedPrefUtils.getInstance(this).putBoolean("game_saved", false);
    }

    /**
     * A single burst: 100 pieces at once and no further emission.
     */
    protected ConfettiManager generateOnce() {
        return getConfettiManager()
                .setNumInitialCount(100)
                .setEmissionDuration(0)
                .animate();
    }

    /**
     * Emits at rate 50 for 3000 ms, starting from no pieces.
     */
    protected ConfettiManager generateStream() {
        return getConfettiManager()
                .setNumInitialCount(0)
                .setEmissionDuration(3000)
                .setEmissionRate(50)
                .animate();
    }

    /**
     * Emits with no end until onDestroy terminates it. It is started from the delayed runnable in
     * onCreate.
     */
    protected ConfettiManager generateInfinite() {
        return getConfettiManager()
                .setNumInitialCount(0)
                .setEmissionDuration(ConfettiManager.INFINITE_DURATION)
                .setEmissionRate(50)
                .animate();
    }

    private ConfettiManager getConfettiManager() {
        // A horizontal line above the top edge. With size 30 and a width of 1080 it runs from (0,
        // -30) to (1080, -30).
        ConfettiSource confettiSource = new ConfettiSource(0, -size, container.getWidth(), -size);
        // Each pair is a mean and a deviation. Horizontal speed is 0 ± slow and vertical speed is
        // normal ± slow. The start angle is 180 ± 180, anywhere in a full turn, and spin
        // accelerates toward 360.
        return new ConfettiManager(this, this, confettiSource, container)
                .setVelocityX(0, velocitySlow)
                .setVelocityY(velocityNormal, velocitySlow)
                .setInitialRotation(180, 180)
                .setRotationalAcceleration(360, 180)
                .setTargetRotationalVelocity(360);
    }

    @Override
    public Confetto generateConfetto(Random random) {
        return new ShimmeringConfetto(confettoBitmaps.get(random.nextInt(confettoBitmaps.size())),
                goldLight, goldDark, 1000, random);
    }

    /**
     * A second tap on New Game while the dialog exists does nothing.
     */
    private void showNewGameDialog() {
        if(newGameDialog != null) {
            return;
        }
        newGameDialog = new Dialog(this, R.style.MyDialog);
        newGameDialog.setContentView(R.layout.new_game_popup_menu);
        // With the dialog not cancelable, back and outside taps leave it open. Only the cross
        // button or a difficulty choice closes it, and both clear the field.
        newGameDialog.setCancelable(false);
        Window window = newGameDialog.getWindow();
        // A transparent background, bottom gravity and full width make the dialog sit along the
        // bottom edge of the screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.BOTTOM;
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(wlp);
        newGameDialog.findViewById(R.id.btnEasy).setOnClickListener(GameCompletedScreen.this);
        newGameDialog.findViewById(R.id.btnMedium).setOnClickListener(GameCompletedScreen.this);
        newGameDialog.findViewById(R.id.btnHard).setOnClickListener(GameCompletedScreen.this);
        newGameDialog.findViewById(R.id.btnExpert).setOnClickListener(GameCompletedScreen.this);

        // INVISIBLE hides Restart but keeps its space; GONE removes textView2 from the layout.
        newGameDialog.findViewById(R.id.btnRestart).setVisibility(View.INVISIBLE);
        newGameDialog.findViewById(R.id.btnCross).setOnClickListener(GameCompletedScreen.this);
        newGameDialog.findViewById(R.id.textView2).setVisibility(View.GONE);
        newGameDialog.show();

    }

    @Override
    public void onClick(View v) {
        // This listener is set only on the dialog's buttons; an id not listed is ignored.
        switch (v.getId()) {
            case R.id.btnCross:
                GameSound.getInstance().playOnClickSound();
                if(newGameDialog != null) {
                    newGameDialog.dismiss();
                    newGameDialog = null;
                }
                break;
            // Easy starts BEGINNER, Medium INTERMEDIATE, Hard MASTER and Expert LEGENDARY.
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
        }

    }

    /**
     * Clears the stored game state before GameScreen starts. The chosen mode ordinal is stored,
     * time and mistakes are set to 0, and hints are set back to HINT_ALLOW_COUNT. The same mode is
     * also passed in the intent, along with newGame true.
     */
    private void loadNewGame(World.GAME_MODE mode) {
        if(newGameDialog != null && newGameDialog.isShowing()) {
            newGameDialog.dismiss();
            newGameDialog = null;
        }
        SharedPrefUtils.getInstance(this).putInt("game_mode", mode.ordinal());
        SharedPrefUtils.getInstance(this).putLong("game_time", 0);
        SharedPrefUtils.getInstance(this).putInt("game_hint_count", com.ralvitor.sudoku.Utils.HINT_ALLOW_COUNT);
        SharedPrefUtils.getInstance(this).putInt("game_mistake_count", 0);
        Intent intent = new Intent(GameCompletedScreen.this, GameScreen.class);
        intent.putExtra("game_mode", mode.ordinal());
        intent.putExtra("newGame", true);
        startActivity(intent);
        finish();
        // finish() only schedules the activity's end, so this write still runs after it.
        SharedPrefUtils.getInstance(this).putBoolean("game_saved", false);
    }
}
