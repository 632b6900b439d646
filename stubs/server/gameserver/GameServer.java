/*
 * Stand-in for the game's server, which cannot be had here: a small HTTP server on the JDK's
 * com.sun.net.httpserver that does the work of every path GameConst names, with the data of one
 * folder (stubs/server/data):
 *   version.txt           the current game version: versionCheckReal.php answers NG to an older
 *                         one, and an empty list while no version is set
 *   users.tsv             the players, one tab-separated line each, that a person can edit (for
 *                         example to set a next play date, yyyyMMddHHmmss): ninshoCheckReal.php,
 *                         userRegist.php, dataSaveReal.php and the questionnaire read and write it
 *   scenario/, message/   the scenario and message feeds (Japanese *_cn.xml, English *_en.xml)
 *   downloadimagelist.txt the images to download, served from image/
 * Any path is taken from after its "/motemote/", so the server answers whatever host the URIs name.
 * Run alone: java stubs/server/gameserver/GameServer.java [port] [data folder]
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

	/** The columns of users.tsv, named as the game's requests and answers name them. */
	public static final String[] FIELDS = { "subscriberId", "player_name", "scenario_id", "chapter_id",
			"chara_a_point", "chara_b_point", "chara_c_point", "next_play_date", "chara_a_end", "chara_b_end",
			"chara_c_end", "questionnaire_flg" };
	/** What dataSaveReal.php stores. */
	private static final String[] SAVED = { "scenario_id", "chapter_id", "chara_a_point", "chara_b_point",
			"chara_c_point", "chara_a_end", "chara_b_end", "chara_c_end" };
	private static final String OK = "result_ok";
	private static final String NG = "result_ng";

	private final Path data;
	private final HttpServer server;

	private GameServer(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Serves data on 127.0.0.1:port (0 picks a free port). */
	public static GameServer start(int port, Path data) throws IOException {
		return new GameServer(port, data);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/data");
		start(port, data);
		System.out.println("game server on http://127.0.0.1:" + port + "/ with " + data.toAbsolutePath());
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			if (path.endsWith("/DB/versionCheckReal.php")) {
				send(exchange, 200, "application/json", versionCheck(form.get("gameversion")));
			} else if (path.endsWith("/DB/ninshoCheckReal.php")) {
				send(exchange, 200, "application/json", ninsho(form.get("subscriberId")));
			} else if (path.endsWith("/DB/userRegist.php")) {
				send(exchange, 200, "application/json", regist(form.get("subscriberId"), form.get("player_name")));
			} else if (path.endsWith("/DB/dataSaveReal.php")) {
				send(exchange, 200, "application/json", save(form));
			} else if (path.contains("/Questionnaires/")) {
				questionnaire(exchange, path);
			} else {
				sendFile(exchange, path);
			}
		} catch (RuntimeException e) {
			send(exchange, 500, "text/plain", e.toString());
		}
	}

	// ---- version, users ----

	private String versionCheck(String gameVersion) throws IOException {
		Path file = data.resolve("version.txt");
		String current = Files.exists(file) ? Files.readString(file).trim() : "";
		if (current.isEmpty()) {
			return "[]";
		}
		Map<String, String> row = new LinkedHashMap<String, String>();
		boolean older = gameVersion == null || compareVersions(gameVersion, current) < 0;
		row.put("kekkacode", older ? NG : OK);
		if (!older) {
			row.put("gameversion", current);
		}
		return json(row);
	}

	/** Compares dotted versions part by part as numbers: 1.9 is older than 1.10. */
	static int compareVersions(String a, String b) {
		String[] x = a.trim().split("\\.");
		String[] y = b.trim().split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}

	private synchronized String ninsho(String subscriberId) throws IOException {
		Map<String, String> user = users().get(subscriberId);
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("kekkacode", user == null ? NG : OK);
		if (user != null) {
			for (String field : FIELDS) {
				if (!field.equals("subscriberId")) {
					row.put(field, user.get(field));
				}
			}
		}
		return json(row);
	}

	/** A new player starts the prologue (scenario 0, chapter 1) with no points and no endings. */
	private synchronized String regist(String subscriberId, String playerName) throws IOException {
		Map<String, Map<String, String>> users = users();
		if (subscriberId == null || subscriberId.isEmpty() || users.containsKey(subscriberId)) {
			return json(Map.of("kekkacode", NG));
		}
		Map<String, String> user = new HashMap<String, String>();
		for (String field : FIELDS) {
			user.put(field, field.endsWith("_point") || field.endsWith("_end") || field.equals("scenario_id")
					|| field.equals("questionnaire_flg") ? "0" : "");
		}
		user.put("subscriberId", subscriberId);
		user.put("player_name", playerName == null ? "" : playerName);
		user.put("chapter_id", "1");
		users.put(subscriberId, user);
		writeUsers(users);
		return json(Map.of("kekkacode", OK));
	}

	private synchronized String save(Map<String, String> form) throws IOException {
		Map<String, Map<String, String>> users = users();
		Map<String, String> user = users.get(form.get("subscriberId"));
		if (user == null) {
			return json(Map.of("kekkacode", NG));
		}
		for (String field : SAVED) {
			if (form.containsKey(field)) {
				user.put(field, form.get(field));
			}
		}
		writeUsers(users);
		return json(Map.of("kekkacode", OK));
	}

	private Map<String, Map<String, String>> users() throws IOException {
		Map<String, Map<String, String>> users = new LinkedHashMap<String, Map<String, String>>();
		Path file = data.resolve("users.tsv");
		if (Files.exists(file)) {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				if (line.isBlank() || line.startsWith("#")) {
					continue;
				}
				String[] values = line.split("\t", -1);
				Map<String, String> user = new HashMap<String, String>();
				for (int i = 0; i < FIELDS.length; i++) {
					user.put(FIELDS[i], i < values.length ? values[i].trim() : "");
				}
				users.put(user.get("subscriberId"), user);
			}
		}
		return users;
	}

	private void writeUsers(Map<String, Map<String, String>> users) throws IOException {
		List<String> lines = new ArrayList<String>();
		lines.add("# " + String.join("\t", FIELDS));
		for (Map<String, String> user : users.values()) {
			List<String> values = new ArrayList<String>();
			for (String field : FIELDS) {
				values.add(user.get(field).replaceAll("[\t\r\n]", " "));
			}
			lines.add(String.join("\t", values));
		}
		Files.write(data.resolve("users.tsv"), lines, StandardCharsets.UTF_8);
	}

	// ---- questionnaire ----

	/**
	 * Questionnaires/add/ID shows the form; posting an answer sets ID's questionnaire_flg to 1 and
	 * leads to Questionnaires/thanks/ID.
	 */
	private void questionnaire(HttpExchange exchange, String path) throws IOException {
		String id = path.substring(path.lastIndexOf('/') + 1);
		if (path.contains("/Questionnaires/thanks/")) {
			send(exchange, 200, "text/html", page("Thank you", "<p>Your answer was taken. Thank you!</p>"));
		} else if (exchange.getRequestMethod().equals("POST")) {
			synchronized (this) {
				Map<String, Map<String, String>> users = users();
				if (!users.containsKey(id)) {
					send(exchange, 404, "text/html", page("Not found", "<p>Unknown player.</p>"));
					return;
				}
				users.get(id).put("questionnaire_flg", "1");
				writeUsers(users);
			}
			exchange.getResponseHeaders().add("Location", path.replace("/Questionnaires/add/", "/Questionnaires/thanks/"));
			send(exchange, 303, "text/html", "");
		} else {
			send(exchange, 200, "text/html", page("Questionnaire", "<form method=\"post\" action=\"" + path + "\">"
					+ "<p>Which character did you like best?</p>"
					+ "<p><label><input type=\"radio\" name=\"answer\" value=\"A\" checked> Saitou</label>"
					+ " <label><input type=\"radio\" name=\"answer\" value=\"B\"> Hanagata</label>"
					+ " <label><input type=\"radio\" name=\"answer\" value=\"C\"> Shimakage</label></p>"
					+ "<p><input type=\"submit\" value=\"Send\"></p></form>"));
		}
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1>" + body + "</body></html>";
	}

	// ---- files, HTTP ----

	private void sendFile(HttpExchange exchange, String path) throws IOException {
		int at = path.indexOf("/motemote/");
		Path file = at < 0 ? null : data.resolve(path.substring(at + "/motemote/".length())).normalize();
		if (file == null || !file.startsWith(data.normalize()) || !Files.isRegularFile(file)) {
			send(exchange, 404, "text/plain", "not found");
			return;
		}
		String type = path.endsWith(".xml") ? "text/xml; charset=utf-8" : path.endsWith(".png") ? "image/png" : "text/plain; charset=utf-8";
		send(exchange, 200, type, Files.readAllBytes(file));
	}

	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		send(exchange, status, type + (type.contains("charset") ? "" : "; charset=utf-8"), body.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().add("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** One row as a JSON array of one object, the form the game reads. */
	private static String json(Map<String, String> row) {
		StringBuilder sb = new StringBuilder("[{");
		for (Map.Entry<String, String> entry : row.entrySet()) {
			if (sb.length() > 2) {
				sb.append(',');
			}
			sb.append(quote(entry.getKey())).append(':').append(quote(entry.getValue()));
		}
		return sb.append("}]").toString();
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
