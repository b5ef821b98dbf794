/*
 * Runs the chat media paths in one test under Robolectric: a photo from a raw XMPP peer, a picture
 * chosen through a gallery result, a recorded voice clip, and playback switched by a proximity
 * sensor. Files travel over HTTP. upload posts to the media server and takes the id from a
 * response header, and download fetches by id from a second port. received reads the peer's next
 * message on its own thread while waitFor keeps the app's loopers running. One backend with both
 * accounts serves the class, and each test's app run is ended after it.
 */
package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.chat.ChatLogicUtils;
import com.lanvato.underwear.logic.chat.ChatSessionPart;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.chat.ChatActivity;
import com.lanvato.underwear.ui.app.activity.chat.ChatSessionActivity;
import com.lanvato.underwear.utils.DirHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import stub.backend.Backend;

/**
 * Chat media from the start, against the backend stand-in: a photo the other user (a raw XMPP client) uploads and
 * sends is downloaded into the app's file for it when I open it; a photo I pick and a voice clip I record reach him
 * with the ids the media server holds them under; my clip played back goes to the speaker once the phone leaves the ear.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
	private static final String ME = "13800000051";
	private static final String BOB = "13800000052";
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
	public void photosAndVoiceTravelWithTheirFiles() throws Exception {
		// Storage state and the proximity sensor are set up before sign-in, so they are already in
		// place when the app first looks for them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The proximity sensor is added to the shadow sensor manager. That gives the playback code
		// a sensor to register on and gives the test one to send readings from later.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		shadowOf(sensors).addSensor(proximity);
		AppMainActivity main = run.signIn(ME);
		try (XmppPeer bob = new XmppPeer()) {
			bob.signIn(BOB, PASSWORD);
			bob.send("<presence/>");
			// A real 6x4 PNG gives bytes that can be compared exactly once the app has downloaded
			// the photo.
			byte[] photo = png(6, 4);
			String id = upload(photo);
			// An image message carries the media id in the body's url attribute and has no text.
			bob.send("<message type='chat' id='m1' to='" + ME + "@test-server.example' fromnick='" + DES.encryptBase64("Bob")
			         + "' ><body url='" + id + "'/><type>image</type></message>");
			run.waitFor("unread", 10000, () -> App.getInstance().getLogicManager().getChatLogic().getChatSessionPart().getAllUnreadMessageCount() == 1);
			main.findViewById(R.id.button_right).performClick();
			ListView list = run.waitForTop(ChatSessionActivity.class, 5000).findViewById(R.id.listview_session);
			run.waitFor("session row", 5000, () -> list.getAdapter().getCount() == 1);
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			ChatActivity chat = run.waitForTop(ChatActivity.class, 5000);
			run.waitFor("photo row", 5000, () -> chat.findViewById(R.id.view_message_item) != null);
			chat.findViewById(R.id.view_message_item).performClick();
			ChatSessionPart sessions = App.getInstance().getLogicManager().getChatLogic().getChatSessionPart();
			// The expected local file is derived by ChatLogicUtils from the first message of the
			// open session, which is Bob's photo.
			File received = new File(ChatLogicUtils.getMediaFilePath(sessions.getCurrentSession().getMessageList().get(0)));
			// The wait ends only when the file exists and matches the uploaded bytes byte for
			// byte, so a half-written file does not pass.
			run.waitFor("photo downloaded", 10000, () -> received.isFile() && Arrays.equals(photo, Files.readAllBytes(received.toPath())));

			// the gallery answers with a picture
			File picture = new File(App.getInstance().getCacheDir(), "mine.png");
			// An 8x6 picture, so its bytes differ from the photo received earlier.
			Files.write(picture.toPath(), png(8, 6));
			chat.findViewById(R.id.button_picture).performClick();
			// The intent the picture button started is answered with RESULT_OK and a file Uri, as
			// a gallery would.
			Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
			String sent = received(bob, "image");
			// The app keeps the sent picture in its image cache under the id it sent. That file
			// must equal what the media server returns for the same id.
			assertArrayEquals(Files.readAllBytes(new File(DirHelper.getCacheImage() + sent).toPath()), download(sent));

			// the microphone fills the recorder's file with a 3 s clip between press and release
			chat.findViewById(R.id.button_speak_toggle).performClick();
			View speak = chat.findViewById(R.id.button_speak);
			// While the button is held, the test writes the recorder's output file and gives
			// ShadowMediaPlayer a 3000 ms duration for it. On release the app therefore reads a 3
			// s clip.
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
			File clip = new File(DirHelper.getTempAudio() + "chattempaudio.amr");
			byte[] voice = "#!AMR\n voice of three seconds".getBytes("UTF-8");
			Files.write(clip.toPath(), voice);
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
			// The release comes at event time 100 ms after the press at 0.
			speak.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
			assertArrayEquals(voice, download(received(bob, "audio")));

			// played back, the clip starts on the earpiece and goes to the speaker when the phone leaves the ear
			ChatMessage clipMessage = sessions.getCurrentSession().getMessageList().get(2);
			// Playback is only tried once the clip has left the sending state.
			run.waitFor("clip marked sent", 5000, () -> clipMessage.getStatus() != ChatMessage.STATUS_TRANSTION_SENDING);
			// The clip's own media path gets the same 3000 ms info, so the player can open it for
			// playback.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ChatLogicUtils.getMediaFilePath(clipMessage)), new ShadowMediaPlayer.MediaInfo(3000, 0));
			ViewGroup rows = chat.findViewById(R.id.view_message_list);
			// Every row holding image_voice is clicked; only the clip's row has one.
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (rows.getChildAt(i).findViewById(R.id.image_voice) != null) {
					rows.getChildAt(i).findViewById(R.id.view_message_item).performClick();
				}
			}
			AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
			// Playback must start with the speakerphone off. A single proximity reading of 5 must
			// then turn it on.
			assertFalse(audio.isSpeakerphoneOn());
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5}).build());
			assertTrue(audio.isSpeakerphoneOn());
		}
	}

	/** Lets the app run until the peer gets the next chat message; checks its type and gives its media file id. */
	private String received(XmppPeer peer, String type) throws Exception {
		// readUntil blocks, so it runs on its own thread while waitFor keeps the app running;
		// read.get then returns at once.
		FutureTask<String> read = new FutureTask<String>(() -> peer.readUntil("</message>"));
		new Thread(read).start();
		run.waitFor(type + " message", 25000, read::isDone);
		String message = read.get();
		assertTrue(message, message.contains("<type>" + type + "</type>"));
		// The regex takes the url attribute in either quote style; with no url attribute the whole
		// message would come back unchanged.
		return message.replaceAll("(?s).*<body url=['\"]([^'\"]+)['\"].*", "$1");
	}

	private static byte[] png(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank ARGB_8888 bitmap compressed as PNG at quality 100 gives a small but valid image
		// file.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** The peer uploads a file to the media server as the app does; gives the file id. */
	private static String upload(byte[] data) throws Exception {
		// The upload sends the sender's JID and a file name as request headers and the raw bytes
		// as the body. It needs a 200 response and returns the id from the Largeurl header.
		HttpURLConnection connection = (HttpURLConnection) new URL("http://test-server.example:9580/MMedia/uploadServlet").openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("userName", BOB + "@test-server.example");
		connection.setRequestProperty("fileName", "bob.png");
		connection.getOutputStream().write(data);
		assertEquals(200, connection.getResponseCode());
		return connection.getHeaderField("Largeurl");
	}

	private static byte[] download(String id) throws Exception {
		// Downloads use port 9088, while uploads go to 9580.
		try (InputStream in = new URL("http://test-server.example:9088/" + id).openStream()) {
			return in.readAllBytes();
		}
	}
}
