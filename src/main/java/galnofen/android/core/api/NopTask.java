/*
 * Keeps the session alive: when its Countdown runs out it submits a "nop" call with empty
 * parameters through ApiManager.execute, logs any ApiException, and resumes the countdown.
 * Countdown has already refilled it to the full interval before running this task, so another
 * "nop" follows one full interval later unless the countdown is paused or reset in between.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

import galnofen.android.core.api.exception.ApiException;
import galnofen.android.util.Countdown;
import galnofen.android.util.Logger;

/**
 * Sends a "nop" when no API call has gone out for the interval, then counts again.
 */
public class NopTask {
    private static final Logger log = new Logger(NopTask.class);
    private final Countdown countdown;

    public NopTask(final ApiManager apiManager, long intervalMillis) {
        countdown = new Countdown(intervalMillis, new Runnable() {
            @Override
            public void run() {
                try {
                    apiManager.execute("nop", new JSONObject());
                } catch (ApiException e) {
                    log.d(e);
                }
                countdown.resume();
            }
        });
    }

    public Countdown getCountdown() {
        return countdown;
    }
}
