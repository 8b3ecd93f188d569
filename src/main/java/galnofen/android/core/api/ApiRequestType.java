/*
 * The three kinds of API request, as ApiRequest.getType sorts them by name.
 */
package galnofen.android.core.api;

public enum ApiRequestType {
    InitApi, Discardable, Normal
}
