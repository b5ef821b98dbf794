package com.lanvato.core.protocol.xmpp;

/**
 * Name, xmlns and type of the first child of an iq; they key the iq's processor.
 */
public class IqChildNode {
	private String name;
	private String xmlns;
	private String type;

	public void setName(String name) {
		this.name = name;
	}

	public String getXmlns() {
		return xmlns;
	}

	public void setXmlns(String xmlns) {
		this.xmlns = xmlns;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
