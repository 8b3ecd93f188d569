/*
 * Reports opt-out changes to the server through the optOut API call, sending one call at a time
 * and resending until the server echoes the newest change timestamp. sendingApi marks a call in
 * flight and pendingApi marks a change not yet confirmed; a failed call leaves pendingApi set, so
 * the next network change that reports online retries it.
 */
package galnofen.android.core.optout;

import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.network.NetworkStatus;
import galnofen.android.network.NetworkStatusChangeCallback;
import galnofen.android.optout.OptOutChangeCallback;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OptOutManager implements NetworkStatusChangeCallback, OptOutChangeCallback {
    private static final Logger log = new Logger(OptOutManager.class);
    private ApiManager apiManager;
    private AtomicBoolean sendingApi;
    private AtomicBoolean pendingApi;
    private long lastUpdatedTs;
    
    public OptOutManager(ApiManager apiManager) {
        this.lastUpdatedTs = 0;
        this.sendingApi = new AtomicBoolean(false);
        this.pendingApi = new AtomicBoolean(false);
        this.apiManager = apiManager;
    }
    
    //this will be called when the optout status changes
    @Override
    public void onOptOutChange() {
        lastUpdatedTs = new Date().getTime();
        pendingApi.set(true);
        executeApi();
    }
    
    public void onApiSuccess(JSONObject response) {
        sendingApi.set(false);
        // Example: a change at 100 is sent, then a second change at 200 arrives while sendingApi
        // is set and is skipped; the reply carries 100, which differs from 200, so the newer value
        // is sent.
        long ts = response.optLong("ts");
        if (lastUpdatedTs == ts) {
            pendingApi.set(false);
        } else {
            executeApi();
        }
    }
    
    public void onApiFail() {
        sendingApi.set(false);
    }
    
    private void executeApi() {
        if (sendingApi.get() == false) {
            sendingApi.set(true);
            try {
                JSONObject params = new JSONObject();
                params.put("ts", lastUpdatedTs);
                apiManager.execute("optOut", params);
            } catch (ApiException e) {
                log.d(e);
                // Clearing the flag after a failed attempt lets a later change or network event
                // try again.
                sendingApi.set(false);
            } catch (JSONException e) {
                log.d(e);
                sendingApi.set(false);
            }
        }
        
    }
    
    @Override
    public void onNetworkStatusChange(NetworkStatus networkStatus) {
        if(networkStatus.isOnline() && pendingApi.get()) {
            executeApi();
        }
    }
}
