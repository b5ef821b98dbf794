/*
 * Checks the chat path from an incoming message to a reply and back to the session list. A raw
 * XMPP peer sends a chat stanza whose nickname and body are DES/Base64 encoded and which carries
 * avatar and device attributes. The app must count it as unread. The test then opens the session
 * list, replies from the chat screen, and reads the reply off the peer's socket. One backend with
 * both accounts serves the whole class, while each test's app run is ended after it.
 */
package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.ble.InteractionMassageActivity;
import com.lanvato.underwear.ui.app.activity.chat.ChatActivity;
import com.lanvato.underwear.ui.app.activity.chat.ChatSessionActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

/**
 * The chat job from the start, against the backend stand-in; the other user is a raw XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {
	private static final String ME = "13800000001";
	private static final String BOB = "13800000002";
	private static Backend backend;
	private final AppRun run = new AppRun();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppRun.startBackend(ME, BOB);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@After
	public void endApp() throws Exception {
		run.end();
	}

	/** A reply from the session list keeps the partner's avatar and garment there, so its massage button invites. */
	@Test
	public void replyFromSessionListKeepsPartner() throws Exception {
		AppMainActivity main = run.signIn(ME);
		try (XmppPeer bob = new XmppPeer()) {
			bob.signIn(BOB, PASSWORD);
			bob.send("<presence/>");
			// Nickname and body are encoded the way the app decodes them. The fromavatar and
			// fromdev attributes carry the partner data whose survival the test checks after the
			// reply.
			bob.send("<message type='chat' id='m1' to='" + ME + "@test-server.example' fromnick='" + DES.encryptBase64("Bob")
			         + "' fromavatar='face.jpg' fromsex='f' fromdev='2' ><body>" + DES.encryptBase64("hi {smile}") + "</body><type>text</type></message>");
			run.waitFor("unread", 10000, () -> App.getInstance().getLogicManager().getChatLogic().getChatSessionPart().getAllUnreadMessageCount() == 1);
			main.findViewById(R.id.button_right).performClick();
			ListView list = run.waitForTop(ChatSessionActivity.class, 5000).findViewById(R.id.listview_session);
			run.waitFor("session row", 5000, () -> list.getAdapter().getCount() == 1);
			// performItemClick is given a fresh row view from the adapter for position 0, the only
			// row, as the clicked view.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			ChatActivity chat = run.waitForTop(ChatActivity.class, 5000);
			((EditText) chat.findViewById(R.id.edit_message)).setText("hello {laugh}");
			chat.findViewById(R.id.button_send).performClick();
			String sent = bob.readUntil("</message>");
			// The body is cut from the raw stanza with a DOTALL regex and then decrypted, so the
			// check covers the wire form. It also shows that the {laugh} token travels as plain
			// text.
			assertEquals("hello {laugh}", DES.decryptBase64(sent.replaceAll("(?s).*<body>(.*)</body>.*", "$1")));
			chat.findViewById(R.id.button_back).performClick();
			run.waitForTop(ChatSessionActivity.class, 5000);
			// After my own reply, the session's thumb must still be the sender's face.jpg. The
			// reply must not have overwritten the partner's avatar.
			assertEquals("face.jpg", App.getInstance().getLogicManager().getChatLogic().getChatSessionPart().getSessionList().get(0).getPhoto().getThumb());
			// A new row view is built here so that it reflects the session after the reply; its
			// button_fun must open the massage screen.
			list.getAdapter().getView(0, null, list).findViewById(R.id.button_fun).performClick();
			run.waitForTop(InteractionMassageActivity.class, 5000);
		}
	}
}
