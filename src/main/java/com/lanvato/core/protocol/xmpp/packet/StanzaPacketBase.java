package com.lanvato.core.protocol.xmpp.packet;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.XmppError;

/**
 * Fields every stanza has: to, from, id, type and an error.
 */
public abstract class StanzaPacketBase implements IStanzaPacket {
	/** How long a sender waiting for the answer waits, in ms. */
	public static final long DEFAULT_TIMEOUT = 30 * 1000;

	private Jid to;
	private Jid from;
	private String id;
	private String type;
	private XmppError error;

	public StanzaPacketBase() {
	}

	public StanzaPacketBase(String type) {
		this.type = type;
	}

	@Override
	public Jid getTo() {
		return to;
	}

	public void setTo(Jid to) {
		this.to = to;
	}

	@Override
	public Jid getFrom() {
		return from;
	}

	public void setFrom(Jid from) {
		this.from = from;
	}

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public XmppError getError() {
		return error;
	}

	public void setError(XmppError error) {
		this.error = error;
	}

	@Override
	public long getTimeout() {
		return DEFAULT_TIMEOUT;
	}

	@Override
	public void copyFrom(IStanzaPacket stanzaPacket) {
		to = stanzaPacket.getTo();
		from = stanzaPacket.getFrom();
		id = stanzaPacket.getId();
		type = stanzaPacket.getType();
		error = stanzaPacket.getError();
	}
}
