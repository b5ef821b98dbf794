package com.lanvato.underwear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lanvato.underwear.ui.app.activity.login.LanuchActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start as Android does it: App, then the launcher; on a fresh install it leads to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void freshInstallShowsLogin() {
		LanuchActivity launcher = Robolectric.buildActivity(LanuchActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
