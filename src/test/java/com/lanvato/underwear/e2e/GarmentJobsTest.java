/*
 * Tests binding, control and unbinding of garments against the Bluetooth shadows. Each Garment is
 * advertised on demand and records what the app writes to it, so tests assert on those written
 * strings. Tests sign in, drive either the screens or BlueToothLogic directly, and use waitFor
 * until binding or connection settles. The partner test adds a raw XMPP peer sending
 * jabber:iq:game and jabber:iq:bluetooth stanzas, whose effect shows up as writes on the matching
 * garment. One backend with three accounts serves the class.
 */
package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static com.lanvato.underwear.e2e.AppRun.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.blueTooth.BlueToothLogic;
import com.lanvato.underwear.model.bluetooth.Status.BLEStatus;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.bluetooth.Underwear.UnderwearType;
import com.lanvato.underwear.model.user.UserProfileManager;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.ble.AskUnderwearActivity;
import com.lanvato.underwear.ui.app.activity.ble.BindUnderwearActivity;
import com.lanvato.underwear.ui.app.activity.ble.InteractionMassageActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stub.backend.Backend;

/**
 * The garment jobs from the start, against the backend stand-in and garments on the Bluetooth shadows: bind, connect,
 * the auto modes and unbind, or no searching left open without Bluetooth LE; a partner (a raw XMPP client) who
 * invites me and drives my garments.
 */
@RunWith(RobolectricTestRunner.class)
public class GarmentJobsTest {
	private static final String ME = "13800000021";
	private static final String ME2 = "13800000022";
	private static final String ANN = "13800000023";
	/**
	 * Shared by all tests, so each test uses its own account to avoid profile state left by
	 * another.
	 */
	private static Backend backend;
	private final AppRun run = new AppRun();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppRun.startBackend(ME, ME2, ANN);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@After
	public void endApp() throws Exception {
		run.end();
	}

	private static BlueToothLogic ble() {
		return App.getInstance().getLogicManager().getBluetoothLogic();
	}

	/**
	 * Every garment advertises again on each poll, so a scan that starts at any moment during the
	 * wait finds them. The condition needs both CONNED and the named device as current, so a link
	 * to another garment does not pass.
	 */
	private void waitConnected(String name, Garment... garments) throws Exception {
		run.waitFor(name + " connected", 5000, () -> {
			for (Garment garment : garments) {
				garment.advertise();
			}
			return ble().getBleConnectStatus() == BLEStatus.CONNED && name.equals(ble().getCurrentDevice());
		});
	}

	/**
	 * Clicks in whichever dialog was shown last, so it must be called right after the intended
	 * dialog appears.
	 */
	private static void clickDialogButton(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** Binds the garment found by the bind screen's scan, runs mode 2 and mode 1 on it, then unbinds it. */
	@Test
	public void bindRunModesUnbind() throws Exception {
		Garment garment = new Garment("00:11:22:33:44:01", "FUNCODE_0001_1");
		AppMainActivity main = run.signIn(ME);
		// Binding only starts once the profile shows no garment, so the massage tab goes to the
		// bind offer.
		run.waitFor("no garment yet", 10000, () -> me().isNoneDev());
		main.findViewById(R.id.view_massage_tab).performClick();
		clickDialogButton(R.id.button_right);
		BindUnderwearActivity bind = run.waitForTop(BindUnderwearActivity.class, 5000);
		// advertise is itself the wait condition, so the wait lasts until a scan is running to see
		// it.
		run.waitFor("scan", 5000, garment::advertise);
		ViewGroup rows = (ViewGroup) bind.findViewById(R.id.view_content);
		// Exactly one row must be listed, and only its bind button is used.
		run.waitFor("garment listed", 5000, () -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.button_bind).performClick();
		run.waitFor("bound", 10000, () -> !me().isNoneDev());
		bind.findViewById(R.id.button_title_left).performClick();
		run.waitForTop(AppMainActivity.class, 5000);
		main.findViewById(R.id.view_massage_tab).performClick();
		// Reopening the massage tab after binding is what starts the connection to the new
		// garment.
		waitConnected("FUNCODE_0001_1", garment);
		View layer = main.findViewById(R.id.view_massage_setting_layer);
		layer.findViewById(R.id.button_touch2).performClick();
		layer.findViewById(R.id.button_touch1).performClick();
		layer.findViewById(R.id.button_touch1).performClick();
		// Three clicks give three writes in order: mode 2, then mode 1, then a second click on
		// mode 1, which writes 00.
		assertEquals(Arrays.asList("fff4:F2", "fff4:F1", "fff4:00"), garment.writes);

		// The bind screen is opened again directly. For an already bound garment, the first row's
		// button now unbinds it.
		App.getInstance().getUiMananger().startChildActivity(main, BindUnderwearActivity.class, null);
		BindUnderwearActivity unbind = run.waitForTop(BindUnderwearActivity.class, 5000);
		((ViewGroup) unbind.findViewById(R.id.view_content)).getChildAt(0).findViewById(R.id.button_bind).performClick();
		run.waitFor("unbound", 10000, () -> me().isNoneDev());
		// The stored profile must also show no garment, not only the one held in memory.
		assertTrue(UserProfileManager.loadMyProfile().isNoneDev());
	}

	/** On a phone without Bluetooth LE, "I have a garment" leaves no searching dialog open. */
	@Test
	public void askWithoutBluetoothLeLeavesNoSearchDialog() throws Exception {
		AppMainActivity main = run.signIn(ME);
		main.findViewById(R.id.button_menu).performClick();
		main.findViewById(R.id.menu_underwear).performClick();
		run.waitForTop(AskUnderwearActivity.class, 5000).findViewById(R.id.button_hava).performClick();
		// Half a second of running lets any searching dialog come up before the check.
		run.runFor(500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Ann invites me and I accept; her touches reach my bra; back on the main screen she switches to my briefs, which
	 * the app connects, and her touches reach them.
	 */
	@Test
	public void partnerInvitesAndDrivesMyGarments() throws Exception {
		Garment bra = new Garment("00:11:22:33:44:02", "FUNCODE_0002_2");
		Garment briefs = new Garment("00:11:22:33:44:03", "FUNCODE_0003_3");
		run.signIn(ME2);
		// Both garments are bound through the logic rather than the screens.
		// getBleBindStatus(null) then reloads the bound list until it holds two devices.
		ble().bindBleRequest(new Underwear(UnderwearType.FEMALE_BRA, "FUNCODE_0002_2"));
		ble().bindBleRequest(new Underwear(UnderwearType.FEMALE_PANT, "FUNCODE_0003_3"));
		run.runFor(500);
		ble().getBleBindStatus(null);
		run.waitFor("two garments", 5000, () -> me().getDevList().size() == 2);
		try (XmppPeer ann = new XmppPeer()) {
			ann.signIn(ANN, PASSWORD);
			ann.send("<presence/>");
			// The shared ending of every stanza to me closes the to attribute and the iq start
			// tag.
			String to = "' to='" + ME2 + "@test-server.example'>";
			// An invite naming dev 1 pops up a dialog whose right button accepts it.
			ann.send("<iq type='set' id='g1" + to + "<query xmlns='jabber:iq:game' type='invite'><jid>" + ANN
			         + "@test-server.example</jid><nick>Ann</nick><dev>1</dev><network_from>wifi</network_from></query></iq>");
			run.waitFor("invitation", 5000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			clickDialogButton(R.id.button_right);
			InteractionMassageActivity screen = run.waitForTop(InteractionMassageActivity.class, 5000);
			// Once accepted, the app sends an accept back to Ann, which the peer must read before
			// the touches begin.
			ann.readUntil("type='accept'");
			// Both garments advertise, yet the bra must be the one connected after the dev 1
			// invite.
			waitConnected("FUNCODE_0002_2", bra, briefs);
			// Template: the first %s completes the iq id and the second sets the touch number.
			String touch = "<iq type='set' id='g%s" + to + "<query xmlns='jabber:iq:game' type='smsg'><type>1</type><number>%s</number>"
			               + "<model>1</model><music>1</music></query></iq>";
			ann.send(String.format(touch, 2, 7));
			// Touch number 7 must show up on the bra as the write fff1:7F.
			run.waitFor("touch on the bra", 5000, () -> bra.writes.contains("fff1:7F"));

			screen.findViewById(R.id.button_title_left).performClick();
			run.waitForTop(AppMainActivity.class, 5000);
			// A bluetooth inform with status dev 3 makes the app move its connection to the
			// briefs.
			ann.send("<iq type='set' id='g3" + to + "<query xmlns='jabber:iq:bluetooth' type='inform'><status dev='3'/></query></iq>");
			waitConnected("FUNCODE_0003_3", bra, briefs);
			ann.send(String.format(touch, 4, 4));
			// Touch number 4 must now reach the briefs as fff1:4F.
			run.waitFor("touch on the briefs", 5000, () -> briefs.writes.contains("fff1:4F"));
		}
	}
}
