// Stand-in for the app's backend (http://203.0.113.10:8080/bike/... and 203.0.113.1): a small working replacement
// on com.sun.net.httpserver, bound to 127.0.0.1 and reached through the JVM proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=<port>). It also stands in for Qiniu's upload host and file storage.
// State lives in memory; data the app cannot create comes from stubs/server/data.json.
package com.lanlalor.cyclingworld.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
	/** Host of stored files: answers give them as http://STORE_HOST/<key> (the screens cut at ".com/"). */
	public static final String STORE_HOST = "files.example.com";

	/** One endpoint: returns the "datas" object of a code "1" answer (null = {}), or a String page; throws Fail otherwise. */
	public interface Endpoint {
		Object call(Req r) throws Exception;
	}

	/** An answer with another code: 401/402/403/404 as the base screens act on them, "0" with a msg to toast. */
	public static class Fail extends Exception {
		public final String code;

		public Fail(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	public static Fail fail(String msg) {
		return new Fail("0", msg);
	}

	public static class Member {
		public final String id, pushKey;
		public String mobile, name, password;
		/** Profile fields under the names the screens read (sex, headImgUrl, Realname, idcard, urgName, ...). */
		public final JSONObject info = new JSONObject();
		/** Wallet: the balance, and its log, each entry {log_type_code CONSUME/RECHARGE/DRAW_CASH, orderNo,
		 *  payTypeName, amount, tradeTime}. Change both only through walletEntry. */
		public BigDecimal balance = BigDecimal.ZERO;
		public final List<JSONObject> walletLog = new ArrayList<>();

		Member(String id, String pushKey) {
			this.id = id;
			this.pushKey = pushKey;
		}
	}

	/** One request: parameters from the query string and the body (k=v&k=v, not URL-encoded, or multipart text fields);
	 *  parts holds every multipart part's bytes. */
	public class Req {
		public final String path;
		public final Map<String, String> params;
		public final Map<String, byte[]> parts;
		public final Headers headers;
		public String msg = "成功";

		Req(String path, Map<String, String> params, Map<String, byte[]> parts, Headers headers) {
			this.path = path;
			this.params = params;
			this.parts = parts;
			this.headers = headers;
		}

		public String p(String name) {
			String v = params.get(name);
			return v == null ? "" : v;
		}

		/** A parameter that must be there. */
		public String need(String name) throws Fail {
			if (p(name).isEmpty())
				throw fail("参数不完整：" + name);
			return p(name);
		}

		/** The member signed in with access_token, or the code the screens act on. */
		public Member member() throws Fail {
			return memberOf(p("access_token"));
		}
	}

	private static class Session {
		String access, refresh, state = "live"; // live, expired (refreshed), replaced (later sign-in), out
		Member member;
		long issued;
	}

	/** Endpoints by the path after "/bike/", e.g. "api/v1/bikemem/login.do". */
	public final Map<String, Endpoint> endpoints = new HashMap<>();
	public final JSONObject data;
	public final Map<String, Member> members = new LinkedHashMap<>();
	/** Last SMS code sent to each mobile. */
	public final Map<String, String> lastSms = new HashMap<>();
	public final Map<String, byte[]> files = new HashMap<>();
	public final List<String[]> suggestions = new ArrayList<>(); // {memberId, content, time}
	/** Rides given to members: the bikeriding/save.do parameters as sent, plus rideId, memberId and createTime. */
	public final List<JSONObject> rides = new ArrayList<>();
	/** Follows, each {follower member id, followed member id}. */
	public final List<String[]> follows = new ArrayList<>();
	/** Members' messages, and the Mine tab's lists. */
	public final MineEndpoints mine;
	/** Activities, their sign-ups and comments. */
	public final EventEndpoints events;
	public long expiresIn = 7200, refreshExpiresIn = 30L * 24 * 3600; // seconds
	public long clockOffset; // ms added to the server's clock

	private final Map<String, String> smsCodes = new HashMap<>(); // purpose:mobile -> code
	private final Map<String, String> uploadTokens = new HashMap<>(); // token -> member id
	private final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
	private final Map<String, Session> current = new HashMap<>(); // member id -> live session
	private final SecureRandom random = new SecureRandom();
	private int nextId = 10000;
	private HttpServer http;
	private ExecutorService pool;

	public BackendServer(File dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		CoreEndpoints.register(this);
		RideEndpoints.register(this);
		RideFeedEndpoints.register(this);
		AccountEndpoints.register(this);
		FindEndpoints.register(this);
		RouteEndpoints.register(this);
		WalletEndpoints.register(this);
		mine = MineEndpoints.register(this);
		events = EventEndpoints.register(this);
	}

	public static BackendServer start(int port) throws IOException, JSONException {
		return start(port, new File(System.getProperty("backend.data", "stubs/server/data.json")));
	}

	public static BackendServer start(int port, File dataFile) throws IOException, JSONException {
		BackendServer s = new BackendServer(dataFile);
		s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		s.http.setExecutor(s.pool);
		s.http.createContext("/", s::handle);
		s.http.start();
		return s;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** java -cp <test classpath> com.lanlalor.cyclingworld.server.BackendServer [port] [data file] */
	public static void main(String[] args) throws Exception {
		BackendServer s = args.length > 1 ? start(Integer.parseInt(args[0]), new File(args[1]))
				: start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend on 127.0.0.1:" + s.port() + " (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
	}

	// ---- clock, members, tokens, SMS codes, files

	public long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	public void advance(long seconds) {
		clockOffset += seconds * 1000;
	}

	public String time() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now()));
	}

	public synchronized Member addMember(String mobile, String name, String password) {
		Member m = new Member(String.valueOf(++nextId), token().substring(0, 16));
		m.mobile = mobile;
		m.name = name;
		m.password = password;
		members.put(m.id, m);
		return m;
	}

	public synchronized Member byMobile(String mobile) {
		for (Member m : members.values())
			if (m.mobile.equals(mobile))
				return m;
		return null;
	}

	public synchronized Member byName(String name) {
		for (Member m : members.values())
			if (m.name.equals(name))
				return m;
		return null;
	}

	/** A new sign-in: the member's earlier token then answers 403. */
	public synchronized JSONObject signIn(Member m) {
		Session old = current.get(m.id);
		if (old != null)
			old.state = "replaced";
		return issue(m);
	}

	private JSONObject issue(Member m) {
		Session s = new Session();
		s.member = m;
		s.access = token();
		s.refresh = token();
		s.issued = now();
		byAccess.put(s.access, s);
		byRefresh.put(s.refresh, s);
		current.put(m.id, s);
		return json("expires_in", String.valueOf(expiresIn), "access_token", s.access, "refresh_token", s.refresh,
				"push_key", m.pushKey, "member_id", m.id, "member_name", m.name);
	}

	public synchronized Member memberOf(String accessToken) throws Fail {
		Session s = byAccess.get(accessToken);
		if (s == null || s.state.equals("out"))
			throw new Fail("402", "请先登录");
		if (s.state.equals("replaced"))
			throw new Fail("403", "您的账号已在其他设备登录");
		if (s.state.equals("expired") || now() - s.issued >= expiresIn * 1000)
			throw new Fail("401", "登录已过期");
		return s.member;
	}

	/** A refresh token gives a new pair once, while it is its member's latest sign-in and not too old. */
	public synchronized JSONObject refresh(String refreshToken) throws Fail {
		Session s = byRefresh.remove(refreshToken);
		if (s == null || s != current.get(s.member.id) || now() - s.issued >= refreshExpiresIn * 1000)
			throw new Fail("404", "帐号已过期，请重新登录");
		s.state = "expired";
		return issue(s.member);
	}

	public synchronized void logout(String accessToken) throws Fail {
		Member m = memberOf(accessToken);
		byAccess.get(accessToken).state = "out";
		current.remove(m.id);
	}

	/** Sends a 6-digit code; the SMS gateway is this server's output. */
	public synchronized void sendSms(String purpose, String mobile) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(purpose + ":" + mobile, code);
		lastSms.put(mobile, code);
		System.out.println("SMS to " + mobile + ": " + code);
	}

	/** Takes a code sent for this purpose; a wrong or used one is refused. */
	public synchronized void useSms(String purpose, String mobile, String code) throws Fail {
		if (code.isEmpty() || !code.equals(smsCodes.get(purpose + ":" + mobile)))
			throw fail("验证码错误");
		smsCodes.remove(purpose + ":" + mobile);
	}

	public synchronized String uploadToken(Member m) {
		String t = token();
		uploadTokens.put(t, m.id);
		return t;
	}

	/** Adds amount (negative to take it off) to the member's balance and logs it; refuses to go below zero. */
	public synchronized JSONObject walletEntry(Member m, String logType, BigDecimal amount, String payTypeName) throws Fail {
		if (m.balance.add(amount).signum() < 0)
			throw fail("余额不足");
		m.balance = m.balance.add(amount);
		JSONObject entry = json("log_type_code", logType, "orderNo", String.valueOf(System.currentTimeMillis()) + (nextId++),
				"payTypeName", payTypeName, "amount", amount.abs().setScale(2).toPlainString(), "tradeTime", time());
		m.walletLog.add(entry);
		return entry;
	}

	public static String fileUrl(String key) {
		return "http://" + STORE_HOST + "/" + key;
	}

	String token() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x));
		return sb.toString();
	}

	public static JSONObject json(Object... keyValues) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i < keyValues.length; i += 2)
				o.put((String) keyValues[i], keyValues[i + 1]);
			return o;
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	// ---- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> params = new LinkedHashMap<>();
			Map<String, byte[]> parts = new HashMap<>();
			boolean multipart = type != null && type.startsWith("multipart/form-data");
			form(ex.getRequestURI().getQuery(), params);
			if (multipart)
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]*).*", "$1"), params, parts);
			else
				form(new String(body, StandardCharsets.UTF_8), params);
			if (multipart && params.containsKey("token")) {
				upload(ex, params, parts);
				return;
			}
			Endpoint e = path.startsWith("/bike/") ? endpoints.get(path.substring(6)) : null;
			if (e != null) {
				Req r = new Req(path, params, parts, ex.getRequestHeaders());
				JSONObject answer;
				try {
					Object datas;
					synchronized (this) {
						datas = e.call(r);
					}
					if (datas instanceof String) {
						send(ex, 200, "text/html;charset=UTF-8", ((String) datas).getBytes(StandardCharsets.UTF_8));
						return;
					}
					answer = json("code", "1", "msg", r.msg, "datas", datas == null ? new JSONObject() : datas);
				} catch (Fail f) {
					answer = json("code", f.code, "msg", f.getMessage());
				}
				send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] file;
			synchronized (this) {
				file = files.get(path.substring(1));
			}
			if (file != null) {
				String ct = URLConnection.guessContentTypeFromName(path);
				send(ex, 200, ct == null ? "application/octet-stream" : ct, file);
				return;
			}
			System.err.println("backend: nothing at " + ex.getRequestMethod() + " " + ex.getRequestURI());
			send(ex, 404, "application/json;charset=UTF-8",
					json("code", "0", "msg", "no such path: " + path).toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Qiniu's form upload (fields key, token, file): checks the token and stores the bytes under the key. */
	private void upload(HttpExchange ex, Map<String, String> params, Map<String, byte[]> parts) throws Exception {
		byte[] file = parts.get("file");
		JSONObject answer;
		int status = 200;
		synchronized (this) {
			// Any token this server handed out is accepted for as long as the server runs. A Qiniu
			// upload token carries a deadline and a bucket scope in its policy, and this stub
			// neither reads nor checks either of them.
			if (!uploadTokens.containsKey(params.get("token"))) {
				status = 401;
				answer = json("error", "bad token");
			} else if (file == null) {
				status = 400;
				answer = json("error", "file is missing");
			} else {
				// The hash is always 0x16 followed by the SHA-1 of the whole file. That is Qiniu's
				// etag only for a file of at most 4 MB. Qiniu gives a larger file the prefix 0x96
				// and a SHA-1 taken over the SHA-1s of its 4 MB blocks, which this stub does not
				// do.
				byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file);
				byte[] etag = new byte[21];
				etag[0] = 0x16;
				System.arraycopy(sha1, 0, etag, 1, 20);
				String hash = Base64.getUrlEncoder().encodeToString(etag);
				String key = params.containsKey("key") ? params.get("key") : hash;
				files.put(key, file);
				answer = json("key", key, "hash", hash);
			}
		}
		send(ex, status, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** k=v&k=v as Common.getPostContent writes it: values are not URL-encoded, so only the first '=' splits. */
	private static void form(String s, Map<String, String> params) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");

	private static void multipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			int headEnd = indexOf(body, crlf2, start);
			int next = headEnd < 0 ? -1 : indexOf(body, delim, headEnd + 4);
			if (next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher m = PART_NAME.matcher(head);
			if (m.find()) {
				parts.put(m.group(1), content);
				if (!head.contains("filename="))
					params.put(m.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
