package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Stand-in for the platform's web services: one HTTP server answering the JSON POSTs of the app's
 * tasks, by the method name that ends the path, and keeping uploaded files (File/Upload/<name>,
 * File/Download/<id>); every answer is computed from the request and the shared state. Its billing
 * (PayViaAlipay) always answers unpaid.
 */
final class WebServices {
	private final StandInServers state;
	/** The uploaded files, by id. */
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** The squares in each user's address book. */
	private final Map<String, Set<String>> contacts = new ConcurrentHashMap<String, Set<String>>();

	WebServices(StandInServers state, int port) throws IOException {
		this.state = state;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "web-services");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		byte[] answer;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			if (path.startsWith("/File/Upload/")) {
				String id = UUID.randomUUID() + "-" + method;
				files.put(id, in.readAllBytes());
				answer = ("http://" + exchange.getRequestHeaders().getFirst("Host") + "/File/Download/" + id)
						.getBytes(StandardCharsets.UTF_8);
				send(exchange, 200, answer);
				return;
			}
			if (path.startsWith("/File/Download/")) {
				answer = files.get(method);
				send(exchange, answer == null ? 404 : 200, answer == null ? new byte[0] : answer);
				return;
			}
			String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			JsonObject request = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			JsonElement content = answer(method, request);
			if (content == null) {
				status = 404;
				answer = ("no method " + method).getBytes(StandardCharsets.UTF_8);
			} else if (method.equals("GetReply") || method.equals("GoldSubLedger") || method.equals("PayViaAlipay")) {
				answer = content.toString().getBytes(StandardCharsets.UTF_8);
			} else {
				JsonObject envelope = new JsonObject();
				envelope.add("Content", content);
				answer = envelope.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			status = 400;
			answer = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, status, answer);
	}

	private static void send(HttpExchange exchange, int status, byte[] answer) throws IOException {
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String text(JsonObject request, String key) {
		return request.has(key) && !request.get(key).isJsonNull() ? request.get(key).getAsString() : "";
	}

	/** The Content of the answer to one method, or null for a method not served. */
	private JsonElement answer(String method, JsonObject request) {
		switch (method) {
		case "GetScenes": {
			JsonArray scenes = new JsonArray();
			for (JsonObject scene : state.rows("scenes", "appId", text(request, "appId"))) {
				JsonObject out = new JsonObject();
				out.add("sceneType", scene.get("sceneType"));
				out.add("sceneName", scene.get("sceneName"));
				scenes.add(out);
			}
			return scenes;
		}
		case "GetSceneUserInfo": {
			JsonObject status = new JsonObject();
			status.addProperty("StatusCode", 1);
			status.addProperty("SceneType", "");
			for (JsonObject sceneUser : state.rows("sceneUsers", "userId", text(request, "userId"))) {
				String sceneType = sceneUser.get("sceneType").getAsString();
				if (!state.rows("scenes", "appId", text(request, "appId")).stream()
						.filter(s -> s.get("sceneType").getAsString().equals(sceneType)).findAny().isPresent()) {
					continue;
				}
				status.addProperty("StatusCode", 2);
				status.addProperty("SceneType", sceneType);
				break;
			}
			return status;
		}
		case "GetAllFromTopic":
			return StandInServers.array(state.rows("squares", "appId", text(request, "appId")));
		case "GetAppUserInfos": {
			JsonArray users = new JsonArray();
			for (JsonElement id : request.getAsJsonArray("userIds")) {
				JsonObject user = state.user(id.getAsString());
				JsonObject out = new JsonObject();
				out.addProperty("userid", id.getAsString());
				out.addProperty("userAppId", text(request, "appId"));
				out.addProperty("normal", user != null);
				if (user != null) {
					out.add("name", user.get("name"));
					out.add("url", user.get("url"));
					out.add("userAccount", user.get("userAccount"));
				}
				users.add(out);
			}
			return users;
		}
		case "GetSceneUser":
		case "GetAppSceneUser": {
			JsonArray users = new JsonArray();
			for (JsonObject scene : state.rows("scenes", "appId", text(request, "appId"))) {
				String sceneType = scene.get("sceneType").getAsString();
				if (method.equals("GetSceneUser") && !sceneType.equals(text(request, "sceneType"))) {
					continue;
				}
				for (JsonObject sceneUser : state.rows("sceneUsers", "sceneType", sceneType)) {
					JsonObject user = state.user(sceneUser.get("userId").getAsString());
					JsonObject out = new JsonObject();
					out.add("UserId", sceneUser.get("userId"));
					out.addProperty("SceneId", sceneType);
					out.add("SceneName", scene.get("sceneName"));
					out.add("DisplayName", sceneUser.get("displayName"));
					out.add("Position", sceneUser.get("position"));
					if (user != null) {
						out.add("UserName", user.get("name"));
						out.add("UserIcon", user.get("url"));
					}
					users.add(out);
				}
			}
			return users;
		}
		case "AddToContact":
		case "RemoveFromContact": {
			Set<String> squares = contacts.computeIfAbsent(text(request, "uId"), k -> ConcurrentHashMap.newKeySet());
			boolean changed = method.equals("AddToContact") ? state.square(text(request, "cId")) != null
					&& squares.add(text(request, "cId")) : squares.remove(text(request, "cId"));
			return new JsonPrimitive(changed ? 0 : 1);
		}
		case "GetSquareHistoryChat": {
			List<JsonObject> square = new ArrayList<JsonObject>();
			synchronized (state.squareMessages) {
				for (JsonObject push : state.squareMessages) {
					if (push.get("squareid").getAsString().equals(text(request, "squareId"))) {
						square.add(push);
					}
				}
			}
			int end = square.size();
			for (int i = 0; i < square.size(); i++) {
				if (square.get(i).get("msgid").getAsString().equals(text(request, "msgId"))) {
					end = i;
				}
			}
			int pageCount = request.has("pageCount") ? request.get("pageCount").getAsInt() : 20;
			JsonArray page = new JsonArray();
			for (JsonObject push : square.subList(Math.max(0, end - pageCount), end)) {
				JsonObject message = JsonParser.parseString(push.get("msg").getAsString()).getAsJsonObject();
				message.addProperty("squareId", push.get("squareid").getAsString());
				message.addProperty("date", MessageHub.time(push.get("sendtime").getAsString()));
				page.add(message);
			}
			return page;
		}
		case "GetReply": {
			JsonObject reply = request.getAsJsonObject("dto");
			JsonObject ad = state.ad(text(reply, "MsgId"), text(reply, "UserId"));
			boolean replied = ad != null && (!text(reply, "Content").isEmpty() || !text(reply, "Pic").isEmpty());
			if (replied) {
				ad.add("replies", ad.has("replies") ? ad.get("replies") : new JsonArray());
				ad.getAsJsonArray("replies").add(reply);
			}
			JsonObject result = new JsonObject();
			result.addProperty("Result", replied ? "success" : "fail");
			return new JsonPrimitive(result.toString());
		}
		case "GoldSubLedger": {
			JsonObject claim = request.getAsJsonObject("dto");
			JsonObject ad = state.ad(text(claim, "MsgId"), text(claim, "UserId"));
			boolean paid = ad != null && !claim.get("Anonymous").getAsBoolean() && !ad.has("claimed") && ad.has("gold");
			if (paid) {
				ad.addProperty("claimed", true);
			}
			JsonObject result = new JsonObject();
			result.addProperty("GoldNum", paid ? ad.get("gold").getAsInt() : 0);
			result.addProperty("IsSucess", paid);
			result.addProperty("Message", paid ? "" : "nothing to claim");
			return result;
		}
		case "PayViaAlipay": {
			JsonObject payment = new JsonObject();
			String notifyUrl = text(request, "notifyUrl");
			payment.addProperty("IsPaid", false);
			payment.addProperty("PayUrl", notifyUrl.substring(0, notifyUrl.indexOf("PaymentNotify/")) + "Mobile/Payment?appId="
					+ text(request, "appId"));
			return payment;
		}
		default:
			return null;
		}
	}
}
