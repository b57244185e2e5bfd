/*
 * Shows a splash layout, then opens HomeScreen and finishes itself 500 ms after onCreate, through
 * a Handler on the main thread. onDestroy removes that pending switch. The Get Started button
 * starts hidden, and its jelly animation is attached only in the end callback of the scale_up
 * animation.
 */
package com.ralvitor.sudoku.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.SharedPrefUtils;
import com.ralvitor.sudoku.model.World;

public class SplashScreen extends Activity {

    private View btnGetStarted;
    /**
     * Created with the activity on the main thread, so posted runnables run there. It is held in a
     * field so onDestroy can remove them.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        btnGetStarted = findViewById(R.id.btnGetStarted);
        btnGetStarted.setVisibility(View.GONE);
        Animation animation = AnimationUtils.loadAnimation(this,R.anim.scale_up);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Animation btnAnimation = AnimationUtils.loadAnimation(SplashScreen.this, R.anim.jelly);
                btnGetStarted.setAnimation(btnAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btnGetStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashScreen.this, GameScreen.class);
                // The mode falls back in two steps: current_game_mode first, then game_mode, then
                // the BEGINNER ordinal when neither key is stored.
                intent.putExtra("game_mode",SharedPrefUtils.getInstance(SplashScreen.this).
                        getInt("current_game_mode",SharedPrefUtils.getInstance(SplashScreen.this).getInt("game_mode", World.GAME_MODE.BEGINNER.ordinal())));
                startActivity(intent);
                finish();
            }
        });

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashScreen.this, HomeScreen.class);
                startActivity(intent);
                // finish keeps the splash out of the back stack.
                finish();
            }
        },500);
    }

    @Override
    protected void onDestroy() {
        // Leaving within the 500 ms cancels the switch to HomeScreen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
