package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.lanvato.core.protocol.xmpp.XmppSessionContext;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.setting.ChangePwdActivity;
import com.lanvato.underwear.ui.app.activity.setting.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.backend.Backend;

/**
 * Change password from the settings, then a dropped connection: the app signs in again with the new password; one the
 * server refuses is reported and not kept. A link that goes silent is replaced too.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
	private static final String PHONE = "13800000003";
	private Backend backend;
	private final AppRun run = new AppRun();

	@Before
	public void startBackend() throws Exception {
		backend = AppRun.startBackend(PHONE);
	}

	@After
	public void end() throws Exception {
		run.end();
		backend.stop();
	}

	private static String session() {
		AccountLogic accounts = App.getInstance().getLogicManager().getAccountLogic();
		XmppSessionContext context = IMXmppClient.getInstance().getSessionContext();
		return accounts.getConnectionStatus() == IMConnectionStatus.Connected && context != null ? context.getStreamId() : null;
	}

	@Test
	public void newPasswordSignsInAgainAfterADrop() throws Exception {
		AppMainActivity main = run.signIn(PHONE);
		run.runFor(1000);
		main.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView().findViewById(R.id.menu_setting).performClick();
		run.waitForTop(SettingActivity.class, 5000).findViewById(R.id.view_pasword).performClick();
		ChangePwdActivity change = run.waitForTop(ChangePwdActivity.class, 5000);
		((EditText) change.findViewById(R.id.edit_oldPwd)).setText(PASSWORD);
		((EditText) change.findViewById(R.id.edit_newPwd)).setText("newsecret");
		change.findViewById(R.id.button_title_right).performClick();
		run.waitFor("password changed", 10000, change::isFinishing);
		String before = session();
		backend.dropConnections();
		run.waitFor("signed in again", 30000, () -> session() != null && !session().equals(before));
		assertEquals("newsecret", App.getInstance().getLogicManager().getAccountLogic().getLastLoginAccount().getPassword());
	}

	/** A new password that the server refuses is reported on the screen, which stays open, and is not kept. */
	@Test
	public void refusedPasswordIsReportedAndNotKept() throws Exception {
		AppMainActivity main = run.signIn(PHONE);
		App.getInstance().getUiMananger().startChildActivity(main, ChangePwdActivity.class, null);
		ChangePwdActivity change = run.waitForTop(ChangePwdActivity.class, 5000);
		AccountLogic accounts = App.getInstance().getLogicManager().getAccountLogic();
		accounts.changePwd(App.getInstance().getLogicManager().getUserLogic().getMe(), "");
		run.waitFor("refusal shown", 10000, () -> "修改失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(change.isFinishing());
		assertEquals(PASSWORD, accounts.getLastLoginAccount().getPassword());
	}

	/** A link that goes silent without closing is dropped after three unanswered pings and replaced. */
	@Test
	public void silentLinkIsReplacedAfterThreeMissedPings() throws Exception {
		run.signIn(PHONE);
		run.runFor(1000);
		String before = session();
		backend.silenceConnections();
		// the first ping goes 3 minutes after sign-in, and each unanswered one is given 15 s: this passes the first two
		// timeouts (195 s and 210 s); the third and the relogin a second later are stepped as the app runs them, so that
		// the closed link is seen closed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(215));
		run.waitFor("signed in again", 30000, () -> session() != null && !session().equals(before));
	}
}
