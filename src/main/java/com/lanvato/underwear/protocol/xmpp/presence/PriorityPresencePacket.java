package com.lanvato.underwear.protocol.xmpp.presence;

import com.lanvato.core.protocol.xmpp.packet.PresencePacket;

/**
 * Presence packet that carries only a priority, for example:
 * 
 * <pre>
 * &lt;presence&gt;&lt;priority&gt;11&lt;/priority&gt;&lt;/presence&gt;
 * </pre>
 */
public class PriorityPresencePacket extends PresencePacket {
	private int priority;

	/**
	 * 
	 * @param priority
	 *            在线状态的权重
	 */
	public PriorityPresencePacket(int priority) {
		this.priority = priority;

	}

	@Override
	public String toPacketXml() {
		return String.format("<%1$s><priority>%2$s</priority></%1$s>", "presence", priority);
	}
}
