/*
 * Static helpers over SharedPrefsHelper that keep play counters and saved games under the key
 * names in AppPrefStrings. There are two parallel sets. Daily-challenge counters use fixed keys,
 * and each daily-challenge save is kept under a caller-given suffix. Regular games keep one save
 * slot, and their counters are split per mode by appending the mode number to the key. A save is
 * GameData turned into JSON by Gson, and a null stored string means there is no save. Each add
 * method reads the current count and writes it back one higher.
 */
package com.ralvitor.sudoku.utils;

import com.google.gson.Gson;
import com.ralvitor.sudoku.model.GameData;

public class SharedPrefsUtil {

    public static int getDCGamePlayed(){
        // An absent counter reads as 0, so the first addDCGamePlayed stores 1.
        return SharedPrefsHelper.getInstance().get(AppPrefStrings.DC_GAME_PLAYED, 0);
    }

    public static void addDCGamePlayed(){
        SharedPrefsHelper.getInstance().save(AppPrefStrings.DC_GAME_PLAYED, getDCGamePlayed() + 1);
    }

    public static int getDCGameWin() {
        return SharedPrefsHelper.getInstance().get(AppPrefStrings.DC_GAME_WIN, 0);
    }

    public static void addDCGameWin(){
        SharedPrefsHelper.getInstance().save(AppPrefStrings.DC_GAME_WIN, getDCGameWin() + 1);
    }

    public static int getDCGameWinWithoutMistake() {
        return SharedPrefsHelper.getInstance().get(AppPrefStrings.DC_GAME_WIN_WITHOUT_MISTAKE, 0);
    }

    public static void addDCGameWinWithoutMistake(){
        SharedPrefsHelper.getInstance().save(AppPrefStrings.DC_GAME_WIN_WITHOUT_MISTAKE, getDCGameWinWithoutMistake() + 1);
    }

    /**
     * The key is the prefix with the suffix appended directly, with no separator: key "x" gives
     * "dc_game_save_gamex". Saving again with the same key overwrites that save.
     */
    public static void saveDCGame(GameData data, String key) {
        String json = new Gson().toJson(data);
        SharedPrefsHelper.getInstance().save(AppPrefStrings.DC_GAME_SAVE_GAME + key, json);
    }

    /**
     * Returns null when nothing is stored under the composed key; otherwise Gson rebuilds a new
     * GameData from the JSON.
     */
    public static GameData getSaveDCData(String key) {
        String data = SharedPrefsHelper.getInstance().get(AppPrefStrings.DC_GAME_SAVE_GAME + key);
        if(data == null) {
            return null;
        }
        return new Gson().fromJson(data, GameData.class);
    }

    /**
     * Uses the same key composition as saveDCGame, so only the exact key used for saving finds the
     * save.
     */
    public static boolean isDCGameSaved(String key) {
        return SharedPrefsHelper.getInstance().get(AppPrefStrings.DC_GAME_SAVE_GAME + key) != null;
    }

    /**
     * Regular games share one slot, so each call replaces the previous save.
     */
    public static void saveGame(GameData data) {
        String json = new Gson().toJson(data);
        SharedPrefsHelper.getInstance().save(AppPrefStrings.GAME_SAVE_GAME, json);
    }

    public static GameData getSaveData() {
        String data = SharedPrefsHelper.getInstance().get(AppPrefStrings.GAME_SAVE_GAME);
        if(data == null) {
            return null;
        }
        return new Gson().fromJson(data, GameData.class);
    }

    public static boolean isGameSaved() {
        return SharedPrefsHelper.getInstance().get(AppPrefStrings.GAME_SAVE_GAME) != null;
    }

    /**
     * The mode int is appended as decimal text: mode 2 reads "game_played2". Each mode therefore
     * counts separately, starting from 0.
     */
    public static int getGamePlayed(int mode){
        return SharedPrefsHelper.getInstance().get(AppPrefStrings.GAME_PLAYED+mode, 0);
    }

    public static void addGamePlayed(int mode){
        SharedPrefsHelper.getInstance().save(AppPrefStrings.GAME_PLAYED+mode, getGamePlayed(mode) + 1);
    }

    public static int getGameWin(int mode) {
        return SharedPrefsHelper.getInstance().get(AppPrefStrings.GAME_WIN+mode, 0);
    }

    public static void addGameWin(int mode){
        SharedPrefsHelper.getInstance().save(AppPrefStrings.GAME_WIN+mode, getGameWin(mode) + 1);
    }

    public static int getGameWinWithoutMistake(int mode) {
        return SharedPrefsHelper.getInstance().get(AppPrefStrings.GAME_WIN_WITHOUT_MISTAKE+mode, 0);
    }

    public static void addGameWinWithoutMistake(int mode){
        SharedPrefsHelper.getInstance().save(AppPrefStrings.GAME_WIN_WITHOUT_MISTAKE+mode, getGameWinWithoutMistake(mode) + 1);
    }

    /**
     * Preference key names. Changing a value leaves counters and saves stored under the old name
     * unreachable.
     */
    public interface AppPrefStrings {
        String GAME_PLAYED                  = "game_played";
        String GAME_WIN                     = "game_win";
        String GAME_WIN_WITHOUT_MISTAKE     = "game_win_without_mistake";
        String GAME_SAVE_GAME               = "game_save_game";

        String DC_GAME_PLAYED                  = "dc_game_played";
        String DC_GAME_WIN                     = "dc_game_win";
        String DC_GAME_WIN_WITHOUT_MISTAKE     = "dc_game_win_without_mistake";
        String DC_GAME_SAVE_GAME               = "dc_game_save_game";
    }
}
