/*
 * Stand-in for the vessel servers that can't be had here: the vessel web service, the ship data
 * server and the satellite data server, answered by one JDK HTTP server on 127.0.0.1. It works
 * from its own state, seeded from vessels.txt beside it: accounts, verification codes (written to
 * its log as the text message), sessions (sid, then webKey, then scode), per-account custom
 * groups, ship positions, ports for the search, tracks and the system message. Every account is
 * answered as unpaid for the satellite service. The log also holds each request's method and URL.
 */
package vesselserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VesselServer {
	public static final String SHIP_PATH = "/dll/dp.dll";
	public static final String SATELLITE_PATH = "/sat/dp.dll";
	private static final int PAGE_SIZE = 5;

	static class Account {
		String name, mobile, password;
		int maxCustom;
		boolean satellite; // has satellite settings
		final List<String[]> fleet = new ArrayList<String[]>();
		final Map<String, Group> groups = new LinkedHashMap<String, Group>();

		Group group(String name, int[] rgb) {
			Group g = groups.get(name);
			if (g == null) {
				g = new Group();
				g.rgb = rgb;
				groups.put(name, g);
			}
			return g;
		}
	}

	static class Group {
		int[] rgb = { 0, 0, 0 };
		final Map<String, String[]> ships = new LinkedHashMap<String, String[]>(); // id -> custom name, remark
	}

	static class Position {
		String id;
		int minutesAgo;
		double lat, lng, speed, course, heading;
	}

	private final HttpServer http;
	private final SecureRandom random = new SecureRandom();
	private final List<String> log = new ArrayList<String>();
	private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final Map<String, String[]> ships = new LinkedHashMap<String, String[]>();
	private final List<String[]> ports = new ArrayList<String[]>();
	private final Map<String, Position> ais = new HashMap<String, Position>();
	private final Map<String, Position> satellite = new HashMap<String, Position>();
	private final List<Position> track = new ArrayList<Position>();
	private final List<Position> satelliteTrack = new ArrayList<Position>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, Account> sids = new HashMap<String, Account>();
	private final Map<String, Account> webKeys = new HashMap<String, Account>();
	private final Map<Integer, Account> scodes = new HashMap<Integer, Account>();
	private String[] message = { "", "" };

	public VesselServer(int port) throws IOException {
		load();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
	}

	/** The server's log, text messages included. */
	public synchronized List<String> log() {
		return new ArrayList<String>(log);
	}

	private synchronized void log(String line) {
		log.add(line);
		System.out.println("[vessel server] " + line);
	}

	private void load() throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				VesselServer.class.getResourceAsStream("vessels.txt"), StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "account":
				Account a = new Account();
				a.name = f[1];
				a.mobile = f[2];
				a.password = f[3];
				a.maxCustom = Integer.parseInt(f[4]);
				a.satellite = "1".equals(f[5]);
				a.group("", new int[] { 0, 0, 0 });
				accounts.put(a.name, a);
				break;
			case "fleet":
				accounts.get(f[1]).fleet.add(new String[] { f[2], f[3] });
				break;
			case "custom":
				accounts.get(f[1]).group(f[2], rgb(f[3])).ships.put(f[4], new String[] { f[5], f[6] });
				break;
			case "ship":
				ships.put(f[1], f);
				break;
			case "port":
				ports.add(f);
				break;
			case "ais":
				ais.put(f[1], position(f));
				break;
			case "sat":
				satellite.put(f[1], position(f));
				break;
			case "track":
				track.add(position(f));
				break;
			case "sattrack":
				satelliteTrack.add(position(f));
				break;
			case "message":
				message = new String[] { f[1], f[2] };
				break;
			}
		}
		in.close();
	}

	private static Position position(String[] f) {
		Position p = new Position();
		p.id = f[1];
		p.minutesAgo = Integer.parseInt(f[2]);
		p.lat = Double.parseDouble(f[3]);
		p.lng = Double.parseDouble(f[4]);
		p.speed = Double.parseDouble(f[5]);
		p.course = Double.parseDouble(f[6]);
		p.heading = f.length > 7 ? Double.parseDouble(f[7]) : p.course;
		return p;
	}

	private static int[] rgb(String text) {
		String[] parts = text.split(",");
		int[] rgb = { 0, 0, 0 };
		for (int i = 0; i < 3 && i < parts.length; i++) {
			try {
				rgb[i] = Integer.parseInt(parts[i].trim());
			} catch (NumberFormatException e) {
				rgb[i] = 0;
			}
		}
		return rgb;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			Map<String, String> q = params(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				q.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			String path = exchange.getRequestURI().getPath().toLowerCase();
			log(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			synchronized (this) {
				body = answer(path, q);
			}
		} catch (RuntimeException e) {
			log("error: " + e);
			body = new byte[0];
		}
		int status = body == null ? 404 : 200;
		if (body == null) {
			body = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> params(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null || raw.isEmpty()) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(key, StandardCharsets.UTF_8).toLowerCase(), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return q;
	}

	private static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private byte[] answer(String path, Map<String, String> q) {
		String cmd = q.getOrDefault("cmd", "").toLowerCase();
		switch (path) {
		case "/mobilehtml5/service.aspx":
			return text(webService(cmd, q));
		case "/home/unusedname":
			return text(String.valueOf(findAccount(q.get("name")) == null));
		case "/phone/sendregcode":
			return text(sendRegCode(q.get("mobile")));
		case "/phone/regmobile":
			return text(register(q));
		case "/phone/sendpwdcode":
			return text(sendPwdCode(q.get("mobile")));
		case "/phone/resetpwd":
			return text(resetPassword(q));
		case SHIP_PATH:
			return shipServer(cmd, q, false);
		case SATELLITE_PATH:
			return shipServer(cmd, q, true);
		default:
			return null;
		}
	}

	// ---- web service

	private Account findAccount(String nameOrMobile) {
		for (Account a : accounts.values()) {
			if (a.name.equalsIgnoreCase(nameOrMobile) || a.mobile.equals(nameOrMobile)) {
				return a;
			}
		}
		return null;
	}

	private String token() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	private String webService(String cmd, Map<String, String> q) {
		Account account = sids.get(q.get("sid"));
		log("web service " + cmd);
		switch (cmd) {
		case "login":
			Account a = findAccount(q.get("username"));
			if (a == null || !a.password.equals(q.get("password"))) {
				log("login refused for " + q.get("username"));
				return "";
			}
			String sid = token();
			sids.put(sid, a);
			return sid;
		case "gettoken":
			if (account == null) {
				return "";
			}
			String webKey = token();
			webKeys.put(webKey, account);
			return "0;" + webKey + ";ship.host=127.0.0.1;ship.port=" + port() + ";ship.obj=" + SHIP_PATH;
		case "getaispower":
			// The satellite service stays unpaid for every account; one without settings gets nothing.
			if (account == null || !account.satellite) {
				return "";
			}
			return "{\"CustomShipName\":\"\",\"KinshipMMSI\":\"\",\"ServiceType\":1,\"EndTime\":\"\","
					+ "\"ServiceStatus_Mobile\":1,\"EndTime_Mobile\":\"\"}";
		case "getfleet":
			StringBuilder json = new StringBuilder("[");
			if (account != null) {
				for (String[] item : account.fleet) {
					String[] ship = ships.get(item[0]);
					String name = "2".equals(item[1]) ? ship[3] : "3".equals(item[1]) ? ship[1] : ship[4];
					if (json.length() > 1) {
						json.append(',');
					}
					json.append("{\"ShipId\":\"").append(item[0]).append("\",\"MMSI\":\"").append(ship[1])
							.append("\",\"DescType\":").append(item[1]).append(",\"DescName\":\"").append(name)
							.append("\",\"HasDplus\":0}");
				}
			}
			return json.append(']').toString();
		case "getmessage":
			return "{\"Msg\":\"" + message[1] + "\",\"MsgNun\":\"" + message[0] + "\"}";
		default:
			return "";
		}
	}

	private String newCode(String key, String mobile, String what) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(key, code);
		log("SMS to " + mobile + ": " + what + "验证码 " + code);
		return "1";
	}

	private boolean codeMatches(String key, String code) {
		return code != null && code.equals(codes.get(key));
	}

	private String sendRegCode(String mobile) {
		if (findAccount(mobile) != null) {
			return "2";
		}
		return newCode("reg:" + mobile, mobile, "注册");
	}

	private String register(Map<String, String> q) {
		String name = q.get("username");
		String mobile = q.get("mobile");
		if (!codeMatches("reg:" + mobile, q.get("code"))) {
			return "2";
		}
		if (findAccount(mobile) != null) {
			return "3";
		}
		if (findAccount(name) != null) {
			return "4";
		}
		Account a = new Account();
		a.name = name;
		a.mobile = mobile;
		a.password = q.get("password");
		a.maxCustom = 50;
		a.group("", new int[] { 0, 0, 0 });
		accounts.put(name, a);
		codes.remove("reg:" + mobile);
		log("registered " + name);
		return "1";
	}

	private String sendPwdCode(String mobile) {
		int count = 0;
		for (Account a : accounts.values()) {
			if (a.mobile.equals(mobile)) {
				count++;
			}
		}
		if (count == 0) {
			return "2";
		}
		if (count > 1) {
			return "3";
		}
		return newCode("pwd:" + mobile, mobile, "找回密码");
	}

	private String resetPassword(Map<String, String> q) {
		String mobile = q.get("mobile");
		if (!codeMatches("pwd:" + mobile, q.get("code"))) {
			return "2";
		}
		findAccount(mobile).password = q.get("password");
		codes.remove("pwd:" + mobile);
		log("password reset for " + mobile);
		return "1";
	}

	// ---- ship data server and satellite data server

	private byte[] shipServer(String cmd, Map<String, String> q, boolean satelliteServer) {
		if ("120".equals(cmd)) {
			return appLogin(q.get("webkey"));
		}
		Account account;
		try {
			account = scodes.get(Integer.valueOf(q.getOrDefault("scode", "")));
		} catch (NumberFormatException e) {
			account = null;
		}
		if (account == null) {
			return frame(5, new Bytes());
		}
		Map<String, Position> positions = satelliteServer ? satellite : ais;
		switch (cmd) {
		case "403":
			return ships(q.getOrDefault("shipid", ""), positions);
		case "132":
			return track(q.get("shipid"), Long.parseLong(q.get("btime")), Long.parseLong(q.get("etime")),
					satelliteServer ? satelliteTrack : track);
		}
		if (satelliteServer) {
			return frame(1, new Bytes());
		}
		switch (cmd) {
		case "126":
			return groups(account);
		case "129":
			return search(q.getOrDefault("kw", ""), Integer.parseInt(q.getOrDefault("page", "1")));
		case "124":
			return frame(addCustom(account, q), new Bytes());
		case "125":
			return frame(removeCustom(account, q.get("shipid")) == null ? 1 : 0, new Bytes());
		case "138":
			return frame(updateGroup(account, q), new Bytes());
		default:
			return frame(1, new Bytes());
		}
	}

	private byte[] appLogin(String webKey) {
		Account account = webKeys.remove(webKey);
		Bytes b = new Bytes();
		if (account == null) {
			b.int32(2).int16(1);
			return b.toByteArray();
		}
		int scode;
		do {
			scode = random.nextInt(Integer.MAX_VALUE);
		} while (scodes.containsKey(scode));
		scodes.put(scode, account);
		b.int32(26).int16(0).int32(random.nextInt(Integer.MAX_VALUE)).int32(scode).int8(1).int8(account.maxCustom)
				.int64(now()).int64(0);
		return b.toByteArray();
	}

	/** enc=1: Base64 of the payload's length, the status and the payload. */
	private static byte[] frame(int status, Bytes payload) {
		Bytes b = new Bytes();
		b.int32(payload.size()).int16(status);
		b.write(payload.toByteArray(), 0, payload.size());
		return text(Base64.getEncoder().encodeToString(b.toByteArray()));
	}

	private byte[] groups(Account account) {
		Bytes b = new Bytes();
		b.int16(account.groups.size());
		for (Map.Entry<String, Group> e : account.groups.entrySet()) {
			Group g = e.getValue();
			b.str(e.getKey()).int8(g.rgb[0]).int8(g.rgb[1]).int8(g.rgb[2]).int16(g.ships.size());
			for (Map.Entry<String, String[]> s : g.ships.entrySet()) {
				String[] ship = ships.get(s.getKey());
				int type = !ship[4].isEmpty() ? 1 : !ship[3].isEmpty() ? 2 : 3;
				b.int64(Long.parseLong(s.getKey())).int8(type).str(ship[type == 1 ? 4 : type == 2 ? 3 : 1])
						.str(s.getValue()[0]).str(s.getValue()[1]);
			}
		}
		return frame(0, b);
	}

	private String[] removeCustom(Account account, String shipId) {
		for (Group g : account.groups.values()) {
			String[] removed = g.ships.remove(shipId);
			if (removed != null) {
				return removed;
			}
		}
		return null;
	}

	private int addCustom(Account account, Map<String, String> q) {
		String shipId = q.get("shipid");
		if (!ships.containsKey(shipId)) {
			return 1;
		}
		boolean moving = removeCustom(account, shipId) != null;
		int count = 0;
		for (Group g : account.groups.values()) {
			count += g.ships.size();
		}
		if (!moving && count >= account.maxCustom) {
			return 11;
		}
		account.group(q.getOrDefault("group", ""), rgb(q.getOrDefault("groupcolor", ""))).ships.put(shipId,
				new String[] { q.getOrDefault("myshipname", ""), q.getOrDefault("remark", "") });
		return 0;
	}

	private int updateGroup(Account account, Map<String, String> q) {
		String oldName = q.getOrDefault("oldgroup", "");
		String newName = q.getOrDefault("newgroup", "");
		if (oldName.isEmpty()) {
			return 1;
		}
		Group old = account.groups.remove(oldName);
		if (newName.isEmpty()) {
			if (old != null) {
				account.groups.get("").ships.putAll(old.ships);
			}
			return 0;
		}
		if (!newName.equals(oldName) && account.groups.containsKey(newName)) {
			if (old != null) {
				account.groups.put(oldName, old);
			}
			return 1;
		}
		Group renamed = account.group(newName, null);
		renamed.rgb = rgb(q.getOrDefault("groupcolor", ""));
		if (old != null) {
			renamed.ships.putAll(old.ships);
		}
		return 0;
	}

	private byte[] ships(String idList, Map<String, Position> positions) {
		Bytes records = new Bytes();
		int count = 0;
		for (String id : idList.split(",")) {
			Position p = positions.get(id.trim());
			if (p == null) {
				continue;
			}
			String[] s = ships.get(p.id);
			double length = Double.parseDouble(s[6]);
			double beam = Double.parseDouble(s[7]);
			records.int64(now()).int64(Long.parseLong(p.id)).int8(0).int64(now() - p.minutesAgo * 60L)
					.int32(e6(p.lat)).int32(e6(p.lng)).int16((int) Math.round(p.speed * 514))
					.int16((int) Math.round(p.course * 100)).int16((int) Math.round(p.heading * 100)).int16(0)
					.int8(Integer.parseInt(s[9])).int32((int) Long.parseLong(s[1])).int8(1).int8(Integer.parseInt(s[5]))
					.int16((int) (length * 10)).int16((int) (beam * 10)).int16((int) (beam * 5)).int16((int) (length * 2.5))
					.int32(Integer.parseInt(s[2])).str(s[3]).str(s[4]).int16((int) Math.round(Double.parseDouble(s[8]) * 1000));
			String[] eta = s[11].isEmpty() ? new String[] { "0", "0", "0", "0" } : s[11].split("[- :]");
			for (String part : eta) {
				records.int8(Integer.parseInt(part));
			}
			records.str(s[10]).int8(0);
			count++;
		}
		Bytes b = new Bytes();
		b.int32(count);
		b.write(records.toByteArray(), 0, records.size());
		return frame(0, b);
	}

	private static int e6(double degrees) {
		return (int) Math.round(degrees * 1E6);
	}

	private byte[] search(String keyword, int page) {
		String kw = keyword.trim().toUpperCase();
		List<Object[]> hits = new ArrayList<Object[]>();
		for (String[] s : ships.values()) {
			int[] fields = { 4, 3, 1, 2 }; // name, call sign, MMSI, IMO: row types 1 to 4
			for (int i = 0; i < fields.length; i++) {
				String value = s[fields[i]];
				if (!kw.isEmpty() && !"0".equals(value) && value.toUpperCase().contains(kw)) {
					hits.add(new Object[] { i + 1, value, Long.parseLong(s[1]) });
					break;
				}
			}
		}
		for (String[] p : ports) { // row type 6, with the port type after the id
			if (!kw.isEmpty() && p[2].toUpperCase().contains(kw)) {
				hits.add(new Object[] { 6, p[2], Long.parseLong(p[1]), Integer.parseInt(p[3]) });
			}
		}
		int pages = (hits.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		int from = Math.min(hits.size(), (page - 1) * PAGE_SIZE);
		List<Object[]> shown = hits.subList(from, Math.min(hits.size(), from + PAGE_SIZE));
		Bytes b = new Bytes();
		b.int32(pages).int32(page).int32(hits.size()).int32(shown.size());
		for (Object[] hit : shown) {
			b.int8((Integer) hit[0]).str((String) hit[1]).int64((Long) hit[2]);
			if (hit.length > 3) {
				b.int8((Integer) hit[3]);
			}
		}
		return frame(0, b);
	}

	private byte[] track(String shipId, long btime, long etime, List<Position> points) {
		Bytes b = new Bytes();
		for (Position p : points) {
			long time = now() - p.minutesAgo * 60L;
			if (p.id.equals(shipId) && time >= btime && time <= etime) {
				b.int64(time).int8(0).int32(e6(p.lat)).int32(e6(p.lng)).int16((int) Math.round(p.speed * 514))
						.int16((int) Math.round(p.course * 100));
			}
		}
		return frame(0, b);
	}

	/** Little-endian writer. */
	static class Bytes extends ByteArrayOutputStream {
		Bytes int8(int v) {
			write(v);
			return this;
		}

		Bytes int16(int v) {
			return int8(v).int8(v >> 8);
		}

		Bytes int32(int v) {
			return int16(v).int16(v >> 16);
		}

		Bytes int64(long v) {
			return int32((int) v).int32((int) (v >> 32));
		}

		Bytes str(String s) {
			byte[] bytes = text(s);
			int16(bytes.length);
			write(bytes, 0, bytes.length);
			return this;
		}
	}

	/** Runs the stand-in alone, on the port of -Dvessel.server.port (a free one by default). */
	public static void main(String[] args) throws IOException {
		VesselServer server = new VesselServer(Integer.getInteger("vessel.server.port", 0));
		System.out.println("vessel server at " + server.baseUrl());
	}
}
