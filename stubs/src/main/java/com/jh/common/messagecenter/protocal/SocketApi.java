package com.jh.common.messagecenter.protocal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.messagecenter.IMessageHandler;
import com.jh.common.messagecenter.JHMessage;
import com.jh.common.messagecenter.MessagePacket;
import com.jh.exception.JHException;
import com.jh.socketc.jni_socket_api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's message-centre client: one TCP connection to the message hub (the
 * settings file's MessageCenterHost and MessageCenterPort) as the signed-in user, carrying one JSON
 * packet per line both ways. Received packets reach the registered handlers on the main thread.
 */
public class SocketApi {
	private static SocketApi instance;
	private final List<IMessageHandler> handlers = new CopyOnWriteArrayList<IMessageHandler>();
	private volatile int getTime = 3000;
	private Socket socket;
	private BufferedReader in;
	private Writer out;
	private String connectedUser;
	private Thread reader;

	public static synchronized SocketApi getInstance(Context context) {
		if (instance == null) {
			instance = new SocketApi();
		}
		return instance;
	}

	public void add(IMessageHandler handler) {
		if (!handlers.contains(handler)) {
			handlers.add(handler);
		}
		synchronized (this) {
			if (reader == null) {
				reader = new Thread(this::readLoop, "message-centre");
				reader.setDaemon(true);
				reader.start();
			}
		}
	}

	public void remove(IMessageHandler handler) {
		handlers.remove(handler);
	}

	/** How often, in milliseconds, the connection is looked at. */
	public synchronized void setGetTime(int time) {
		getTime = time;
		try {
			if (socket != null) {
				socket.setSoTimeout(time);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void GetOnLineNumberOfPeople(String userId, String appId) {
		send(packet("XNS_ONLINE", "GET_ONLINE").put("userid", userId).put("appid", appId));
	}

	/** Sends a one-to-one message batch (a JSON array of message arrays) to a user. */
	public void sendChatMessage(String toUserId, String msgId, String msg) {
		send(packet("XNS_CHAT", "SEND_MSG").put("to", toUserId).put("msgid", msgId).put("msg", msg));
	}

	public void joinSquare(String squareId) {
		send(packet("XNS_SQUARE_MSG", "JOIN_SQUARE").put("squareid", squareId));
	}

	public void quitSquare(String squareId) {
		send(packet("XNS_SQUARE_MSG", "QUIT_SQUARE").put("squareid", squareId));
	}

	/** Sends one message (a MessageBody in JSON) to a square's members. */
	public void sendSquareMessage(String squareId, String msgId, String msg) {
		send(packet("XNS_SQUARE_MSG", "SEND_MSG").put("squareid", squareId).put("msgid", msgId).put("msg", msg));
	}

	private static JSONObjectBuilder packet(String xns, String cmd) {
		return new JSONObjectBuilder().put("xns", xns).put("cmd", cmd);
	}

	private void send(JSONObjectBuilder packet) {
		try {
			synchronized (this) {
				if (!connect()) {
					throw new JHException("no user signed in");
				}
				out.write(packet.json.toString() + "\n");
				out.flush();
			}
		} catch (IOException e) {
			close();
			throw new JHException(e.toString());
		}
	}

	/** Connects, or connects again when another user signed in; false when nobody is signed in. */
	private synchronized boolean connect() throws IOException {
		String user = ContextDTO.getCurrentUserId();
		if (TextUtils.isEmpty(user)) {
			close();
			return false;
		}
		if (socket != null && user.equals(connectedUser)) {
			return true;
		}
		close();
		AppSystem system = AppSystem.getInstance();
		Socket s = new Socket();
		s.connect(new InetSocketAddress(system.getSetting("MessageCenterHost"),
				Integer.parseInt(system.getSetting("MessageCenterPort").trim())), 5000);
		s.setSoTimeout(getTime);
		socket = s;
		in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
		connectedUser = user;
		out.write(packet("XNS_LOGIN", "LOGIN").put("userid", user).put("appid", system.getAppId()).json + "\n");
		out.flush();
		return true;
	}

	private synchronized void close() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		socket = null;
		in = null;
		out = null;
		connectedUser = null;
	}

	private void readLoop() {
		while (instance == this) {
			BufferedReader current = null;
			try {
				synchronized (this) {
					if (instance != this) {
						break;
					}
					if (connect()) {
						current = in;
					}
				}
				if (current == null) {
					Thread.sleep(getTime);
					continue;
				}
				String line = current.readLine();
				if (line == null) {
					throw new IOException("hub closed the connection");
				}
				dispatch(new JSONObject(line));
			} catch (SocketTimeoutException e) {
				// nothing arrived: look at the sign-in again
			} catch (Exception e) {
				synchronized (this) {
					if (current != null && current == in) {
						close();
					}
				}
				try {
					Thread.sleep(getTime);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
		close();
	}

	private void dispatch(JSONObject json) throws JSONException {
		Handler main = new Handler(Looper.getMainLooper());
		if (json.has("messages")) {
			final MessagePacket packet = new MessagePacket();
			JSONArray messages = json.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) {
				packet.getMessages().add(new JHMessage(messages.getString(i)));
			}
			main.post(() -> {
				for (IMessageHandler handler : handlers) {
					handler.handleMessage(packet);
				}
			});
			return;
		}
		Map<String, String> fields = new HashMap<String, String>();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			fields.put(key, json.getString(key));
		}
		final long packId = jni_socket_api.PutPacket(fields);
		main.post(() -> {
			for (IMessageHandler handler : handlers) {
				handler.handleMessage(packId);
			}
			jni_socket_api.DestroyPacket(packId);
		});
	}

	private static class JSONObjectBuilder {
		final JSONObject json = new JSONObject();

		JSONObjectBuilder put(String key, String value) {
			try {
				json.put(key, value);
			} catch (JSONException e) {
				throw new JHException(e.toString());
			}
			return this;
		}
	}
}
