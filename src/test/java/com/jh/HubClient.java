/*
 * Stands in for a second message-centre user by talking to the hub over a plain socket, so a test
 * can see what the app pushes and push packets back to it. The constructor connects to the host
 * and port named by the app's MessageCenterHost and MessageCenterPort settings. It then starts a
 * daemon thread that turns each received line into a JSON packet in the received queue, and sends
 * the login packet. send writes one JSON object per line, and next takes packets off the queue
 * while running the app's main looper. close ends the socket, which also ends the reader thread.
 */
package com.jh;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Another user of the message centre, connected straight to the hub. */
public final class HubClient implements AutoCloseable {
	private final Socket socket;
	private final Writer out;
	/**
	 * Filled by the reader thread and emptied by next, which drops every packet whose command it
	 * is not waiting for.
	 */
	public final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<JSONObject>();

	public HubClient(String userId, String appId) throws Exception {
		com.jh.common.app.application.AppSystem system = com.jh.common.app.application.AppSystem.getInstance();
		socket = new Socket(system.getSetting("MessageCenterHost"), Integer.parseInt(system.getSetting("MessageCenterPort")));
		out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		// Any read or JSON error ends the loop quietly, and this includes the one raised when
		// close shuts the socket.
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					received.add(new JSONObject(line));
				}
			} catch (Exception e) {
				// closed
			}
		});
		// A daemon thread does not keep the JVM alive, so a client left open cannot stop the test
		// run from ending.
		reader.setDaemon(true);
		reader.start();
		// The reader is already running, so the hub's reply to this login is queued, not lost.
		send("XNS_LOGIN", "LOGIN", "userid", userId, "appid", appId);
	}

	/** Sends a packet with the given field/value pairs. */
	public void send(String xns, String cmd, String... fields) throws Exception {
		JSONObject packet = new JSONObject().put("xns", xns).put("cmd", cmd);
		// Fields are taken as key/value pairs. For example, ("to", "u1001", "msgid", "r1") adds
		// two entries. An odd count makes fields[i + 1] throw on the last key.
		for (int i = 0; i < fields.length; i += 2) {
			packet.put(fields[i], fields[i + 1]);
		}
		// One packet per line, the same framing the reader splits on with readLine.
		out.write(packet + "\n");
		out.flush();
	}

	/** The next packet with this command, within ten seconds, while the app's main thread runs. */
	public JSONObject next(String cmd) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// The app only handles socket events and posts replies while its main looper runs, so
			// the looper is idled before each 20 ms poll.
			Env.idle();
			JSONObject p = received.poll(20, TimeUnit.MILLISECONDS);
			if (p != null && cmd.equals(p.optString("cmd"))) {
				return p;
			}
		}
		throw new AssertionError("no " + cmd);
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
