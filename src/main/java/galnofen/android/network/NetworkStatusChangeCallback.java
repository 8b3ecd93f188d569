/*
 * Listener handed the refreshed NetworkStatus after a connectivity change.
 */
package galnofen.android.network;

public interface NetworkStatusChangeCallback {
    void onNetworkStatusChange(NetworkStatus networkStatus);
}
