package com.lanvato.underwear.e2e;

import static com.lanvato.underwear.e2e.AppRun.PASSWORD;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.friends.FriendsListActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.Backend;

/**
 * Other users from the start, against the backend stand-in: a follower (a raw XMPP client) shows in my followers
 * list, and pulling that list down reloads it.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUsersTest
{
    private static final String ME = "13800000041";
    private static final String BOB = "13800000042";
    private static Backend backend;
    private final AppRun run = new AppRun();

    @BeforeClass
    public static void startBackend() throws Exception
    {
        backend = AppRun.startBackend(ME, BOB);
    }

    @AfterClass
    public static void stopBackend()
    {
        backend.stop();
    }

    @After
    public void endApp() throws Exception
    {
        run.end();
    }

    @Test
    public void followersListPullsFollowersAgain() throws Exception
    {
        try (XmppPeer bob = new XmppPeer())
        {
            bob.signIn(BOB, PASSWORD);
            follow(bob, "add");
            AppMainActivity main = run.signIn(ME);
            main.findViewById(R.id.button_menu).performClick();
            main.findViewById(R.id.menu_friends).performClick();
            FriendsListActivity friends = run.waitForTop(FriendsListActivity.class, 5000);
            View followers = friends.findViewById(R.id.listview_followers);
            friends.findViewById(R.id.text_filter_follower).performClick();
            run.waitFor("Bob as follower", 10000, () -> followers.getVisibility() == View.VISIBLE);

            follow(bob, "delete");
            long time = SystemClock.uptimeMillis();
            followers.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
            followers.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 10, 500, 0));
            followers.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 10, 500, 0));
            run.waitFor("no followers", 10000, () -> friends.findViewById(R.id.view_empty_fans).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, followers.getVisibility());
        }
    }

    /** The other user follows ("add") or stops following ("delete") me. */
    private static void follow(XmppPeer peer, String type) throws Exception
    {
        peer.send("<iq type='set' id='f1' to='sess-man@test-server.example'><query xmlns='jabber:iq:attention' type='" + type
                + "'><jid_att>" + ME + "@test-server.example</jid_att></query></iq>");
        peer.readUntil("</iq>");
    }
}
