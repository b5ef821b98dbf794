/*
 * Stand-in (stubs/): part of the backend stand-in; replaces the app's HTTP servers: the dispatcher
 * and media upload/delete (9580), media view/download (9088), the "funcode" account, verify-code
 * and location API (9091), the app update APK, the platform's gift-bag list, and WeChat's OAuth
 * sign-in calls (HTTPS 443 as api.weixin.qq.com, key pair stubs/wechat-stub.p12). Every path is
 * served on every port.
 */
package stub.backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Serves every backend HTTP path from this one handler, bound to three loopback ports and, when
 * the TLS setup succeeds, to an HTTPS port. Each request merges its query and form parameters into
 * one map and is routed while holding the Backend's lock, so handlers read and change the shared
 * maps one at a time; replies are JSON built by toJson from insertion-ordered maps.
 */
final class HttpApi implements HttpHandler {
	private static final String BASE = "http://" + Backend.HOST + ":";
	private static final String[] SOURCE_PREFIX = { "qq", "wx", "wb", "ph", "em" };

	private final Backend db;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "stub-backend-http");
			thread.setDaemon(true);
			return thread;
		}
	});
	/** A placeholder picture: WeChat's head image and the gift-bag icons. */
	private final byte[] picture;
	private final List<Map<String, Object>> giftBags = new ArrayList<Map<String, Object>>();

	HttpApi(Backend db) throws IOException {
		this.db = db;
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x2e7d32));
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		picture = png.toByteArray();
		db.media.put("giftbag.png", picture);
		for (int i = 1; i <= 12; i++) {
			giftBags.add(map("id", (long) i, "title", "Gift bag " + i, "content", "Gift bag " + i + " for massage players",
			                 "iconPath", "giftbag.png", "beginTime", "2024-01-01", "endTime", "2030-12-31", "getBeginTime", 0,
			                 "getEndTime", 0, "giftNumber", 100 * i, "giftNumbered", i, "ifGet", false, "resourceId", 1000L + i));
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		for (int port : new int[] { Backend.MEDIA_PORT, Backend.VIEW_PORT, Backend.FUNCODE_PORT }) {
			serve(HttpServer.create(new InetSocketAddress(loopback, port), 0));
		}
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			char[] password = "changeit".toCharArray();
			InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/wechat-stub.p12"));
			try {
				keys.load(in, password);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, Backend.WECHAT_PORT), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			serve(https);
		} catch (Exception e) {
			System.err.println("WeChat stand-in (HTTPS " + Backend.WECHAT_PORT + ") not started: " + e);
		}
	}

	private void serve(HttpServer server) {
		server.createContext("/", this);
		server.setExecutor(pool);
		server.start();
		servers.add(server);
	}

	void stop() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		pool.shutdownNow();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> p = new HashMap<String, String>();
			params(p, ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				params(p, new String(body, StandardCharsets.UTF_8));
			}
			synchronized (db) {
				route(ex, path, p, body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void route(HttpExchange ex, String path, Map<String, String> p, byte[] body) throws IOException {
		if (path.equals("/MMedia/core/systemPara.initSysPara.do")) {
			json(ex, map("return_code", 0, "data", Collections.singletonList(map("tigase.server.ip",
			             Backend.HOST + ":" + Backend.XMPP_PORT, "mmedia.server.ip", BASE + Backend.MEDIA_PORT,
			             "mmedia.view.ip", BASE + Backend.VIEW_PORT, "server.time", String.valueOf(System.currentTimeMillis()),
			             "location.server.ip", BASE + Backend.FUNCODE_PORT, "android.version", db.appVersion(),
			             "apk.update", BASE + Backend.MEDIA_PORT + "/apk/underwear.apk"))));
		} else if (path.equals("/MMedia/uploadServlet") && ex.getRequestMethod().equals("POST")) {
			upload(ex, body);
		} else if (path.equals("/MMedia/core/fileManager.deleteFile.do")) {
			String id = p.get("fileName");
			send(ex, id != null && db.media.remove(id) != null ? 200 : 404, "text/plain", new byte[0]);
		} else if (path.equals("/funcode/core/phoneVerify.geneVerifyCode.do")) {
			String phone = ex.getRequestHeaders().getFirst("phone");
			boolean forPassword = "2".equals(ex.getRequestHeaders().getFirst("operator"));
			if (phone == null || !phone.matches("\\+?\\d{5,20}") || forPassword && phoneUser(phone) == null) {
				send(ex, phone == null || !phone.matches("\\+?\\d{5,20}") ? 400 : 404, "text/plain", new byte[0]);
				return;
			}
			String code = String.format("%06d", Backend.RANDOM.nextInt(1000000));
			db.verifyCodes.put(phone, code);
			System.out.println("stub.backend: verify code for " + phone + ": " + code);
			json(ex, map("return_code", 0));
		} else if (path.equals("/funcode/core/openUserManager.addThirdUser.do")) {
			openUser(ex, p);
		} else if (path.equals("/funcode/core/user.findUpd.do")) {
			String password = ex.getRequestHeaders().getFirst("passWord");
			String enCode = ex.getRequestHeaders().getFirst("enCode");
			String plain = enCode == null ? null : Des.decrypt(enCode, "YOUR_DES_KEY_1", "YOUR_DES_KEY_2");
			String[] phoneCode = plain == null ? new String[0] : plain.split(",", 2);
			String user = phoneCode.length == 2 ? phoneUser(phoneCode[0]) : null;
			if (password == null || password.isEmpty()) {
				fail(ex, "密码不能为空");
			} else if (phoneCode.length != 2 || !phoneCode[1].equals(db.verifyCodes.get(phoneCode[0]))) {
				fail(ex, "验证码错误");
			} else if (user == null) {
				fail(ex, "手机号未注册");
			} else {
				db.verifyCodes.remove(phoneCode[0]);
				db.accounts.put(user, password);
				json(ex, map("return_code", 0));
			}
		} else if (path.equals("/funcode/core/user.findUserByName.do")) {
			String key = p.get("userName") == null ? "" : p.get("userName").trim();
			List<Object> found = new ArrayList<Object>();
			for (String u : new TreeSet<String>(db.accounts.keySet())) {
				Map<String, String> card = db.vcard(u);
				if (!key.isEmpty() && (u.contains(key) || Des.plain(card.get("nick")).contains(key))) {
					found.add(map("nick", value(card, "nick"), "sig", Des.plain(card.get("sig")), "sex", value(card, "sex"),
					              "userId", Backend.bare(u), "avatar", value(card, "avatar"), "deviceType", db.deviceType(u)));
				}
			}
			json(ex, map("return_code", 0, "data", found));
		} else if (path.equals("/funcode/core/location.addOrUpdUser.do")) {
			String user = p.get("userId");
			if (user == null || !db.accounts.containsKey(user)) {
				fail(ex, "用户不存在");
				return;
			}
			db.locations.put(user, new double[] { number(p.get("latitude")), number(p.get("longitude")),
			                                      System.currentTimeMillis()
			                                    });
			db.locationInfo.put(user, new String[] { p.get("sex"), p.get("dev") });
			json(ex, map("return_code", 0));
		} else if (path.equals("/funcode/core/location.nearbyUser.do")) {
			nearby(ex, p);
		} else if (path.equals("/apk/underwear.apk")) {
			ByteArrayOutputStream apk = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(apk);
			ZipEntry manifest = new ZipEntry("META-INF/MANIFEST.MF");
			manifest.setTime(0L); // the same bytes on every download
			zip.putNextEntry(manifest);
			zip.write(("Manifest-Version: 1.0\r\nApp-Version: " + db.appVersion() + "\r\n").getBytes(StandardCharsets.UTF_8));
			zip.close();
			send(ex, 200, "application/vnd.android.package-archive", apk.toByteArray());
		} else if (path.endsWith("/service/game/giftbag/giftbadlist.json")) {
			int page = Math.max(1, (int) number(p.get("page")));
			int from = Math.min((page - 1) * 10, giftBags.size());
			int to = Math.min(from + 10, giftBags.size());
			json(ex, map("return_code", 0, "data", map("boxpicDomain", BASE + Backend.VIEW_PORT + "/", "hasNextPage",
			             to < giftBags.size(), "resultData", giftBags.subList(from, to))));
		} else if (path.equals("/sns/oauth2/access_token")) {
			String openId = db.wechatOpenId();
			if (openId == null || openId.isEmpty() || p.get("code") == null || p.get("code").isEmpty()) {
				json(ex, map("errcode", 40029, "errmsg", "invalid code"));
				return;
			}
			// Tokens issued here stay valid for as long as the process runs, because wechatTokens
			// entries are never removed; the real token lapses after expires_in seconds. The
			// refresh_token is random and is not kept anywhere, so it cannot be redeemed here.
			String token = Backend.randomId(24);
			db.wechatTokens.put(token, openId);
			json(ex, map("access_token", token, "expires_in", 7200, "refresh_token", Backend.randomId(24), "openid", openId,
			             "scope", "snsapi_userinfo", "unionid", "union_" + openId));
		} else if (path.equals("/sns/userinfo")) {
			// A token is accepted only together with the openid it was issued for, so a token from
			// one sign-in is rejected with 40001 if it is paired with another openid.
			String openId = db.wechatTokens.get(p.get("access_token") == null ? "" : p.get("access_token"));
			if (openId == null || !openId.equals(p.get("openid"))) {
				json(ex, map("errcode", 40001, "errmsg", "invalid credential, access_token is invalid"));
				return;
			}
			// The real userinfo reply also carries a privilege list; this one leaves it out,
			// always reports sex as 1 and sends empty province, city and country, and derives the
			// nickname from the openid.
			json(ex, map("openid", openId, "nickname", "wx_" + openId, "sex", 1, "province", "", "city", "", "country", "",
			             "headimgurl", "https://api.weixin.qq.com/sns/headimg/" + openId + ".png", "unionid", "union_" + openId));
		} else if (path.startsWith("/sns/headimg/") && db.wechatTokens.containsValue(path.substring(13).replace(".png", ""))) {
			send(ex, 200, "image/png", picture);
		} else {
			// media view: /<fileId>, or a thumbnail name <name>-<w>-<h>.<ext> of it
			String name = path.substring(path.lastIndexOf('/') + 1);
			byte[] data = db.media.get(name);
			data = data != null ? data : db.media.get(name.replaceFirst("-\\d+-\\d+(\\.[^.]*)$", "$1"));
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream";
			send(ex, data == null ? 404 : 200, type, data == null ? new byte[0] : data);
		}
	}

	/** The XMPP user of a registered phone number, null if none. */
	private String phoneUser(String phone) {
		String[] account = db.openUsers.get("3:" + phone);
		return account != null && db.accounts.containsKey(account[0]) ? account[0] : null;
	}

	/** Phone registration (with an SMS code), phone login check, and third-party account mapping. */
	private void openUser(HttpExchange ex, Map<String, String> p) throws IOException {
		String openId = p.get("openId");
		String code = p.get("code");
		int source = (int) number(p.get("source"));
		if (openId == null || openId.isEmpty() || p.get("source") == null || source < 0 || source > 4) {
			fail(ex, "账号信息不全");
			return;
		}
		if (code != null && !code.equals(db.verifyCodes.get(openId))) {
			fail(ex, "验证码错误");
			return;
		}
		if (code != null) {
			db.verifyCodes.remove(openId);
		}
		String[] account = db.openUsers.get(source + ":" + openId);
		if (account == null && source == 3 && code == null) {
			account = new String[] { "", "" };
		} else if (account == null) {
			account = new String[] { source == 3 ? openId : SOURCE_PREFIX[source] + Backend.randomId(10),
			                         source == 3 ? "" : Backend.randomId(12)
			                       };
			db.openUsers.put(source + ":" + openId, account);
		}
		json(ex, map("return_code", 0, "data", map("userId", account[0], "pwd", account[1], "source", source, "isXmpp",
		             db.accounts.containsKey(account[0]) ? 1 : 0, "openId", openId)));
	}

	private void nearby(HttpExchange ex, Map<String, String> p) throws IOException {
		final double lat = number(p.get("latitude"));
		final double lon = number(p.get("longitude"));
		int size = Math.max(1, (int) number(p.get("pageSize")));
		int page = Math.max(1, (int) number(p.get("pageNo")));
		String unit = p.get("unit") == null ? "" : p.get("unit");
		long window = (long) number(p.get("lasttime")) * (unit.equals("m") ? 60000L : unit.equals("h") ? 3600000L
		              : unit.equals("d") ? 86400000L : 0L);
		long now = System.currentTimeMillis();
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, double[]> e : db.locations.entrySet()) {
			String u = e.getKey();
			double[] at = e.getValue();
			Map<String, String> card = db.vcard(u);
			String[] info = db.locationInfo.get(u);
			String sex = value(card, "sex").isEmpty() && info[0] != null ? info[0] : value(card, "sex");
			String dev = db.deviceType(u).equals("0") && info[1] != null ? info[1] : db.deviceType(u);
			long age = now - (long) at[2];
			if (u.equals(p.get("userId")) || window > 0 && age > window || p.get("sex") != null && !p.get("sex").equals(sex)
			        || p.get("dev") != null && p.get("dev").equals("1") == dev.equals("0")) {
				continue;
			}
			double dLat = Math.toRadians(at[0] - lat);
			double dLon = Math.toRadians(at[1] - lon);
			double h = Math.pow(Math.sin(dLat / 2), 2)
			           + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(at[0])) * Math.pow(Math.sin(dLon / 2), 2);
			double distance = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)) * 100) / 100.0;
			long minutes = age / 60000;
			found.add(map("distance", distance, "diffTime", minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前"
			              : minutes < 1440 ? minutes / 60 + "小时前" : minutes / 1440 + "天前", "nick", value(card, "nick"),
			              "sig", value(card, "sig"), "sex", sex, "birthday", value(card, "birthday"), "userId", Backend.bare(u),
			              "avatar", value(card, "avatar"), "deviceType", dev));
		}
		Collections.sort(found, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare((Double) a.get("distance"), (Double) b.get("distance"));
			}
		});
		int from = Math.min((page - 1) * size, found.size());
		int to = Math.min(from + size, found.size());
		json(ex, map("return_code", 0, "data", map("hasNextPage", to < found.size(), "returnUserList", found.subList(from, to))));
	}

	/** Stores an uploaded file (multipart form or raw body) and names it in Largeurl / Filesize and the body. */
	private void upload(HttpExchange ex, byte[] body) throws IOException {
		String owner = Backend.node(ex.getRequestHeaders().getFirst("userName"));
		if (!db.accounts.containsKey(owner)) {
			send(ex, 403, "text/plain", new byte[0]);
			return;
		}
		String fileName = ex.getRequestHeaders().getFirst("fileName");
		byte[] data = body;
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
			String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
			data = null;
			for (int start = indexOf(body, "--" + boundary, 0); start >= 0 && data == null;) {
				int headEnd = indexOf(body, "\r\n\r\n", start);
				int next = headEnd < 0 ? -1 : indexOf(body, "\r\n--" + boundary, headEnd + 4);
				if (next < 0) {
					break;
				}
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				if (head.contains("filename=\"")) {
					int at = head.indexOf("filename=\"") + 10;
					fileName = head.substring(at, head.indexOf('"', at));
					data = Arrays.copyOfRange(body, headEnd + 4, next);
				}
				start = next + 2;
			}
		}
		if (data == null || data.length == 0) {
			send(ex, 400, "text/plain", new byte[0]);
			return;
		}
		String ext = fileName == null || fileName.lastIndexOf('.') < 0 ? "dat"
		             : fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase().replaceAll("[^a-z0-9]", "");
		String id = Backend.randomId(16) + "." + (ext.isEmpty() ? "dat" : ext);
		db.media.put(id, data);
		ex.getResponseHeaders().set("Largeurl", id);
		ex.getResponseHeaders().set("Filesize", String.valueOf(data.length));
		send(ex, 200, "text/plain", id.getBytes(StandardCharsets.UTF_8));
	}

	private static int indexOf(byte[] data, String text, int from) {
		byte[] find = text.getBytes(StandardCharsets.ISO_8859_1);
		outer: for (int i = Math.max(0, from); i <= data.length - find.length; i++) {
			for (int j = 0; j < find.length; j++) {
				if (data[i + j] != find[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String value(Map<String, String> card, String key) {
		return card.get(key) == null ? "" : card.get(key);
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** Form and query parameters; a prefix such as "param." or "openUser." is dropped. */
	private static void params(Map<String, String> into, String encoded) {
		for (String pair : encoded == null || encoded.isEmpty() ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			into.put(key.substring(key.indexOf('.') + 1), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	private static void fail(HttpExchange ex, String message) throws IOException {
		json(ex, map("return_code", 1, "message", message));
	}

	private static void json(HttpExchange ex, Object value) throws IOException {
		send(ex, 200, "application/json;charset=UTF-8", toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	static String toJson(Object value) {
		StringBuilder sb = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(toJson(e.getKey())).append(':').append(toJson(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		}
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				sb.append(sb.length() == 0 ? "[" : ",").append(toJson(item));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		if (value == null || value instanceof Number || value instanceof Boolean) {
			return String.valueOf(value);
		}
		for (char c : value.toString().toCharArray()) {
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return "\"" + sb + "\"";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
