/*
 * Caches the active network read from ConnectivityManager: the constructor and each update() take
 * a fresh reading, and the three queries answer only from that reading, so their answers can go
 * stale until update() runs again.
 */
package galnofen.android.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's active network, as read by the last update().
 */
public class NetworkStatus {
    private final ConnectivityManager connectivityManager;
    private NetworkInfo activeNetwork;

    public NetworkStatus(Context context) {
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        update();
    }

    public void update() {
        activeNetwork = connectivityManager.getActiveNetworkInfo();
    }

    public boolean isOnline() {
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public boolean isWifiAvailable() {
        // Both type checks require isOnline, so a null or disconnected network gives false; an
        // online network of another type, such as Ethernet, is online but neither Wi-Fi nor WWAN.
        return isOnline() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isWWANAvailable() {
        return isOnline() && activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
