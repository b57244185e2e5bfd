/*
 * Shows one statistics page per game mode in a tabbed ViewPager, with a banner ad and a back
 * button. Each page is built when the pager asks for it. Play and win counts come from
 * SharedPrefsUtil, using the daily-challenge counters for DAILY_CHALLENGE and per-ordinal counters
 * for the other modes. Only the best time comes from Statistic. The win rate and best-time text
 * are derived from these values before the page is added.
 */
package com.ralvitor.sudoku.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.model.Statistic;
import com.ralvitor.sudoku.model.World;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class StatisticScreen extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistic_screen);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        tabLayout.setupWithViewPager(viewPager, false);
        viewPager.setAdapter(new Adapter(this));

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GameSound.getInstance().playOnClickSound();
                StatisticScreen.this.finish();
            }
        });
    }

    class Adapter extends PagerAdapter {

        private final Context mContext;

        public Adapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // One page per enum constant, in declaration order, so page position and ordinal
            // match.
            return World.GAME_MODE.values().length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Underscores become spaces, so DAILY_CHALLENGE is titled DAILY CHALLENGE.
            return World.GAME_MODE.values()[position].name().replaceAll("_"," ");
        }

        /**
         * The page view is returned as its own key, matching the identity test in isViewFromObject
         * and the removal in destroyItem.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            World.GAME_MODE gameMode = World.GAME_MODE.values()[position];
            Statistic.Stats stats = Statistic.getInstance(mContext).getStats(gameMode);
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.stats_layout, container, false);
            // The cups card and heading are shown only on the daily-challenge page.
            if (gameMode == World.GAME_MODE.DAILY_CHALLENGE) {
                viewGroup.findViewById(R.id.cardViewCups).setVisibility(View.VISIBLE);
                viewGroup.findViewById(R.id.txtCupsHeading).setVisibility(View.VISIBLE);
            } else {
                viewGroup.findViewById(R.id.cardViewCups).setVisibility(View.GONE);
                viewGroup.findViewById(R.id.txtCupsHeading).setVisibility(View.GONE);
            }

            int gameStarted = gameMode == World.GAME_MODE.DAILY_CHALLENGE?SharedPrefsUtil.getDCGamePlayed():SharedPrefsUtil.getGamePlayed(gameMode.ordinal());
            ((TextView) viewGroup.findViewById(R.id.txtGameStarted)).setText("" + gameStarted);

            int gameWin = gameMode == World.GAME_MODE.DAILY_CHALLENGE?SharedPrefsUtil.getDCGameWin():SharedPrefsUtil.getGameWin(gameMode.ordinal());
            ((TextView) viewGroup.findViewById(R.id.txtGameWin)).setText("" + gameWin);

            ((TextView) viewGroup.findViewById(R.id.txtCups)).setText("" + gameWin);

            int gameNoMistake = gameMode == World.GAME_MODE.DAILY_CHALLENGE?SharedPrefsUtil.getDCGameWinWithoutMistake():SharedPrefsUtil.getGameWinWithoutMistake(gameMode.ordinal());
            ((TextView) viewGroup.findViewById(R.id.txtGameNoMistake)).setText("" + gameNoMistake);

            // With no wins the rate is 0 without dividing, which also covers zero games started.
            // For example, 3 wins of 4 started gives 75.0, shown through float concatenation as
            // 75.0%.
            float winPercent = gameWin > 0 ? ((float)(gameWin) / (float)gameStarted) * 100 : 0;
            ((TextView) viewGroup.findViewById(R.id.txtWinRate)).setText(winPercent+"%");

            long time = stats.getBestTime();
            // Splits milliseconds into hours, minutes left after whole hours, and seconds left
            // after whole minutes. For example, 3,725,000 ms gives 1 h, 62 − 60 = 2 min and 3725 −
            // 3720 = 5 s, so 01:02:05.
            String ts = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(time),
                    TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)),
                    TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
            // A best time under one second, including zero, prints as 00:00:00 and is shown as a
            // dash.
            if (ts.compareToIgnoreCase("00:00:00") == 0)
                ts = "-";
            ((TextView) viewGroup.findViewById(R.id.txtBestTime)).setText(ts);

            container.addView(viewGroup);

            return viewGroup;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
