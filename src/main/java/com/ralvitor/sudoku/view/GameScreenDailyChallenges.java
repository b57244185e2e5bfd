/*
 * Shows a month calendar for choosing a daily challenge and starts that day's puzzle in
 * GameScreen. A GridCellAdapter is rebuilt for each month shown. The arrow buttons page month and
 * year through onClick and setGridCellAdapterToDate. Tapping a day reports it through
 * onDateClickListener, which stores it in calendar. play then reads calendar, so until a day is
 * tapped it holds the moment onCreate ran. play either resumes a saved, unfinished game for that
 * date or picks a fresh level from the bundled asset by the date.
 */
package com.ralvitor.sudoku.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvitor.sudoku.GameSound;
import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.Utils;
import com.ralvitor.sudoku.calender.GridCellAdapter;
import com.ralvitor.sudoku.model.GameData;
import com.ralvitor.sudoku.model.World;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class GameScreenDailyChallenges extends Activity implements View.OnClickListener {

    private static final String dateTemplate = "MMMM yyyy";
    private GridCellAdapter adapter;
    private Calendar calendar;
    /**
     * The month shown in the title. Paging sets it to the 1st, so a 31st never rolls into the
     * next month.
     */
    private Calendar monthCalendar;
    private ImageView nextMonth;
    private ImageView prevMonth;
    private GridView calendarView;
    private TextView currentMonth;
    /**
     * month runs 1 to 12, unlike Calendar.MONTH; together with year it names the month the grid
     * shows.
     */
    private int month, year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily_challenge_calender_layout);
        findViewById(R.id.btnPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play();
            }
        });
        calendar = Calendar.getInstance();
        initializeCalendar();
    }

    private void loadGame(String date) {
        Intent intent = new Intent(this,GameScreen.class);
        intent.putExtra("game_mode", World.GAME_MODE.DAILY_CHALLENGE.ordinal());
        intent.putExtra("date", date);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void initializeCalendar() {
        monthCalendar = Calendar.getInstance(Locale.getDefault());
        // Adding 1 turns the zero-based Calendar.MONTH into the 1-to-12 form that GridCellAdapter
        // is given.
        month = monthCalendar.get(Calendar.MONTH) + 1;
        year = monthCalendar.get(Calendar.YEAR);
        calendarView = findViewById(R.id.calendar);

        calendarView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        adapter = new GridCellAdapter(GameScreenDailyChallenges.this, R.id.calendar_day_gridcell, month, year);
        adapter.notifyDataSetChanged();

        adapter.setListener(onDateClickListener);

        calendarView.setAdapter(adapter);

        prevMonth = findViewById(R.id.prevMonth);
        prevMonth.setOnClickListener(this);

        currentMonth = findViewById(R.id.currentMonth);
        currentMonth.setText(android.text.format.DateFormat.format(dateTemplate, monthCalendar.getTime()));

        nextMonth = findViewById(R.id.nextMonth);
        nextMonth.setOnClickListener(this);

        setGridViewHeightBasedOnChildren(calendarView, 7);
        // The back arrow is hidden at this one fixed month, so paging backwards stops there;
        // setGridCellAdapterToDate repeats the check after every page.
        if (year == 2020 && month == 7) {
            prevMonth.setVisibility(View.INVISIBLE);
        } else {
            prevMonth.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the grid height to the first cell's measured height times items / columns rows, using
     * integer division: 42 cells in 7 columns give 6 rows, and 7 or fewer cells give 1 row.
     * measure(0, 0) measures that cell unconstrained. Returns without change when no adapter is
     * set.
     */
    public void setGridViewHeightBasedOnChildren(GridView view, int columns) {
        ListAdapter adapter = view.getAdapter();
        if (adapter == null) return;

        int totalHeight = 0;
        int items = adapter.getCount();
        View listItem = adapter.getView(0, null, view);
        listItem.measure(0, 0);
        int itemHeight = listItem.getMeasuredHeight();

        if (items > columns) {
            int rows = items / columns;
            totalHeight += itemHeight * rows;
        } else {
            totalHeight += itemHeight;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = totalHeight;
        view.setLayoutParams(params);
    }

    /**
     * Only the two arrows act. Next turns month 12 into month 1 of the following year; previous
     * turns month 1 into month 12 of the year before.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nextMonth) {
            if (month > 11) {
                month = 1;
                year++;
            } else {
                month++;
            }
            setGridCellAdapterToDate(month, year);
        } else if (view.getId() == R.id.prevMonth) {
            if (month <= 1) {
                month = 12;
                year--;
            } else {
                month--;
            }
            setGridCellAdapterToDate(month, year);
        }

    }


    /**
     * The parameters shadow the fields with the same values. A new adapter is built for the month
     * and given the date listener. monthCalendar moves to the 1st of that month to refresh the
     * title, using month-1 because Calendar months start at 0.
     */
    private void setGridCellAdapterToDate(int month, int year) {
        if (year == 2020 && month == 7) {
            prevMonth.setVisibility(View.INVISIBLE);
        } else {
            prevMonth.setVisibility(View.VISIBLE);
        }

        adapter = new GridCellAdapter(getApplicationContext(), R.id.calendar_day_gridcell, month, year);
        monthCalendar.set(year, month-1, 1);
        currentMonth.setText(android.text.format.DateFormat.format(dateTemplate, monthCalendar.getTime()));
        adapter.setListener(onDateClickListener);
        adapter.notifyDataSetChanged();
        calendarView.setAdapter(adapter);

        setGridViewHeightBasedOnChildren(calendarView, 7);
    }

    /**
     * Given to each adapter through setListener; a tapped day only becomes the selection, and play
     * is what starts it.
     */
    OnDateClickListener onDateClickListener = new OnDateClickListener() {
        @Override
        public void onClick(Date d) {
            GameSound.getInstance().playOnClickSound();
            calendar.setTime(d);
    }};

    public interface OnDateClickListener {
            void onClick(Date d);
        }

    /**
     * Shows a non-cancelable progress dialog, then does the work 200 ms later through a Handler on
     * the main thread. The dialog is dismissed after either branch or after a caught
     * JSONException.
     */
    public void play() {
        GameSound.getInstance().playOnClickSound();

        final ProgressDialog dialog = ProgressDialog.show(this,"","Please wait...",false,false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The formatted date is the key for saved daily-challenge data and is sent to
                // GameScreen as the date extra.
                String date = GridCellAdapter.dateFormatter.format(calendar.getTime());
                GameData saveData = SharedPrefsUtil.getSaveDCData(date);

                if(saveData == null) {
                    JSONArray levels = Utils.readAsset(getAssets(),"levels/dc_medium.json");

                    int level = Utils.getDCLevel(calendar);
                    try {
                        // level is used directly while it is below the level count and wrapped
                        // otherwise: with 100 levels, level 50 picks index 50 and level 130 picks
                        // index 30.
                        int index = (levels.length() > level)?level:level % levels.length();
                        JSONArray levelData = levels.getJSONArray(index);
                        Intent intent = new Intent(GameScreenDailyChallenges.this, GameScreen.class);
                        intent.putExtra("newGame",false);
                        intent.putExtra("game_mode", World.GAME_MODE.DAILY_CHALLENGE.ordinal());
                        intent.putExtra("date", date);
                        intent.putExtra("level",levelData.toString());
                        startActivity(intent);
                        // The played counter rises only for a newly launched level, not for a
                        // resumed one.
                        SharedPrefsUtil.addDCGamePlayed();
                        Log.d("Data",levelData.toString() );

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if(!saveData.isCompleted())  {
                    Intent intent = new Intent(GameScreenDailyChallenges.this, GameScreen.class);
                    intent.putExtra("newGame",false);
                    intent.putExtra("game_mode", World.GAME_MODE.DAILY_CHALLENGE.ordinal());
                    intent.putExtra("date", date);
                    intent.putExtra("gameData", saveData);
                    startActivity(intent);
                }

                dialog.dismiss();
            }
        },200);
    }
}
