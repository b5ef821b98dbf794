package com.lanvato.underwear.e2e;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.login.LanuchActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginActivity;
import com.lanvato.underwear.ui.app.activity.user.MyHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

/**
 * QQ and Weibo sign-in from the login screen: the SDK's sign-in, account check, register, sign in, and the profile
 * the SDK gave (nick, sex) saved in the backend's vCard, which My Home then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {
	private static final String[] PROPERTIES = { "stub.qq.openid", "stub.qq.nick", "stub.qq.gender", "stub.weibo.uid",
	                                             "stub.weibo.nick", "stub.weibo.gender"
	                                           };
	private Backend backend;
	private final AppRun run = new AppRun();

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	@After
	public void end() throws Exception {
		for (String property : PROPERTIES) {
			System.clearProperty(property);
		}
		run.end();
		backend.stop();
	}

	@Test
	public void qqRegistersAndSignsInWithItsNick() throws Exception {
		System.setProperty("stub.qq.openid", "qqopen1");
		System.setProperty("stub.qq.nick", "小企鹅");
		System.setProperty("stub.qq.gender", "女");
		signInAndShowMyHome(R.id.button_qq, "小企鹅", R.string.sex_female);
	}

	@Test
	public void weiboRegistersAndSignsInWithItsNick() throws Exception {
		System.setProperty("stub.weibo.uid", "5012345678");
		System.setProperty("stub.weibo.nick", "微博小明");
		System.setProperty("stub.weibo.gender", "m");
		signInAndShowMyHome(R.id.button_weibo, "微博小明", R.string.sex_man);
	}

	/** Signs in with the login screen's button, then opens My Home, whose profile comes from the backend. */
	private void signInAndShowMyHome(int button, String nick, int sex) throws Exception {
		run.launch(LanuchActivity.class);
		LoginActivity login = run.waitForTop(LoginActivity.class, 10000);
		// the user takes a moment, in which the app's start ends with its own check for a saved account
		run.waitForLaunch();
		login.findViewById(button).performClick();
		AppMainActivity main = run.waitForTop(AppMainActivity.class, 20000);
		run.waitFor("signed in", 20000, AppRun::signedIn);
		main.findViewById(R.id.button_menu).performClick();
		main.findViewById(R.id.menu_my_home).performClick();
		MyHomeActivity home = run.waitForTop(MyHomeActivity.class, 5000);
		TextView name = (TextView) home.findViewById(R.id.text_name);
		run.waitFor("my nick", 10000, () -> nick.equals(name.getText().toString()));
		assertEquals(home.getString(sex), ((TextView) home.findViewById(R.id.text_sex)).getText().toString());
	}
}
