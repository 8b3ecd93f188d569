/*
 * Listener told whether the screen has just turned on (true) or off.
 */
package galnofen.android.core.plugin.callbacks;

public interface ScreenStatusChangeCallback {
    void onScreenStatusChange(boolean isScreenOn);
}
