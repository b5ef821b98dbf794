/*
 * Extends IPacket with the addressing, id, type, error and timeout accessors of a stanza, plus
 * copyFrom to take over another stanza's values.
 */
package com.lanvato.core.protocol.xmpp.packet;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.XmppError;

/**
 * 包文
 */
public interface IStanzaPacket extends IPacket {

	String TYPE_ERROR = "error";
	
	public Jid getTo();

	public Jid getFrom();

	public String getId();

	public String getType();

	public XmppError getError();

	public long getTimeout();

	public void copyFrom(IStanzaPacket stanzaPacket);
}
