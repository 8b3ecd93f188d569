/*
 * Watches the device through one receiver registered at run time and fans each event out to
 * listeners: a screen on or off event goes to the screen callbacks, and any other delivered
 * action, which with this filter can only be the connectivity change, first refreshes the shared
 * NetworkStatus and then goes to the network callbacks. Callbacks are only ever added, and both
 * lists are copy-on-write, so adding one while an event is being delivered cannot disturb the
 * loop.
 */
package galnofen.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import galnofen.android.core.plugin.callbacks.ScreenStatusChangeCallback;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;

/**
 * The SDK's view of the device: its network status, and the callbacks told of network changes
 * and of the screen going on or off.
 */
public class GalnofenContext {
    private final NetworkStatus networkStatus;
    private final List<NetworkStatusChangeCallback> networkCallbacks = new CopyOnWriteArrayList<NetworkStatusChangeCallback>();
    private final List<ScreenStatusChangeCallback> screenCallbacks = new CopyOnWriteArrayList<ScreenStatusChangeCallback>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
                for (ScreenStatusChangeCallback callback : screenCallbacks) {
                    // The flag is true only for ACTION_SCREEN_ON, so SCREEN_OFF passes false.
                    callback.onScreenStatusChange(Intent.ACTION_SCREEN_ON.equals(action));
                }
            } else {
                // Refreshed before the loop so every callback reads the new state from the same
                // shared object.
                networkStatus.update();
                for (NetworkStatusChangeCallback callback : networkCallbacks) {
                    callback.onNetworkStatusChange(networkStatus);
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    public GalnofenContext(Context context) {
        networkStatus = new NetworkStatus(context);
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // The field initializer has already built the receiver and networkStatus is set, so an
        // event arriving at once finds both ready; the connectivity broadcast is sticky, so one
        // can arrive soon after registering.
        context.registerReceiver(receiver, filter);
    }

    public NetworkStatus getNetworkStatus() {
        return networkStatus;
    }

    public void addNetworkStatusChangeCallback(NetworkStatusChangeCallback callback) {
        networkCallbacks.add(callback);
    }

    public void addScreenStatusChangeCallback(ScreenStatusChangeCallback callback) {
        screenCallbacks.add(callback);
    }
}
