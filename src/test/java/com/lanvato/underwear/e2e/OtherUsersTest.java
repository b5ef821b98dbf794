package com.lanvato.underwear.e2e;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.friends.FriendsListActivity;
import com.lanvato.underwear.ui.app.activity.login.LanuchActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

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
        System.setProperty("stub.accounts", ME + ":secret," + BOB + ":secret");
        backend = Backend.start();
        System.clearProperty("stub.accounts");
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
        Socket bob = new Socket("test-server.example", 9222);
        try
        {
            signIn(bob, BOB);
            follow(bob, "add");
            Account account = new Account();
            account.setType(AccountType.Phone);
            account.setIdentify(ME);
            account.setPassword("secret");
            DBManager.getInstance().getAccountDbOperator().saveAccount(account);
            run.launch(LanuchActivity.class);
            AppMainActivity main = run.waitForTop(AppMainActivity.class, 20000);
            run.waitFor("sign-in", 20000, () -> App.getInstance().getLogicManager().getAccountLogic().getConnectionStatus()
                    == IMConnectionStatus.Connected && App.getInstance().getLogicManager().getUserLogic().getMe().getJid() != null);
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
        finally
        {
            bob.close();
        }
    }

    /** Another user signs in: stream header, SASL PLAIN, bind. */
    private static void signIn(Socket socket, String user) throws Exception
    {
        send(socket, "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' xml:lang='en'"
                + " to='test-server.example' version='1.0' >");
        readUntil(socket.getInputStream(), "</stream:features>");
        String plain = Base64.getEncoder().encodeToString(("\0" + user + "\0secret").getBytes(StandardCharsets.UTF_8));
        send(socket, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>");
        readUntil(socket.getInputStream(), "success");
        send(socket, "<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>phone</resource></bind></iq>");
        readUntil(socket.getInputStream(), "</iq>");
    }

    /** The other user follows ("add") or stops following ("delete") me. */
    private static void follow(Socket socket, String type) throws Exception
    {
        send(socket, "<iq type='set' id='f1' to='sess-man@test-server.example'><query xmlns='jabber:iq:attention' type='" + type
                + "'><jid_att>" + ME + "@test-server.example</jid_att></query></iq>");
        readUntil(socket.getInputStream(), "</iq>");
    }

    private static void send(Socket socket, String xml) throws Exception
    {
        OutputStream out = socket.getOutputStream();
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static void readUntil(InputStream in, String end) throws Exception
    {
        StringBuilder text = new StringBuilder();
        while (text.indexOf(end) < 0)
        {
            int c = in.read();
            if (c < 0)
            {
                throw new IllegalStateException("closed after " + text);
            }
            text.append((char) c);
        }
    }
}
