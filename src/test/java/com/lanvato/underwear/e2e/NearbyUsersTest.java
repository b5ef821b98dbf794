/*
 * Checks the nearby-users list against a live backend. Two users first sign in as raw XMPP peers,
 * store a nick and sex in their vCard, and post a location over HTTP. Only then does the device
 * get a location and the app sign in as ME. The list's rows are read through the app's own adapter
 * and polled until they match, first with no filter and then with the female filter set on the
 * filter screen.
 */
package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.friends.FilterConditionsActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.backend.Backend;

/**
 * Nearby users from the start, against the backend stand-in: two other users (raw XMPP clients with their
 * profile) upload their locations 0.001 and 0.002 degrees north of mine; my nearby list shows both with their
 * distance from the location the device reports, and "female" on the filter screen leaves the woman alone.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbyUsersTest {
	private static final String ME = "13800000061";
	private static final String ANN = "13800000062";
	private static final String BOB = "13800000063";
	/**
	 * A fresh backend per test, holding the three users, so no location or profile from an earlier
	 * test is left behind.
	 */
	private Backend backend;
	private final AppRun run = new AppRun();

	@Before
	public void startBackend() throws Exception {
		backend = AppRun.startBackend(ME, ANN, BOB);
	}

	@After
	public void end() throws Exception {
		run.end();
		backend.stop();
	}

	@Test
	public void listShowsBothAndSexFilterLeavesOne() throws Exception {
		nearMe(ANN, "Ann", "f", 0.001);
		nearMe(BOB, "Bob", "m", 0.002);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(31.2);
		here.setLongitude(121.4);
		// The device location is set before sign-in, so it is in place when the app asks for it.
		shadowOf((LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		AppMainActivity main = run.signIn(ME);
		// The refreshable view's adapter is a HeaderViewListAdapter; its wrapped adapter counts
		// only the user rows, not the header or footer rows.
		ListAdapter list = ((HeaderViewListAdapter) ((PullToRefreshListView) main.findViewById(R.id.listview_near)).getRefreshableView()
		                    .getAdapter()).getWrappedAdapter();
		main.findViewById(R.id.text_filter).performClick();
		main.findViewById(R.id.text_filter_all).performClick();
		// Nearest comes first. The expected text matches 0.001 degrees of latitude, about 111.19 m
		// on a 6371 km sphere, and twice that, 222.39 m.
		run.waitFor("both nearby", 10000, () -> rows(list).equals(List.of("Ann 111.19 m", "Bob 222.39 m")));

		main.findViewById(R.id.text_filter).performClick();
		main.findViewById(R.id.text_filter_custom).performClick();
		FilterConditionsActivity filter = run.waitForTop(FilterConditionsActivity.class, 5000);
		filter.findViewById(R.id.button_female).performClick();
		filter.findViewById(R.id.button_title_right).performClick();
		// Robolectric does not pass a finished screen's result back by itself, so the filter's
		// result intent is handed to the main screen here.
		shadowOf(main).receiveResult(filter.getIntent(), Activity.RESULT_OK, shadowOf(filter).getResultIntent());
		run.waitFor("Ann alone", 10000, () -> rows(list).equals(List.of("Ann 111.19 m")));
	}

	/** Name and distance from me, as the list's rows show them. */
	private static List<String> rows(ListAdapter list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			// A fresh row is built for each position with no recycled view and no parent, so every
			// row reflects the adapter's current data.
			View row = list.getView(i, null, null);
			rows.add(((TextView) row.findViewById(R.id.text_name)).getText() + " " + ((TextView) row.findViewById(R.id.text_distance)).getText());
		}
		return rows;
	}

	/** The other user signs in, sets nick and sex in the profile, and uploads a location north of mine. */
	private static void nearMe(String user, String nick, String sex, double north) throws Exception {
		// The XMPP session is needed only to store the profile and is closed afterwards. The
		// location upload runs over plain HTTP on its own.
		try (XmppPeer peer = new XmppPeer()) {
			peer.signIn(user, PASSWORD);
			peer.send("<iq type='set' id='v1' to='" + user + "@test-server.example/phone'><vCard xmlns='vcard-temp'><nick>"
			          + DES.encryptBase64(nick) + "</nick><sex>" + sex + "</sex></vCard></iq>");
			// Waits for the reply to the vCard set, so the profile is stored before the socket
			// closes.
			peer.readUntil("'v1'");
		}
		HttpURLConnection upload = (HttpURLConnection) new URL("http://test-server.example:9091/funcode/core/location.addOrUpdUser.do").openConnection();
		upload.setDoOutput(true); // a form POST
		// The latitude is mine plus the given offset, and the longitude is the same as mine, so
		// the distance is purely north.
		upload.getOutputStream().write(("param.userId=" + user + "&param.sex=" + sex + "&param.latitude=" + (31.2 + north)
		                                + "&param.longitude=121.4&param.dev=0").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, upload.getResponseCode());
		upload.disconnect();
	}
}
