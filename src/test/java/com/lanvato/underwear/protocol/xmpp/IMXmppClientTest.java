package com.lanvato.underwear.protocol.xmpp;

import static org.junit.Assert.assertEquals;

import com.lanvato.core.infrastructure.Connection;
import com.lanvato.core.infrastructure.IConnectionListener;
import com.lanvato.underwear.App;
import com.lanvato.underwear.e2e.AppRun;
import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.model.account.IMConnectionStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import stub.backend.Backend;

/**
 * A sign-in replaces the connection: the replaced connection's late close leaves the new one signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class IMXmppClientTest {
	private static final String PHONE = "13800000081";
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

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void replacedConnectionClosingLateLeavesTheNewOneSignedIn() throws Exception {
		run.signIn(PHONE);
		// the main screen handles the sign-in first: a request it sends before the new connection's authentication ends that connection
		run.runFor(1000);
		IMXmppClient client = IMXmppClient.getInstance();
		Object replaced = field(client, "conn");
		AccountLogic accounts = App.getInstance().getLogicManager().getAccountLogic();
		accounts.login(accounts.getLastLoginAccount());
		run.waitFor("signed in again", 20000, () -> AppRun.signedIn() && field(client, "conn") != replaced);
		// the socket connection under the replaced one reports its close now
		((IConnectionListener) field(client, "onConnectionListener")).onConnectionClosed((Connection) field(replaced, "conn"));
		assertEquals(IMConnectionStatus.Connected, accounts.getConnectionStatus());
	}
}
