/*
 * Static helpers for four jobs: loading a JSON array from an asset, converting between dp and
 * pixels with the system display density, numbering the 3x3 box of a board cell, and counting
 * whole days since a fixed reference day.
 */
package com.ralvitor.sudoku;

import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {
    public static final int HINT_ALLOW_COUNT = 3;
    public static final int MISTAKE_ALLOW_COUNT = 5;

    public static JSONArray readAsset(AssetManager assetManager, String fileName) {
        StringBuilder sb = new StringBuilder();
        JSONArray jsonArray = null;
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;
        try {
            inputStream = assetManager.open(fileName);
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            // The first line seeds the buffer and each later line follows a newline, so a trailing
            // newline is lost; an empty file makes readLine return null, the constructor throws,
            // and the buffer stays empty.
            sb = new StringBuilder(bufferedReader.readLine());
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append('\n');
                sb.append(readLine);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Whatever was read (possibly nothing) is parsed; null is returned on failure
        try {
            jsonArray = new JSONArray(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Boxes are numbered 1 to 9 row by row from 0-based coordinates: row 4, column 7 gives
     * (4/3)*3+1 = 4, plus 7/3 = 2, so box 6.
     */
    public static int squareNumber(int row, int column) {
        return (((row / 3) * 3) + 1) + (column / 3);
    }

    public static int getDCLevel(Calendar calendar) {
        Calendar instance = Calendar.getInstance();
        // Only the date fields are set, so the reference keeps the current time of day; integer
        // division then yields one day less whenever the argument's time of day is earlier than
        // now.
        instance.set(2020, Calendar.JULY, 1);
        return (int) (((calendar.getTimeInMillis() - instance.getTimeInMillis()) / 1000) / 60 / 60 / 24);
    }
}
