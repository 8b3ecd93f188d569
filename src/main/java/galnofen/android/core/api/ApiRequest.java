package galnofen.android.core.api;

import org.json.JSONObject;

/**
 * The name becomes the URL path after apiUrl and decides getType; a null name gives Normal.
 */
public class ApiRequest {
    private final String name;
    private final JSONObject params;

    public ApiRequest(String name, JSONObject params) {
        this.name = name;
        this.params = params;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    /** "init" opens the session, "nop" keeps it alive and may be dropped, all else is normal. */
    public ApiRequestType getType() {
        if ("init".equals(name)) return ApiRequestType.InitApi;
        if ("nop".equals(name)) return ApiRequestType.Discardable;
        return ApiRequestType.Normal;
    }
}
