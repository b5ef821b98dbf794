package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static com.lanvato.underwear.e2e.AppRun.me;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.ui.view.wheel.WheelView;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.user.InputActivity;
import com.lanvato.underwear.ui.app.activity.user.MyHomeActivity;
import com.lanvato.underwear.ui.app.activity.user.SelectPlaceActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Year;

import stub.backend.Backend;

/**
 * My profile from the start, against the backend stand-in: an album photo picked on My Home is uploaded, and
 * deleting it there removes the file from the media server and the photo from the profile; nick, signature,
 * birthday (wheels) and place (picker) edited there and saved reach another user's view of my vCard.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileTest {
	private static final String ME = "13800000031";
	private static final String BOB = "13800000032";
	private static Backend backend;
	private final AppRun run = new AppRun();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend = AppRun.startBackend(ME, BOB);
	}

	@AfterClass
	public static void stopBackend() {
		backend.stop();
	}

	@After
	public void endApp() throws Exception {
		run.end();
	}

	@Test
	public void albumPhotoAddedThenDeletedLeavesServer() throws Exception {
		AppMainActivity main = run.signIn(ME);
		main.findViewById(R.id.button_menu).performClick();
		main.findViewById(R.id.menu_my_home).performClick();
		MyHomeActivity home = run.waitForTop(MyHomeActivity.class, 5000);
		GridView grid = (GridView) home.findViewById(R.id.gridview);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_select_photo).performClick();
		// the gallery answers with a picture
		File picture = new File(App.getInstance().getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		run.waitFor("photo in album", 10000, () -> me().getPhotoList().size() == 1 && grid.getChildCount() == 2);
		String file = me().getPhotoList().get(0).getPicture();
		assertEquals(200, status(file));

		TextView editSave = (TextView) home.findViewById(R.id.button_title_right);
		editSave.performClick();
		grid.getChildAt(0).findViewById(R.id.button_delete).performClick();
		run.waitFor("file deleted", 10000, () -> status(file) == 404);
		// the profile is saved without it, and the screen is out of edit mode
		run.waitFor("profile saved", 10000, () -> home.getString(R.string.edit).equals(editSave.getText().toString()));
		me().getPhotoList().clear();
		App.getInstance().getLogicManager().getUserLogic().requestMyVCard();
		run.runFor(1000);
		assertTrue(me().getPhotoList().isEmpty());
		assertEquals(1, grid.getAdapter().getCount());
	}

	@Test
	public void editedProfileReachesOtherUsers() throws Exception {
		AppMainActivity main = run.signIn(ME);
		main.findViewById(R.id.button_menu).performClick();
		main.findViewById(R.id.menu_my_home).performClick();
		MyHomeActivity home = run.waitForTop(MyHomeActivity.class, 5000);
		run.runFor(1000); // my vCard as the server holds it comes first
		home.findViewById(R.id.button_title_right).performClick();
		type(home, R.id.view_name, "Lily");
		type(home, R.id.view_sig, "  sea and sun ");
		home.findViewById(R.id.view_birthday).performClick();
		// the year wheel runs from 100 to 17 years ago
		((WheelView) home.findViewById(R.id.brith_year)).setCurrentItem(1990 - (Year.now().getValue() - 100));
		((WheelView) home.findViewById(R.id.brith_mouth)).setCurrentItem(4);
		((WheelView) home.findViewById(R.id.brith_day)).setCurrentItem(11);
		home.findViewById(R.id.button_birthday_confirm).performClick();
		home.findViewById(R.id.view_city).performClick();
		SelectPlaceActivity place = run.waitForTop(SelectPlaceActivity.class, 5000);
		pick(place, "广东");
		pick(place, "深圳");
		answer(home, place);
		home.findViewById(R.id.button_title_right).performClick();

		try (XmppPeer bob = new XmppPeer()) {
			bob.signIn(BOB, PASSWORD);
			String[] card = new String[1];
			run.waitFor("vCard saved", 10000, () -> (card[0] = vCard(bob)).contains("<birthday>"));
			assertEquals("Lily", DES.decryptBase64(field(card[0], "nick")));
			assertEquals("sea and sun", DES.decryptBase64(field(card[0], "sig")));
			assertEquals("1990-5-12", field(card[0], "birthday"));
			assertEquals("广东", field(card[0], "province"));
			assertEquals("深圳", field(card[0], "city"));
		}
	}

	/** Taps a row of My Home, types the text on the input screen that opens and saves it there. */
	private void type(MyHomeActivity home, int row, String text) throws Exception {
		home.findViewById(row).performClick();
		InputActivity input = run.waitForTop(InputActivity.class, 5000);
		((EditText) input.findViewById(R.id.edit_input)).setText(text);
		input.findViewById(R.id.button_title_right).performClick();
		answer(home, input);
	}

	/** Taps the place of that name in the picker's list. */
	private static void pick(SelectPlaceActivity place, String name) {
		ViewGroup list = (ViewGroup) place.findViewById(R.id.view_region_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			if (name.equals(((TextView) item.findViewById(R.id.text_location)).getText().toString())) {
				item.performClick();
				return;
			}
		}
		fail(name + " not listed");
	}

	/** Android's part: the finished child screen's result goes back to the screen that started it. */
	private void answer(Activity parent, Activity child) throws Exception {
		run.waitFor(child.getClass().getSimpleName() + " finished", 5000, child::isFinishing);
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** My vCard as the other user gets it. */
	private static String vCard(XmppPeer peer) throws Exception {
		peer.send("<iq type='get' id='v1' to='" + ME + "@test-server.example'><vCard xmlns='vcard-temp'/></iq>");
		// the peer reads each byte as a char: back to the bytes, and UTF-8 from them
		return new String(peer.readUntil("</iq>").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	private static String field(String card, String name) {
		return card.replaceAll("(?s).*<" + name + ">(.*)</" + name + ">.*", "$1");
	}

	private static int status(String file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("http://test-server.example:9088/" + file).openConnection();
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}
}
