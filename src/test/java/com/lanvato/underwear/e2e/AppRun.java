package com.lanvato.underwear.e2e;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvato.core.message.MessageCenter;
import com.lanvato.underwear.App;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.login.LanuchActivity;
import com.lanvato.underwear.ui.app.common.UIMananger;
import com.lanvato.underwear.ui.app.utils.AppToastManager;
import com.lanvato.underwear.ui.app.utils.UITipNumber;
import com.lanvato.underwear.ui.app.wechat.WeChatUtils;
import com.lanvato.underwear.ui.service.AppService;
import com.lanvato.underwear.ui.service.ServiceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import stub.backend.Backend;

/**
 * Test helper: plays Android's part for the app that Robolectric created (App.onCreate has run): it creates the
 * services and activities the app starts, destroys the ones it finishes, lets time pass, and at the end ends the
 * app as its process would end (the app's singletons are static and would outlive the test). It also holds the steps
 * the job tests share: the backend stand-in's start, a saved account and a signed-in start.
 */
public final class AppRun {
	/** The password of every phone account the tests give the backend. */
	public static final String PASSWORD = "secret";

	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	private final List<ServiceController<? extends Service>> services = new ArrayList<ServiceController<? extends Service>>();

	/** Starts an activity as the launcher does, and what the app started up to now. */
	public <T extends Activity> T launch(Class<T> type) {
		step();
		ActivityController<T> controller = Robolectric.buildActivity(type).setup();
		activities.add(controller);
		return controller.get();
	}

	/** Starts the backend stand-in with these phone accounts, each with PASSWORD. */
	public static Backend startBackend(String... phones) throws IOException {
		System.setProperty("stub.accounts", Arrays.stream(phones).map(phone -> phone + ":" + PASSWORD).collect(Collectors.joining(",")));
		Backend backend = Backend.start();
		System.clearProperty("stub.accounts");
		return backend;
	}

	/** Saves the phone account as the app's own sign-in does. */
	public static void saveAccount(String phone, String password) {
		Account account = new Account();
		account.setType(AccountType.Phone);
		account.setIdentify(phone);
		account.setPassword(password);
		DBManager.getInstance().getAccountDbOperator().saveAccount(account);
	}

	/** Starts the app with the phone account saved, as a signed-in user does; waits for the main screen and the sign-in. */
	public AppMainActivity signIn(String phone) throws Exception {
		saveAccount(phone, PASSWORD);
		launch(LanuchActivity.class);
		AppMainActivity main = waitForTop(AppMainActivity.class, 20000);
		// the main screen's first request may sign in before AppService's own login step, which then signs in again
		waitForLaunch();
		waitFor("sign-in", 20000, AppRun::signedIn);
		return main;
	}

	/** Waits until AppService has run its launch steps (launcher, dispatcher and its timeout, login), as a user's first moments give it. */
	public void waitForLaunch() throws Exception {
		waitFor("launch steps", 20000, () -> {
			for (ServiceController<? extends Service> controller : services) {
				if (controller.get() instanceof AppService) {
					Method handler = AppService.class.getDeclaredMethod("getHandler");
					handler.setAccessible(true);
					for (String step : new String[] { "startLauncherRunnable", "dispatcherRunnable", "dispatcherTimeOut", "loginRunnable" }) {
						Field field = AppService.class.getDeclaredField(step);
						field.setAccessible(true);
						if (((Handler) handler.invoke(controller.get())).hasCallbacks((Runnable) field.get(controller.get()))) {
							return false;
						}
					}
					return true;
				}
			}
			return false;
		});
	}

	/** Connected, with my own JID known. */
	public static boolean signedIn() {
		return App.getInstance().getLogicManager().getAccountLogic().getConnectionStatus() == IMConnectionStatus.Connected
		       && IMXmppClient.getInstance().isAuthenticated()
		       && me().getJid() != null;
	}

	/** Me, as the app holds me. */
	public static User me() {
		return App.getInstance().getLogicManager().getUserLogic().getMe();
	}

	/** The screen on top of the app's own activity stack. */
	public Activity top() {
		step();
		return App.getInstance().getUiMananger().getTopActivity();
	}

	/** Lets the main looper and the network threads run until the condition holds; fails after the timeout. */
	public void waitFor(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
		if (!until(condition, timeoutMillis)) {
			fail("timed out waiting for " + what);
		}
	}

	/** Lets the app run for a while. */
	public void runFor(long millis) throws Exception {
		until(() -> false, millis);
	}

	/** Steps the app (main looper time goes 100 ms per 20 ms of sleep) until the condition holds or the time is up. */
	private boolean until(Callable<Boolean> condition, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			step();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Waits until the given screen is on top and returns it. */
	public <T extends Activity> T waitForTop(Class<T> type, long timeoutMillis) throws Exception {
		waitFor(type.getSimpleName() + " on top", timeoutMillis, () -> type.isInstance(top()));
		return type.cast(top());
	}

	/** Creates what the app started and destroys what it finished, as Android would. */
	@SuppressWarnings("unchecked")
	private void step() {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) load(intent);
			ServiceController<? extends Service> controller = Robolectric.buildService(type, intent).create().startCommand(0, 1);
			services.add(controller);
		}
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() == null) {
				continue; // another app's screen, such as the package installer's
			}
			Class<? extends Activity> type = (Class<? extends Activity>) load(intent);
			activities.add(Robolectric.buildActivity(type, intent).setup());
		}
		for (ActivityController<? extends Activity> controller : new ArrayList<ActivityController<? extends Activity>>(activities)) {
			if (controller.get().isFinishing()) {
				activities.remove(controller);
				controller.pause().stop().destroy();
			}
		}
	}

	private static Class<?> load(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends the app as its process would end: connection closed, activities and services gone, singletons dropped. */
	public void end() throws Exception {
		IMXmppClient.getInstance().close();
		for (ActivityController<? extends Activity> controller : activities) {
			controller.pause().stop().destroy();
		}
		for (ServiceController<? extends Service> controller : services) {
			controller.destroy();
		}
		DBManager.getInstance().close();
		for (Class<?> type : new Class<?>[] { LogicManager.class, DBManager.class, ServiceManager.class, AppToastManager.class, WeChatUtils.class }) {
			setStatic(type, "instance", null);
		}
		setStatic(LocalBroadcastManager.class, "mInstance", null);
		for (Class<?> type : new Class<?>[] { UIMananger.class, UITipNumber.class }) {
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			setStatic(type, "instance", constructor.newInstance());
		}
		Field handlers = MessageCenter.class.getDeclaredField("handlers");
		handlers.setAccessible(true);
		((List<?>) handlers.get(MessageCenter.getInstance())).clear();
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
