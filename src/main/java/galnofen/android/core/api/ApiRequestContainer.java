package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of API requests waiting to be sent.
 */
public class ApiRequestContainer {
    protected final List<ApiRequest> apiRequests = new ArrayList<ApiRequest>();

    public boolean contains(ApiRequest apiRequest) {
        // ApiRequest keeps Object.equals, so this matches only the same instance.
        return apiRequests.contains(apiRequest);
    }

    public void add(ApiRequest apiRequest) {
        apiRequests.add(apiRequest);
    }
}
