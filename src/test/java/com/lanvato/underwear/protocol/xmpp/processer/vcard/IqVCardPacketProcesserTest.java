/*
 * Pushes vCard result and error stanzas through the stream reader and IqVCardPacketProcesser, then
 * checks UserLogic's profile and the messages it posts. During setup a main-looper handler is
 * registered with MessageCenter; it copies each posted message in range into bus and is removed
 * after each test. Setup also swaps in a bare profile holding only a jid, so a test can tell which
 * reply changed it, and teardown restores the saved profile. Messages reach bus only after the
 * main looper is idled.
 */
package com.lanvato.underwear.protocol.xmpp.processer.vcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.message.MessageCenter;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.logic.user.UserLogic;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.model.user.UserProfileManager;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.packet.vcard.IqVCardPacket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * vCard replies as the socket delivers them, parsed by the processer and taken in by UserLogic:
 * nick and sig come DES+Base64 encrypted and must reach the user model in plain text.
 */
@RunWith(RobolectricTestRunner.class)
public class IqVCardPacketProcesserTest {
	/** What UserLogic posts on the bus (16385-16393). */
	private final List<Message> bus = new ArrayList<Message>();
	/**
	 * The handler runs on the main looper, so nothing reaches bus until a test idles it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 16385 && msg.what <= 16393) {
				// A copy is kept because the looper recycles the original once handleMessage
				// returns.
				bus.add(Message.obtain(msg));
			}
		}
	};
	private UserLogic userLogic;
	private User savedMe;

	private static void reply(String xml) throws Exception {
		XmlStreamReader reader = new XmlStreamReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Moves the reader onto the iq element before parseCurrentNode reads it.
		reader.next();
		IqVCardPacketProcesser processer = new IqVCardPacketProcesser(IqVCardPacket.class, IMXmppClient.getInstance());
		processer.processPacket(processer.parsePacket(reader.parseCurrentNode()));
	}

	private static String vCard(String from, String nick, String sig) {
		// Only the from address and the encrypted nick and sig vary; every other field is the same
		// in each call.
		return "<iq type='result' id='v1' from='" + from + "' to='me@test-server.example/phone'><vCard xmlns='vcard-temp'>"
		       + "<nick>" + DES.encryptBase64(nick) + "</nick><sex>f</sex><avatar>av7.jpg</avatar><sig>"
		       + DES.encryptBase64(sig) + "</sig><province>广东</province><city>深圳</city><birthday>1990-01-31</birthday>"
		       + "<photos><photo>p1.jpg</photo><photo>p2.jpg</photo></photos></vCard></iq>";
	}

	@Before
	public void signedIn() {
		MessageCenter.getInstance().addHandler(handler);
		userLogic = App.getInstance().getLogicManager().getUserLogic();
		savedMe = userLogic.getMe();
		User me = new User();
		me.setJid(Jid.parseJID("me@test-server.example/phone"));
		// A profile holding only the jid, so any field that gets filled must come from a reply.
		userLogic.setMyProfile(me);
	}

	@After
	public void restore() {
		MessageCenter.getInstance().removeHandler(handler);
		userLogic.setMyProfile(savedMe);
	}

	@Test
	public void ownVCardFillsAndSavesMyProfileInPlainText() throws Exception {
		// The bare from address matches my jid, so this reply fills my own profile.
		reply(vCard("me@test-server.example", "我 Me & <you>", "签名 sig"));
		User me = userLogic.getMe();
		assertEquals("我 Me & <you>", me.getNick());
		assertEquals("签名 sig", me.getSig());
		assertEquals(Gender.FEMALE, me.getGender());
		assertEquals("av7.jpg", me.getPhoto().getPicture());
		assertEquals("av7-180-180.jpg", me.getPhoto().getThumb());
		assertEquals("深圳", me.getPlace().getCity());
		assertEquals("1990-01-31", me.getBirthday());
		assertEquals("p2.jpg", me.getPhotoList().get(1).getPicture());

		// Read back from storage, the nick and sig are still plain text.
		User loaded = UserProfileManager.loadMyProfile();
		assertEquals("我 Me & <you>", loaded.getNick());
		assertEquals("签名 sig", loaded.getSig());
		shadowOf(Looper.getMainLooper()).idle();
		// My own vCard is announced with what 16386.
		assertEquals(16386, bus.get(0).what);
	}

	@Test
	public void otherUsersVCardIsBroadcastAndErrorCarriesItsCode() throws Exception {
		// Another user's card is posted with 16387 and the User as obj; the error follows with
		// 16388 and its code, 404, as obj.
		reply(vCard("ann@test-server.example/phone", "Ann", "hello"));
		reply("<iq type='error' id='v2'><vCard xmlns='vcard-temp'/><error code='404' type='cancel'/></iq>");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(16387, bus.get(0).what);
		User ann = (User) bus.get(0).obj;
		assertEquals("Ann", ann.getNick());
		assertEquals("hello", ann.getSig());
		assertEquals("ann@test-server.example", ann.getJid().getJIDWithoutResource());
		assertEquals(16388, bus.get(1).what);
		assertEquals(404, bus.get(1).obj);
		// Neither reply touched my own profile.
		assertNull(userLogic.getMe().getNick());
	}
}
