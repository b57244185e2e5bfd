/*
 * Callback interface with one method, called once loading has finished.
 */
package com.ralvitor.sudoku.model;

public interface GameWorldLoadCollBack {
    void onLoadComplete();
}
