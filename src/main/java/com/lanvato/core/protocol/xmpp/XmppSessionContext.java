package com.lanvato.core.protocol.xmpp;

/**
 * State of one XMPP session: stream id and version from the server header, then the bound Jid,
 * token and authentication flag from the login.
 */
public class XmppSessionContext {
	private String streamId;
	private String version;
	private Jid jid;
	private String token;
	private boolean authenticated;

	/**
	 * Forgets everything, before a new connection.
	 */
	public void reset() {
		streamId = null;
		version = null;
		jid = null;
		token = null;
		authenticated = false;
	}

	public String getStreamId() {
		return streamId;
	}

	public void setStreamId(String streamId) {
		this.streamId = streamId;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setJid(Jid jid) {
		this.jid = jid;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}
}
