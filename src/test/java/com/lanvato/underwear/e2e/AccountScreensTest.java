/*
 * Drives the real screens through AppRun against a backend that holds one phone account with
 * PASSWORD. The tests click views and type into fields as a user would, and wait on the app's own
 * state between steps. Each test gets a fresh backend, and both the app and the backend are ended
 * afterwards, so sign-ins and saved accounts from one test do not carry over to the next.
 */
package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.login.FindMobileLoginPwdPhoneActivity;
import com.lanvato.underwear.ui.app.activity.login.LanuchActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginForPhoneActivity;
import com.lanvato.underwear.ui.app.activity.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

/**
 * The account screens from the start, against the backend stand-in: a forgotten password reset by phone from the
 * phone login screen (the new password signs in, the old one is refused), and log out from the settings (the saved
 * account is gone, and the next start stays on the login screen).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private static final String PHONE = "13800000041";
	private Backend backend;
	/**
	 * Reassigned during the logout test, so end() tears down whichever run is current.
	 */
	private AppRun run = new AppRun();

	@Before
	public void startBackend() throws Exception {
		backend = AppRun.startBackend(PHONE);
	}

	@After
	public void end() throws Exception {
		run.end();
		backend.stop();
	}

	private static AccountLogic accountLogic() {
		// Looked up through App each time, because ending a run drops the logic singletons and the
		// next start creates new ones.
		return App.getInstance().getLogicManager().getAccountLogic();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void forgottenPasswordResetByPhoneSignsIn() throws Exception {
		run.launch(LanuchActivity.class);
		run.waitForTop(LoginActivity.class, 10000).findViewById(R.id.button_loign_phone).performClick();
		LoginForPhoneActivity login = run.waitForTop(LoginForPhoneActivity.class, 5000);
		login.findViewById(R.id.text_forget_pwd).performClick();
		FindMobileLoginPwdPhoneActivity reset = run.waitForTop(FindMobileLoginPwdPhoneActivity.class, 5000);
		type(reset, R.id.edit_phoneNumber, PHONE);
		reset.findViewById(R.id.button_verifiy).performClick();
		// The code is taken from the backend's record of what it sent, so the test waits until a
		// code exists for this phone.
		run.waitFor("verify code", 10000, () -> backend.lastVerifyCode(PHONE) != null);
		type(reset, R.id.edit_verify, backend.lastVerifyCode(PHONE));
		type(reset, R.id.edit_newPwd, "reset5678");
		reset.findViewById(R.id.button_confirm).performClick();
		// The reset screen finishing is the sign that the server accepted the new password.
		run.waitFor("password reset", 10000, reset::isFinishing);
		// the old password is refused on the phone login screen
		assertSame(login, run.waitForTop(LoginForPhoneActivity.class, 5000));
		type(login, R.id.edit_phoneNumber, PHONE);
		type(login, R.id.edit_psd, PASSWORD);
		login.findViewById(R.id.button_login).performClick();
		// The refusal shows only as a toast, so its text is polled; 20 seconds covers the round
		// trip to the server.
		run.waitFor("old password refused", 20000, () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.edit_psd, "reset5678");
		login.findViewById(R.id.button_login).performClick();
		run.waitForTop(AppMainActivity.class, 20000);
		// Reaching the main screen is not enough; the connection and the user's own JID must also
		// be in place before the saved password is checked.
		run.waitFor("sign-in", 20000, AppRun::signedIn);
		assertEquals("reset5678", accountLogic().getLastLoginAccount().getPassword());
	}

	@Test
	public void logoutFromSettingsStaysSignedOut() throws Exception {
		AppMainActivity main = run.signIn(PHONE);
		// The settings entry sits in the side-menu fragment held in menu_frame, so it is found
		// through that fragment's view.
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.menu_setting).performClick();
		run.waitForTop(SettingActivity.class, 5000).findViewById(R.id.button_exit).performClick();
		run.waitForTop(LoginActivity.class, 5000);
		// Logout ends the IM connection asynchronously, so the saved account is checked only after
		// the connection has dropped.
		run.waitFor("disconnected", 10000, () -> accountLogic().getConnectionStatus() != IMConnectionStatus.Connected);
		assertNull(accountLogic().getLastLoginAccount());
		// the next start: a new process (App.onCreate again), then the launcher
		run.end();
		// end() has dropped the singletons, so calling onCreate again rebuilds them the way a new
		// process would.
		App.getInstance().onCreate();
		run = new AppRun();
		run.launch(LanuchActivity.class);
		run.waitForTop(LoginActivity.class, 10000);
		// The extra time lets any delayed launch step run, and none of them may lead away from the
		// login screen.
		run.runFor(3000);
		assertTrue(run.top() instanceof LoginActivity);
		assertFalse(AppRun.signedIn());
	}
}
