/*
 * Holds one process-wide set of logic objects for accounts, users, network, chat, friends and
 * Bluetooth, all built from the Context passed to the first getInstance call. The constructor
 * first hands a new AppInfo and DeviceInfo to the IMXmppClient singleton and only then creates the
 * logic objects, so each of them is constructed after the XMPP client has both set. The getters
 * return these objects, which are created once and never replaced.
 */
package com.lanvato.underwear.logic;

import android.content.Context;

import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.logic.blueTooth.BlueToothLogic;
import com.lanvato.underwear.logic.chat.ChatLogic;
import com.lanvato.underwear.logic.friends.FriendsLogic;
import com.lanvato.underwear.logic.system.NetLogic;
import com.lanvato.underwear.logic.user.UserLogic;
import com.lanvato.underwear.model.system.AppInfo;
import com.lanvato.underwear.model.system.DeviceInfo;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;

/**
 * 逻辑管理类
 */
public class LogicManager {

    /**
     * 实例
     */
    private static LogicManager instance;

    private Context context;

    /**
     * 账号逻辑
     */
    private AccountLogic accountLogic;

    private UserLogic userLogic;

    private NetLogic netLogic;

    private ChatLogic chatLogic;

    private FriendsLogic friendsLogic;

    /**
     * 蓝牙逻辑
     */
    private BlueToothLogic bluetoothLogic;


    /**
     * The instance is created lazily on the first call, and the context argument of any later call
     * is ignored, so the first caller's Context is the one kept.
     */
    public static LogicManager getInstance(Context context) {
        if (instance == null) {
            instance = new LogicManager(context);
        }
        return instance;
    }

    private LogicManager(Context context) {
        this.context = context;
        initXmppClient();
        initLogic();
    }


    /**
     * 初始化IM设置。
     */
    private void initXmppClient() {
        AppInfo appInfo = new AppInfo(); //同网络层请求对象关联的appInfo
        DeviceInfo deviceInfo = new DeviceInfo(); //设备信息
        IMXmppClient xmppClient = IMXmppClient.getInstance();
        xmppClient.setAppInfo(appInfo);
        xmppClient.setDeviceInfo(deviceInfo);
    }

    /**
     * Each logic object receives the same stored Context.
     */
    private void initLogic() {
        accountLogic = new AccountLogic(context);
        userLogic = new UserLogic(context);
        netLogic = new NetLogic(context);
        chatLogic = new ChatLogic(context);
        friendsLogic = new FriendsLogic(context);
        bluetoothLogic = new BlueToothLogic(context);
    }


    public AccountLogic getAccountLogic() {
        return accountLogic;
    }

    public UserLogic getUserLogic() {
        return userLogic;
    }

    public NetLogic getNetLogic() {
        return netLogic;
    }

    public ChatLogic getChatLogic() {
        return chatLogic;
    }

    public FriendsLogic getFriendsLogic() {
        return friendsLogic;
    }


    public BlueToothLogic getBluetoothLogic() {
        return bluetoothLogic;
    }


}
