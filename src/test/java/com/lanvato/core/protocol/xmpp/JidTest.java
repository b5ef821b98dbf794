/*
 * Checks how Jid.parseJID splits text into node, domain and resource, how toString rebuilds it,
 * and that equality and hashCode compare only node and domain.
 */
package com.lanvato.core.protocol.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class JidTest {
	@Test
	public void parsesAndPrintsEveryForm() {
		Jid full = Jid.parseJID("alice@test-server.example/phone");
		assertEquals("alice", full.getNode());
		assertEquals("alice", full.getUsername());
		assertEquals("alice@test-server.example", full.getJIDWithoutResource());
		assertEquals("alice@test-server.example/phone", full.toString());

		assertEquals("bob@d", Jid.parseJID("bob@d").toString());
		Jid domainOnly = Jid.parseJID("192.168.1.12");
		assertEquals("", domainOnly.getNode());
		assertEquals("192.168.1.12", domainOnly.getJIDWithoutResource());
		// The '@' after the first '/' belongs to the resource, so this JID has no node.
		assertEquals("d/r@x", Jid.parseJID("d/r@x").toString());
		assertEquals("", Jid.parseJID("d/r@x").getNode());

		assertEquals("", Jid.parseJID("").toString());
		assertEquals("", new Jid("", "", "").getJIDWithoutResource());
		// Empty text yields an empty Jid, while null yields no Jid at all.
		assertNull(Jid.parseJID(null));
	}

	@Test
	public void equalityIgnoresTheResource() {
		Jid bound = Jid.parseJID("alice@d/phone");
		Jid bare = Jid.parseJID("alice@d");
		assertTrue(bound.equals(bare));
		assertTrue(bare.equalsWithoutResource(bound));
		// Equal objects must hash alike, so hashCode has to ignore the resource too.
		assertEquals(bound.hashCode(), bare.hashCode());
		assertFalse(bound.equals(Jid.parseJID("bob@d/phone")));
		assertFalse(bound.equals(Jid.parseJID("alice@e/phone")));
		assertFalse(bound.equalsWithoutResource(null));
	}
}
