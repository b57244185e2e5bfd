/*
 * Chronometer that can pause and resume. stop records the offset between its base and the clock,
 * and start rebuilds the base from that offset, so counting continues from the paused value.
 * getCurrentTime returns the offset saved at the last stop or set, not a live reading.
 */
package com.ralvitor.sudoku;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class PausableChronometer extends Chronometer {
    private long timeWhenStopped = 0;

    public PausableChronometer(Context context) {
        super(context);
    }

    public PausableChronometer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public PausableChronometer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    public void start() {
        setBase(SystemClock.elapsedRealtime() + this.timeWhenStopped);
        super.start();
    }

    public void setTimeWhenStopped(final long timeWhenStopped) {
        this.timeWhenStopped = timeWhenStopped;
    }

    public void stop() {
        super.stop();
        // The offset is negative: stopping after 90 s stores -90000, and a later start sets the
        // base to now minus 90000, so the display shows 1:30 again.
        this.timeWhenStopped = getBase() - SystemClock.elapsedRealtime();
    }

    public void reset() {
        stop();
        setBase(SystemClock.elapsedRealtime());
        this.timeWhenStopped = 0;
    }

    public long getCurrentTime() {
        return this.timeWhenStopped;
    }

    public void setCurrentTime(long timeWhenStopped) {
        this.timeWhenStopped = timeWhenStopped;
        setBase(SystemClock.elapsedRealtime() + this.timeWhenStopped);
    }
}
