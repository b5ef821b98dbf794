package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.utils.MediaHelper;
import com.renritor.platform.base.config.PlatformConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stub.backend.Backend;

/**
 * Lovers from the start, against the backend stand-in: the partner (a raw XMPP client) asks, I accept on the main
 * screen and the lover page shows the partner; a camera picture becomes its background until I take the default
 * again; then I break up there, and the backend holds no lover for either.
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

			// a background from the camera, which writes its picture where the app asked; then the default again
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			main.findViewById(R.id.image_change_bg).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button_take_photo).performClick();
			Intent camera = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			try (FileOutputStream out = new FileOutputStream(MediaHelper.tmpuri.getPath())) {
				Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
			Bitmap background = ((BitmapDrawable) loverLayer.getBackground()).getBitmap();
			assertTrue(new File(PlatformConfig.getString("lover_bg")).isFile());
			assertEquals(2, background.getWidth() / background.getHeight());
			main.findViewById(R.id.image_change_bg).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.button_default).performClick();
			assertNull(PlatformConfig.getString("lover_bg"));
			assertNotEquals(background, ((BitmapDrawable) loverLayer.getBackground()).getBitmap());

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
