/*
 * Drives BlueToothLogic against a simulated garment and checks the exact string recorded for each
 * characteristic write, in order. Each test starts from connectGarment, which gives it a fresh
 * user database and a connected device, so saved patterns and write lists never carry over. Direct
 * touches, auto modes, partner pushes run through the XMPP processers, and a recorded pattern all
 * land on the same writes list. Delayed writes show up only after the main looper is advanced. The
 * singleton client's Bluetooth listener is saved before each test and put back after it.
 */
package com.lanvato.underwear.logic.blueTooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.e2e.Garment;
import com.lanvato.underwear.model.bluetooth.DBCustomInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;
import com.lanvato.underwear.model.bluetooth.Status.MassageType;
import com.lanvato.underwear.model.bluetooth.Underwear.UnderwearType;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqMassageEndPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqMassagePacket;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqMassageEndPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqMassagePacketProcesser;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * What the app writes to a connected garment (stand-in on Robolectric's Bluetooth shadows), as
 * "characteristic:HEX" per write. Expected bytes are worked out by hand from the byte formats:
 * F1 = (point << 4) | intensity, F4 = auto mode, F2 = "f000" + point/intensity/tenths steps + "ff00"
 * in 20-byte pieces.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueToothLogicTest {
	/**
	 * The same list object the garment appends to, so each assertion compares against everything
	 * written so far.
	 */
	private List<String> writes;
	private IMXmppBluetoothModuleListener appListener;
	private BlueToothLogic logic;

	@Before
	public void connectGarment() {
		// Read before connecting so that restoreListener can put it back on the shared client once
		// the test has run.
		appListener = IMXmppClient.getInstance().getBluetoothModuleListener();
		// A random eight-character suffix gives each test its own database, so a pattern saved by
		// one test is not seen by another.
		DBManager.getInstance().openUserDb("ble" + UUID.randomUUID().toString().substring(0, 8));
		Garment garment = new Garment("00:11:22:33:44:55", "FUNCODE_0001_2");
		logic = new BlueToothLogic(RuntimeEnvironment.getApplication());
		// The device is cached before connectBLE, which is passed the same name the Garment was
		// built with.
		logic.saveBluetoothDevice2Cache(garment.device);
		logic.connectBLE("FUNCODE_0001_2");
		writes = garment.writes;
	}

	@After
	public void restoreListener() {
		IMXmppClient.getInstance().setBluetoothModuleListener(appListener);
	}

	@Test
	public void touchWritesPointByteAndFingerUpStopsAfter50ms() {
		// Point 3 at intensity 15 becomes (3 << 4) | 15 = 0x3F and is written at once; point 8
		// likewise gives 0x8F.
		logic.getInstruct(MassageType.SINGLE, UnderwearType.FEMALE_BRA).sendInstruct(new Instruct(3, 15));
		logic.getInstruct(MassageType.SINGLE, UnderwearType.FEMALE_BRA).sendInstruct(new Instruct(8, 15));
		// Instruct(0, 0) is the finger lifting, and the next assertion shows that nothing is
		// written for it yet.
		logic.getInstruct(MassageType.SINGLE, UnderwearType.FEMALE_BRA).sendInstruct(new Instruct(0, 0));
		assertEquals(Arrays.asList("fff1:3F", "fff1:8F"), writes);
		// Advancing the main looper by 50 ms runs the delayed stop, which writes 00 on F1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertEquals(Arrays.asList("fff1:3F", "fff1:8F", "fff1:00"), writes);
	}

	@Test
	public void autoModesWriteModeByteOnF4() {
		// Each call writes one byte on F4 straight away: mode 1 gives F1, mode 2 gives F2 and
		// stopping gives 00, with no looper advance.
		logic.autoMassage1();
		logic.autoMassage2();
		logic.stopAutoMassageInstruct();
		assertEquals(Arrays.asList("fff4:F1", "fff4:F2", "fff4:00"), writes);
	}

	/** Once the garment has gone, modes and a saved pattern only tell that it is not connected. */
	@Test
	public void afterDisconnectNothingIsWritten() {
		// The pattern is saved while still connected, so only the disconnect can keep it from
		// being sent.
		DBCustomInstruct pattern = new DBCustomInstruct();
		pattern.setId("rec2");
		pattern.setValue("f00031ff00");
		DBManager.getInstance().getBleDbOperator().saveCustomInstruct(pattern);
		logic.disConectBLE();
		logic.autoMassage1();
		logic.customMassageSend("rec2");
		assertEquals(Arrays.asList(), writes);
		// Only the latest toast is checked; the empty write list is what shows that neither call
		// reached the garment.
		assertEquals("未连接设备，请连接后重试...", ShadowToast.getTextOfLatestToast());
	}

	/** Partner's touch, finger up and massage end arrive as jabber:iq:game pushes. */
	@Test
	public void partnerPushesReachF1() throws Exception {
		String smsg = "<iq type='set' id='g1' from='ann@test-server.example/phone'><query xmlns='jabber:iq:game' "
		              + "type='smsg'><type>2</type><number>%s</number><model>1</model><music>1</music></query></iq>";
		IqMassagePacketProcesser touch = new IqMassagePacketProcesser(IqMassagePacket.class, IMXmppClient.getInstance());
		// Number 5 from the partner becomes F1 byte 0x5F; the expected bytes carry intensity 15
		// for every touch.
		touch.processPacket(touch.parsePacket(String.format(smsg, 5)));
		// Number 0 is finger up, and like a local release its 00 only appears after the 50 ms
		// advance.
		touch.processPacket(touch.parsePacket(String.format(smsg, 0)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		touch.processPacket(touch.parsePacket(String.format(smsg, 2)));
		IqMassageEndPacketProcesser end = new IqMassageEndPacketProcesser(IqMassageEndPacket.class, IMXmppClient.getInstance());
		// The massage-end push writes 00 at once, with no looper advance, right after the 2F for
		// number 2.
		end.processPacket(end.parsePacket("<iq type='set' id='g2' from='ann@test-server.example/phone'>"
		                                  + "<query xmlns='jabber:iq:game' type='emsg'><gameend/></query></iq>"));
		assertEquals(Arrays.asList("fff1:5F", "fff1:00", "fff1:2F", "fff1:00"), writes);
	}

	/**
	 * Recorded as the main screen does: rest 200 ms, points 1..8 (3 touched twice in a row, which
	 * merges), rest; saved as the only pattern, played, then deleted.
	 */
	@Test
	public void recordedPatternIsSentOnF2In20BytePieces() {
		// Parallel arrays give each point and the time in ms it was touched, with 0 marking rest.
		int[] points = {0, 1, 2, 3, 3, 4, 5, 6, 7, 8, 0};
		long[] times = {0, 200, 400, 700, 800, 1000, 1100, 1300, 1500, 2000, 2500};
		for (int i = 0; i < points.length; i++) {
			logic.addPointList(new Instruct(points[i], points[i] == 0 ? 0 : 15));
			// Times are offset by 1000000, and only the differences between neighbours reach the
			// pattern bytes.
			logic.addTimeList(1000000 + times[i]);
		}
		DBCustomInstruct pattern = new DBCustomInstruct();
		pattern.setId("rec1");
		// The point and time lists become the stored string that customMassageSend later reads
		// back by id.
		pattern.setValue(BlueToothUtils.formatListInstruct(
		                     DataFactoryUtil.formatCustomInstruct(logic.getPointList(), logic.getTimeList())));
		// Clearing first makes rec1 the only saved pattern.
		DBManager.getInstance().getBleDbOperator().deleteAllCustomInstr();
		DBManager.getInstance().getBleDbOperator().saveCustomInstruct(pattern);

		logic.customMassageSend("rec1");
		// Trace: the F000 header, then a point/intensity byte and a tenths byte until the next
		// touch: 0002 (rest 0→200 ms), 1F02, 2F03, 3F03 (both touches of 3, 700→1000 ms, merged),
		// 4F01, 5F02, 6F02, 7F05, 8F05. That fills 20 bytes, and the second piece holds the final
		// rest 0000, the FF00 tail and zero padding.
		assertEquals(Arrays.asList("fff2:F00000021F022F033F034F015F026F027F058F05",
		                           "fff2:0000FF0000000000000000000000000000000000"), writes);
		logic.deleteCustomMassage("rec1");
		assertEquals(0, DBManager.getInstance().getBleDbOperator().getCustomInstructNumber());
	}
}
