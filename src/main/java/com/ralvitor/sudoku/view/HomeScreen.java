/*
 * Runs the main menu through one click handler that routes each button to another screen or to a
 * new or resumed puzzle in GameScreen. That handler also serves the buttons inside the new-game
 * dialog. onResume reloads the saved regular game each time the screen shows. The Continue button,
 * clock and mode label appear only when that game is saved and unfinished. The new-game dialog is
 * kept in newGameDialog and built only while that field is null. Difficulty buttons go through
 * loadNewGame.
 */
package com.ralvitor.sudoku.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralvitor.sudoku.AppRater;
import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.SharedPrefUtils;
import com.ralvitor.sudoku.Utils;
import com.ralvitor.sudoku.game2048.MainActivity;
import com.ralvitor.sudoku.model.GameData;
import com.ralvitor.sudoku.model.World;
import com.ralvitor.sudoku.moregame.MoreAppActivity;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;

public class HomeScreen extends Activity implements View.OnClickListener {


    private View btnPlayRegular;
    private TextView txtGameMode;
    private View btnContinue;
    private View imgClock;
    private Dialog newGameDialog;
    /**
     * The saved regular game, or null when there is nothing to continue; only onResume sets it.
     */
    private GameData saveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        Animation btnAnimation = AnimationUtils.loadAnimation(this, R.anim.jelly);
        btnPlayRegular = findViewById(R.id.btnPlayRegular);
        txtGameMode = findViewById(R.id.txtGameMode);
        btnContinue = findViewById(R.id.btnContinue);
        imgClock = findViewById(R.id.imgClock);

        btnPlayRegular.setAnimation(btnAnimation);
        btnContinue.setOnClickListener(this);
        btnPlayRegular.setOnClickListener(this);
        findViewById(R.id.btnStats).setOnClickListener(this);
        findViewById(R.id.btnInfo).setOnClickListener(this);
        findViewById(R.id.btnDailyChanges).setOnClickListener(this);
        findViewById(R.id.btn2048).setOnClickListener(this);
        findViewById(R.id.btnMore).setOnClickListener(this);


        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        AppRater.app_launched(this);
    }

    /**
     * Returns early while a dialog is held, so repeated taps do not stack dialogs.
     * setCancelable(false) means the back key cannot dismiss it. It closes through btnCross or a
     * difficulty button, and each of these clears the field.
     */
    private void showNewGameDialog() {
        if (newGameDialog != null)
            return;
        newGameDialog = new Dialog(this, R.style.MyDialog);
        newGameDialog.setContentView(R.layout.new_game_popup_menu);
        newGameDialog.setCancelable(false);
        Window window = newGameDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams windowAttributes = window.getAttributes();
        // Docks the dialog at the bottom, at full width, over a transparent window background.
        windowAttributes.gravity = Gravity.BOTTOM;
        windowAttributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(windowAttributes);

        newGameDialog.findViewById(R.id.btnEasy).setOnClickListener(this);
        newGameDialog.findViewById(R.id.btnMedium).setOnClickListener(this);
        newGameDialog.findViewById(R.id.btnHard).setOnClickListener(this);
        newGameDialog.findViewById(R.id.btnExpert).setOnClickListener(this);
        View btnRestart = newGameDialog.findViewById(R.id.btnRestart);
        // Restart is hidden on this screen, leaving the difficulty choices and the close button.
        btnRestart.setVisibility(View.INVISIBLE);
        newGameDialog.findViewById(R.id.btnCross).setOnClickListener(this);
        // textView2 stays visible only when the game_saved flag is true.
        if (!SharedPrefUtils.getInstance(this).getBoolean("game_saved", false)) {
            View textView2 = newGameDialog.findViewById(R.id.textView2);
            textView2.setVisibility(View.GONE);
        }
        newGameDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Every case plays the click sound first; ids not listed are ignored.
        switch (view.getId()) {
            case R.id.btnPlayRegular:
                GameSound.getInstance().playOnClickSound();
                showNewGameDialog();
                break;

            case R.id.btnContinue:
                GameSound.getInstance().playOnClickSound();
                // saveData is null unless onResume found an unfinished saved game, so a tap then
                // opens nothing.
                if(saveData != null) {
                    Intent intent = new Intent(this, GameScreen.class);
                    intent.putExtra("newGame",false);
                    intent.putExtra("gameData", saveData);
                    startActivity(intent);
                }
                break;

            case R.id.btnCross:
                GameSound.getInstance().playOnClickSound();
                if (newGameDialog != null) {
                    newGameDialog.dismiss();
                    // Clearing the field lets the next Play tap build a new dialog.
                    newGameDialog = null;
                }
                break;
            case R.id.btnDailyChanges:
                GameSound.getInstance().playOnClickSound();
                startActivity(new Intent(this, GameScreenDailyChallenges.class));
                break;
            case R.id.btnInfo:
                GameSound.getInstance().playOnClickSound();
                startActivity(new Intent(this, HelpScreen.class));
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
            case R.id.btn2048:
                GameSound.getInstance().playOnClickSound();
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.btnMore:
                GameSound.getInstance().playOnClickSound();
                startActivity(new Intent(this, MoreAppActivity.class));
                break;
            case R.id.btnStats:
                GameSound.getInstance().playOnClickSound();
                startActivity(new Intent(this, StatisticScreen.class));
                break;

        }
    }

    /**
     * Dismisses the dialog first. It then stores the chosen mode's ordinal and resets the time to
     * 0, hints to Utils.HINT_ALLOW_COUNT and mistakes to 0. Last, it opens GameScreen with newGame
     * true. game_saved is set false after startActivity, which only queues the launch, so
     * GameScreen starts with the flag already false.
     */
    private void loadNewGame(World.GAME_MODE gameMode) {
        if (newGameDialog != null && newGameDialog.isShowing()) {
            newGameDialog.dismiss();
            newGameDialog = null;
        }

        SharedPrefUtils.getInstance(this).putInt("game_mode", gameMode.ordinal());
        SharedPrefUtils.getInstance(this).putLong("game_time", 0);
        SharedPrefUtils.getInstance(this).putInt("game_hint_count",Utils.HINT_ALLOW_COUNT);
        SharedPrefUtils.getInstance(this).putInt("game_mistake_count",0);

        Intent intent = new Intent(this, GameScreen.class);
        intent.putExtra("game_mode", gameMode.ordinal());
        intent.putExtra("newGame",true);
        startActivity(intent);
        SharedPrefUtils.getInstance(this).putBoolean("game_saved", false);

    }


    //called after Create Method
    @Override
    protected void onResume() {
        super.onResume();
        ((TextView)findViewById(R.id.txtTrophy)).setText(""+SharedPrefsUtil.getDCGameWin());
        saveData = SharedPrefsUtil.getSaveData();
        // The && means isCompleted is only asked when isGameSaved is true.
        if (SharedPrefsUtil.isGameSaved() && !saveData.isCompleted()) {
            btnContinue.setVisibility(View.VISIBLE);
            imgClock.setVisibility(View.VISIBLE);
            txtGameMode.setVisibility(View.VISIBLE);
            // The stored mode is an ordinal, mapped back to its enum constant's name for display.
            txtGameMode.setText(World.GAME_MODE.values()[saveData.getGameMode()].name());
        } else {
            // Cleared so a Continue tap cannot resume a finished or unsaved game.
            saveData = null;
            btnContinue.setVisibility(View.GONE);
            imgClock.setVisibility(View.GONE);
            txtGameMode.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only request GameScreen.GAME_OVER with RESULT_OK. The isNewGame extra reopens
        // the new-game dialog.
        if(requestCode == GameScreen.GAME_OVER && resultCode == RESULT_OK) {
            if(data.hasExtra("isNewGame") && data.getBooleanExtra("isNewGame",false)) {
                showNewGameDialog();
            }
        }
    }

}
