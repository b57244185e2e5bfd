/*
 * Downloads a JSON app catalogue in the background with a plain GET, reads the whole body line by
 * line and caches the text in SharedPrefsHelper under MORE_APP_DATA. The response string is also
 * the task's result, which onPostExecute receives without further handling.
 */
package com.ralvitor.sudoku.moregame;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvitor.sudoku.utils.SharedPrefsHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class FetchData extends AsyncTask<Void, Void, String> {

    /**
     * Key under which the downloaded catalogue text is cached.
     */
    public static final String MORE_APP_DATA = "MoreAppData";

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... params) {
        // Fetch the app list from the server and cache it
        String serverResponse = null;

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            // The system property "sudoku.apps_url" points the fetch at another catalogue server.
            URL url = new URL(System.getProperty("sudoku.apps_url", "https://apps-catalog.example/Apps.json"));

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            urlConnection.getContentLength();
            InputStream inputStream = urlConnection.getInputStream();

            StringBuffer buffer = new StringBuffer();
            // A null stream or an empty body returns null and leaves the previously cached value
            // as it was.
            if (inputStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));

            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line terminators, and adding "\n" back keeps the breaks: lines
                // "[" and "]" become "[\n]\n".
                buffer.append(line + "\n");
            }

            if (buffer.length() == 0) {
                return null;
            }

            serverResponse = buffer.toString();
            Log.e("Json1", serverResponse);
            SharedPrefsHelper.getInstance().save(MORE_APP_DATA, serverResponse);


        } catch (IOException e) {
            Log.e("FetchData", "Error ", e);
        } finally {
            // Runs on every return path, including the early null returns, so the connection and
            // reader are released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e("FetchData", "Error closing stream", e);
                }
            }

        }

        return serverResponse;
    }

    @Override
    protected void onPostExecute(String json) {
        super.onPostExecute(json);
    }
}
