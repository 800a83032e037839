package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the platform's message centre: a TCP hub with one JSON packet per line. A client
 * signs in as a user (LOGIN); the hub routes one-to-one messages to that user's connections (kept
 * for later when the user is offline), answers square joins, quits and sends with ret and pushes
 * square messages to the other members, answers the online-users query, and delivers ad pushes.
 */
final class MessageHub {
	private final StandInServers state;
	private final List<Connection> connections = new ArrayList<Connection>();
	private final Map<String, List<JsonObject>> waiting = new HashMap<String, List<JsonObject>>();
	private final Map<String, Set<String>> members = new HashMap<String, Set<String>>();

	MessageHub(StandInServers state, int port) throws IOException {
		this.state = state;
		final ServerSocket server = new ServerSocket();
		server.bind(new InetSocketAddress("localhost", port));
		daemon(() -> {
			while (true) {
				try {
					Connection c = new Connection(server.accept());
					daemon(c::read);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "message-hub");
		t.setDaemon(true);
		t.start();
	}

	private long lastTime;

	/** The hub's clock, in the packets' time format; two packets never get the same time. */
	private synchronized String now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date(lastTime));
	}

	/** A sendtime as epoch milliseconds. */
	static long time(String sendtime) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").parse(sendtime).getTime();
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static JsonObject packet(String xns, String cmd) {
		JsonObject p = new JsonObject();
		p.addProperty("xns", xns);
		p.addProperty("cmd", cmd);
		return p;
	}

	private static String text(JsonObject packet, String key) {
		return packet.has(key) ? packet.get(key).getAsString() : "";
	}

	/** Sends to every connection of the user; keeps the packet for later when there is none. */
	private synchronized void deliver(String userId, JsonObject packet) {
		boolean sent = false;
		for (Connection c : connections) {
			if (userId.equals(c.userId)) {
				sent |= c.write(packet);
			}
		}
		if (!sent) {
			waiting.computeIfAbsent(userId, k -> new ArrayList<JsonObject>()).add(packet);
		}
	}

	private synchronized void handle(Connection from, JsonObject in) {
		String xns = text(in, "xns");
		String cmd = text(in, "cmd");
		if ("LOGIN".equals(cmd)) {
			from.userId = text(in, "userid");
			from.appId = text(in, "appid");
			List<JsonObject> kept = waiting.remove(from.userId);
			if (kept != null) {
				for (JsonObject p : kept) {
					from.write(p);
				}
			}
			return;
		}
		if (from.userId == null) {
			return;
		}
		if ("XNS_CHAT".equals(xns) && "SEND_MSG".equals(cmd)) {
			JsonObject out = packet("XNS_CHAT", "PUSH_MSG");
			out.addProperty("msg", text(in, "msg"));
			out.addProperty("msgid", text(in, "msgid"));
			out.addProperty("sendtime", now());
			out.addProperty("fromAppid", from.appId);
			deliver(text(in, "to"), out);
		} else if ("XNS_SQUARE_MSG".equals(xns)) {
			square(from, cmd, in);
		} else if ("XNS_ONLINE".equals(xns) && "GET_ONLINE".equals(cmd)) {
			JsonArray users = new JsonArray();
			Set<String> seen = new HashSet<String>();
			for (Connection c : connections) {
				if (c.userId != null && text(in, "appid").equals(c.appId) && seen.add(c.userId)) {
					JsonObject user = new JsonObject();
					user.addProperty("userid", c.userId);
					users.add(user);
				}
			}
			JsonObject online = new JsonObject();
			online.add("userids", users);
			JsonObject out = packet("XNS_ONLINE", "GET_ONLINE");
			out.addProperty("msg", online.toString());
			from.write(out);
		} else if ("XNS_PUSH".equals(xns) && "PUSH_AD".equals(cmd)) {
			JsonObject ad = JsonParser.parseString(text(in, "content")).getAsJsonObject();
			ad.addProperty("loginUserId", text(in, "to"));
			if (!ad.has("msgid")) {
				ad.addProperty("msgid", UUID.randomUUID().toString());
			}
			ad.addProperty("date", now());
			state.ads.add(ad);
			JsonObject message = new JsonObject();
			message.addProperty("Code", "AdJQYX");
			message.addProperty("Content", ad.toString());
			message.addProperty("Id", from.userId);
			JsonArray messages = new JsonArray();
			messages.add(message.toString());
			JsonObject out = new JsonObject();
			out.add("messages", messages);
			deliver(text(in, "to"), out);
		}
	}

	private void square(Connection from, String cmd, JsonObject in) {
		String squareId = text(in, "squareid");
		JsonObject square = state.square(squareId);
		Set<String> joined = members.computeIfAbsent(squareId, k -> new HashSet<String>());
		JsonObject answer = packet("XNS_SQUARE_MSG", cmd);
		answer.addProperty("squareid", squareId);
		if ("JOIN_SQUARE".equals(cmd)) {
			if (square != null) {
				joined.add(from.userId);
			}
			answer.addProperty("ret", square != null ? "1" : "0");
		} else if ("QUIT_SQUARE".equals(cmd)) {
			answer.addProperty("ret", joined.remove(from.userId) ? "1" : "0");
		} else if ("SEND_MSG".equals(cmd)) {
			String sendtime = now();
			boolean member = joined.contains(from.userId);
			answer.addProperty("ret", member ? "1" : "0");
			answer.addProperty("msgid", text(in, "msgid"));
			answer.addProperty("sendtime", sendtime);
			if (member) {
				JsonObject push = packet("XNS_SQUARE_MSG", "PUSH_MSG");
				push.addProperty("squareid", squareId);
				push.addProperty("msgid", text(in, "msgid"));
				push.addProperty("msg", text(in, "msg"));
				push.addProperty("sendtime", sendtime);
				push.addProperty("appid", square.get("appId").getAsString());
				state.squareMessages.add(push);
				for (Connection c : connections) {
					if (c.userId != null && !c.userId.equals(from.userId) && joined.contains(c.userId)) {
						c.write(push);
					}
				}
			}
		} else {
			return;
		}
		from.write(answer);
	}

	private final class Connection {
		private final Socket socket;
		private final Writer out;
		String userId;
		String appId;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		synchronized boolean write(JsonObject packet) {
			try {
				out.write(packet.toString() + "\n");
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void read() {
			synchronized (MessageHub.this) {
				connections.add(this);
			}
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (!line.trim().isEmpty()) {
						handle(this, JsonParser.parseString(line).getAsJsonObject());
					}
				}
			} catch (Exception e) {
				// the client went away
			} finally {
				synchronized (MessageHub.this) {
					connections.remove(this);
				}
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
