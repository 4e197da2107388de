package cn.synorix.liankong.stubs.weixin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the WeChat API (https://api.weixin.qq.com) that weixin-core's OAWebService and
 * MPUserService call: access token, JS-API ticket, jscode2session, OAuth code to token, user info,
 * template message send, menu create. It holds apps, users, codes, tokens, tickets, sent
 * messages and menus in memory and answers from them with WeChat's error codes.
 * <p>
 * What a phone or a browser would do on WeChat's side is under /stub/:
 * <ul>
 * <li>GET /stub/mp/login?phone=13800138000[&amp;appid=] : wx.login plus getPhoneNumber in the mini program;
 * answers code, openid, iv and encryptedData (the phone data, encrypted with the session key that
 * jscode2session on this code hands out).</li>
 * <li>GET /stub/oa/authorize?nickname=Alice[&amp;subscribe=0][&amp;appid=] : the user follows the official
 * account and authorizes; answers code (for sns/oauth2/access_token) and openid.</li>
 * <li>GET /stub/js/check?url=&amp;noncestr=&amp;timestamp=&amp;signature= : wx.config's signature check against
 * the tickets issued.</li>
 * </ul>
 * Start: java -cp stubs/target/stubs-1.0.0.jar:$HOME/.m2/repository/com/google/code/gson/gson/2.8.8/gson-2.8.8.jar cn.synorix.liankong.stubs.weixin.WeixinApiServer
 * [port] [mpAppId:secret] [oaAppId:secret]. The /stub/mp calls default to the first app, the
 * /stub/oa calls to the second.
 */
public class WeixinApiServer {

	public static final int DEFAULT_PORT = 8128;
	public static final String DEFAULT_MP = "wx5f1e0a7b3c9d2001:7d3f9a1c5e2b4d6f8a0c1e3b5d7f9a2c";
	public static final String DEFAULT_OA = "wx5f1e0a7b3c9d2002:2c4e6a8b0d1f3e5a7c9b1d3f5e7a9c0b";
	private static final long CODE_TTL = 5 * 60 * 1000L;
	private static final long TOKEN_TTL = 7200 * 1000L;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> apps = new LinkedHashMap<>();
	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Grant> codes = new HashMap<>();
	private final Map<String, Grant> tokens = new HashMap<>();
	private final Map<String, Grant> tickets = new HashMap<>();
	private final Map<String, Object> menus = new HashMap<>();
	private final List<Map<String, Object>> messages = new ArrayList<>();
	private HttpServer server;

	static class User {
		String appId;
		String openId;
		String phone;
		String nickname;
		boolean subscribed;
	}

	/** A code, token or ticket: who it was issued to, until when, and whether it was used. */
	static class Grant {
		String appId;
		User user;
		String kind;
		String sessionKey;
		long expiresAt;
		boolean used;
	}

	public WeixinApiServer(String... apps) {
		for (String app : apps) {
			String[] idSecret = app.split(":", 2);
			this.apps.put(idSecret[0], idSecret[1]);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		WeixinApiServer stub = new WeixinApiServer(args.length > 1 ? args[1] : DEFAULT_MP, args.length > 2 ? args[2] : DEFAULT_OA);
		stub.start(port);
		System.out.println("WeChat API stand-in on http://127.0.0.1:" + stub.port() + " apps " + stub.apps.keySet());
	}

	public WeixinApiServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String body = read(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		Object answer;
		try {
			synchronized (this) {
				answer = route(path, q, body);
			}
		} catch (RuntimeException e) {
			answer = error(-1, "system error: " + e);
		}
		String json = GSON.toJson(answer);
		System.out.println(exchange.getRequestMethod() + " " + path + " " + q + (body.isEmpty() ? "" : " " + body) + " -> " + json);
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Object route(String path, Map<String, String> q, String body) {
		switch (path) {
		case "/cgi-bin/token":
			return token(q);
		case "/cgi-bin/ticket/getticket":
			return ticket(q);
		case "/sns/jscode2session":
			return jscode2session(q);
		case "/sns/oauth2/access_token":
			return oauthAccessToken(q);
		case "/cgi-bin/user/info":
			return userInfo(q);
		case "/cgi-bin/message/template/send":
			return templateSend(q, body);
		case "/cgi-bin/menu/create":
			return menuCreate(q, body);
		case "/stub/mp/login":
			return mpLogin(q.getOrDefault("appid", appId(0)), q.get("phone"));
		case "/stub/oa/authorize":
			return oaAuthorize(q.getOrDefault("appid", appId(1)), q.get("nickname"), !"0".equals(q.get("subscribe")));
		case "/stub/js/check":
			return result("valid", checkJsSignature(q.get("url"), q.get("noncestr"), q.get("timestamp"), q.get("signature")));
		default:
			return null;
		}
	}

	// ---------------------------------------------------------------- WeChat API

	private Map<String, Object> token(Map<String, String> q) {
		if (!"client_credential".equals(q.get("grant_type"))) {
			return error(40002, "invalid grant_type");
		}
		Map<String, Object> error = checkApp(q.get("appid"), q.get("secret"));
		if (error != null) {
			return error;
		}
		// Each call adds a new token and leaves the earlier ones valid until their own expiry.
		// WeChat instead invalidates the previous access_token shortly after issuing a new one.
		String token = issue(tokens, "token", q.get("appid"), null, TOKEN_TTL);
		return result("access_token", token, "expires_in", TOKEN_TTL / 1000);
	}

	private Map<String, Object> ticket(Map<String, String> q) {
		Grant token = valid(tokens, q.get("access_token"));
		if (token == null) {
			return error(40001, "invalid credential, access_token is invalid or not latest");
		}
		if (!"jsapi".equals(q.get("type"))) {
			return error(40097, "invalid args");
		}
		String ticket = issue(tickets, "ticket", token.appId, null, TOKEN_TTL);
		Map<String, Object> answer = error(0, "ok");
		answer.put("ticket", ticket);
		answer.put("expires_in", TOKEN_TTL / 1000);
		return answer;
	}

	private Map<String, Object> jscode2session(Map<String, String> q) {
		Map<String, Object> error = checkApp(q.get("appid"), q.get("secret"));
		if (error == null && !"authorization_code".equals(q.get("grant_type"))) {
			error = error(40002, "invalid grant_type");
		}
		if (error == null) {
			error = useCode(q.get("js_code"), q.get("appid"), "mp");
		}
		if (error != null) {
			return error;
		}
		Grant code = codes.get(q.get("js_code"));
		return result("session_key", code.sessionKey, "openid", code.user.openId);
	}

	private Map<String, Object> oauthAccessToken(Map<String, String> q) {
		Map<String, Object> error = checkApp(q.get("appid"), q.get("secret"));
		if (error == null && !"authorization_code".equals(q.get("grant_type"))) {
			error = error(40002, "invalid grant_type");
		}
		if (error == null) {
			error = useCode(q.get("code"), q.get("appid"), "oauth");
		}
		if (error != null) {
			return error;
		}
		User user = codes.get(q.get("code")).user;
		// The web access token goes into a throwaway map, so no call here ever accepts it. The
		// refresh_token is random and never stored. The scope is always snsapi_base, whereas
		// WeChat returns the scope the user actually granted.
		return result("access_token", issue(new HashMap<>(), "web", user.appId, user, TOKEN_TTL), "expires_in", TOKEN_TTL / 1000,
				"refresh_token", randomText(24), "openid", user.openId, "scope", "snsapi_base");
	}

	private Map<String, Object> userInfo(Map<String, String> q) {
		Grant token = valid(tokens, q.get("access_token"));
		if (token == null) {
			return error(40001, "invalid credential, access_token is invalid or not latest");
		}
		// OAWebService names the parameter openId.
		String openid = q.getOrDefault("openid", q.get("openId"));
		if (openid == null) {
			return error(41009, "missing openid");
		}
		User user = users.get(openid);
		if (user == null || !user.appId.equals(token.appId)) {
			return error(40003, "invalid openid");
		}
		if (!user.subscribed) {
			return result("subscribe", 0, "openid", user.openId);
		}
		// sex is always 0 and language always zh_CN. subscribe_time is the time of this call, not
		// the time the user followed, as it is in WeChat.
		return result("subscribe", 1, "openid", user.openId, "nickname", user.nickname, "sex", 0, "language", "zh_CN",
				"headimgurl", "http://127.0.0.1:" + port() + "/stub/head/" + user.openId, "subscribe_time", System.currentTimeMillis() / 1000);
	}

	private Map<String, Object> templateSend(Map<String, String> q, String body) {
		Grant token = valid(tokens, q.get("access_token"));
		if (token == null) {
			return error(40001, "invalid credential, access_token is invalid or not latest");
		}
		Map<String, Object> message = object(body);
		if (message == null) {
			return error(47001, "data format error");
		}
		User user = users.get(String.valueOf(message.get("touser")));
		if (user == null || !user.appId.equals(token.appId)) {
			return error(40003, "invalid openid");
		}
		if (!user.subscribed) {
			return error(43004, "require subscribe");
		}
		// Only checks that template_id is a non-empty string. WeChat also rejects an id that is
		// not one of the account's templates.
		if (!(message.get("template_id") instanceof String) || ((String) message.get("template_id")).isEmpty()) {
			return error(40037, "invalid template_id");
		}
		long msgId = messages.size() + 1;
		message.put("msgid", msgId);
		messages.add(message);
		Map<String, Object> answer = error(0, "ok");
		answer.put("msgid", msgId);
		return answer;
	}

	private Map<String, Object> menuCreate(Map<String, String> q, String body) {
		Grant token = valid(tokens, q.get("access_token"));
		if (token == null) {
			return error(40001, "invalid credential, access_token is invalid or not latest");
		}
		Map<String, Object> menu = object(body);
		if (menu == null) {
			return error(47001, "data format error");
		}
		// OAWebService sends one view button: a name and the page it opens.
		Object buttons = menu.get("button");
		// Only an empty or missing list is refused here. WeChat also caps the top-level menu at
		// three buttons.
		if (!(buttons instanceof List) || ((List<?>) buttons).isEmpty()) {
			return error(40016, "invalid button size");
		}
		for (Object item : (List<?>) buttons) {
			Map<?, ?> button = item instanceof Map ? (Map<?, ?>) item : new HashMap<>();
			if (button.get("name") == null) {
				return error(40018, "invalid button name size");
			}
			// Only view buttons pass here. WeChat also accepts other types, such as click and
			// miniprogram, and top-level buttons that hold a sub_button list.
			if (!"view".equals(button.get("type"))) {
				return error(40017, "invalid button type");
			}
			if (button.get("url") == null) {
				return error(40055, "invalid button url domain");
			}
		}
		menus.put(token.appId, menu);
		return error(0, "ok");
	}

	// ---------------------------------------------------------------- the user's side (/stub/)

	/**
	 * The mini program's wx.login and getPhoneNumber: a one-time code bound to a fresh session key,
	 * and the phone data encrypted with that key.
	 */
	public synchronized Map<String, Object> mpLogin(String appId, String phone) {
		if (!apps.containsKey(appId)) {
			return error(40013, "invalid appid");
		}
		User user = user(appId, phone == null ? "mp-" + randomText(6) : phone);
		user.phone = phone;
		byte[] key = new byte[16];
		byte[] iv = new byte[16];
		random.nextBytes(key);
		random.nextBytes(iv);
		String code = issue(codes, "mp", appId, user, CODE_TTL);
		codes.get(code).sessionKey = Base64.getEncoder().encodeToString(key);
		Map<String, Object> answer = result("code", code, "openid", user.openId);
		if (phone != null) {
			Map<String, Object> watermark = result("appid", appId, "timestamp", System.currentTimeMillis() / 1000);
			String data = GSON.toJson(result("phoneNumber", phone, "purePhoneNumber", phone, "countryCode", "86", "watermark", watermark));
			try {
				Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
				answer.put("iv", Base64.getEncoder().encodeToString(iv));
				answer.put("encryptedData", Base64.getEncoder().encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8))));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return answer;
	}

	/** The user follows (or not) the official account and authorizes: a one-time OAuth code. */
	public synchronized Map<String, Object> oaAuthorize(String appId, String nickname, boolean subscribe) {
		if (!apps.containsKey(appId)) {
			return error(40013, "invalid appid");
		}
		String name = nickname == null ? "oa-" + randomText(6) : nickname;
		User user = user(appId, name);
		user.nickname = name;
		user.subscribed = subscribe;
		return result("code", issue(codes, "oauth", appId, user, CODE_TTL), "openid", user.openId);
	}

	public synchronized List<Map<String, Object>> messages() {
		return new ArrayList<>(messages);
	}

	public synchronized Object menu(String appId) {
		return menus.get(appId);
	}

	/** What wx.config checks: SHA-1 over a ticket this server issued, the nonce, the time and the page URL. */
	public synchronized boolean checkJsSignature(String url, String nonceStr, String timestamp, String signature) {
		for (Map.Entry<String, Grant> ticket : tickets.entrySet()) {
			if (ticket.getValue().expiresAt < System.currentTimeMillis()) {
				continue;
			}
			String source = "jsapi_ticket=" + ticket.getKey() + "&noncestr=" + nonceStr + "&timestamp=" + timestamp + "&url=" + url;
			try {
				StringBuilder hex = new StringBuilder();
				for (byte b : MessageDigest.getInstance("SHA-1").digest(source.getBytes(StandardCharsets.UTF_8))) {
					hex.append(String.format("%02x", b));
				}
				if (hex.toString().equals(signature)) {
					return true;
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- helpers

	private String appId(int index) {
		List<String> ids = new ArrayList<>(apps.keySet());
		return ids.get(Math.min(index, ids.size() - 1));
	}

	/** One user per app and name (phone or nickname); the openid stays the same across logins. */
	private User user(String appId, String name) {
		String key = appId + "/" + name;
		User user = users.get(key);
		if (user == null) {
			user = new User();
			user.appId = appId;
			user.openId = "o" + randomText(20);
			users.put(key, user);
			users.put(user.openId, user);
		}
		return user;
	}

	private Map<String, Object> checkApp(String appId, String secret) {
		if (appId == null || !apps.containsKey(appId)) {
			return error(40013, "invalid appid");
		}
		if (!apps.get(appId).equals(secret)) {
			return error(40125, "invalid appsecret");
		}
		return null;
	}

	private Map<String, Object> useCode(String code, String appId, String kind) {
		Grant grant = code == null ? null : codes.get(code);
		if (grant == null || !grant.kind.equals(kind) || !grant.appId.equals(appId) || grant.expiresAt < System.currentTimeMillis()) {
			return error(40029, "invalid code");
		}
		if (grant.used) {
			return error(40163, "code been used");
		}
		grant.used = true;
		return null;
	}

	private Grant valid(Map<String, Grant> grants, String value) {
		Grant grant = value == null ? null : grants.get(value);
		return grant == null || grant.expiresAt < System.currentTimeMillis() ? null : grant;
	}

	private String issue(Map<String, Grant> grants, String kind, String appId, User user, long ttl) {
		Grant grant = new Grant();
		grant.kind = kind;
		grant.appId = appId;
		grant.user = user;
		grant.expiresAt = System.currentTimeMillis() + ttl;
		String value = randomText(32);
		grants.put(value, grant);
		return value;
	}

	private String randomText(int length) {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789_-";
		StringBuilder b = new StringBuilder();
		for (int n = 0; n < length; n++) {
			b.append(chars.charAt(random.nextInt(chars.length())));
		}
		return b.toString();
	}

	private static Map<String, Object> object(String body) {
		try {
			return GSON.fromJson(body, new TypeToken<Map<String, Object>>() { }.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}

	private static Map<String, Object> error(int code, String message) {
		return result("errcode", code, "errmsg", message);
	}

	private static Map<String, Object> result(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int n = 0; n < keyValues.length; n += 2) {
			map.put((String) keyValues[n], keyValues[n + 1]);
		}
		return map;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				try {
					q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return q;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
