/*
 * Feeds chat stanzas through the stream reader and processer used on the socket path, then checks
 * what ChatSessionPart reports from the user's database. The receive helper builds each stanza
 * with an encrypted nick and body, then advances the main looper 10 ms before returning. Setup
 * gives each test a fresh database and points the signed-in user's jid at the address the stanzas
 * are sent to. Teardown closes whatever session is open and restores that jid. The tests cover
 * unread counts, reading while a session is open, deleting sessions with or without their
 * messages, and media message fields.
 */
package com.lanvato.underwear.logic.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.bluetooth.Underwear.UnderwearType;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.chat.ChatSession;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.packet.chat.ChatMessagePacket;
import com.lanvato.underwear.protocol.xmpp.processer.chat.ChatMessagePacketProcesser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * Chat messages received as the socket delivers them (read by XmlStreamReader, parsed by the chat
 * processer, handed to SingleChatPart), stored in the user's database, and the sessions and unread
 * counts ChatSessionPart reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSessionPartTest {
	private static final String ANN = "ann@test-server.example";
	private static final String BOB = "bob@test-server.example";
	/**
	 * One processer is shared by every receive call in a test.
	 */
	private final ChatMessagePacketProcesser processer = new ChatMessagePacketProcesser(ChatMessagePacket.class,
	        IMXmppClient.getInstance());
	private ChatSessionPart sessions;
	private User me;
	private Jid myJid;

	/** A relayed chat stanza from the sender's phone; nick and text bodies are DES+Base64. */
	private void receive(String from, String nick, String body, String type) throws Exception {
		String xml = "<message type='chat' id='m1' to='me@test-server.example' from='" + from + "/phone' fromnick='"
		             + DES.encryptBase64(nick) + "' fromavatar='a.jpg' fromsex='f' fromdev='2' >" + body + "<type>" + type
		             + "</type></message>";
		XmlStreamReader reader = new XmlStreamReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Moves the reader onto the message element so that parseCurrentNode reads the whole
		// stanza.
		reader.next();
		processer.processPacket(processer.parsePacket(reader.parseCurrentNode()));
		// Runs whatever falls due on the main looper within 10 ms, before the next stanza or
		// assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}

	private void receiveText(String from, String nick, String text) throws Exception {
		// The text goes inside a body element, encrypted the same way as the nick.
		receive(from, nick, "<body>" + DES.encryptBase64(text) + "</body>", "text");
	}

	@Before
	public void signedIn() {
		// A fresh, randomly named database for each test, so counts start at zero.
		DBManager.getInstance().openUserDb("chat" + UUID.randomUUID().toString().substring(0, 8));
		sessions = App.getInstance().getLogicManager().getChatLogic().getChatSessionPart();
		me = App.getInstance().getLogicManager().getUserLogic().getMe();
		// The original jid is kept for closeOpenSession; the new one matches the to address of
		// every received stanza.
		myJid = me.getJid();
		me.setJid(Jid.parseJID("me@test-server.example/phone"));
	}

	@After
	public void closeOpenSession() {
		// An open session takes new messages as read, so leaving one open would change the next
		// test's counts.
		sessions.closeSession(sessions.getCurrentSession());
		me.setJid(myJid);
	}

	@Test
	public void receivedTextIsDecryptedStoredAndCountedUnread() throws Exception {
		receiveText(ANN, "安妮 Ann", "first");
		receiveText(BOB, "Bob", "hi");
		// The markup characters and non-ASCII text get through because the body travels as Base64
		// ciphertext.
		receiveText(ANN, "安妮 Ann", "你好 <3 & bye");
		// ANN has two unread and BOB one, which makes three in all.
		assertEquals(2, sessions.getSessionUnreadMessageCount(ANN));
		assertEquals(3, sessions.getAllUnreadMessageCount());

		ChatMessage last = sessions.getLastSessionMessage(ANN);
		assertEquals("你好 <3 & bye", last.getContent());
		assertEquals("安妮 Ann", last.getFromNickname());
		// In the stanza, fromsex 'f' and fromdev '2' are expected to arrive as FEMALE and
		// FEMALE_BRA.
		assertEquals(Gender.FEMALE, last.getFromGender());
		assertEquals(UnderwearType.FEMALE_BRA, last.getFromUnderwearType());
		assertFalse(last.isFromMe());

		List<ChatSession> list = sessions.getSessionList();
		assertEquals(2, list.size());
		// ANN's session comes first; her last message arrived after BOB's.
		assertEquals(ANN, list.get(0).getId());
		assertEquals("安妮 Ann", list.get(0).getName());
		assertEquals(UnderwearType.FEMALE_BRA, list.get(0).getUnderType());
	}

	@Test
	public void openSessionTakesNewMessagesAsRead() throws Exception {
		receiveText(ANN, "Ann", "one");
		// The session is opened with a full jid, but it is still looked up by the bare ANN id
		// below.
		ChatSession open = sessions.openSessionForUser(Jid.parseJID(ANN + "/phone"));
		receiveText(ANN, "Ann", "two");
		// Only "one" stays unread; "two" arrived while the session was open and went straight into
		// its message list.
		assertEquals(1, sessions.getSessionUnreadMessageCount(ANN));
		assertEquals("two", open.getMessageList().get(open.getMessageList().size() - 1).getContent());

		// With null types, every message from ANN is expected to become read; none is deleted, so
		// the count stays 2.
		sessions.setMessageReadWithTypes(ANN, null);
		assertEquals(0, sessions.getAllUnreadMessageCount());
		assertEquals(2, sessions.getSessionMessageCount(ANN));
	}

	@Test
	public void deletedSessionKeepsOrDropsItsMessages() throws Exception {
		receiveText(ANN, "Ann", "one");
		receiveText(ANN, "Ann", "two");
		receiveText(BOB, "Bob", "hi");
		// With false, ANN's two messages are kept, but the session leaves the list and its unread
		// count drops to 0.
		sessions.deleteSession(ANN, false);
		assertEquals(1, sessions.getSessionList().size());
		assertEquals(2, sessions.getSessionMessageCount(ANN));
		assertEquals(0, sessions.getSessionUnreadMessageCount(ANN));
		// With true, BOB's messages are dropped as well.
		sessions.deleteSession(BOB, true);
		assertEquals(0, sessions.getSessionMessageCount(BOB));
		assertEquals(0, sessions.getAllUnreadMessageCount());

		// Reopening the deleted session returns the kept messages, oldest first.
		ChatSession reopened = sessions.openSession(ANN, true);
		assertEquals("one", reopened.getMessageList().get(0).getContent());
		assertEquals("two", reopened.getMessageList().get(1).getContent());
		// Closing the reopened session puts it back into the session list.
		sessions.closeSession(ANN);
		assertEquals(ANN, sessions.getSessionList().get(0).getId());
	}

	@Test
	public void mediaMessagesKeepTheirFilesForDownload() throws Exception {
		receive(ANN, "Ann", "<body url='p9.jpg'/>", "image");
		receive(ANN, "Ann", "<body url='v3.amr' audioLen='4'/>", "audio");
		List<ChatMessage> list = sessions.openSession(ANN, true).getMessageList();
		assertEquals(ChatMessage.TYPE_IMAGE, list.get(0).getType());
		assertEquals("p9.jpg", list.get(0).getMediaFileId());
		// The thumbnail is derived from the file id: p9.jpg becomes p9-90-90.jpg.
		assertEquals("p9-90-90.jpg", list.get(0).getThumbnail());
		assertEquals(ChatMessage.TYPE_AUDIO, list.get(1).getType());
		assertEquals("v3.amr", list.get(1).getMediaFileId());
		// audioLen 4 becomes a duration of 4 seconds, and the file is not yet downloaded on
		// receipt.
		assertEquals(4, list.get(1).getMediaDurationSeconds());
		assertFalse(list.get(1).isMediaDownloaded());
	}
}
