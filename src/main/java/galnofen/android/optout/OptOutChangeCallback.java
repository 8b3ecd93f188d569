/*
 * Callback with a single no-argument method, onOptOutChange.
 */
package galnofen.android.optout;

public interface OptOutChangeCallback {
    void onOptOutChange();
}
