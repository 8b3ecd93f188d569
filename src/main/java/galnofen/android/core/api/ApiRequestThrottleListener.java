/*
 * Lets the request throttle hand a request back to be sent or failed.
 */
package galnofen.android.core.api;

public interface ApiRequestThrottleListener {
    void executeApiRequest(ApiRequest apiRequest);

    void failApiRequest(ApiRequest apiRequest);
}
