package com.lanvato.underwear;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvato.underwear.e2e.AppRun;
import com.lanvato.underwear.ui.app.activity.login.LanuchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (not a test; surefire's default includes leave it out): starts the app as Android does, App
 * then LanuchActivity, against the backend that is running, lets it run and prints the screen on top and its
 * visible texts. Run: mvn -q test -Dtest=StartApp [-Dstart.account=phone:password] [-Dstart.seconds=8]
 * With start.account the app first holds that account, as its own sign-in saves it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		String[] phonePassword = System.getProperty("start.account", "").split(":", 2);
		if (phonePassword.length == 2) {
			AppRun.saveAccount(phonePassword[0], phonePassword[1]);
		}
		AppRun run = new AppRun();
		run.launch(LanuchActivity.class);
		run.runFor(Long.parseLong(System.getProperty("start.seconds", "8")) * 1000);
		Activity top = run.top();
		System.out.println("Screen: " + (top == null ? "none" : top.getClass().getName()));
		if (top != null) {
			print(top.getWindow().getDecorView());
		}
		run.end();
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			boolean hint = text instanceof EditText && text.getText().length() == 0 && text.getHint() != null;
			String shown = hint ? "[" + text.getHint() + "]" : text.getText().toString().trim();
			if (!shown.isEmpty()) {
				System.out.println("  " + text.getClass().getSimpleName() + ": " + shown);
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i));
		}
	}
}
