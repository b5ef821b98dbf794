/*
 * Drives the social screens against a backend started once for the class, while the app is ended
 * after each test. BOB, as a raw XMPP peer, follows or unfollows ME with jabber:iq:attention
 * requests and reads his own followers list. The app side works only through clicks, a synthetic
 * drag and run.waitFor polling on views. Each test keeps BOB's socket open for its whole length.
 */
package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.friends.FindUserActivity;
import com.lanvato.underwear.ui.app.activity.friends.FriendsListActivity;
import com.lanvato.underwear.ui.app.activity.user.FriendHomeActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

/**
 * Other users from the start, against the backend stand-in: a follower (a raw XMPP client) shows in my followers
 * list, and pulling that list down reloads it; a user found by id is followed and unfollowed from their home page.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUsersTest {
	private static final String ME = "13800000041";
	private static final String BOB = "13800000042";
	/**
	 * Static, so both tests share one backend and its two registered users. A test must therefore
	 * leave the follow state as it found it.
	 */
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
	public void followersListPullsFollowersAgain() throws Exception {
		try (XmppPeer bob = new XmppPeer()) {
			bob.signIn(BOB, PASSWORD);
			// BOB follows before the app signs in, so the first followers load already contains
			// him.
			follow(bob, "add");
			AppMainActivity main = run.signIn(ME);
			main.findViewById(R.id.button_menu).performClick();
			main.findViewById(R.id.menu_friends).performClick();
			FriendsListActivity friends = run.waitForTop(FriendsListActivity.class, 5000);
			View followers = friends.findViewById(R.id.listview_followers);
			friends.findViewById(R.id.text_filter_follower).performClick();
			// The followers list becomes visible only when it has entries.
			run.waitFor("Bob as follower", 10000, () -> followers.getVisibility() == View.VISIBLE);

			// This changes the server only; the app learns of it only when the list is loaded
			// again.
			follow(bob, "delete");
			// A drag from y 10 to y 500, 490 px, in three events 10 ms apart that share one down
			// time, makes the pull-down that reloads the list.
			long time = SystemClock.uptimeMillis();
			followers.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
			followers.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, 500, 0));
			followers.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 10, 500, 0));
			run.waitFor("no followers", 10000, () -> friends.findViewById(R.id.view_empty_fans).getVisibility() == View.VISIBLE);
			// After the reload, the empty view replaces the list.
			assertEquals(View.GONE, followers.getVisibility());
		}
	}

	@Test
	public void searchedUserFollowedThenUnfollowed() throws Exception {
		try (XmppPeer bob = new XmppPeer()) {
			bob.signIn(BOB, PASSWORD);
			AppMainActivity main = run.signIn(ME);
			main.findViewById(R.id.button_menu).performClick();
			main.findViewById(R.id.menu_friends).performClick();
			run.waitForTop(FriendsListActivity.class, 5000).findViewById(R.id.button_search).performClick();
			FindUserActivity find = run.waitForTop(FindUserActivity.class, 5000);
			((EditText) find.findViewById(R.id.edit_key)).setText(BOB);
			find.findViewById(R.id.image_search).performClick();
			ListView list = (ListView) find.findViewById(R.id.listview);
			// Searching by BOB's number must give exactly one hit.
			run.waitFor("search result", 10000, () -> list.getAdapter().getCount() == 1);
			// The clicked row is built from the adapter, since performItemClick needs a view for
			// the item.
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			FriendHomeActivity home = run.waitForTop(FriendHomeActivity.class, 5000);
			// The follow button is used only once the page shows BOB's id.
			run.waitFor("Bob's page", 10000, () -> BOB.equals(((TextView) home.findViewById(R.id.text_id)).getText().toString()));
			Button follow = (Button) home.findViewById(R.id.button_add);

			follow.performClick();
			// The button's text switches to the unfollow label once the follow succeeds, and back
			// to the follow label after unfollowing.
			run.waitFor("followed", 10000, () -> home.getString(R.string.delete_friend).equals(follow.getText().toString()));
			// The check is on the server side: BOB's followers list must hold or lack my bare JID.
			assertTrue(followers(bob).contains("jid='" + ME + "@test-server.example'"));
			follow.performClick();
			run.waitFor("unfollowed", 10000, () -> home.getString(R.string.add_friends).equals(follow.getText().toString()));
			assertFalse(followers(bob).contains("jid='" + ME + "@test-server.example'"));
		}
	}

	/** The other user's followers, as the server lists them. */
	private static String followers(XmppPeer peer) throws Exception {
		// Asks for the first page of up to 20 followers. The result is everything read up to the
		// first closing iq, so the contains checks look at the whole text.
		peer.send("<iq type='get' id='f2' to='sess-man@test-server.example'><query xmlns='jabber:iq:attention' type='fan_select'>"
		          + "<pno>1</pno><psize>20</psize></query></iq>");
		return peer.readUntil("</iq>");
	}

	/** The other user follows ("add") or stops following ("delete") me. */
	private static void follow(XmppPeer peer, String type) throws Exception {
		peer.send("<iq type='set' id='f1' to='sess-man@test-server.example'><query xmlns='jabber:iq:attention' type='" + type
		          + "'><jid_att>" + ME + "@test-server.example</jid_att></query></iq>");
		// Waiting for the reply means the server has applied the change before the test goes on.
		peer.readUntil("</iq>");
	}
}
