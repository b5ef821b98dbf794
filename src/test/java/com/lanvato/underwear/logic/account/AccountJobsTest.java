/*
 * Tests the account flows against a backend that has PHONE registered once for the whole class;
 * the app is ended after each test. Tests that start signed in use AppRun.signIn. The others drive
 * the login and register screens by setting text fields and clicking buttons. Results are checked
 * in AccountLogic's saved account and connection status, in the account database, on the main
 * screen's views, or through a toast. The last test adds a second session for the same account
 * from a raw XMPP peer.
 */
package com.lanvato.underwear.logic.account;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static com.lanvato.underwear.e2e.AppRun.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.e2e.AppRun;
import com.lanvato.underwear.e2e.XmppPeer;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginForPhoneActivity;
import com.lanvato.underwear.ui.app.activity.login.RegistForEditVcard;
import com.lanvato.underwear.ui.app.activity.login.RegisterForPhoneActivity;
import com.lanvato.underwear.ui.app.fragment.LeftMenuFragment;
import com.lanvato.underwear.ui.app.view.custom.MassageSettingLayer;
import com.lanvato.underwear.ui.app.view.custom.NearbyUserView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/**
 * The account jobs from the start, against the backend stand-in: the signed-in start, register, sign in, a wrong
 * password and a second sign-in elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	private static final String PHONE = "13800000001";
	/**
	 * Shared by all tests, so PHONE stays registered with its known password throughout.
	 */
	private static Backend backend;
	private final AppRun run = new AppRun();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppRun.startBackend(PHONE);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@After
	public void endApp() throws Exception {
		run.end();
	}

	/**
	 * Looked up on each call, because Robolectric creates a new application for each test.
	 */
	private static AccountLogic accountLogic() {
		return App.getInstance().getLogicManager().getAccountLogic();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void savedAccountSignsInAndOpensMain() throws Exception {
		AppMainActivity main = run.signIn(PHONE);
		// The signed-in JID's user part is the phone number.
		assertEquals(PHONE, me().getJid().getUsername());
		// the dispatcher's answer is kept for the next start
		assertEquals("test-server.example", DBManager.getInstance().getAccountDbOperator().getAppServerInfo().getImServer().getHost());
		// The main screen's fixed parts: the menu fragment, the menu opening from its button, the
		// message setting layer and the nearby view.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof LeftMenuFragment);
		main.findViewById(R.id.button_menu).performClick();
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertTrue(((ViewGroup) main.findViewById(R.id.view_massage_setting_layer)).getChildAt(0) instanceof MassageSettingLayer);
		assertTrue(main.findViewById(R.id.view_nearby_layout) instanceof NearbyUserView);
	}

	@Test
	public void registerByPhoneThenSignsIn() throws Exception {
		// A number the backend does not know yet, so the register path runs instead of sign-in.
		String phone = "13900000002";
		run.launch(LoginActivity.class).findViewById(R.id.button_loign_phone).performClick();
		run.waitForTop(LoginForPhoneActivity.class, 5000).findViewById(R.id.button_title_right).performClick();
		RegisterForPhoneActivity register = run.waitForTop(RegisterForPhoneActivity.class, 5000);
		type(register, R.id.edit_phoneNumber, phone);
		register.findViewById(R.id.button_verfiy).performClick();
		// The verification code is read from the backend rather than from an SMS; the wait lasts
		// until the backend has recorded it for this number.
		run.waitFor("verify code", 10000, () -> backend.lastVerifyCode(phone) != null);
		type(register, R.id.edit_verfiy, backend.lastVerifyCode(phone));
		type(register, R.id.edit_psd, "pass1234");
		register.findViewById(R.id.button_register).performClick();
		// Registration goes on to the profile screen, where the nick is set before signing in.
		RegistForEditVcard vcard = run.waitForTop(RegistForEditVcard.class, 10000);
		type(vcard, R.id.edit_username, "Lily");
		vcard.findViewById(R.id.button_login).performClick();
		run.waitForTop(AppMainActivity.class, 20000);
		run.waitFor("own profile", 20000, () -> "Lily".equals(me().getNick()));
		// The account kept for the next start holds exactly the phone number and password typed at
		// registration.
		assertEquals(phone, accountLogic().getLastLoginAccount().getIdentify());
		assertEquals("pass1234", accountLogic().getLastLoginAccount().getPassword());
	}

	@Test
	public void phoneLoginOpensMain() throws Exception {
		run.launch(LoginActivity.class).findViewById(R.id.button_loign_phone).performClick();
		LoginForPhoneActivity login = run.waitForTop(LoginForPhoneActivity.class, 5000);
		type(login, R.id.edit_phoneNumber, PHONE);
		type(login, R.id.edit_psd, PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		run.waitForTop(AppMainActivity.class, 20000);
		run.waitFor("sign-in", 20000, AppRun::signedIn);
		assertEquals(PHONE, accountLogic().getLastLoginAccount().getIdentify());
	}

	@Test
	public void wrongPasswordDropsSavedAccount() throws Exception {
		// The stored password is one the server rejects, so the automatic sign-in fails. The
		// account must be dropped, and the connection must not end up Connected.
		AppRun.saveAccount(PHONE, "not-the-password");
		run.waitFor("account dropped", 20000, () -> accountLogic().getLastLoginAccount() == null);
		assertTrue(accountLogic().getConnectionStatus() != IMConnectionStatus.Connected);
	}

	@Test
	public void secondSignInElsewhereSendsFirstToLogin() throws Exception {
		run.signIn(PHONE);
		// A second session for the same account, opened while the app is signed in, makes the
		// server end the app's session. The app then returns to login and shows the conflict
		// toast.
		try (XmppPeer other = new XmppPeer()) {
			other.signIn(PHONE, PASSWORD);
			run.waitForTop(LoginActivity.class, 20000);
			assertEquals(App.getInstance().getString(R.string.tip_login_conflict), ShadowToast.getTextOfLatestToast());
		}
	}
}
