package com.lanvato.underwear.logic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.e2e.AppRun;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.activity.login.LanuchActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginForPhoneActivity;
import com.lanvato.underwear.ui.app.activity.login.RegistForEditVcard;
import com.lanvato.underwear.ui.app.activity.login.RegisterForPhoneActivity;
import com.lanvato.underwear.ui.app.fragment.LeftMenuFragment;
import com.lanvato.underwear.ui.app.view.custom.MassageSettingLayer;
import com.lanvato.underwear.ui.app.view.custom.NearbyUserView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stub.backend.Backend;

/**
 * The account jobs from the start, against the backend stand-in: the signed-in start, register, sign in, a wrong
 * password and a second sign-in elsewhere.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest
{
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "secret";
    private static Backend backend;
    private final AppRun run = new AppRun();

    @BeforeClass
    public static void startBackend() throws Exception
    {
        System.setProperty("stub.accounts", PHONE + ":" + PASSWORD);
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

    private static AccountLogic accountLogic()
    {
        return App.getInstance().getLogicManager().getAccountLogic();
    }

    /** Saves the account as the app does after a sign-in. */
    private static void saveAccount(String password)
    {
        Account account = new Account();
        account.setType(AccountType.Phone);
        account.setIdentify(PHONE);
        account.setPassword(password);
        DBManager.getInstance().getAccountDbOperator().saveAccount(account);
    }

    private static boolean signedIn()
    {
        return accountLogic().getConnectionStatus() == IMConnectionStatus.Connected
                && App.getInstance().getLogicManager().getUserLogic().getMe().getJid() != null;
    }

    private static void type(Activity screen, int id, String text)
    {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void savedAccountSignsInAndOpensMain() throws Exception
    {
        saveAccount(PASSWORD);
        run.launch(LanuchActivity.class);
        AppMainActivity main = run.waitForTop(AppMainActivity.class, 20000);
        run.waitFor("sign-in", 20000, AccountJobsTest::signedIn);
        assertEquals(PHONE, App.getInstance().getLogicManager().getUserLogic().getMe().getJid().getUsername());
        // the dispatcher's answer is kept for the next start
        assertEquals("test-server.example", DBManager.getInstance().getAccountDbOperator().getAppServerInfo().getImServer().getHost());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.menu_frame) instanceof LeftMenuFragment);
        main.findViewById(R.id.button_menu).performClick();
        assertTrue(main.getSlidingMenu().isMenuShowing());
        assertTrue(((ViewGroup) main.findViewById(R.id.view_massage_setting_layer)).getChildAt(0) instanceof MassageSettingLayer);
        assertTrue(main.findViewById(R.id.view_nearby_layout) instanceof NearbyUserView);
    }

    @Test
    public void registerByPhoneThenSignsIn() throws Exception
    {
        String phone = "13900000002";
        run.launch(LoginActivity.class).findViewById(R.id.button_loign_phone).performClick();
        run.waitForTop(LoginForPhoneActivity.class, 5000).findViewById(R.id.button_title_right).performClick();
        RegisterForPhoneActivity register = run.waitForTop(RegisterForPhoneActivity.class, 5000);
        type(register, R.id.edit_phoneNumber, phone);
        register.findViewById(R.id.button_verfiy).performClick();
        run.waitFor("verify code", 10000, () -> backend.lastVerifyCode(phone) != null);
        type(register, R.id.edit_verfiy, backend.lastVerifyCode(phone));
        type(register, R.id.edit_psd, "pass1234");
        register.findViewById(R.id.button_register).performClick();
        RegistForEditVcard vcard = run.waitForTop(RegistForEditVcard.class, 10000);
        type(vcard, R.id.edit_username, "Lily");
        vcard.findViewById(R.id.button_login).performClick();
        run.waitForTop(AppMainActivity.class, 20000);
        run.waitFor("own profile", 20000, () -> "Lily".equals(App.getInstance().getLogicManager().getUserLogic().getMe().getNick()));
        assertEquals(phone, accountLogic().getLastLoginAccount().getIdentify());
        assertEquals("pass1234", accountLogic().getLastLoginAccount().getPassword());
    }

    @Test
    public void phoneLoginOpensMain() throws Exception
    {
        run.launch(LoginActivity.class).findViewById(R.id.button_loign_phone).performClick();
        LoginForPhoneActivity login = run.waitForTop(LoginForPhoneActivity.class, 5000);
        type(login, R.id.edit_phoneNumber, PHONE);
        type(login, R.id.edit_psd, PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        run.waitForTop(AppMainActivity.class, 20000);
        run.waitFor("sign-in", 20000, AccountJobsTest::signedIn);
        assertEquals(PHONE, accountLogic().getLastLoginAccount().getIdentify());
    }

    @Test
    public void wrongPasswordDropsSavedAccount() throws Exception
    {
        saveAccount("not-the-password");
        run.waitFor("account dropped", 20000, () -> accountLogic().getLastLoginAccount() == null);
        assertTrue(accountLogic().getConnectionStatus() != IMConnectionStatus.Connected);
    }

    @Test
    public void secondSignInElsewhereSendsFirstToLogin() throws Exception
    {
        saveAccount(PASSWORD);
        run.launch(LanuchActivity.class);
        run.waitForTop(AppMainActivity.class, 20000);
        run.waitFor("sign-in", 20000, AccountJobsTest::signedIn);
        Socket other = new Socket("test-server.example", 9222);
        try
        {
            signInElsewhere(other);
            run.waitForTop(LoginActivity.class, 20000);
            assertEquals(App.getInstance().getString(R.string.tip_login_conflict), ShadowToast.getTextOfLatestToast());
        }
        finally
        {
            other.close();
        }
    }

    /** Another device signs in with the same account: stream header, SASL PLAIN, bind. */
    private static void signInElsewhere(Socket socket) throws Exception
    {
        OutputStream out = socket.getOutputStream();
        InputStream in = socket.getInputStream();
        out.write(("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' xml:lang='en'"
                + " to='test-server.example' version='1.0' >").getBytes(StandardCharsets.UTF_8));
        readUntil(in, "</stream:features>");
        String plain = Base64.getEncoder().encodeToString(("\0" + PHONE + "\0" + PASSWORD).getBytes(StandardCharsets.UTF_8));
        out.write(("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + plain + "</auth>")
                .getBytes(StandardCharsets.UTF_8));
        readUntil(in, "success");
        out.write("<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>phone</resource></bind></iq>"
                .getBytes(StandardCharsets.UTF_8));
        assertNotNull(readUntil(in, "</iq>"));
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
