package com.lanvato.core.protocol.xmpp;

import java.io.Serializable;

/**
 * An XMPP address node@domain/resource. Two Jids are equal when node and domain are: the resource
 * only names one connection of the same user.
 */
public class Jid implements Serializable {
	private static final long serialVersionUID = -2433592385880416433L;

	private final String node;
	private final String domain;
	private final String resource;

	public Jid(String node, String domain, String resource) {
		this.node = node == null ? "" : node;
		this.domain = domain == null ? "" : domain;
		this.resource = resource == null ? "" : resource;
	}

	/**
	 * Parses "node@domain/resource", "node@domain", "domain" or "domain/resource".
	 *
	 * @return the Jid, or null for null
	 */
	public static Jid parseJID(String jid) {
		if (jid == null) {
			return null;
		}
		jid = jid.trim();
		String resource = "";
		int slash = jid.indexOf('/');
		if (slash >= 0) {
			resource = jid.substring(slash + 1);
			jid = jid.substring(0, slash);
		}
		int at = jid.indexOf('@');
		return new Jid(at >= 0 ? jid.substring(0, at) : "", jid.substring(at + 1), resource);
	}

	public String getNode() {
		return node;
	}

	/**
	 * The account name: the node.
	 */
	public String getUsername() {
		return node;
	}

	/**
	 * @return "node@domain" ("domain" without a node, "" for the empty Jid)
	 */
	public String getJIDWithoutResource() {
		return node.length() > 0 ? node + "@" + domain : domain;
	}

	public boolean equalsWithoutResource(Jid other) {
		return other != null && node.equals(other.node) && domain.equals(other.domain);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Jid && equalsWithoutResource((Jid) o);
	}

	@Override
	public int hashCode() {
		return getJIDWithoutResource().hashCode();
	}

	/**
	 * @return the full form, "node@domain/resource"; parseJID reads it back
	 */
	@Override
	public String toString() {
		return resource.length() > 0 ? getJIDWithoutResource() + "/" + resource : getJIDWithoutResource();
	}
}
