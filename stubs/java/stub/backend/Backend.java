/*
 * Stand-in (stubs/): replaces the app's backend servers, which can't be had here, with one small
 * in-memory program: the XMPP server (port 9222), the HTTP dispatcher and media servers (9580,
 * media view 9088), the "funcode" account/location API (9091) and WeChat's OAuth sign-in calls
 * (HTTPS 443, as api.weixin.qq.com). This file holds the shared data and starts/stops the parts.
 * Run: java -Djdk.net.hosts.file=stubs/hosts [-Dstub.accounts=phone:password,...] stub.backend.Backend
 */
package stub.backend;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class Backend {
	static final String HOST = "test-server.example";
	static final int XMPP_PORT = 9222;
	static final int MEDIA_PORT = 9580;
	static final int VIEW_PORT = 9088;
	static final int FUNCODE_PORT = 9091;
	static final int WECHAT_PORT = 443;
	static final SecureRandom RANDOM = new SecureRandom();

	/** XMPP accounts: user name to password. */
	final Map<String, String> accounts = new HashMap<String, String>();
	/** vCard fields per user (nick and sig stay DES text as the client sent them); "photos" is \n-joined. */
	final Map<String, Map<String, String>> vcards = new HashMap<String, Map<String, String>>();
	/** Whom each user follows. */
	final Map<String, Set<String>> follows = new HashMap<String, Set<String>>();
	/** Bound garments per user: BLE name to underwear type value. */
	final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
	final Map<String, String> lovers = new HashMap<String, String>();
	/** Open lover and break-up requests, "asker>asked". */
	final Set<String> loverAsks = new HashSet<String>();
	final Set<String> breakAsks = new HashSet<String>();
	/** Single-user massage statistics: user to started sessions. */
	final Map<String, Integer> singleMassages = new HashMap<String, Integer>();
	/** Chat stanzas kept for users who are offline. */
	final Map<String, List<String>> offline = new HashMap<String, List<String>>();
	/** Third-party and phone accounts, "source:openId" to {userId, pwd}. */
	final Map<String, String[]> openUsers = new HashMap<String, String[]>();
	final Map<String, String> verifyCodes = new HashMap<String, String>();
	/** Uploaded locations: user to {latitude, longitude, time millis}; sex and dev in locationInfo. */
	final Map<String, double[]> locations = new HashMap<String, double[]>();
	final Map<String, String[]> locationInfo = new HashMap<String, String[]>();
	final Map<String, byte[]> media = new HashMap<String, byte[]>();
	final Map<String, String> wechatTokens = new HashMap<String, String>();

	private volatile String wechatOpenId = System.getProperty("stub.wechat.openid");
	private volatile String appVersion = System.getProperty("stub.app.version", "1.0");
	private XmppServer xmpp;
	private HttpApi http;

	private Backend() {
	}

	/** Starts every part on its fixed port, with the phone accounts of -Dstub.accounts=phone:password,... */
	public static Backend start() throws IOException {
		Backend backend = new Backend();
		for (String account : System.getProperty("stub.accounts", "").split(",")) {
			String[] phonePassword = account.trim().split(":", 2);
			if (phonePassword.length == 2) {
				backend.openUsers.put("3:" + phonePassword[0], new String[] { phonePassword[0], "" });
				backend.accounts.put(phonePassword[0], phonePassword[1]);
			}
		}
		backend.xmpp = new XmppServer(backend);
		try {
			backend.http = new HttpApi(backend);
		} catch (IOException e) {
			backend.xmpp.stop();
			throw e;
		}
		return backend;
	}

	public void stop() {
		xmpp.stop();
		http.stop();
	}

	/** Closes every XMPP connection, as a network drop would; accounts and data stay. */
	public void dropConnections() {
		xmpp.drop();
	}

	/** Keeps the open XMPP connections open but unanswered, as links that died without closing would; later ones are answered. */
	public void silenceConnections() {
		xmpp.silence();
	}

	/** The last SMS verify code issued for a phone, null if none is pending. */
	public synchronized String lastVerifyCode(String phone) {
		return verifyCodes.get(phone);
	}

	/** The WeChat identity that signs in; null makes WeChat sign-in fail. */
	public void setWechatOpenId(String openId) {
		wechatOpenId = openId;
	}

	String wechatOpenId() {
		return wechatOpenId;
	}

	/** The app version the dispatcher announces ("1.0" = the app's own, no update). */
	public void setAppVersion(String version) {
		appVersion = version;
	}

	String appVersion() {
		return appVersion;
	}

	static String randomId(int length) {
		String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		return sb.toString();
	}

	/** The local part of a JID text ("bob@host/res" gives "bob"). */
	static String node(String jid) {
		if (jid == null) {
			return "";
		}
		int at = jid.indexOf('@');
		int slash = jid.indexOf('/');
		return at >= 0 ? jid.substring(0, at) : slash >= 0 ? jid.substring(0, slash) : jid;
	}

	static String bare(String user) {
		return user + "@" + HOST;
	}

	Map<String, String> vcard(String user) {
		Map<String, String> card = vcards.get(user);
		if (card == null) {
			card = new LinkedHashMap<String, String>();
			vcards.put(user, card);
		}
		return card;
	}

	Set<String> follows(String user) {
		Set<String> set = follows.get(user);
		if (set == null) {
			set = new LinkedHashSet<String>();
			follows.put(user, set);
		}
		return set;
	}

	List<String> followers(String user) {
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Set<String>> e : follows.entrySet()) {
			if (e.getValue().contains(user)) {
				list.add(e.getKey());
			}
		}
		return list;
	}

	Map<String, String> devices(String user) {
		Map<String, String> map = devices.get(user);
		if (map == null) {
			map = new LinkedHashMap<String, String>();
			devices.put(user, map);
		}
		return map;
	}

	/** The user's garments as one underwear type value: "0" none, "1", "2", "3" or "2,3". */
	String deviceType(String user) {
		Set<String> types = new TreeSet<String>();
		for (String type : devices(user).values()) {
			for (String t : type.split(",")) {
				if (!t.trim().isEmpty() && !t.trim().equals("0")) {
					types.add(t.trim());
				}
			}
		}
		if (types.contains("2") && types.contains("3")) {
			return "2,3";
		}
		return types.isEmpty() ? "0" : types.iterator().next();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Backend stand-in for " + HOST + " running:");
		System.out.println("  XMPP server           tcp  " + XMPP_PORT);
		System.out.println("  dispatcher + media    http " + MEDIA_PORT + " (/MMedia/..., APK /apk/underwear.apk)");
		System.out.println("  media view            http " + VIEW_PORT + " (/<fileId>)");
		System.out.println("  funcode account API   http " + FUNCODE_PORT + " (/funcode/core/...)");
		System.out.println("  WeChat OAuth          https " + WECHAT_PORT + " (api.weixin.qq.com/sns/...), openid "
		                   + System.getProperty("stub.wechat.openid", "(none: sign-in fails)"));
		System.out.println("  gift bags             any http port, .../service/game/giftbag/giftbadlist.json");
		System.out.println("  phone accounts        " + System.getProperty("stub.accounts", "(none)"));
		Thread.currentThread().join();
	}
}
