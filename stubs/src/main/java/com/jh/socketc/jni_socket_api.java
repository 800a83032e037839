package com.jh.socketc;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the platform's native packet reader: the packets SocketApi received, by id, with
 * their fields; an unknown packet or field reads as empty.
 */
public class jni_socket_api {
	private static final Map<Long, Map<String, String>> packets = new ConcurrentHashMap<Long, Map<String, String>>();
	private static final AtomicLong nextId = new AtomicLong(1);

	/** Keeps a received packet and gives its id. */
	public static long PutPacket(Map<String, String> fields) {
		long id = nextId.getAndIncrement();
		packets.put(id, fields);
		return id;
	}

	public static String GetCommand(long packId, String key) {
		Map<String, String> fields = packets.get(packId);
		String value = fields == null ? null : fields.get(key);
		return value == null ? "" : value;
	}

	public static byte[] GetCommand_GBK(long packId, String key) {
		return GetCommand(packId, key).getBytes(Charset.forName("GBK"));
	}

	public static void DestroyPacket(long packId) {
		packets.remove(packId);
	}
}
