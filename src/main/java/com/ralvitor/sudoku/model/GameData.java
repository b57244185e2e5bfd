/*
 * Serializable holder for the state of one game: a mode number, mistake and hint counts, a time
 * value, a string form of the board and a completion flag. It has no logic; callers set and read
 * each field through its accessors, and Java serialization can carry the object between
 * components.
 */
package com.ralvitor.sudoku.model;

import java.io.Serializable;

/* This Class will keep track of all the events of game, which is currently getting played.
 */
public class GameData implements Serializable {

    int gameMode;
    int gameMistake;
    int gameHints;
    long time;
    String boardData;
    boolean isCompleted;

    public int getGameMode() {
        return gameMode;
    }

    public void setGameMode(int gameMode) {
        this.gameMode = gameMode;
    }

    public int getGameMistake() {
        return gameMistake;
    }

    public void setGameMistake(int gameMistake) {
        this.gameMistake = gameMistake;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getBoardData() {
        return boardData;
    }

    public void setBoardData(String boardData) {
        this.boardData = boardData;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public void setCompleted(boolean completed) {
        isCompleted = completed;
    }

    public int getGameHints() {
        return gameHints;
    }

    public void setGameHints(int gameHints) {
        this.gameHints = gameHints;
    }
}
