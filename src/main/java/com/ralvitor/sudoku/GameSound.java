/*
 * Holds one process-wide SoundPool that init fills, and plays its two sounds only while the sound
 * flag is on. Both play methods pass through one guard, so a call made before init, or with sound
 * off, does nothing.
 */
package com.ralvitor.sudoku;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays the short click and back sounds from res/raw. Nothing plays until setSoundOn(true).
 */
public class GameSound {
    private static GameSound instance;
    private SoundPool soundPool;
    private int clickSound;
    private int backSound;
    private boolean isSoundOn;

    public static synchronized GameSound getInstance() {
        if (instance == null) {
            instance = new GameSound();
        }
        return instance;
    }

    /**
     * Loads both sounds once; later calls keep the loaded pool.
     */
    public void init(Context context) {
        // Returning early keeps the first pool and the sound IDs loaded into it, so calling init
        // again costs nothing.
        if (soundPool != null) {
            return;
        }
        // Two streams match the two loaded sounds, so both can overlap.
        soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
        clickSound = soundPool.load(context, R.raw.click, 1);
        backSound = soundPool.load(context, R.raw.back, 1);
    }

    public void setSoundOn(boolean soundOn) {
        isSoundOn = soundOn;
    }

    public void playOnClickSound() {
        play(clickSound);
    }

    public void playBackSound() {
        play(backSound);
    }

    private void play(int sound) {
        if (isSoundOn && soundPool != null) {
            soundPool.play(sound, 1, 1, 1, 0, 1);
        }
    }
}
