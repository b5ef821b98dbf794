package com.lanvato.underwear.e2e;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.ble.InteractionMassageActivity;
import com.lanvato.underwear.ui.app.activity.chat.ChatActivity;
import com.lanvato.underwear.ui.app.activity.chat.ChatSessionActivity;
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
 * The chat job from the start, against the backend stand-in; the other user is a raw XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest
{
    private static final String ME = "13800000001";
    private static final String BOB = "13800000002";
    private static final String PASSWORD = "secret";
    private static Backend backend;
    private final AppRun run = new AppRun();

    @BeforeClass
    public static void startBackend() throws Exception
    {
        System.setProperty("stub.accounts", ME + ":" + PASSWORD + "," + BOB + ":" + PASSWORD);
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

    /** A reply from the session list keeps the partner's avatar and garment there, so its massage button invites. */
    @Test
    public void replyFromSessionListKeepsPartner() throws Exception
    {
        Account account = new Account();
        account.setType(AccountType.Phone);
        account.setIdentify(ME);
        account.setPassword(PASSWORD);
        DBManager.getInstance().getAccountDbOperator().saveAccount(account);
        run.launch(LanuchActivity.class);
        AppMainActivity main = run.waitForTop(AppMainActivity.class, 20000);
        run.waitFor("sign-in", 20000, () -> App.getInstance().getLogicManager().getAccountLogic().getConnectionStatus() == IMConnectionStatus.Connected);
        try (Socket bob = signIn(BOB))
        {
            write(bob, "<message type='chat' id='m1' to='" + ME + "@test-server.example' fromnick='" + DES.encryptBase64("Bob")
                    + "' fromavatar='face.jpg' fromsex='f' fromdev='2' ><body>" + DES.encryptBase64("hi {smile}") + "</body><type>text</type></message>");
            run.waitFor("unread", 10000, () -> App.getInstance().getLogicManager().getChatLogic().getChatSessionPart().getAllUnreadMessageCount() == 1);
            main.findViewById(R.id.button_right).performClick();
            ListView list = run.waitForTop(ChatSessionActivity.class, 5000).findViewById(R.id.listview_session);
            run.waitFor("session row", 5000, () -> list.getAdapter().getCount() == 1);
            list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
            ChatActivity chat = run.waitForTop(ChatActivity.class, 5000);
            ((EditText) chat.findViewById(R.id.edit_message)).setText("hello {laugh}");
            chat.findViewById(R.id.button_send).performClick();
            String sent = readUntil(bob.getInputStream(), "</message>");
            assertEquals("hello {laugh}", DES.decryptBase64(sent.replaceAll("(?s).*<body>(.*)</body>.*", "$1")));
            chat.findViewById(R.id.button_back).performClick();
            run.waitForTop(ChatSessionActivity.class, 5000);
            assertEquals("face.jpg", App.getInstance().getLogicManager().getChatLogic().getChatSessionPart().getSessionList().get(0).getPhoto().getThumb());
            list.getAdapter().getView(0, null, list).findViewById(R.id.button_fun).performClick();
            run.waitForTop(InteractionMassageActivity.class, 5000);
        }
    }

    /** A second user on a raw socket: stream header, SASL PLAIN, bind, presence. */
    private static Socket signIn(String user) throws Exception
    {
        Socket socket = new Socket("test-server.example", 9222);
        socket.setSoTimeout(20000);
        write(socket, "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' xml:lang='en'"
                + " to='test-server.example' version='1.0' >");
        readUntil(socket.getInputStream(), "</stream:features>");
        write(socket, "<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
                + Base64.getEncoder().encodeToString(("\0" + user + "\0" + PASSWORD).getBytes(StandardCharsets.UTF_8)) + "</auth>");
        readUntil(socket.getInputStream(), "success");
        write(socket, "<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>phone</resource></bind></iq><presence/>");
        readUntil(socket.getInputStream(), "</iq>");
        return socket;
    }

    private static void write(Socket socket, String xml) throws Exception
    {
        OutputStream out = socket.getOutputStream();
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String readUntil(InputStream in, String end) throws Exception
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
        return text.toString();
    }
}
