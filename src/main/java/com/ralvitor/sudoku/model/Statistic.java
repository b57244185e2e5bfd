/*
 * Keeps per-mode completion counts and best times in one shared instance, persisted as JSON
 * through Gson in SharedPrefUtils under the key game_stats_new. The constructor loads the saved
 * map once; setGameStats updates one mode's entry and writes the whole map back, while getStats
 * only reads. Entries are keyed by the ordinal of World.GAME_MODE, so the saved data depends on
 * the order of that enum's constants.
 */
package com.ralvitor.sudoku.model;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralvitor.sudoku.SharedPrefUtils;

import java.lang.reflect.Type;
import java.util.HashMap;

import org.json.JSONObject;

/* This Class will keep track of all the stats, and handle them accordingly
 */
public class Statistic {

    private static Statistic statistic;

    private HashMap<Integer,Stats> gameStats = new HashMap<>();

    private final Context context;


    private Statistic(Context context) {
        this.context = context;
        loadStats();
    }

    /**
     * Created lazily on the first call; the Context from that first call is kept for every later
     * save.
     */
    public static Statistic getInstance(Context context) {
        if (statistic==null)
            statistic= new Statistic(context);
        return statistic;
    }

    private void saveMap(){
        Gson gson = new Gson();
        String json = gson.toJson(gameStats);
        SharedPrefUtils.getInstance(context).putString("game_stats_new",json);
    }

    public void setGameStats(World.GAME_MODE gameMode,long time) {
        Stats stats=gameStats.get(gameMode.ordinal());
        if (stats==null){
            stats=new Stats();
        }
        stats.gameMode=gameMode.name();
        stats.gameCompleted++;
        // A bestTime of 0 means none is recorded: a first completion in 120 sets 120, a later 90
        // lowers it and a later 150 leaves it.
        if (stats.bestTime==0 || stats.bestTime>time){
            stats.bestTime=time;
        }
        gameStats.put(gameMode.ordinal(),stats);
        saveMap();
    }

    private void loadStats() {
        // With nothing saved, the default empty JSON object parses to an empty map.
        String jsonString=SharedPrefUtils.getInstance(context).getString("game_stats_new",new JSONObject().toString());
        Type type = new TypeToken<HashMap<Integer, Stats>>(){}.getType();
        gameStats = new Gson().fromJson(jsonString, type);
    }

    public Stats getStats(World.GAME_MODE gameMode) {
        // A mode with no entry gets a fresh zeroed Stats that is not stored in the map.
        Stats stats=gameStats.get(gameMode.ordinal());
        if (stats==null){
            stats=new Stats();
        }
        return stats;
    }

    public class Stats{
        String gameMode;
        long bestTime;
        int gameCompleted;

        public long getBestTime() {
            return bestTime;
        }

        public void setBestTime(long bestTime) {
            this.bestTime = bestTime;
        }

        public String getGameMode() {
            return gameMode;
        }

        public void setGameMode(String gameMode) {
            this.gameMode = gameMode;
        }

        public int getGameCompleted() {
            return gameCompleted;
        }

        public void setGameCompleted(int gameCompleted) {
            this.gameCompleted = gameCompleted;
        }
    }
}
