/*
 * Drives the app update path end to end under Robolectric. The test sets the version the backend
 * advertises and fetches the APK bytes the backend serves. It then signs in, waits for the update
 * dialog and accepts it. Last, it compares the single saved APK with the fetched bytes. A fresh
 * backend is started for each test and stopped after the app run ends, so no server state carries
 * from one test to the next.
 */
package com.lanvato.underwear.e2e;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.utils.DirHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stub.backend.Backend;

/**
 * App update from the start, against the backend stand-in: with a newer version on the backend the main screen
 * offers the update, and accepting it has DownloadService save the backend's APK.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
	private static final String ME = "13800000061";
	private Backend backend;
	private final AppRun run = new AppRun();

	@Before
	public void startBackend() throws Exception {
		backend = AppRun.startBackend(ME);
	}

	@After
	public void end() throws Exception {
		run.end();
		backend.stop();
	}

	@Test
	public void mainScreenOffersUpdateAndSavesApk() throws Exception {
		backend.setAppVersion("1.1");
		byte[] served;
		// The expected bytes come straight from the backend's APK endpoint before sign-in, so the
		// final check compares the saved file with exactly what the server hands out.
		try (InputStream in = new URL("http://test-server.example:9580/apk/underwear.apk").openStream()) {
			served = in.readAllBytes();
		}
		run.signIn(ME);
		// The dialog is only taken once it is both created and showing; a dialog that exists but
		// is not yet shown does not end the wait.
		run.waitFor("update offered", 10000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) offer.findViewById(R.id.text_content)).getText().toString().contains("V1.1"));
		// The check on the V1.1 text proves this is the update offer, and button_left is the one
		// whose click must lead to the download.
		offer.findViewById(R.id.button_left).performClick();
		// The end of the download is seen through the net logic's downloading flag turning false;
		// 20 s is only the upper bound of the wait.
		run.waitFor("download ended", 20000, () -> !App.getInstance().getLogicManager().getNetLogic().isDownLoading());
		// Only names ending in .apk in the upgrade directory are counted, so exactly one APK must
		// have been written there.
		File[] saved = new File(DirHelper.getDownloadUpgrade()).listFiles((dir, name) -> name.endsWith(".apk"));
		assertEquals(1, saved.length);
		assertArrayEquals(served, Files.readAllBytes(saved[0].toPath()));
	}
}
