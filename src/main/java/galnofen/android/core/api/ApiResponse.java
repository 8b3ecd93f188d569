/*
 * Wraps the JSON object that a successful API call returned.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

public class ApiResponse {
    private final JSONObject body;

    public ApiResponse(JSONObject body) {
        this.body = body;
    }
}
