/*
 * Stand-in (stubs/): part of the backend stand-in; replaces the app's XMPP server (port 9222) in
 * the client's own dialect: plain TCP, SASL PLAIN without a stream restart, in-band registration,
 * bind, ping, vCards, follows ("attention"), garments ("device"), lovers, massage sessions
 * ("game"), garment notices ("bluetooth") and chat relay with offline storage.
 */
package stub.backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Accepts loopback connections on a daemon thread and runs each as a Session on its own daemon
 * thread, which reads the stream header, offers PLAIN, then handles each stanza while holding the
 * lock on db, so the shared account, follow, garment, lover and offline maps and the bound map
 * change one stanza at a time. Only registration works before auth; other iqs then get 401, and
 * presence and chat are ignored until bind. Bind maps the user to this session and kicks any
 * earlier one. Relayed iqs and chats reach a peer through that map, and chats for a peer not bound
 * or not available wait in db.offline until its next available presence.
 */
final class XmppServer {
	private static final String[] VCARD_FIELDS = { "nick", "sex", "avatar", "sig", "province", "city", "birthday", "email" };

	private final Backend db;
	private final ServerSocket server;
	/** Bound sessions per user; guarded by db. */
	private final Map<String, Session> bound = new HashMap<String, Session>();
	private final Set<Session> open = ConcurrentHashMap.newKeySet();

	XmppServer(Backend db) throws IOException {
		this.db = db;
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), Backend.XMPP_PORT));
		daemon(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						Session session = new Session(server.accept());
						open.add(session);
						daemon(session);
					} catch (IOException e) {
						return;
					}
				}
			}
		});
	}

	static void daemon(Runnable runnable) {
		Thread thread = new Thread(runnable, "stub-backend");
		thread.setDaemon(true);
		thread.start();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		drop();
	}

	/** Closes every client connection; the server keeps listening. */
	void drop() {
		for (Session session : open) {
			session.close();
		}
	}

	/** Keeps every client connection open but answers nothing more on it. */
	void silence() {
		for (Session session : open) {
			session.silent = true;
		}
	}

	private static Xml newIq(String type, String id) {
		return new Xml("iq").attr("type", type).attr("id", id);
	}

	private static Xml query(String xmlns, String type) {
		return new Xml("query").attr("xmlns", xmlns).attr("type", type.isEmpty() ? null : type);
	}

	/** One client connection. */
	private final class Session implements Runnable {
		private final Socket socket;
		private final String sid = Backend.randomId(10);
		private Writer out;
		/** Set by a successful auth; the full JID by bind. */
		private String user;
		private String full;
		private boolean available;
		/** Set by silence: what comes in is read and not answered. */
		private volatile boolean silent;

		Session(Socket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			try {
				Xml.In in = new Xml.In(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				if (Xml.read(in, true) == null) {
					return;
				}
				send("<?xml version='1.0'?><stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
				     + " id='" + sid + "' from='" + Backend.HOST + "' version='1.0' xml:lang='en'><stream:features>"
				     + "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
				     + "<register xmlns='http://jabber.org/features/iq-register'/></stream:features>");
				for (Xml stanza = Xml.read(in, false); stanza != null; stanza = Xml.read(in, false)) {
					if (silent) {
						continue;
					}
					synchronized (db) {
						handle(stanza);
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				synchronized (db) {
					if (user != null && bound.get(user) == this) {
						bound.remove(user);
					}
				}
				close();
			}
		}

		void send(String xml) {
			synchronized (this) {
				try {
					out.write(xml);
					out.flush();
				} catch (IOException e) {
					close();
				}
			}
		}

		void close() {
			open.remove(this);
			try {
				socket.close();
			} catch (IOException ignored) {
			}
		}

		/** Ends this session because the same account signed in on the session with stream id newSid. */
		void kick(String newSid) {
			send("<stream:error><conflict xmlns='urn:ietf:params:xml:ns:xmpp-streams'/><sid>" + newSid
			     + "</sid></stream:error></stream:stream>");
			user = null;
			full = null;
			try {
				socket.shutdownOutput();
			} catch (IOException e) {
				close();
			}
		}

		private void handle(Xml stanza) {
			if (stanza.name.equals("auth")) {
				auth(stanza.text);
			} else if (stanza.name.equals("iq")) {
				iq(stanza);
			} else if (stanza.name.equals("presence") && full != null) {
				available = !"unavailable".equals(stanza.attr("type"));
				List<String> stored = available ? db.offline.remove(user) : null;
				for (int i = 0; stored != null && i < stored.size(); i++) {
					send(stored.get(i));
				}
			} else if (stanza.name.equals("message") && full != null && "chat".equals(stanza.attr("type"))) {
				chat(stanza);
			}
		}

		private void auth(String text) {
			String[] parts;
			try {
				parts = new String(Base64.getMimeDecoder().decode(text.trim()), StandardCharsets.UTF_8).split("\0", -1);
			} catch (IllegalArgumentException e) {
				parts = new String[0];
			}
			if (user == null && parts.length == 3 && parts[2].equals(db.accounts.get(parts[1]))) {
				user = parts[1];
				send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><jid>" + Xml.escape(Backend.bare(user))
				     + "/phone</jid><token>" + sid + "</token></success>");
			} else {
				send("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
			}
		}

		private void result(String id, Xml child) {
			send(child == null ? newIq("result", id).toString() : newIq("result", id).add(child).toString());
		}

		private void error(String id, Xml child, int code) {
			Xml reply = newIq("error", id);
			if (child != null) {
				reply.add(child);
			}
			send(reply.add(new Xml("error").attr("code", String.valueOf(code)).attr("type", "cancel")).toString());
		}

		/** Sends the request on to the addressee as a set from this user; false if the addressee is offline. */
		private boolean relay(Xml request, Xml payload) {
			Session peer = bound.get(Backend.node(request.attr("to")));
			if (peer == null) {
				return false;
			}
			peer.send(new Xml("iq").attr("type", "set").attr("id", request.attr("id")).attr("from", full)
			          .attr("to", request.attr("to")).add(payload).toString());
			return true;
		}

		private void iq(Xml stanza) {
			String id = stanza.attr("id");
			String type = stanza.attr("type");
			Xml q = stanza.kids.isEmpty() ? null : stanza.kids.get(0);
			if (q == null || "result".equals(type) || "error".equals(type)) {
				return;
			}
			String ns = String.valueOf(q.attr("xmlns"));
			String ct = q.attr("type") == null ? "" : q.attr("type");
			if (ns.equals("jabber:iq:register") && user == null) {
				register(id, q.get("username"), q.get("password"));
				return;
			}
			if (user == null) {
				error(id, null, 401);
				return;
			}
			String peer = Backend.node(stanza.attr("to"));
			if (ns.equals("urn:ietf:params:xml:ns:xmpp-bind")) {
				String resource = q.get("resource");
				full = Backend.bare(user) + "/" + (resource.isEmpty() ? "phone" : resource);
				Session old = bound.put(user, this);
				if (old != null && old != this) {
					old.kick(sid);
				}
				result(id, new Xml("bind").attr("xmlns", ns).add("jid", full));
			} else if (ns.equals("urn:xmpp:ping")) {
				result(id, null);
			} else if (ns.equals("jabber:iq:register")) {
				if (q.get("password").isEmpty()) {
					error(id, query(ns, ""), 406);
					return;
				}
				db.accounts.put(user, q.get("password"));
				result(id, null);
			} else if (ns.equals("vcard-temp")) {
				vcard(stanza, q);
			} else if (ns.equals("jabber:iq:attention")) {
				attention(id, q, ct);
			} else if (ns.equals("jabber:iq:device")) {
				device(id, q, ct);
			} else if (ns.equals("jabber:iq:game")) {
				game(stanza, q, ct, peer);
			} else if (ns.equals("jabber:iq:lover")) {
				lover(stanza, q, ct, peer);
			} else if (ns.equals("jabber:iq:bluetooth")) {
				relay(stanza, q);
				result(id, null);
			} else {
				error(id, null, 501);
			}
		}

		private void register(String id, String name, String password) {
			Xml child = query("jabber:iq:register", "");
			if (name.isEmpty() || password.isEmpty() || !name.matches("[^@/\\s'\"<>&]+")) {
				error(id, child, 406);
			} else if (db.accounts.containsKey(name)) {
				error(id, child, 409);
			} else {
				db.accounts.put(name, password);
				result(id, null);
			}
		}

		private void vcard(Xml stanza, Xml q) {
			String id = stanza.attr("id");
			if ("set".equals(stanza.attr("type"))) {
				Map<String, String> card = db.vcard(user);
				for (Xml field : q.kids) {
					StringBuilder photos = new StringBuilder();
					for (Xml photo : field.kids) {
						if (!photo.text.trim().isEmpty()) {
							photos.append(photos.length() == 0 ? "" : "\n").append(photo.text.trim());
						}
					}
					card.put(field.name, field.name.equals("photos") ? photos.toString() : field.text.trim());
				}
				result(id, null);
				return;
			}
			String to = stanza.attr("to");
			String target = to == null ? user : Backend.node(to);
			if (!db.accounts.containsKey(target)) {
				error(id, new Xml("vCard").attr("xmlns", "vcard-temp"), 404);
				return;
			}
			Map<String, String> card = db.vcard(target);
			Xml vcard = new Xml("vCard").attr("xmlns", "vcard-temp");
			for (String field : VCARD_FIELDS) {
				String value = card.get(field);
				if (value != null && !value.isEmpty()) {
					vcard.add(field, value);
				}
			}
			Xml photos = new Xml("photos");
			String list = card.get("photos");
			for (String photo : list == null || list.isEmpty() ? new String[0] : list.split("\n")) {
				photos.add("photo", photo);
			}
			send(newIq("result", id).attr("from", to == null ? full : to).attr("to", full).add(vcard.add(photos)).toString());
		}

		/** Follows: lists, follow, unfollow and "do I follow". */
		private void attention(String id, Xml q, String ct) {
			String other = Backend.node(q.get("jid_att"));
			Xml reply = query("jabber:iq:attention", ct);
			if (ct.equals("att_select") || ct.equals("fan_select")) {
				String owner = Backend.node(q.get(ct.equals("att_select") ? "jid" : "jid_att"));
				owner = owner.isEmpty() ? user : owner;
				List<String> users = ct.equals("att_select") ? new ArrayList<String>(db.follows(owner)) : db.followers(owner);
				int size = Math.max(1, parse(q.get("psize"), 20));
				int from = Math.max(0, parse(q.get("pno"), 1) - 1) * size;
				for (String u : users.subList(Math.min(from, users.size()), Math.min(from + size, users.size()))) {
					reply.add(userInfo(new Xml("att").attr("jid", Backend.bare(u)), u));
				}
				result(id, reply);
				return;
			}
			int code;
			if (ct.equals("att_get")) {
				code = db.follows(user).contains(other) ? 100 : 101;
			} else if (ct.equals("add")) {
				code = !db.accounts.containsKey(other) ? 404 : other.equals(user) ? 400 : 200;
				if (code == 200) {
					db.follows(user).add(other);
				}
			} else if (ct.equals("delete")) {
				code = db.follows(user).remove(other) ? 200 : 404;
			} else {
				error(id, reply, 501);
				return;
			}
			result(id, reply.add(new Xml(code < 300 ? "success" : "error").attr("code", String.valueOf(code))));
		}

		private int parse(String text, int fallback) {
			try {
				return Integer.parseInt(text);
			} catch (NumberFormatException e) {
				return fallback;
			}
		}

		/** Adds a user's public profile fields (nick and sig as stored, DES text). */
		private Xml userInfo(Xml parent, String u) {
			Map<String, String> card = db.vcard(u);
			for (String field : new String[] { "nick", "sex", "sig", "avatar", "birthday" }) {
				String value = card.get(field);
				if (value != null && !value.isEmpty()) {
					parent.add(field, value);
				}
			}
			return parent.add("deviceType", db.deviceType(u));
		}

		/** Garments: bind, unbind, change and the list of a user's garments. */
		private void device(String id, Xml q, String ct) {
			Xml dev = q.child("device");
			String name = dev == null ? "" : dev.text.trim();
			String type = dev == null || dev.attr("type") == null ? "0" : dev.attr("type");
			Xml reply = query("jabber:iq:device", ct);
			if (ct.equals("get")) {
				String other = dev == null ? "" : Backend.node(dev.attr("otherjid"));
				String target = other.isEmpty() ? user : other;
				String owner = target.equals(user) ? null : Backend.bare(target);
				for (Map.Entry<String, String> e : db.devices(target).entrySet()) {
					reply.add(new Xml("device").attr("type", e.getValue()).attr("otherjid", owner).text(e.getKey()));
				}
				if (owner != null && reply.kids.isEmpty()) {
					reply.add(new Xml("error").attr("code", db.accounts.containsKey(target) ? "0" : "404").attr("otherjid", owner));
				}
				result(id, reply);
				return;
			}
			String holder = null;
			for (Map.Entry<String, Map<String, String>> e : db.devices.entrySet()) {
				holder = e.getValue().containsKey(name) ? e.getKey() : holder;
			}
			Map<String, String> mine = db.devices(user);
			int code = 0;
			if (ct.equals("unbind")) {
				code = mine.remove(name) == null ? 404 : 0;
			} else if (!ct.equals("bind") && !ct.equals("change")) {
				code = 501;
			} else if (name.isEmpty()) {
				code = 406;
			} else if (holder != null && !holder.equals(user)) {
				code = 409;
			} else {
				for (Iterator<String> it = mine.values().iterator(); ct.equals("change") && it.hasNext();) {
					if (it.next().equals(type)) {
						it.remove();
					}
				}
				mine.put(name, type);
			}
			if (code == 0) {
				result(id, reply);
			} else {
				error(id, reply, code);
			}
		}

		/** Massage sessions between two users, and single-user statistics. */
		private void game(Xml stanza, Xml q, String ct, String peer) {
			String id = stanza.attr("id");
			if (ct.equals("myaccept")) {
				Integer count = db.singleMassages.get(user);
				db.singleMassages.put(user, count == null ? 1 : count + 1);
				result(id, null);
			} else if (ct.equals("myexit")) {
				result(id, null);
			} else if (ct.equals("invite")) {
				boolean online = !peer.equals(user) && relay(stanza, q);
				result(id, query("jabber:iq:game", ct).add(new Xml("status").attr("type", online ? "online" : "offline")
				        .attr("jid", Backend.bare(peer))));
			} else if (ct.equals("smsg")) {
				if (relay(stanza, q)) {
					result(id, query("jabber:iq:game", ct));
				} else {
					error(id, query("jabber:iq:game", ct), 503);
				}
			} else {
				// accept, reject, cancel, emsg, exit: passed on; the sender gets an empty result
				relay(stanza, q);
				result(id, null);
			}
		}

		/** Lovers: ask, confirm, refuse, break up (same three steps) and "my lover". */
		private void lover(Xml stanza, Xml q, String ct, String peer) {
			String id = stanza.attr("id");
			String ns = "jabber:iq:lover";
			if (ct.equals("find")) {
				String lover = db.lovers.get(user);
				result(id, query(ns, ct).add(lover == null ? new Xml("success") : new Xml("jid").text(Backend.bare(lover))));
				return;
			}
			boolean add = ct.equals("add");
			if (!add && !ct.equals("delete")) {
				error(id, query(ns, ct), 501);
				return;
			}
			Set<String> asks = add ? db.loverAsks : db.breakAsks;
			Xml status = q.child("status");
			String answer = status == null || status.attr("type") == null ? "" : status.attr("type");
			Xml peerStatus = new Xml("status").attr("type", bound.containsKey(peer) ? "online" : "offline")
			.attr("jid", Backend.bare(peer));
			if (answer.isEmpty()) {
				int code = !db.accounts.containsKey(peer) || peer.equals(user) ? 404
				           : add ? (db.lovers.containsKey(user) || db.lovers.containsKey(peer) ? 409 : 0)
				           : (peer.equals(db.lovers.get(user)) ? 0 : 404);
				if (code != 0) {
					result(id, query(ns, ct).add(new Xml("error").attr("code", String.valueOf(code))));
					return;
				}
				asks.add(user + ">" + peer);
				relay(stanza, q);
				result(id, query(ns, ct).add(peerStatus));
			} else if (answer.equals("confirm")) {
				if (!asks.remove(peer + ">" + user)) {
					result(id, query(ns, ct).add(new Xml("error").attr("code", "400")));
					return;
				}
				if (add) {
					db.lovers.put(user, peer);
					db.lovers.put(peer, user);
				} else {
					db.lovers.remove(user);
					db.lovers.remove(peer);
				}
				Xml success = new Xml("success").attr("code", "200");
				relay(stanza, q.copy().add(success));
				result(id, query(ns, ct).add(peerStatus).add(success));
			} else {
				asks.remove(peer + ">" + user);
				relay(stanza, q);
				result(id, null);
			}
		}

		/** Passes a chat message on as sent, from this user; kept until an offline addressee is back. */
		private void chat(Xml message) {
			String peer = Backend.node(message.attr("to"));
			if (!db.accounts.containsKey(peer)) {
				return;
			}
			String xml = message.copy().attr("from", full).toString();
			Session session = bound.get(peer);
			if (session != null && session.available) {
				session.send(xml);
				return;
			}
			List<String> stored = db.offline.get(peer);
			if (stored == null) {
				stored = new ArrayList<String>();
				db.offline.put(peer, stored);
			}
			stored.add(xml);
		}
	}
}
