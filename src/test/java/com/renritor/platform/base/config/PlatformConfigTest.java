/*
 * Checks that values set through PlatformConfig survive a second init, and that setting null or
 * calling remove clears them.
 */
package com.renritor.platform.base.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlatformConfigTest {
	@Test
	public void keepsValuesAcrossInitAndClearsThem() {
		PlatformConfig.init(RuntimeEnvironment.getApplication());
		PlatformConfig.setValue("jid", "alice@d/phone");
		PlatformConfig.setValue("photoCount", 3);
		PlatformConfig.setValue("check_update_time_key", 1234567890123L);
		PlatformConfig.setValue("custom_massage_tip", true);

		// After the second init, the string, int, long and boolean values are all read back
		// unchanged.
		PlatformConfig.init(RuntimeEnvironment.getApplication());
		assertEquals("alice@d/phone", PlatformConfig.getString("jid"));
		assertEquals(3, PlatformConfig.getInt("photoCount", 0));
		assertEquals(1234567890123L, PlatformConfig.getLong("check_update_time_key", 0));
		assertTrue(PlatformConfig.getBoolean("custom_massage_tip", false));

		// Setting null clears the key just as remove does: getString gives null, or the default
		// when one is passed.
		PlatformConfig.setValue("jid", null);
		PlatformConfig.remove("photoCount");
		assertNull(PlatformConfig.getString("jid"));
		assertEquals("def", PlatformConfig.getString("jid", "def"));
		assertEquals(-1, PlatformConfig.getInt("photoCount", -1));
	}
}
