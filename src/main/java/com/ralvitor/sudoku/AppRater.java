/*
 * Decides on each launch whether to ask for a rating, keeping three preference values that the
 * launch check and the dialog's buttons share: a stop flag, a launch count and the time of the
 * first counted launch. app_launched returns early once the stop flag is set, otherwise adds one
 * to the count and stamps the first-launch time if none is stored. It shows the dialog only when
 * both the launch threshold and the day threshold are met. Each button's listener then rewrites
 * the same keys that the next call will read.
 */
package com.ralvitor.sudoku;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Counts launches and, once the app has been launched often enough over enough days, asks the
 * player to rate it. "Later" starts the count again; "No, thanks" and rating stop the prompt.
 */
public class AppRater {
    private static final int DAYS_UNTIL_PROMPT = 3;
    private static final int LAUNCHES_UNTIL_PROMPT = 5;
    private static final String KEY_DONT_SHOW_AGAIN = "rate_dont_show_again";
    private static final String KEY_LAUNCH_COUNT = "rate_launch_count";
    private static final String KEY_FIRST_LAUNCH = "rate_first_launch";

    /**
     * Each call that gets past the stop flag counts as one launch. The threshold therefore counts
     * calls to this method, not real app starts.
     */
    public static void app_launched(final Context context) {
        final SharedPrefUtils prefs = SharedPrefUtils.getInstance(context);
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.putInt(KEY_LAUNCH_COUNT, launchCount);
        // A stored 0 is treated as "not set yet", so the first counted call writes the current
        // time and later calls keep it.
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH);
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
            prefs.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        // Both thresholds must be met. For example, with the first launch stamped 4 days ago, the
        // 5th call shows the dialog. A 5th call on day 2 returns, and the next call after day 3
        // shows it. The product 3*24*60*60 is worked out in int and the 1000L then widens it to
        // long milliseconds.
        if (launchCount < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
            return;
        }
        String appName = context.getString(R.string.app_name);
        new AlertDialog.Builder(context)
                .setTitle("Rate " + appName)
                .setMessage("If you enjoy " + appName + ", please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate " + appName, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting the flag before opening the store means that every later call
                        // returns at the first check.
                        prefs.putBoolean(KEY_DONT_SHOW_AGAIN, true);
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resetting both values makes "Later" wait for another 5 counted calls and
                        // another 3 days from now.
                        prefs.putInt(KEY_LAUNCH_COUNT, 0);
                        prefs.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.putBoolean(KEY_DONT_SHOW_AGAIN, true);
                    }
                })
                .show();
    }
}
