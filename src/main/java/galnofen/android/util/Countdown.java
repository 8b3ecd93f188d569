/*
 * A pausable timer on the main looper. resume posts the done runnable after the remaining time;
 * pause cancels it and subtracts the time elapsed since resumedAt. When done fires, it refills
 * remaining to the full duration before running the task, so a task that calls resume starts a
 * fresh full count. All state changes are synchronized on the instance.
 */
package galnofen.android.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Runs a task once its duration has run down, counting only while resumed, on the main looper.
 */
public class Countdown {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long duration;
    private final Runnable task;
    private long remaining;
    private long resumedAt;
    private boolean running;

    private final Runnable done = new Runnable() {
        @Override
        public void run() {
            synchronized (Countdown.this) {
                running = false;
                remaining = duration;
            }
            // Runs outside the lock and after the refill, so the task can resume the countdown for
            // a full new duration.
            task.run();
        }
    };

    public Countdown(long duration, Runnable task) {
        this.duration = duration;
        this.remaining = duration;
        this.task = task;
    }

    public synchronized void resume() {
        if (!running) {
            running = true;
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(done, remaining);
        }
    }

    public synchronized void pause() {
        if (running) {
            running = false;
            handler.removeCallbacks(done);
            // Uses uptimeMillis, the clock that postDelayed schedules by, and clamps at zero; with
            // a duration of 300000, resumed at 1000 and paused at 61000, this leaves 240000.
            remaining = Math.max(0, remaining - (SystemClock.uptimeMillis() - resumedAt));
        }
    }

    /** Back to the whole duration, still counting if it was. */
    public synchronized void reset() {
        boolean wasRunning = running;
        pause();
        remaining = duration;
        if (wasRunning) resume();
    }
}
