/*
 * Runs the SDK's API calls: execute wraps a name and JSON parameters in an ApiRequest and gives it
 * to the throttle, which later calls back executeApiRequest to send it or failApiRequest to drop
 * it. Sending happens on a new thread as a JSON POST to apiUrl + "/" + name. The outcome is posted
 * to the main looper, where the throttle hears of it before the opt-out manager. A successful
 * "init" also starts the throttle and runs it at once, and the NopTask built here sends its "nop"
 * calls back through execute.
 */
package galnofen.android.core.api;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.optout.OptOutManager;
import galnofen.android.util.Logger;

/**
 * Sends the SDK's API calls to apiUrl/name through the request throttle, and hands the answers
 * back on the main thread.
 */
public class ApiManager implements ApiRequestThrottleListener {
    private static final Logger log = new Logger(ApiManager.class);
    /**
     * Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
     */
    private static final long NOP_INTERVAL_MILLIS = 5 * 60 * 1000;

    private final String apiUrl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ApiRequestThrottle apiRequestThrottle;
    private final OptOutManager optOutManager;

    public ApiManager(GalnofenContext galnofenContext, String apiUrl) {
        this.apiUrl = apiUrl;
        NopTask nopTask = new NopTask(this, NOP_INTERVAL_MILLIS);
        this.apiRequestThrottle = new ApiRequestThrottle(this, galnofenContext, nopTask);
        this.optOutManager = new OptOutManager(this);
        // The throttle hears both network and screen changes; the opt-out manager hears only
        // network changes.
        galnofenContext.addNetworkStatusChangeCallback(apiRequestThrottle);
        galnofenContext.addScreenStatusChangeCallback(apiRequestThrottle);
        galnofenContext.addNetworkStatusChangeCallback(optOutManager);
    }

    public OptOutManager getOptOutManager() {
        return optOutManager;
    }

    public void execute(String name, JSONObject params) throws ApiException {
        // Any ApiException comes from the throttle's submit; nothing is sent from here.
        apiRequestThrottle.submit(new ApiRequest(name, params));
    }

    @Override
    public void executeApiRequest(final ApiRequest apiRequest) {
        // Each request gets its own thread so the blocking HTTP call stays off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = null;
                try {
                    // A network error, an HTTP error status (getInputStream throws for those) or a
                    // body that is not a JSON object all leave answer null, which counts as a
                    // failure.
                    answer = new JSONObject(post(apiUrl + "/" + apiRequest.getName(), apiRequest.getParams().toString()));
                } catch (Exception e) {
                    log.d(e);
                }
                final JSONObject response = answer;
                // Handing the result to the main looper puts throttle and opt-out updates on the
                // same thread as the receiver and countdown callbacks.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (response == null) {
                            failApiRequest(apiRequest);
                        } else {
                            onSuccess(apiRequest, response);
                        }
                    }
                });
            }
        }).start();
    }

    private void onSuccess(ApiRequest apiRequest, JSONObject response) {
        apiRequestThrottle.onApiSuccess(apiRequest, new ApiResponse(response));
        // The throttle hears of the success first; only then does an "init" answer start it and
        // run it immediately.
        if ("init".equals(apiRequest.getName())) {
            apiRequestThrottle.start();
            apiRequestThrottle.run();
        } else if ("optOut".equals(apiRequest.getName())) {
            optOutManager.onApiSuccess(response);
        }
    }

    @Override
    public void failApiRequest(ApiRequest apiRequest) {
        apiRequestThrottle.onApiFail(apiRequest);
        if ("optOut".equals(apiRequest.getName())) {
            optOutManager.onApiFail();
        }
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes(StandardCharsets.UTF_8));
            // Closing the output before getInputStream finishes the request body, so the server's
            // answer can then be read.
            out.close();
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) answer.write(buf, 0, n);
            in.close();
            return answer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
