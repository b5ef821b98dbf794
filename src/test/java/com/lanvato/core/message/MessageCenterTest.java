/*
 * Checks that MessageCenter delivers each message to every registered handler in the order they
 * were added, through the main looper, and that a removed handler gets nothing more.
 */
package com.lanvato.core.message;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCenterTest {
	private static Handler recorder(final List<String> got, final String name) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(name + msg.what + ":" + msg.obj + "," + msg.arg1);
			}
		};
	}

	@Test
	public void everyHandlerGetsEveryMessage() {
		List<String> got = new ArrayList<String>();
		Handler a = recorder(got, "a");
		Handler b = recorder(got, "b");
		MessageCenter center = MessageCenter.getInstance();
		center.addHandler(a);
		center.addHandler(b);
		// Adding a again must not register it twice: the expected list has one a entry per
		// message.
		center.addHandler(a);
		try {
			Message msg = new Message();
			msg.what = 1;
			msg.arg1 = 5;
			msg.obj = "x";
			center.sendMessage(msg);
			center.sendEmptyMesage(2);
			center.removeHandler(b);
			center.sendMessage(3, "y");
			// Delivery is queued on the main looper, so nothing is recorded until the looper is
			// idled here.
			ShadowLooper.idleMainLooper();
			assertEquals("[a1:x,5, b1:x,5, a2:null,0, b2:null,0, a3:y,0]", got.toString());
		} finally {
			center.removeHandler(a);
			center.removeHandler(b);
		}
	}
}
