/*
 * Adapter for a month grid of day cells that shows saved game progress per day and lets the user
 * pick today or an earlier day. The constructor fixes today at midnight and fills a list of cell
 * strings for the given 1-based month. getView splits each string, blanks cells from neighbouring
 * months, greys future days and picks a background from the state SharedPrefsUtil holds for that
 * date. onClick parses the tapped cell's tag, stores it as the selection and redraws. Tags double
 * as click data: an empty tag marks a cell that ignores taps.
 */
package com.ralvitor.sudoku.calender;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvitor.sudoku.R;
import com.ralvitor.sudoku.utils.SharedPrefsUtil;
import com.ralvitor.sudoku.view.GameScreenDailyChallenges;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GridCellAdapter extends BaseAdapter implements View.OnClickListener {
    private static final int DAY_OFFSET = 1;
    private static final String tag = "GridCellAdapter";
    /**
     * Shared by getView and onClick; cell tags are formatted and parsed with this pattern after
     * spaces are stripped. English, like the month names in the tags.
     */
    public static SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
    /**
     * Today with the time cleared to midnight; cells dated later than this are greyed and cannot
     * be selected.
     */
    private final Calendar currentDate;
    /**
     * February is listed with 28 days; printMonth adds the leap day itself.
     */
    private final int[] daysOfMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    private final HashMap<String, Integer> eventsPerMonthMap;
    private final String[] months = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    private final Calendar instance;
    private final String[] weekdays = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private int currentDayOfMonth;
    private int currentWeekDay;
    private int daysInMonth;
    private Context _context;
    private TextView gridcell;
    private List<String> list;
    private GameScreenDailyChallenges.OnDateClickListener listener;
    private TextView num_events_per_day;
    /**
     * The selection starts at today and uses Calendar's 0-based month; onClick and the setters
     * change it, and getView draws the selection circle on the matching cell.
     */
    private int selectedDay;
    private int selectedMonth;
    private int selectedYear;

    /**
     * month is 1-based, unlike selectedMonth; textViewResourceId is not read.
     */
    public GridCellAdapter(Context context, int textViewResourceId, int month, int year) {
        this._context = context;
        this.list = new ArrayList<>();
        this.selectedMonth = Calendar.getInstance().get(Calendar.MONTH);
        this.selectedDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        this.selectedYear = Calendar.getInstance().get(Calendar.YEAR);
        this.currentDate = Calendar.getInstance();
        this.currentDate.set(Calendar.HOUR_OF_DAY, 0);
        this.currentDate.set(Calendar.MINUTE, 0);
        this.currentDate.set(Calendar.SECOND, 0);
        this.currentDate.set(Calendar.MILLISECOND, 0);
        setCurrentDayOfMonth(this.currentDate.get(Calendar.DATE));
        setCurrentWeekDay(this.currentDate.get(Calendar.DAY_OF_WEEK));
        this.instance = Calendar.getInstance();
        printMonth(month, year);
        this.eventsPerMonthMap = findNumberOfEventsPerMonth(year, month);
    }

    private String getMonthAsString(int month) {
        return this.months[month];
    }

    private String getWeekDayAsString(int day) {
        return this.weekdays[day];
    }

    private int getNumberOfDaysOfMonth(int month) {
        return this.daysOfMonth[month];
    }

    public String getItem(int position) {
        return this.list.get(position);
    }

    public int getCount() {
        return this.list.size();
    }

    // Fills the list with cells "day-COLOUR-Month-year", padded with days of the neighbouring months
    private void printMonth(int month, int year) {
        int daysInPrevMonth;
        int nextYear;
        int nextMonth;
        int prevYear;
        // Converts to the 0-based index that the month tables and GregorianCalendar use.
        int currentMonth = month - 1;
        this.daysInMonth = getNumberOfDaysOfMonth(currentMonth);
        GregorianCalendar gregorianCalendar = new GregorianCalendar(year, currentMonth, 1);
        // This default is used only by the January case, whose previous month is December of year
        // - 1.
        int prevMonth = 11;
        if (currentMonth == 11) {
            prevMonth = currentMonth - 1;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            nextYear = year + 1;
            nextMonth = 0;
            prevYear = year;
        } else if (currentMonth == 0) {
            daysInPrevMonth = getNumberOfDaysOfMonth(11);
            nextYear = year;
            nextMonth = 1;
            prevYear = year - 1;
        } else {
            prevMonth = currentMonth - 1;
            daysInPrevMonth = getNumberOfDaysOfMonth(prevMonth);
            nextYear = year;
            nextMonth = currentMonth + 1;
            prevYear = year;
        }
        // DAY_OF_WEEK counts from Sunday = 1, so a month starting on Wednesday (4) gets 3 leading
        // cells.
        int leadingDays = gregorianCalendar.get(Calendar.DAY_OF_WEEK) - 1;
        // This check uses the 1-based month: in February the month itself grows to 29 days, and in
        // March the leading cells count back from 29.
        if (gregorianCalendar.isLeapYear(gregorianCalendar.get(Calendar.YEAR))) {
            if (month == 2) {
                this.daysInMonth++;
            } else if (month == 3) {
                daysInPrevMonth++;
            }
        }
        for (int i = 0; i < leadingDays; i++) {
            StringBuilder sb = new StringBuilder();
            // Leading cells count up to the last day of the previous month: with 3 leading cells
            // and a 30-day previous month they read 28, 29, 30.
            sb.append(String.valueOf((daysInPrevMonth - leadingDays) + 1 + i));
            sb.append("-GREY-");
            sb.append(getMonthAsString(prevMonth));
            sb.append("-");
            sb.append(prevYear);
            this.list.add(sb.toString());
        }
        for (int i = 1; i <= this.daysInMonth; i++) {
            StringBuilder sb2;
            // Cells of this month put ' - ' before the colour, so splitting on '-' leaves spaces
            // that getView trims from the day.
            if (i == getCurrentDayOfMonth()) {
                sb2 = new StringBuilder();
                sb2.append(String.valueOf(i));
                sb2.append(" - BLUE-");
                sb2.append(getMonthAsString(currentMonth));
                sb2.append("-");
                sb2.append(year);
                this.list.add(sb2.toString());
            } else {
                sb2 = new StringBuilder();
                sb2.append(String.valueOf(i));
                sb2.append(" - WHITE-");
                sb2.append(getMonthAsString(currentMonth));
                sb2.append("-");
                sb2.append(year);
                this.list.add(sb2.toString());
            }
        }
        for (int i = 0; i < this.list.size() % 7; i++) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(String.valueOf(i + 1));
            sb3.append(" - GREY-");
            sb3.append(getMonthAsString(nextMonth));
            sb3.append("-");
            sb3.append(nextYear);
            this.list.add(sb3.toString());
        }
    }

    /**
     * Always returns a new empty map; year and month are not read.
     */
    private HashMap<String, Integer> findNumberOfEventsPerMonth(int year, int month) {
        return new HashMap<>();
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = ((LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.screen_gridcell, viewGroup, false);
        }
        this.gridcell = view.findViewById(R.id.calendar_day_gridcell);
        this.gridcell.setOnClickListener(this);
        // The parts are day, colour, month name and year; the cell for the 5th of July splits into
        // '5 ', ' BLUE', 'July' and the year.
        String[] split = this.list.get(position).split("-");
        String day = split[0].trim();
        String monthName = split[2];
        String year = split[3];
        this.gridcell.setText(day);
        StringBuilder sb = new StringBuilder();
        sb.append(day);
        sb.append("-");
        sb.append(monthName);
        sb.append("-");
        sb.append(year);
        // The tag drops the colour and becomes day-Month-year, the form that dateFormatter parses
        // in onClick.
        this.gridcell.setTag(sb.toString());
        try {
            // Hide the days that belong to the neighbouring months
            if (position < 7 && Integer.parseInt(day.replaceAll(" ", "")) > 20) {
                this.gridcell.setTag("");
                this.gridcell.setText("");
            } else if (position > 29 && Integer.parseInt(day.replaceAll(" ", "")) < 7) {
                this.gridcell.setTag("");
                this.gridcell.setText("");
            }
            // An empty tag now marks a hidden cell; it gets no background, and onClick ignores it.
            if (this.gridcell.getTag().toString().isEmpty()) {
                this.gridcell.setBackgroundColor(Color.TRANSPARENT);
            } else {
                Date cellDate = dateFormatter.parse(this.gridcell.getTag().toString().replaceAll(" ", ""));
                // onClick applies the same comparison, so the grey cells are exactly the ones that
                // refuse a tap.
                if (cellDate.getTime() > this.currentDate.getTimeInMillis()) {
                    this.gridcell.setTextColor(Color.LTGRAY);
                } else {
                    this.gridcell.setTextColor(Color.WHITE);
                }
                int monthInNumber = getMonthInNumber(monthName.replaceAll(" ", ""));
                // The month name is turned back into the 0-based index so that it can be compared
                // with selectedMonth.
                if (monthInNumber == this.selectedMonth && Integer.parseInt(day.replaceAll(" ", "")) == this.selectedDay && Integer.parseInt(year.replaceAll(" ", "")) == this.selectedYear) {
                    this.gridcell.setBackgroundResource(R.drawable.circle_selecter_date);
                } else {
                    String formattedDate = dateFormatter.format(cellDate);
                    if (SharedPrefsUtil.isDCGameSaved(formattedDate)) {
                        // A finished game shows a trophy and clears the tag, so that day can no
                        // longer be tapped; an unfinished one shows a half circle.
                        if (SharedPrefsUtil.getSaveDCData(formattedDate).isCompleted()) {
                            this.gridcell.setTag("");
                            this.gridcell.setBackgroundResource(R.drawable.ic_trophy_icon);
                            this.gridcell.setText("");
                        } else {
                            this.gridcell.setBackgroundResource(R.drawable.ic_half_complete_circle);
                        }
                    } else {
                        this.gridcell.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    public void onClick(View view) {
        try {
            // Blank and finished cells carry an empty tag and are skipped.
            if (!view.getTag().toString().isEmpty()) {
                Date date = dateFormatter.parse(((String) view.getTag()).replaceAll(" ", ""));
                // Dates after today are dropped without changing the selection or notifying the
                // listener.
                if (date.getTime() <= this.currentDate.getTimeInMillis()) {
                    Calendar instance = Calendar.getInstance();
                    instance.setTime(date);
                    this.selectedDay = instance.get(Calendar.DAY_OF_MONTH);
                    this.selectedMonth = instance.get(Calendar.MONTH);
                    this.selectedYear = instance.get(Calendar.YEAR);
                    // Redraws first so getView moves the selection circle to the new day before
                    // the listener is told.
                    notifyDataSetChanged();
                    if (this.listener != null) {
                        this.listener.onClick(date);
                    }
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only one listener is kept; each call replaces the previous one, and null stops notification.
     */
    public void setListener(GameScreenDailyChallenges.OnDateClickListener onDateClickListener) {
        this.listener = onDateClickListener;
    }

    public int getCurrentDayOfMonth() {
        return this.currentDayOfMonth;
    }

    private void setCurrentDayOfMonth(int currentDayOfMonth) {
        this.currentDayOfMonth = currentDayOfMonth;
    }

    public void setCurrentWeekDay(int currentWeekDay) {
        this.currentWeekDay = currentWeekDay;
    }

    public int getCurrentWeekDay() {
        return this.currentWeekDay;
    }

    /**
     * Returns the 0-based index that matches Calendar.MONTH, ignoring case, or -1 when the name is
     * not found.
     */
    private int getMonthInNumber(String monthName) {
        for (int i = 0; i < this.months.length; i++) {
            if (this.months[i].compareToIgnoreCase(monthName) == 0) {
                return i;
            }
        }
        return -1;
    }

    public int getSelectedDay() {
        return this.selectedDay;
    }

    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
    }

    public int getSelectedMonth() {
        return this.selectedMonth;
    }

    public void setSelectedMonth(int selectedMonth) {
        this.selectedMonth = selectedMonth;
    }

    public int getSelectedYear() {
        return this.selectedYear;
    }

    public void setSelectedYear(int selectedYear) {
        this.selectedYear = selectedYear;
    }

    public long getItemId(int position) {
        return position;
    }
}
