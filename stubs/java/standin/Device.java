/*
 * Serves the app's three device channels on the loopback address from one in-memory Device:
 * JSON-RPC on port 80 for login, uci and shell commands, form GETs on port 8001 that read or
 * change the access point and station network, and a raw socket on port 2001 that sets an LED
 * level and reports a battery byte. The handler threads of all three share this instance, and its
 * synchronized methods guard uci and nearby. A uci or sys call needs the token from the last
 * login, sent as auth= in the query. start keeps one server per JVM, so callers reset it with
 * firstboot.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the Wi-Fi camera device, which can't be had here. It is not the device's firmware:
 * a small server on 127.0.0.1 that answers the app on the device's three channels from its own
 * state (the access point's name and password in uci, the station network, the networks nearby,
 * GPIO, LED and battery):
 * port 80, LuCI JSON-RPC (auth login, uci get/set/commit/get_all/add, sys exec of the device's
 * scripts); port 8001, the goform GETs, each value between a 16-character prefix and a
 * 12-character suffix; port 2001, the command channel (2-byte commands, 8-byte answers).
 * Device.start() starts it once per JVM; main() runs it alone.
 */
public class Device {
	public static final String USER = "root";
	public static final String PASSWORD = "222222";
	/** The goform answer's frame, as JSONClient cuts it. */
	static final String PREFIX = "<html><body><h1>", SUFFIX = "</h1></body>";
	static final String SCAN_END = "Scan complete.";
	/** A script's output begins with this when it fails. */
	static final String FAIL = "fully failed: ";

	/** A network in the device's reach. */
	public static class Network {
		public final String ssid, mac, encryption, key;
		public final int signal;

		public Network(String ssid, String mac, int signal, String encryption, String key) {
			this.ssid = ssid;
			this.mac = mac;
			this.signal = signal;
			this.encryption = encryption;
			this.key = key;
		}
	}

	private static Device running;

	/** uci: config → section → option → value; ".type" holds the section's type. */
	public final Map<String, Map<String, Map<String, String>>> uci = new LinkedHashMap<>();
	public final List<Network> nearby = new ArrayList<>();
	public volatile int gpio, ledLevel, battery;
	public volatile String token;
	private int sectionCount;
	private final SecureRandom random = new SecureRandom();

	private Device() {
		firstboot();
	}

	/** Starts the device on 127.0.0.1, once per JVM, and returns it. */
	public static synchronized Device start() throws IOException {
		if (running == null) {
			Device device = new Device();
			InetAddress loopback = InetAddress.getByName("127.0.0.1");
			HttpServer luci = HttpServer.create(new InetSocketAddress(loopback, 80), 16);
			luci.createContext("/cgi-bin/luci/rpc/", device::luci);
			luci.setExecutor(Executors.newCachedThreadPool());
			luci.start();
			HttpServer goform = HttpServer.create(new InetSocketAddress(loopback, 8001), 16);
			goform.createContext("/goform/", device::goform);
			goform.setExecutor(Executors.newCachedThreadPool());
			goform.start();
			ServerSocket commands = new ServerSocket(2001, 16, loopback);
			Thread accept = new Thread(() -> device.acceptCommands(commands), "device-2001");
			accept.setDaemon(true);
			accept.start();
			running = device;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("device stand-in on 127.0.0.1: LuCI :80, goform :8001, commands :2001");
	}

	/** The factory settings. */
	public synchronized void firstboot() {
		uci.clear();
		Map<String, Map<String, String>> wireless = new LinkedHashMap<>();
		wireless.put("radio0", options("wifi-device", "type", "mac80211", "channel", "6"));
		wireless.put("cfg033579", options("wifi-iface", "device", "radio0", "network", "lan", "mode", "ap",
				"ssid", "Camera_AP", "encryption", "psk2", "key", "12345678"));
		uci.put("wireless", wireless);
		nearby.clear();
		nearby.add(new Network("HomeNet", "00:11:22:33:44:01", -45, "WPA2 PSK (CCMP)", "homepass1"));
		nearby.add(new Network("Office", "00:11:22:33:44:02", -62, "WPA2 PSK (CCMP)", "office123"));
		nearby.add(new Network("Cafe", "00:11:22:33:44:03", -81, "none", ""));
		gpio = 1;
		ledLevel = 0;
		battery = 130;
		token = null;
	}

	private static Map<String, String> options(String type, String... pairs) {
		Map<String, String> section = new LinkedHashMap<>();
		section.put(".type", type);
		for (int i = 0; i < pairs.length; i += 2) {
			section.put(pairs[i], pairs[i + 1]);
		}
		return section;
	}

	public synchronized String get(String config, String section, String option) {
		Map<String, Map<String, String>> sections = uci.get(config);
		Map<String, String> values = sections == null ? null : sections.get(section);
		return values == null ? null : values.get(option);
	}

	public String apName() {
		return get("wireless", "cfg033579", "ssid");
	}

	public String apKey() {
		return get("wireless", "cfg033579", "key");
	}

	// ---- LuCI JSON-RPC on port 80

	private void luci(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getQuery();
		JSONObject answer = new JSONObject();
		int status = 200;
		try {
			JSONObject request = new JSONObject(read(exchange.getRequestBody()));
			answer.put("id", request.opt("id"));
			String method = request.getString("method");
			JSONArray params = request.optJSONArray("params");
			if (params == null) {
				params = new JSONArray();
			}
			Object result;
			if (path.endsWith("/auth")) {
				result = login(method, params);
			} else if (query == null || token == null || !query.equals("auth=" + token)) {
				status = 403;
				throw new IllegalStateException("not authorised");
			} else if (path.endsWith("/uci")) {
				result = uci(method, params);
			} else if (path.endsWith("/sys") && method.equals("exec")) {
				result = exec(params.getString(0));
			} else {
				throw new IllegalArgumentException("no method " + method + " at " + path);
			}
			answer.put("result", result == null ? JSONObject.NULL : result);
			answer.put("error", JSONObject.NULL);
		} catch (Exception e) {
			answer = new JSONObject();
			try {
				answer.put("result", JSONObject.NULL);
				answer.put("error", new JSONObject().put("message", String.valueOf(e.getMessage())));
			} catch (Exception ignored) {
			}
		}
		send(exchange, status, answer.toString());
	}

	private synchronized String login(String method, JSONArray params) throws Exception {
		if (!method.equals("login") || !USER.equals(params.optString(0)) || !PASSWORD.equals(params.optString(1))) {
			throw new IllegalArgumentException("login failed");
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b & 0xff));
		}
		token = hex.toString();
		return token;
	}

	private synchronized Object uci(String method, JSONArray params) throws Exception {
		String config = params.getString(0);
		switch (method) {
		case "get":
			return get(config, params.getString(1), params.getString(2));
		case "set": {
			Map<String, String> section = section(config, params.getString(1));
			if (section == null) {
				return false;
			}
			section.put(params.getString(2), params.getString(3));
			return true;
		}
		// Unlike uci, where set only stages a change until commit writes it to the config file,
		// here set has already changed the map, and commit only reports whether the config exists.
		case "commit":
			return uci.containsKey(config);
		case "get_all": {
			JSONObject all = new JSONObject();
			Map<String, Map<String, String>> sections = uci.get(config);
			if (sections != null) {
				for (Map.Entry<String, Map<String, String>> entry : sections.entrySet()) {
					all.put(entry.getKey(), new JSONObject(entry.getValue()));
				}
			}
			return all;
		}
		case "add": {
			String name = String.format("cfg%06x", 0x100000 + ++sectionCount);
			uci.computeIfAbsent(config, c -> new LinkedHashMap<>()).put(name, options(params.getString(1)));
			return name;
		}
		default:
			throw new IllegalArgumentException("no uci method " + method);
		}
	}

	private Map<String, String> section(String config, String name) {
		Map<String, Map<String, String>> sections = uci.get(config);
		return sections == null ? null : sections.get(name);
	}

	// ---- the device's shell

	/** Runs a command line as the device's shell would, arguments single-quoted or bare. */
	synchronized String exec(String line) {
		List<String> args = split(line);
		if (args.isEmpty()) {
			return "";
		}
		String command = args.get(0);
		switch (command) {
		// Resets the settings at once and keeps serving, whereas OpenWrt's firstboot erases the
		// saved settings, which take effect only after a reboot.
		case "firstboot":
			firstboot();
			return "firstboot: factory settings restored\n";
		// Only drops the login token; the servers keep running with every setting kept, whereas a
		// real reboot restarts the system and drops its connections.
		case "reboot":
			token = null;
			return "";
		case "/sbin/wifissid.sh":
			return args.size() == 2 ? setAp("ssid", args.get(1), 1, 32) : FAIL + "usage: wifissid.sh SSID\n";
		case "/sbin/wifipasswd.sh":
			return args.size() == 2 ? setAp("key", args.get(1), 8, 63) : FAIL + "usage: wifipasswd.sh KEY\n";
		case "/sbin/wifiwlan.sh":
			return args.size() == 3 ? join("sta", args.get(1), args.get(2)) : FAIL + "usage: wifiwlan.sh SSID KEY\n";
		case "/sbin/wifistatus.sh":
			return link() + "\n";
		case "/sbin/wifiscan.sh":
			return scan();
		// Always prints the same fixed text, unlike ifconfig, which lists the system's actual
		// interfaces.
		case "ifconfig":
			return "br-lan    Link encap:Ethernet\n          inet addr:127.0.0.1  Mask:255.0.0.0\n";
		// Reports this JVM's heap in KiB, not the system memory that free prints.
		case "free": {
			Runtime runtime = Runtime.getRuntime();
			long total = runtime.totalMemory() / 1024, free = runtime.freeMemory() / 1024;
			return String.format("             total       used       free%nMem: %12d %10d %10d%n", total, total - free, free);
		}
		default:
			return "sh: " + command + ": not found\n";
		}
	}

	private String setAp(String option, String value, int min, int max) {
		if (value.length() < min || value.length() > max) {
			return FAIL + option + " must be " + min + " to " + max + " characters\n";
		}
		uci.get("wireless").get("cfg033579").put(option, value);
		return option + " set\n";
	}

	/** Joins a nearby network as a station ("sta") or a WDS bridge ("wds"). */
	private String join(String mode, String ssid, String key) {
		Network network = find(ssid);
		if (network == null) {
			return FAIL + "no network " + ssid + "\n";
		}
		if (!network.key.equals(key)) {
			return FAIL + "wrong key for " + ssid + "\n";
		}
		uci.get("wireless").put(mode, options("wifi-iface", "device", "radio0", "network", "wan", "mode", mode,
				"ssid", ssid, "encryption", "psk2", "key", key, "key1", key));
		return "joined " + ssid + "\n";
	}

	private Network find(String ssid) {
		for (Network network : nearby) {
			if (network.ssid.equals(ssid)) {
				return network;
			}
		}
		return null;
	}

	/** The station's link: connected when a station section names a nearby network with its key. */
	public synchronized String link() {
		for (Map<String, String> section : uci.get("wireless").values()) {
			Network network = find(String.valueOf(section.get("ssid")));
			if ("sta".equals(section.get("mode")) && network != null && network.key.equals(section.get("key"))) {
				return "connected " + network.ssid;
			}
		}
		return "disconnected";
	}

	/** The scan, one "Cell" a network, in the layout that the app's parser cuts. */
	synchronized String scan() {
		StringBuilder out = new StringBuilder();
		String indent = "          ";
		for (int i = 0; i < nearby.size(); i++) {
			Network n = nearby.get(i);
			out.append(String.format("Cell %02d - Address: %s%n", i + 1, n.mac))
					.append(indent).append("ESSID: \"").append(n.ssid).append("\"\n")
					.append(indent).append("Mode: Master\n")
					.append(indent).append("Signal: ").append(n.signal).append(" dBm\n")
					.append(indent).append("Encryption: ").append(n.encryption).append("\n");
		}
		return out.append(SCAN_END).toString();
	}

	/** Splits a command line as sh does for words, single quotes and backslashes. */
	static List<String> split(String line) {
		List<String> args = new ArrayList<>();
		StringBuilder arg = null;
		boolean quoted = false, escaped = false;
		for (char c : line.toCharArray()) {
			if (!quoted && !escaped && Character.isWhitespace(c)) {
				if (arg != null) {
					args.add(arg.toString());
					arg = null;
				}
				continue;
			}
			arg = arg == null ? new StringBuilder() : arg;
			if (escaped) {
				arg.append(c);
				escaped = false;
			} else if (c == '\'') {
				quoted = !quoted;
			} else if (c == '\\' && !quoted) {
				escaped = true;
			} else {
				arg.append(c);
			}
		}
		if (arg != null) {
			args.add(arg.toString());
		}
		return args;
	}

	// ---- goform on port 8001

	private void goform(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/goform/".length());
		Map<String, String> query = new LinkedHashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null && !raw.isEmpty()) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String value;
		synchronized (this) {
			switch (name) {
			case "Wifissid":
				value = query.containsKey("ssid") ? ok(setAp("ssid", query.get("ssid"), 1, 32)) : apName();
				break;
			case "Wifipasswd":
				value = query.containsKey("passwd") ? ok(setAp("key", query.get("passwd"), 8, 63)) : apKey();
				break;
			case "Wifiwlan":
				value = ok(join("sta", String.valueOf(query.get("wlanssid")), String.valueOf(query.get("wlanpasswd"))));
				break;
			case "Wifiwds":
				value = ok(join("wds", String.valueOf(query.get("wlanssid")), String.valueOf(query.get("wlanpasswd"))));
				break;
			case "WifiIink":
				value = link();
				break;
			case "WifiInfo":
				value = scan();
				break;
			case "GPIOInfo":
				// the state is the one character at offset 12
				send(exchange, 200, "<html><body>" + gpio + "</body></html>");
				return;
			default:
				send(exchange, 404, "no such form\n");
				return;
			}
		}
		send(exchange, 200, PREFIX + value + SUFFIX);
	}

	private static String ok(String output) {
		return output.startsWith(FAIL) ? "false" : "true";
	}

	// ---- the command channel on port 2001

	private void acceptCommands(ServerSocket server) {
		while (true) {
			try {
				Socket socket = server.accept();
				Thread session = new Thread(() -> commands(socket), "device-2001-session");
				session.setDaemon(true);
				session.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/** Reads a command and its complement; 32 turns the LED off, 33..37 set its level, 128 asks for the battery. */
	private void commands(Socket socket) {
		try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
			int command;
			while ((command = in.read()) >= 0) {
				int complement = in.read();
				if (complement < 0) {
					return;
				}
				if ((command ^ complement) != 0xff) {
					continue;
				}
				if (command >= 32 && command <= 37) {
					ledLevel = command - 32;
				} else if (command == 128) {
					out.write(new byte[] { (byte) battery, (byte) ledLevel, 0, 0, 0, 0, 0, 0 });
					out.flush();
				}
			}
		} catch (IOException e) {
			// the app closed the channel
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			body.write(buffer, 0, n);
		}
		return body.toString("UTF-8");
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
