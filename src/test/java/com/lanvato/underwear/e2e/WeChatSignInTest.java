package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.me;
import static org.junit.Assert.assertEquals;

import android.text.TextUtils;

import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.login.LanuchActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginActivity;

import com.renritor.platform.base.config.PlatformConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import stub.backend.Backend;

/**
 * WeChat sign-in from the login screen: code, token and profile from WeChat's HTTPS endpoints, account check,
 * register, sign in, and WeChat's head image fetched for the avatar. Conscrypt is off: the JDK's TLS, which the
 * backend's HTTPS runs on, fails to start while Conscrypt is the first security provider; so the backend starts
 * once it is gone.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WeChatSignInTest {
	private Backend backend;
	private final AppRun run = new AppRun();

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start();
	}

	@After
	public void end() throws Exception {
		System.clearProperty("stub.wechat.code");
		run.end();
		backend.stop();
	}

	@Test
	public void registersAndSignsInWithHeadImage() throws Exception {
		backend.setWechatOpenId("wxopen1");
		System.setProperty("stub.wechat.code", "code1");
		run.launch(LanuchActivity.class);
		LoginActivity login = run.waitForTop(LoginActivity.class, 10000);
		run.waitForLaunch();
		login.findViewById(R.id.button_wechat).performClick();
		run.waitForTop(AppMainActivity.class, 20000);
		// the head image is staged for upload, or already uploaded if it came before the main screen
		run.waitFor("head image", 20000, () -> !TextUtils.isEmpty(PlatformConfig.getString("edit_vcard_avatar_key"))
		            || me().getPhoto() != null && !TextUtils.isEmpty(me().getPhoto().getPicture()));
		assertEquals("wx_wxopen1", me().getNick());
	}
}
