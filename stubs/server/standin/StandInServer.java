/*
 * Stand-in for the maker's pay and statistics server and for the ad SDK's API server, on
 * 127.0.0.1 (a game's server is not rebuilt). Its answers are computed from what it gets:
 *   POST /pay         a charge unit gets a new order, its price times its count; none gets 21001
 *   POST /statistics  keeps the body (tests read them) and counts the logs it holds
 *   POST /api/<name>  the ad SDK's calls: the JSON body comes back as it came
 * Runs alone too: java stubs/server/standin/StandInServer.java [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {
	/** The port that src/main/assets/brasaria.cfg names. */
	public static final int PORT = 17301;
	public static final String API_URL = "http://127.0.0.1:" + PORT + "/api";

	private static StandInServer running;

	private final HttpServer server;
	private final AtomicLong orders = new AtomicLong();
	/** Each body that /statistics got, oldest first. */
	public final List<JSONObject> statistics = new CopyOnWriteArrayList<JSONObject>();
	/** Each call that /api got, as "name body". */
	public final List<String> apiCalls = new CopyOnWriteArrayList<String>();

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The server on PORT, started on the first call. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer(PORT);
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String path = exchange.getRequestURI().getPath();
		String answer;
		try {
			if (path.equals("/pay")) {
				answer = pay(new JSONObject(body)).toString();
			} else if (path.equals("/statistics")) {
				JSONObject statistic = new JSONObject(body);
				statistics.add(statistic);
				JSONArray logs = statistic.optJSONArray("logs");
				answer = new JSONObject().put("logConfigs", new JSONArray())
						.put("validLogs", logs == null ? 0 : logs.length()).toString();
			} else if (path.startsWith("/api/")) {
				apiCalls.add(path.substring(5) + " " + body);
				answer = new JSONObject(body).toString();
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (JSONException e) {
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private JSONObject pay(JSONObject request) throws JSONException {
		if (request.optString("chargeunitId").isEmpty()) {
			return new JSONObject().put("code", 21001);
		}
		long price = Long.parseLong(request.getString("currencyPrice"));
		long count = Long.parseLong(request.optString("propCount", "1"));
		return new JSONObject().put("code", 21000)
				.put("orderId", "SO" + System.currentTimeMillis() + "-" + orders.incrementAndGet())
				.put("chargeType", "1")
				.put("combinePrice", String.valueOf(price * count))
				.put("channelData", new JSONObject());
	}

	public static void main(String[] args) throws IOException {
		new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("stand-in server on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT));
	}
}
