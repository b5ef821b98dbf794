package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

/**
 * Lovers from the start, against the backend stand-in: the partner (a raw XMPP client) asks, I accept on the main
 * screen and the lover page shows the partner; then I break up there, and the backend holds no lover for either.
 */
@RunWith(RobolectricTestRunner.class)
public class LoversTest {
	private static final String ME = "13800000051";
	private static final String BOB = "13800000052";
	private static final String DOMAIN = "@test-server.example";
	private Backend backend;
	private final AppRun run = new AppRun();

	@Before
	public void startBackend() throws Exception {
		backend = AppRun.startBackend(ME, BOB);
	}

	@After
	public void end() throws Exception {
		run.end();
		backend.stop();
	}

	@Test
	public void partnerAsksIAcceptThenBreakUp() throws Exception {
		AppMainActivity main = run.signIn(ME);
		main.findViewById(R.id.view_couples_tab).performClick();
		View loverLayer = main.findViewById(R.id.view_lover_layer);
		try (XmppPeer bob = new XmppPeer()) {
			bob.signIn(BOB, PASSWORD);
			bob.send("<presence/>");
			bob.send("<iq type='set' id='v1' to='" + BOB + DOMAIN + "'><vCard xmlns='vcard-temp'><nick>" + DES.encryptBase64("Bob")
			         + "</nick></vCard></iq>");
			bob.readUntil("id='v1'");
			String to = "' to='" + ME + DOMAIN + "'><query xmlns='jabber:iq:lover' type=";
			bob.send("<iq type='set' id='l1" + to + "'add'><nick>Bob</nick></query></iq>");
			bob.readUntil("id='l1'");
			run.waitFor("lover request", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
			run.waitFor("lover shown", 10000, () -> loverLayer.getVisibility() == View.VISIBLE);
			assertEquals("Bob", ((TextView) main.findViewById(R.id.text_lover_name)).getText().toString());

			main.findViewById(R.id.text_button_right).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button_right).performClick();
			bob.readUntil("type='delete'");
			bob.send("<iq type='set' id='l2" + to + "'delete'><status type='confirm'/><nick>Bob</nick></query></iq>");
			run.waitFor("lover gone", 10000, () -> loverLayer.getVisibility() == View.GONE);
			assertTrue(findLover(bob).contains("<success/>"));
		}
		// I on another device: the backend holds no lover for me either
		try (XmppPeer me = new XmppPeer()) {
			me.signIn(ME, PASSWORD);
			assertTrue(findLover(me).contains("<success/>"));
		}
	}

	/** The peer's "my lover" query; the reply holds the lover's JID, or an empty success when there is none. */
	private static String findLover(XmppPeer peer) throws Exception {
		peer.send("<iq type='get' id='find' to='sess-man" + DOMAIN + "'><query xmlns='jabber:iq:lover' type='find'/></iq>");
		peer.readUntil("id='find'");
		return peer.readUntil("</iq>");
	}
}
