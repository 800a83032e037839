package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The stand-in servers of the platform, in one process: the web services (WebServices) and the
 * message centre's hub (MessageHub). They share one state in memory, seeded from
 * stubs/servers/data.json; their ports are those the app's settings file names.
 */
public final class StandInServers {
	static final Gson gson = new Gson();
	private static StandInServers running;

	final JsonObject seed;
	final WebServices web;
	final MessageHub hub;
	/** Every square message that went through the hub, oldest first. */
	final List<JsonObject> squareMessages = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** Every ad pushed through the hub. */
	final List<JsonObject> ads = Collections.synchronizedList(new ArrayList<JsonObject>());

	private StandInServers(File projectDir) throws Exception {
		try (Reader in = new InputStreamReader(new FileInputStream(new File(projectDir, "stubs/servers/data.json")),
				StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		}
		Properties settings = new Properties();
		try (Reader in = Files.newBufferedReader(new File(projectDir, "src/main/assets/settings.properties").toPath())) {
			settings.load(in);
		}
		web = new WebServices(this, URI.create(settings.getProperty("SNSAddress")).getPort());
		hub = new MessageHub(this, Integer.parseInt(settings.getProperty("MessageCenterPort").trim()));
	}

	/**
	 * Starts the servers once for this process; later calls give the running ones. When another
	 * class loader of this process started them already, their ports are taken and null is given.
	 */
	public static synchronized StandInServers start() throws Exception {
		if (running == null) {
			try {
				running = new StandInServers(new File(System.getProperty("user.dir")));
			} catch (BindException e) {
				return null;
			}
		}
		return running;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in servers running");
		Thread.sleep(Long.MAX_VALUE);
	}

	/** The seed's rows of one kind whose field has the given value (all rows when field is null). */
	List<JsonObject> rows(String kind, String field, String value) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement row : seed.getAsJsonArray(kind)) {
			JsonObject o = row.getAsJsonObject();
			if (field == null || (o.has(field) && o.get(field).getAsString().equals(value))) {
				found.add(o);
			}
		}
		return found;
	}

	JsonObject user(String userId) {
		List<JsonObject> found = rows("users", "userid", userId);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The ad with this message id that was pushed to the user, or null. */
	JsonObject ad(String msgId, String userId) {
		synchronized (ads) {
			for (JsonObject ad : ads) {
				if (ad.get("msgid").getAsString().equals(msgId) && ad.get("loginUserId").getAsString().equals(userId)) {
					return ad;
				}
			}
		}
		return null;
	}

	JsonObject square(String squareId) {
		List<JsonObject> found = rows("squares", "id", squareId);
		return found.isEmpty() ? null : found.get(0);
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}
}
