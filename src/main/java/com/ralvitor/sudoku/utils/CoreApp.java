/*
 * Application class that runs before any other component of the process. Its onCreate stores
 * itself as a static instance. It starts Mobile Ads and the shared GameSound, switches sound on
 * unless the "game_sound" preference is false (absent counts as true), and launches FetchData.
 */
package com.ralvitor.sudoku.utils;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.SharedPrefUtils;
import com.ralvitor.sudoku.moregame.FetchData;

public class CoreApp extends MultiDexApplication {
    private static final String TAG = "CoreApp";
    private static CoreApp mInstance;

    /**
     * Returns null until onCreate has run and assigned the instance.
     */
    public static synchronized CoreApp getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        MobileAds.initialize(this);
        GameSound.getInstance().init(this);
        if(SharedPrefUtils.getInstance(this).getBoolean("game_sound", true)) {
            GameSound.getInstance().setSoundOn(true);
        }
        new FetchData().execute();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
