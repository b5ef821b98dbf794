/*
 * Feeds friend and follower list replies through their processers and checks the relation
 * FriendsLogic works out from the cached lists. The reply helper builds a result with one att per
 * name, so a test can put the same user in both lists. Each test opens a fresh database, so the
 * cache starts empty. The second test checks three things: a new result replaces the list, an
 * error reply leaves it as it was, and saving or deleting a cached friend matches by bare jid
 * whatever the resource.
 */
package com.lanvato.underwear.logic.friends;

import static org.junit.Assert.assertEquals;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.App;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.friends.Friendship.Relation;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqGetMyFollowerListPacket;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqGetMyFriendListPacket;
import com.lanvato.underwear.protocol.xmpp.processer.friend.IqGetMyFollowerListPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.friend.IqGetMyFriendListPacketProcesser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/**
 * The friends ("att_select") and followers ("fan_select") lists the server returns, cached in the
 * user's database by FriendsLogic, and the friendship worked out from that cache.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsLogicTest {
	private static final String DOMAIN = "@test-server.example";
	private final IqPacketProcesser friends = new IqGetMyFriendListPacketProcesser(IqGetMyFriendListPacket.class,
	        IMXmppClient.getInstance());
	private final IqPacketProcesser followers = new IqGetMyFollowerListPacketProcesser(
	    IqGetMyFollowerListPacket.class, IMXmppClient.getInstance());
	private FriendsLogic logic;

	/** A list result as the server sends it: one att per user, nick and sig DES+Base64. */
	private static void reply(IqPacketProcesser processer, String type, String... names) throws Exception {
		StringBuilder xml = new StringBuilder("<iq type='result' id='f1'><query xmlns='jabber:iq:attention' type='")
		.append(type).append("'>");
		for (String name : names) {
			// Each nick and sig is derived from the name, so the assertions can predict the plain
			// text.
			xml.append("<att jid='").append(name).append(DOMAIN).append("'><nick>").append(DES.encryptBase64(name + " 昵称"))
			.append("</nick><sex>f</sex><sig>").append(DES.encryptBase64("sig of " + name))
			.append("</sig><avatar>").append(name).append(".jpg</avatar><deviceType>2,3</deviceType></att>");
		}
		processer.processPacket(processer.parsePacket(xml.append("</query></iq>").toString()));
	}

	private Relation relation(String name) {
		// The lookup uses a /phone resource, yet the relation is still found although the lists
		// carried bare jids.
		return logic.getFriendship(Jid.parseJID(name + DOMAIN + "/phone")).getRelation();
	}

	@Before
	public void openUserDb() {
		DBManager.getInstance().openUserDb("friends" + UUID.randomUUID().toString().substring(0, 8));
		logic = App.getInstance().getLogicManager().getFriendsLogic();
	}

	@Test
	public void cachedListsGiveFriendshipAndPlainProfiles() throws Exception {
		reply(friends, "att_select", "bob", "carl");
		reply(followers, "fan_select", "bob", "dan");
		// bob is in both lists and so Bilateral; carl is only a friend and dan only a follower;
		// eve is in neither and so None.
		assertEquals(Relation.Bilateral, relation("bob"));
		assertEquals(Relation.Friend, relation("carl"));
		assertEquals(Relation.Follower, relation("dan"));
		assertEquals(Relation.None, relation("eve"));

		User bob = logic.getFriend(Jid.parseJID("bob" + DOMAIN));
		assertEquals("bob 昵称", bob.getNick());
		assertEquals("sig of bob", bob.getSig());
		assertEquals(Gender.FEMALE, bob.getGender());
		assertEquals("bob.jpg", bob.getPhoto().getPicture());
		// The thumbnail is derived from the avatar name: bob.jpg gives bob-180-180.jpg.
		assertEquals("bob-180-180.jpg", bob.getPhoto().getThumb());
	}

	@Test
	public void newListReplacesCacheErrorKeepsIt() throws Exception {
		reply(friends, "att_select", "bob", "carl");
		// The second list replaces the first, so carl drops back to None.
		reply(friends, "att_select", "eve");
		assertEquals(Relation.None, relation("carl"));
		assertEquals(Relation.Friend, relation("eve"));

		// An error result for the same query leaves the one-entry cache in place.
		friends.processPacket(friends.parsePacket("<iq type='error' id='f2'><query xmlns='jabber:iq:attention' "
		                      + "type='att_select'/><error code='500' type='wait'/></iq>"));
		assertEquals(1, logic.getFriendsListCache().size());

		User again = logic.getFriend(Jid.parseJID("eve" + DOMAIN));
		again.setJid(Jid.parseJID("eve" + DOMAIN + "/pad"));
		again.setNick("Eve 2");
		// Saved with a /pad resource, it replaces eve's entry instead of adding a second one.
		logic.saveFriendsCache(again);
		assertEquals(1, logic.getFriendsListCache().size());
		assertEquals("Eve 2", logic.getFriendsListCache().get(0).getNick());
		// Deleting with a /phone resource still removes the entry saved under /pad.
		logic.deleFriendsCache(Jid.parseJID("eve" + DOMAIN + "/phone"));
		assertEquals(Relation.None, relation("eve"));
	}
}
