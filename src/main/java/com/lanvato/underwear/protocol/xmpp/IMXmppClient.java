/*
 * Keeps one XMPP session with the IM server and turns app actions into outgoing stanzas. Each
 * login or registration closes any earlier connection, builds a fresh XmppConnection with a
 * handshake stream and then a login or register stream, and connects on a background thread. All
 * connections share one XmppPacketProcesserManager. It is filled in the constructor with
 * processors keyed by stanza kind, namespace and type, and gets per-id processors registered just
 * before some IQ requests go out. Connection events pass through onConnectionListener to
 * clientListener. Set the server, device and app info before calling login or register, because
 * the handshake and connect read them.
 */
package com.lanvato.underwear.protocol.xmpp;

import com.lanvato.core.infrastructure.Connection;
import com.lanvato.core.infrastructure.ConnectionException;
import com.lanvato.core.infrastructure.ConnectionVetoException;
import com.lanvato.core.infrastructure.IConnectionListener;
import com.lanvato.core.infrastructure.utils.IDGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.XmppConnection;
import com.lanvato.core.protocol.xmpp.XmppPacketProcesserManager;
import com.lanvato.core.protocol.xmpp.XmppSessionContext;
import com.lanvato.core.protocol.xmpp.XmppUtils;
import com.lanvato.core.protocol.xmpp.exception.SendPacketFailedException;
import com.lanvato.core.protocol.xmpp.packet.IStanzaPacket;
import com.lanvato.core.protocol.xmpp.stream.XmppHandshakeStream;
import com.lanvato.core.protocol.xmpp.streamerror.ConflictStreamErrorPacketProcesser;
import com.lanvato.underwear.App;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.bluetooth.NetInstruct;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.system.AppInfo;
import com.lanvato.underwear.model.system.DeviceInfo;
import com.lanvato.underwear.model.system.IMServerInfo;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppChatModuleListener;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppFavoriteModuleListener;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppUserModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.IqPingPacket;
import com.lanvato.underwear.protocol.xmpp.packet.IqbindPacket;
import com.lanvato.underwear.protocol.xmpp.packet.account.IqChangePwdPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqAcceptInviteBlePacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqAddLoverPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqBindBLEPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqBleInformPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqBreakUpLoverPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqCancelInviteBlePacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqChangeBLEPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqExitInviteBlePacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqGetBLEStatusPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqGetMyLoverPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqInviteBlePacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqMassageEndPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqMassagePacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqRejectAddLoverPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqRejectInviteBlePacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqSingleMassageExitPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqStatisticsMyAcceptPacket;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqUnBindBLEPacket;
import com.lanvato.underwear.protocol.xmpp.packet.chat.ChatMessagePacket;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqAddFriendsPacket;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqDeleteFriendPacket;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqFriendAttentionPacket;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqGetMyFollowerListPacket;
import com.lanvato.underwear.protocol.xmpp.packet.friend.IqGetMyFriendListPacket;
import com.lanvato.underwear.protocol.xmpp.packet.vcard.IqVCardEditPacket;
import com.lanvato.underwear.protocol.xmpp.packet.vcard.IqVCardPacket;
import com.lanvato.underwear.protocol.xmpp.presence.PriorityPresencePacket;
import com.lanvato.underwear.protocol.xmpp.processer.IqPingPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.IqbindPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.account.IqChangePwdPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqAcceptInviteBlePacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqAddLoverPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqBindBLEPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqBleInformPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqBreakUpLoverPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqCancelInviteBlePacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqChangeBLEPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqExitInviteBlePacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqGetBLEStatusPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqGetMyLoverPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqInviteBlePacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqMassageEndPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqMassagePacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqRejectInviteBlePacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.bluetooth.IqUnBindBLEPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.chat.ChatMessagePacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.friend.IqAddFriendsPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.friend.IqDeleteFriendsPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.friend.IqFriendAttentionPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.friend.IqGetMyFollowerListPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.friend.IqGetMyFriendListPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.vcard.IqVCardEditPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.processer.vcard.IqVCardPacketProcesser;
import com.lanvato.underwear.protocol.xmpp.stream.LoginStream;
import com.lanvato.underwear.protocol.xmpp.stream.RegisterStream;
import com.lanvato.underwear.ui.app.utils.NetworkUtils;
import com.renritor.platform.utils.Logger;

public class IMXmppClient {
    /**
     * Tag passed to every Logger call in this class.
     */
    public static final String TAG = IMXmppClient.class.getSimpleName();
    /**
     * Copied into each handshake stream by createHandshakeStream.
     */
    public static final String XMPP_VERSION = "1.0";

    /**
     * Static and shared by every request, so each id it hands out can key a per-id processor in
     * packetProcesserMgr. The register stream also takes its id from this generator, so that id
     * comes from the same sequence as the request ids.
     */
    private static IDGenerator idGenerator = IDGenerator.createGenerator();
    /**
     * Created eagerly when the class loads, so the constructor has already filled the processor
     * manager before any caller can reach a connection.
     */
    private static final IMXmppClient instance = new IMXmppClient();

    /**
     * Supplies the domain for the handshake's "to" and the host and port for connect. It stays
     * null until setServerInfo runs; login or register before that throws NullPointerException in
     * createHandshakeStream.
     */
    private IMServerInfo serverInfo;
    /**
     * Handed to each LoginStream; register does not use it.
     */
    private AppInfo appInfo;
    /**
     * Its IMEI becomes the handshake device id, and the whole object goes to each LoginStream; it
     * must be set before login or register.
     */
    private DeviceInfo deviceInfo;

    /**
     * The connection that login or register made most recently. It is null before the first one
     * and after close, and then sendPacket returns false and isConnected starts a re-login.
     */
    private XmppConnection conn = null;
    /**
     * Written by the connect thread only when its connection is still current, and cleared by
     * close. Null means not yet connected or closed.
     */
    private XmppSessionContext sessionContext;
    /**
     * Replaced on every login or register; only the latest one is kept here.
     */
    private XmppHandshakeStream handshakeStream;
    /**
     * Created once in the constructor and given to every connection and to RegisterStream, so
     * processors registered here apply whichever connection is live.
     */
    private XmppPacketProcesserManager packetProcesserMgr;

    /**
     * Read at the moment of each connection event. login and register also pass the value held at
     * call time to their stream, so a later setClientListener does not reach a stream already
     * built.
     */
    private IMXmppClientListener clientListener = null;
    /**
     * This class stores the module listeners and exposes them through getters; none of its own
     * methods call them.
     */
    private IMXmppChatModuleListener chatModuleListener = null;
    private IMXmppUserModuleListener userModuleListener = null;
    private IMXmppFavoriteModuleListener favoriteModuleListener = null;
    private IMXmppBluetoothModuleListener bluetoothModuleListener = null;

    /**
     * Id of the most recent requestEditVcard stanza. Each call overwrites it, so getEditVcardId
     * returns only the latest one, or null before the first call.
     */
    private String IQ_EDIT_VCAR_ID;

    /**
     * Private so that getInstance is the only way to reach the single client.
     */
    private IMXmppClient() {
        initPacketProcesserManager();
    }

    public static IMXmppClient getInstance() {
        return instance;
    }

    /**
     * 与im服务器连接是否OK，未连接时尝试用上次登录的帐号重新登录
     *
     * @return
     */
    public boolean isConnected() {
        // When no connection exists, this starts a re-login with the last account as a side effect
        // and still returns false for this call; callers must ask again later to see the result.
        // When a connection object exists, no re-login is tried, even if it has dropped.
        boolean isConnected = false;
        if (conn == null) {
            // A null account means nothing was logged in before, so no reconnect is attempted.
            Account account = App.getInstance().getLogicManager().getAccountLogic().getLastLoginAccount();
            if (account != null) {
                Logger.i(TAG, "连接已断开，开始重新登录IM服务器");
                App.getInstance().getLogicManager().getAccountLogic().login(account);
            }
        } else {
            // Reports the live connection's own state. A connection that has dropped but was not
            // closed through close() still counts here as non-null.
            isConnected = conn.isConnected();
        }

        return isConnected;
    }

    /**
     * May return null while connect is still blocking, after it failed, or after close.
     */
    public XmppSessionContext getSessionContext() {
        return this.sessionContext;
    }

    /**
     * 是否已授权连接了
     *
     * @return
     */
    public boolean isAuthenticated() {
        // Null-safe: false until the connect thread has stored a context, and again as soon as
        // close clears it.
        return sessionContext == null ? false : sessionContext.isAuthenticated();
    }

    /**
     * 设置IM服务器信息
     *
     * @param serverInfo
     */
    public void setServerInfo(IMServerInfo serverInfo) {
        // Takes effect on the next login or register only; an open connection keeps the host and
        // port it connected with.
        this.serverInfo = serverInfo;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public IMXmppClientListener getClientListener() {
        return clientListener;
    }

    public void setClientListener(IMXmppClientListener listener) {
        this.clientListener = listener;
    }

    public IMXmppChatModuleListener getChatModuleListener() {
        return chatModuleListener;
    }

    public void setChatModuleListener(IMXmppChatModuleListener chatModuleListener) {
        this.chatModuleListener = chatModuleListener;
    }

    public IMXmppUserModuleListener getUserModuleListener() {
        return userModuleListener;
    }

    public void setUserModuleListener(IMXmppUserModuleListener userModuleListener) {
        this.userModuleListener = userModuleListener;
    }

    public IMXmppFavoriteModuleListener getFavoriteModuleListener() {
        return favoriteModuleListener;
    }

    public void setFavoriteModuleListener(IMXmppFavoriteModuleListener favoriteModuleListener) {
        this.favoriteModuleListener = favoriteModuleListener;
    }

    public IMXmppBluetoothModuleListener getBluetoothModuleListener() {
        return bluetoothModuleListener;
    }

    public void setBluetoothModuleListener(IMXmppBluetoothModuleListener bluetoothModuleListener) {
        this.bluetoothModuleListener = bluetoothModuleListener;
    }

    /**
     * 初始化packet处理器
     */
    private void initPacketProcesserManager() {
        // The null check makes this idempotent, and the constructor is its only caller, so the
        // fixed processors are registered exactly once.
        if (packetProcesserMgr == null) {
            packetProcesserMgr = new XmppPacketProcesserManager();

            // 注册账号模块packet处理器
            initAccountModuleProcesser(packetProcesserMgr);
            // 注册聊天模块packet处理器
            initChatModuleProcesser(packetProcesserMgr);
            // 注册联系人模块packet处理器
            initFriendModuleProcesser(packetProcesserMgr);
            // 蓝牙模块的处理器
            initBluetoothProcesser(packetProcesserMgr);
        }
    }

    /**
     * 创建XMPP连接
     *
     * @return
     */
    private XmppConnection createXmppConnection() {
        // Every connection gets the same processor manager, so the processors registered once in
        // the constructor serve all logins and registrations. Per-id processors added by
        // registerIqById go into this same manager.
        XmppConnection conn = new XmppConnection();
        conn.setPacketProcesserManager(packetProcesserMgr);
        // The same listener object is attached to every connection; its current field is what
        // tells old connections from the new one.
        conn.addConnectionListener(onConnectionListener);
        return conn;
    }

    /**
     * One anonymous listener shared by all connections, turning raw connection events into
     * clientListener calls.
     */
    private IConnectionListener onConnectionListener = new IConnectionListener() {
        /**
         * The connection that started last. One that a later login or registration replaced
         * reports its late close or failure to no one, so the new connection's state stands.
         */
        private volatile Connection current;

        @Override
        public void onConnectionStarting(Connection conn) throws ConnectionVetoException {
            Logger.i(TAG, "正在连接XMPP服务器");
            // Recorded before the listener is told, so that the failure and close callbacks below
            // can compare against this connection.
            current = conn;

            if (clientListener != null) {
                clientListener.onConnecting();
            }
        }

        @Override
        public void onConnectionEstablished(Connection conn) {
            // Unlike the failure and close callbacks, this one does not compare conn with current,
            // so onConnected is reported for whichever connection becomes established.
            Logger.i(TAG, "连接XMPP服务器成功");

            if (clientListener != null) {
                clientListener.onConnected();
            }
        }

        @Override
        public void onConnectionFailed(Connection conn) {
            Logger.i(TAG, "连接XMPP服务器失败");

            // A failure from a connection that has since been replaced is logged but not passed
            // on.
            if (clientListener != null && conn == current) {
                clientListener.onConnectFailed();
            }
        }

        @Override
        public void onConnectionClosed(Connection conn) {
            Logger.i(TAG, "XMPP链接关闭了");

            if (clientListener != null && conn == current) {
                // Code 1 marks a close reported by onConnectionClosed; the passive close below
                // uses 2, so the listener can tell the two apart.
                clientListener.onDisconnected(1);
            }
        }

        @Override
        public void onConnectionClosedPassively(
                Connection conn) {
            Logger.i(TAG, "XMPP链接被关闭了");

            if (clientListener != null && conn == current) {
                clientListener.onDisconnected(2);
            }
        }
    };

    /**
     * 创建握手流
     *
     * @return
     */
    private XmppHandshakeStream createHandshakeStream() {
        // Needs deviceInfo and serverInfo to be set. A new stream is built for every connection,
        // so its timestamp is the current time in milliseconds when that login or register starts.
        XmppHandshakeStream handshakeStream = new XmppHandshakeStream();
        handshakeStream.setDeviceId(deviceInfo.getIMEI());
        handshakeStream.setTimestamp(System.currentTimeMillis());
        handshakeStream.setTo(serverInfo.getDomain());
        handshakeStream.setVersion(XMPP_VERSION);
        // The language is fixed and does not follow the device setting.
        handshakeStream.setLanguage("en");
        return handshakeStream;
    }

    /**
     * 初始化账号模块的处理器
     *
     * @param mgr
     */
    private void initAccountModuleProcesser(XmppPacketProcesserManager mgr) {
        // stream:error段
        mgr.registerStreamError("conflict", new ConflictStreamErrorPacketProcesser(this));
    }

    /**
     * 初始化聊天模块的处理器
     *
     * @param mgr
     */
    private void initChatModuleProcesser(XmppPacketProcesserManager mgr) {
        // message段
        mgr.registerMessage("chat", new ChatMessagePacketProcesser(ChatMessagePacket.class, this));
    }

    /**
     * 初始化联系人模块的处理器
     *
     * @param mgr
     */
    private void initFriendModuleProcesser(XmppPacketProcesserManager mgr) {
        // iq段
        // 获取自己好友列表
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:attention", "att_select"), new IqGetMyFriendListPacketProcesser(IqGetMyFriendListPacket.class, this));
        // 添加联系人
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:attention", "add"), new IqAddFriendsPacketProcesser(IqAddFriendsPacket.class, this));
        // 删除好友
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:attention", "delete"), new IqDeleteFriendsPacketProcesser(IqDeleteFriendPacket.class, this));
        // 获取粉丝列表
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:attention", "fan_select"), new IqGetMyFollowerListPacketProcesser(IqGetMyFollowerListPacket.class, this));
        // 获取自己对联系人的关注列表
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:attention", "att_get"), new IqFriendAttentionPacketProcesser(IqFriendAttentionPacket.class, this));
    }

    /**
     * 初始化蓝牙模块的处理器
     *
     * @param mgr
     */
    private void initBluetoothProcesser(XmppPacketProcesserManager mgr) {
        // iq段
        // 申请蓝牙连接
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:device", "bind"), new IqBindBLEPacketProcesser(IqBindBLEPacket.class, this));
        // 解绑蓝牙
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:device", "unbind"), new IqUnBindBLEPacketProcesser(IqUnBindBLEPacket.class, this));
        // 更换蓝牙绑定
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:device", "change"), new IqChangeBLEPacketProcesser(IqChangeBLEPacket.class, this));
        // 获取好友的蓝牙状态
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:device", "get"), new IqGetBLEStatusPacketProcesser(IqGetBLEStatusPacket.class, this));
        //结束按摩
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:game", "emsg"), new IqMassageEndPacketProcesser(IqMassageEndPacket.class, this));
        //双方按摩
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:game", "smsg"), new IqMassagePacketProcesser(IqMassagePacket.class, this));
        //邀请按摩
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:game", "invite"), new IqInviteBlePacketProcesser(IqInviteBlePacket.class, this));
        //添加男女朋友
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:lover", "add"), new IqAddLoverPacketProcesser(IqAddLoverPacket.class, this));
        //获取男女朋友
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:lover", "find"), new IqGetMyLoverPacketProcesser(IqGetMyLoverPacket.class, this));
        //删除(断掉)男女朋友
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:lover", "delete"), new IqBreakUpLoverPacketProcesser(IqBreakUpLoverPacket.class, this));
        //退出按摩
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:game", "exit"), new IqExitInviteBlePacketProcesser(IqExitInviteBlePacket.class, this));
        //接受按摩邀请
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:game", "accept"), new IqAcceptInviteBlePacketProcesser(IqAcceptInviteBlePacket.class, this));
        //拒绝按摩邀请
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:game", "reject"), new IqRejectInviteBlePacketProcesser(IqRejectInviteBlePacket.class, this));
        //对方蓝牙连接状态的通知
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:bluetooth", "inform"), new IqBleInformPacketProcesser(IqBleInformPacket.class, this));
        //取消按摩邀请
        mgr.registerIq(XmppUtils.formatProcesserKey("jabber:iq:game", "cancel"), new IqCancelInviteBlePacketProcesser(IqCancelInviteBlePacket.class, this));
    }


    /**
     * 发送一个packet
     *
     * @param packet
     * @return
     */
    private boolean sendPacket(IStanzaPacket packet) {
        // Every public request in this class goes through this overload, so the flag handed to the
        // connection is false for all of them.
        return sendPacket(packet, false);
    }

    /**
     * 发送一个packet
     *
     * @param packet
     * @return
     */
    private boolean sendPacket(IStanzaPacket packet, boolean forLoginOrReg) {
        // Returns false without trying when no connection exists. true only means conn.sendPacket
        // returned without throwing; it says nothing about a reply. SendPacketFailedException
        // becomes false, while any unchecked exception from the connection passes through to the
        // caller.
        boolean ret = false;
        if (conn != null) {
            try {
                // The two-argument overload is private and is called only from the one-argument
                // form, so forLoginOrReg is always false here.
                conn.sendPacket(packet, forLoginOrReg);

                ret = true;
            } catch (SendPacketFailedException e) {
            }
        }
        return ret;
    }

    /**
     * 请求ping一下，作为心跳使用
     *
     * @return
     */
    //由客户端发起心跳包  保持长连接状态
    public boolean requestPing() {
        // Sent as a heartbeat to keep the long-lived connection open.
        IqPingPacket packet = new IqPingPacket("set");
        Logger.i(TAG, String.format("发一个心跳[%s]", packet.getXmlns()));
        // 注册一个处理器
        String packetId = idGenerator.nextID();
        packet.setId(packetId);
        packetProcesserMgr.registerIqById(packetId, new IqPingPacketProcesser(IqPingPacket.class, this));
        return sendPacket(packet);
    }

    /**
     * 发送优先状态
     *
     * @return
     */
    public boolean sendPriorityPresence() {
        // Builds the priority presence with the value 1 and sends it; no processor is registered
        // for any answer.
        PriorityPresencePacket packet = new PriorityPresencePacket(1);
        return sendPacket(packet);
    }

    /**
     * 关闭IM连接
     */
    public void close() {
        // Does nothing when no connection exists. Otherwise it disconnects first and then clears
        // both fields, so isAuthenticated turns false and sendPacket starts returning false right
        // after this returns.
        Logger.i(TAG, "关闭XMPP连接");
        if (conn != null) {
            conn.disconnect();

            // Clearing this also stops isAuthenticated from reporting the closed session.
            sessionContext = null;
            conn = null;
        }
    }

    /**
     * 绑定资源
     *
     * @return
     */
    public boolean bindResource() {
        // 组装packet
        IqbindPacket.TypeSetData data = new IqbindPacket.TypeSetData();
        // Bind asks for the resource "phone", while login gives LoginStream "Android"; each value
        // goes to a different stanza.
        data.resource = "phone";
        IqbindPacket packet = new IqbindPacket("set");
        packet.setData(data);
        // 注册一个处理器
        String packetId = idGenerator.nextID();
        // Same pattern as requestPing: a fresh id, its own processor registered under that id,
        // then the send.
        packet.setId(packetId);
        packetProcesserMgr.registerIqById(packetId, new IqbindPacketProcesser(IqbindPacket.class, this));
        // 发送
        return sendPacket(packet);
    }

    /**
     * 登录
     *
     * @param account 帐号对象
     */
    public void login(Account account) {
        // Any existing connection is closed first, so at most one connection is held in conn at a
        // time.
        if (conn != null) {
            close();
        }

        // Each login gets a new connection, which already carries the shared processor manager and
        // onConnectionListener.
        conn = createXmppConnection();
        Logger.i(TAG, "要登录了，打开流");
        // 创建握手流
        handshakeStream = createHandshakeStream();
        // The handshake stream is added before the login stream, the same order register uses.
        conn.addHandshakeStream(handshakeStream);

        // 创建登录流
        LoginStream loginStream = new LoginStream();
        // The account, app info, device info and current clientListener are handed over here, so
        // changes to these fields after login returns do not reach this stream.
        loginStream.setAccount(account);
        loginStream.setAppInfo(appInfo);
        loginStream.setDeviceInfo(deviceInfo);
        loginStream.setResource("Android");
        loginStream.setClientListener(clientListener);
        conn.addStream(loginStream);

        // connect blocks, so it runs on its own thread and login returns at once. The outcome is
        // reported only through onConnectionListener and clientListener. sessionContext is
        // assigned only when connect returns normally and its connection is still the current
        // one, so isAuthenticated stays false until then.
        final XmppConnection connecting = conn;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the new thread, so login itself never blocks on the network. Host
                    // and port are read from serverInfo at that moment.
                    XmppSessionContext context = connecting.connect(serverInfo.getHost(), serverInfo.getPort(), true);
                    if (conn == connecting) {
                        sessionContext = context;
                    }
                } catch (ConnectionException e) {
                } catch (ConnectionVetoException e) {
                }
            }
        }).start();
    }

    /**
     * 注册一个新账号
     *
     * @param username
     * @param psd
     * @param nick
     * @param email
     */
    public void register(String username, String psd, String nick, String email) {
        // Follows the same steps as login: close the old connection, build a new one, add the
        // handshake stream and then the register stream, and connect on a background thread.
        if (conn != null) {
            close();
        }

        conn = createXmppConnection();
        Logger.i(TAG, "要注册了，打开流");
        // 创建握手流
        handshakeStream = createHandshakeStream();
        conn.addHandshakeStream(handshakeStream);

        // 创建注册流
        User user = new User();
        // The username becomes the account identity and psd its password, while nick and email go
        // on a new User; no value is checked here.
        Account account = new Account();
        user.setNick(nick);
        user.setEmail(email);
        account.setIdentify(username);
        account.setPassword(psd);

        // Unlike LoginStream, the register stream gets the shared processor manager, an id from
        // the same generator used for request ids, and this client, so it can set up its own
        // response handling.
        RegisterStream registerStream = new RegisterStream(packetProcesserMgr, idGenerator.nextID(), this);
        registerStream.setUser(user);
        registerStream.setAccount(account);
        registerStream.setClientListener(clientListener);
        conn.addStream(registerStream);

        // 连接im服务器
        final XmppConnection connecting = conn;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    XmppSessionContext context = connecting.connect(serverInfo.getHost(), serverInfo.getPort(), true);
                    if (conn == connecting) {
                        sessionContext = context;
                    }
                } catch (ConnectionException e) {
                } catch (ConnectionVetoException e) {
                }
            }
        }).start();
    }

    /**
     * vCard请求
     *
     * @param to
     * @return
     */
    public boolean requestVCard(Jid to) {
        // 组装packet
        IqVCardPacket.TypeGetData data = new IqVCardPacket.TypeGetData();
        // The target jid goes both into the data and onto the packet as its recipient.
        data.jid = to;
        IqVCardPacket packet = new IqVCardPacket("get", to);
        packet.setData(data);
        // 注册一个处理器
        String packetId = idGenerator.nextID();
        packet.setId(packetId);
        // A vCard reply is matched by id to this per-request processor, so each call registers a
        // new one.
        packetProcesserMgr.registerIqById(packetId, new IqVCardPacketProcesser(IqVCardPacket.class, this));
        // 发送
        return sendPacket(packet);
    }

    /**
     * Returns the id of the last requestEditVcard stanza, or null if none has been sent yet.
     */
    public String getEditVcardId() {
        return IQ_EDIT_VCAR_ID;
    }

    /**
     * 请求更新用户个人信息
     *
     * @param user
     * @return
     */
    public boolean requestEditVcard(User user) {
        // 组装packet
        IqVCardEditPacket.TypeSetData data = new IqVCardEditPacket.TypeSetData();
        // The packet is addressed to the user's own jid, so user must be non-null with a jid set.
        data.user = user;
        IqVCardEditPacket packet = new IqVCardEditPacket("set", user.getJid());
        packet.setData(data);
        // 注册一个处理器
        IQ_EDIT_VCAR_ID = idGenerator.nextID();
        packet.setId(IQ_EDIT_VCAR_ID);
        packetProcesserMgr.registerIqById(IQ_EDIT_VCAR_ID, new IqVCardEditPacketProcesser(IqVCardEditPacket.class, this));
        // 发送
        return sendPacket(packet);
    }

    /**
     * 请求修改密码
     *
     * @param user
     * @param newPwd
     * @return
     */
    public boolean changePwdRequest(User user, String newPwd) {
        // The packet goes to user's jid with only the new password in its data; like the vCard
        // calls, it gets a per-id processor.
        IqChangePwdPacket packet = new IqChangePwdPacket("set", user.getJid());
        IqChangePwdPacket.TypeSetData data = new IqChangePwdPacket.TypeSetData();
        data.pwd = newPwd;
        packet.setData(data);
        // 注册处理处理
        String packetId = idGenerator.nextID();
        packet.setId(packetId);
        packetProcesserMgr.registerIqById(packetId, new IqChangePwdPacketProcesser(IqChangePwdPacket.class, this));
        return sendPacket(packet);
    }

    /**
     * 请求获取好友列表
     *
     * @return
     */
    public boolean requestGetFriendsList(int pageNo, int pageSize, Jid to) {
        // pageNo and pageSize are passed through unchecked, for example page 2 of 20. No per-id
        // processor is registered, unlike requestVCard, so any reply is left to the processors
        // registered at construction.
        IqGetMyFriendListPacket.TypeGetData data = new IqGetMyFriendListPacket.TypeGetData();
        data.jid = to;
        data.pageNo = pageNo;
        data.pageSize = pageSize;
        IqGetMyFriendListPacket packet = new IqGetMyFriendListPacket("get");
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求新增联系人
     *
     * @return
     */
    public boolean requestFriendsAdd(Jid jid) {
        // Only the jid to add goes into the data, and the packet is built without a recipient
        // argument.
        IqAddFriendsPacket packet = new IqAddFriendsPacket("set");
        IqAddFriendsPacket.TypeSetData data = new IqAddFriendsPacket.TypeSetData();
        data.jid = jid;
        packet.setData(data);

        return sendPacket(packet);
    }

    /**
     * 请求删除好友
     *
     * @return
     */
    public boolean requestFriendsDel(Jid jid) {
        // Same shape as requestFriendsAdd, with the jid to remove as the only data.
        IqDeleteFriendPacket.TypeSetData data = new IqDeleteFriendPacket.TypeSetData();
        data.jid = jid;
        IqDeleteFriendPacket packet = new IqDeleteFriendPacket("set");
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求删除粉丝
     *
     * @return
     */
    public boolean requestFollowerDel(Jid jid) {
        //TODO
        return false;
    }

    /**
     * 请求获取黑名单
     *
     * @return
     */
    public boolean requestGetBlackList() {
        //TODO
        return false;
    }

    /**
     * 请求在黑名单新增名字
     *
     * @return
     */
    public boolean requestBlackAdd() {
        //TODO
        return false;
    }

    /**
     * 请求从黑名单删除名字
     *
     * @return
     */
    public boolean requestBlackRemove() {
        //TODO
        return false;
    }

    /**
     * 请求获取粉丝列表
     *
     * @return
     */
    public boolean requestGetFollowerList(int pageNo, int pageSize, Jid to) {
        // Same paging fields as requestGetFriendsList, sent with the follower-list packet instead.
        IqGetMyFollowerListPacket.TypeGetData data = new IqGetMyFollowerListPacket.TypeGetData();
        data.jid = to;
        data.pageNo = pageNo;
        data.pageSize = pageSize;
        IqGetMyFollowerListPacket packet = new IqGetMyFollowerListPacket("get");
        packet.setData(data);
        // 发送
        return sendPacket(packet);
    }

    /**
     * 获取自己关注的人
     *
     * @param to
     * @return
     */
    public boolean requestFriendAttention(Jid to) {
        // Asks, with a get, about the jid given in the data; as with the other friend requests,
        // there is no per-id processor.
        IqFriendAttentionPacket packet = new IqFriendAttentionPacket("get");
        IqFriendAttentionPacket.TypeGetData data = new IqFriendAttentionPacket.TypeGetData();
        data.jid = to;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 发送聊天消息
     *
     * @param message:要发送的消息实体类
     * @return
     */
    public boolean requestSendChatMessage(ChatMessage message) {
        // Dispatches on the message type. Any type other than text, image or audio matches no
        // case, so nothing is sent and false is returned.
        boolean ret = false;
        switch (message.getType()) {
            case ChatMessage.TYPE_TEXT:
                ret = requestSendChatTextMessage(message);
                break;

            case ChatMessage.TYPE_IMAGE:
                ret = requestSendChatImageMessage(message);
                break;

            case ChatMessage.TYPE_AUDIO:
                ret = requestSendChatAudioMessage(message);
                break;
        }
        return ret;
    }

    /**
     * 请求发送聊天消息
     *
     * @return
     */
    private boolean requestSendChatTextMessage(ChatMessage message) {
        // Text messages send the content as the body and no url; the sender's gender, nickname,
        // photo and underwear type travel with every chat kind.
        ChatMessagePacket.ChatPacketData data = new ChatMessagePacket.ChatPacketData();
        data.body = message.getContent();
        data.type = "text";
        data.fromGender = message.getFromGender();
        data.fromNick = message.getFromNickname();
        data.fromPhoto = message.getFromPhoto();
        data.fromUnderwearType = message.getFromUnderwearType();

        ChatMessagePacket packet = new ChatMessagePacket("chat", message.getToJid());
        packet.setData(data);

        return sendPacket(packet);
    }

    private boolean requestSendChatImageMessage(ChatMessage message) {
        ChatMessagePacket.ChatPacketData data = new ChatMessagePacket.ChatPacketData();
        // For images the body carries the thumbnail and the url field carries the media file id,
        // so the receiver gets a preview inline and fetches the full file separately.
        data.body = message.getThumbnail();
        data.url = message.getMediaFileId();
        data.fromNick = message.getFromNickname();
        data.type = "image";
        data.fromGender = message.getFromGender();
        data.fromPhoto = message.getFromPhoto();
        data.fromUnderwearType = message.getFromUnderwearType();

        ChatMessagePacket packet = new ChatMessagePacket("chat", message.getToJid());
        packet.setData(data);

        return sendPacket(packet);
    }

    private boolean requestSendChatAudioMessage(ChatMessage message) {
        ChatMessagePacket.ChatPacketData data = new ChatMessagePacket.ChatPacketData();
        // Audio keeps the content as its body and adds the media file id as the url, plus the
        // duration below.
        data.body = message.getContent();
        data.url = message.getMediaFileId();
        // Audio is the only kind that sends a duration, taken in seconds from the message.
        data.audioLen = message.getMediaDurationSeconds();
        data.type = "audio";

        data.fromNick = message.getFromNickname();
        data.fromGender = message.getFromGender();
        data.fromPhoto = message.getFromPhoto();
        data.fromUnderwearType = message.getFromUnderwearType();

        ChatMessagePacket packet = new ChatMessagePacket("chat", message.getToJid());
        packet.setData(data);

        return sendPacket(packet);
    }

    /**
     * 请求绑定蓝牙发送
     *
     * @param under
     * @return
     */
    public boolean requestBindBle(Underwear under) {
        // Bind, unbind and change-bind all send the same two fields, the underwear type and its
        // Bluetooth name, and differ only in packet class.
        IqBindBLEPacket packet = new IqBindBLEPacket("set");
        IqBindBLEPacket.TypeSetData data = new IqBindBLEPacket.TypeSetData();
        data.underwearType = under.getType();
        data.BLEName = under.getName();
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求解绑蓝牙发送
     *
     * @param under
     * @return
     */
    public boolean requestUnBindBle(Underwear under) {
        IqUnBindBLEPacket packet = new IqUnBindBLEPacket("set");
        IqUnBindBLEPacket.TypeSetData data = new IqUnBindBLEPacket.TypeSetData();
        data.underwearType = under.getType();
        data.BLEName = under.getName();
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求改绑蓝牙发送
     *
     * @param under
     * @return
     */
    public boolean requestChangeBindBle(Underwear under) {
        IqChangeBLEPacket packet = new IqChangeBLEPacket("set");
        IqChangeBLEPacket.TypeSetData data = new IqChangeBLEPacket.TypeSetData();
        data.underwearType = under.getType();
        data.BLEName = under.getName();
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求获取蓝牙绑定信息发送
     */
    public boolean requestGetBleBindStatus(Jid jid) {
        // The jid whose status is wanted goes in the data; the packet itself is built without a
        // recipient.
        IqGetBLEStatusPacket packet = new IqGetBLEStatusPacket("set");
        IqGetBLEStatusPacket.TypeSetData data = new IqGetBLEStatusPacket.TypeSetData();
        data.jid = jid;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 结束按摩
     */
    public boolean sendMassageEndInstruct(Jid jid) {
        // Carries no data; the target jid alone tells the server which session ends.
        IqMassageEndPacket packet = new IqMassageEndPacket("set", jid);
        return sendPacket(packet);
    }

    /**
     * 发送按摩指令(双方按摩)
     *
     * @param jid
     * @param netInstruct 网络指令实体类
     */
    public boolean sendMassageInstruct(Jid jid, NetInstruct netInstruct) {
        // The peer's jid is the recipient, and the NetInstruct object is placed in the data as is.
        IqMassagePacket packet = new IqMassagePacket("set", jid);
        IqMassagePacket.TypeSetResultData data = new IqMassagePacket.TypeSetResultData();
        data.sendNetInstruct = netInstruct;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 退出按摩
     *
     * @param jid
     * @param user
     */
    public boolean exitMassage(Jid jid, User user) {
        // The exiting user goes in the data, and the packet is addressed to the peer's jid.
        IqExitInviteBlePacket packet = new IqExitInviteBlePacket("set", jid);
        IqExitInviteBlePacket.TypeSetData data = new IqExitInviteBlePacket.TypeSetData();
        data.user = user;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求邀请按摩
     *
     * @param jid
     * @param user
     */
    public boolean requestInviteBle(Jid jid, User user) {
        // Same shape as exitMassage: the peer's jid as recipient and the inviting user in the
        // data.
        IqInviteBlePacket packet = new IqInviteBlePacket("set", jid);
        IqInviteBlePacket.TypeData data = new IqInviteBlePacket.TypeData();
        data.user = user;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求接受按摩邀请
     *
     * @param jid
     * @param type
     * @param network
     */
    public boolean requestAcceptInviteBle(Jid jid, Underwear.UnderwearType type, String network) {
        // Along with the underwear type it sends a network string that the caller supplies;
        // nothing here checks it.
        IqAcceptInviteBlePacket packet = new IqAcceptInviteBlePacket("set", jid);
        IqAcceptInviteBlePacket.TypeSetData data = new IqAcceptInviteBlePacket.TypeSetData();
        data.underwearType = type;
        data.network = network;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求拒绝按摩邀请
     *
     * @param jid
     */
    public boolean requestRejectInviteBle(Jid jid) {
        // Reject and cancel send only the addressed packet, with no data.
        IqRejectInviteBlePacket packet = new IqRejectInviteBlePacket("set", jid);
        return sendPacket(packet);
    }

    /**
     * 请求取消按摩邀请
     *
     * @param jid
     */
    public boolean requestCancelInviteBle(Jid jid) {
        IqCancelInviteBlePacket packet = new IqCancelInviteBlePacket("set", jid);
        return sendPacket(packet);
    }

    /**
     * 请求添加男女朋友请求
     *
     * @param user
     */
    public boolean requestAddLover(User user) {
        // Request, cancel and confirm all use IqAddLoverPacket addressed to user's jid. The
        // request leaves data.type unset, while the two methods below set it to "cancel" or
        // "confirm"; that field is the only difference between them.
        IqAddLoverPacket packet = new IqAddLoverPacket("set", user.getJid());
        IqAddLoverPacket.TypeSetData data = new IqAddLoverPacket.TypeSetData();
        data.user = user;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求取消添加男女朋友请求
     *
     * @param user
     */
    public boolean requestCancelAddLover(User user) {
        IqAddLoverPacket packet = new IqAddLoverPacket("set", user.getJid());
        IqAddLoverPacket.TypeSetData data = new IqAddLoverPacket.TypeSetData();
        data.type = "cancel";
        data.user = user;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 确认添加男女朋友请求
     *
     * @param user
     */
    public boolean requestConfirmAddLoverRequest(User user) {
        IqAddLoverPacket packet = new IqAddLoverPacket("set", user.getJid());
        IqAddLoverPacket.TypeSetData data = new IqAddLoverPacket.TypeSetData();
        data.type = "confirm";
        data.user = user;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 拒绝添加男女朋友请求
     *
     * @param user
     */
    public boolean requestRejectAddloverRequest(User user) {
        // Uses its own packet class, addressed to user's jid; the data holds only the type, and
        // the user object is not attached.
        IqRejectAddLoverPacket packet = new IqRejectAddLoverPacket("set", user.getJid());
        IqRejectAddLoverPacket.TypeSetData data = new IqRejectAddLoverPacket.TypeSetData();
        data.type = "confirm";
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 请求与男女朋友分手
     *
     * @param user
     */
    public boolean requestBreakUpLoverRequest(User user) {
        // The three break-up methods share one packet class. Here data.type is left unset,
        // accepting sets "confirm" and rejecting sets "cancel", and the user is attached in all
        // three.
        IqBreakUpLoverPacket packet = new IqBreakUpLoverPacket("set", user.getJid());
        IqBreakUpLoverPacket.TypeSetData data = new IqBreakUpLoverPacket.TypeSetData();
        data.user = user;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 接受与男女朋友分手
     *
     * @param user
     */
    public boolean accpetBreakUpLoverRequest(User user) {
        IqBreakUpLoverPacket packet = new IqBreakUpLoverPacket("set", user.getJid());
        IqBreakUpLoverPacket.TypeSetData data = new IqBreakUpLoverPacket.TypeSetData();
        data.user = user;
        data.type = "confirm";
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 拒绝与男女朋友分手
     *
     * @param user
     */
    public boolean rejectBreakUpLoverRequest(User user) {
        IqBreakUpLoverPacket packet = new IqBreakUpLoverPacket("set", user.getJid());
        IqBreakUpLoverPacket.TypeSetData data = new IqBreakUpLoverPacket.TypeSetData();
        data.user = user;
        data.type = "cancel";
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 获取自己的男女朋友
     */
    public boolean GetMyLoverRequest() {
        // A bare get with no data and no recipient; the answer depends on the sender of this
        // session.
        IqGetMyLoverPacket packet = new IqGetMyLoverPacket("get");
        return sendPacket(packet);
    }

    /**
     * 通知对方和蓝牙设备连接上了
     *
     * @param jid
     */
    public boolean notifyOtherBLEconnected(Jid jid) {
        // Sets only open to "on". onSwitchBLEconnect below sends the same packet class with only
        // devName set, so a receiver can tell the two notices apart by which field is present.
        IqBleInformPacket packet = new IqBleInformPacket("set", jid);
        IqBleInformPacket.TypeSetData data = new IqBleInformPacket.TypeSetData();
        data.open = "on";
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 通知对方切换了连接的蓝牙设备
     *
     * @param jid
     * @param dev 设备名
     */
    public boolean onSwitchBLEconnect(Jid jid, String dev) {
        IqBleInformPacket packet = new IqBleInformPacket("set", jid);
        IqBleInformPacket.TypeSetData data = new IqBleInformPacket.TypeSetData();
        // The device name is passed through as given, and open is left unset.
        data.devName = dev;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 上报自己接受邀请的统计
     *
     * @param network
     */
    public boolean statisticMyAccept(String network) {
        // Reports only the caller's network string and carries no recipient.
        IqStatisticsMyAcceptPacket packet = new IqStatisticsMyAcceptPacket("set");
        IqStatisticsMyAcceptPacket.TypeSetData data = new IqStatisticsMyAcceptPacket.TypeSetData();
        data.network = network;
        packet.setData(data);
        return sendPacket(packet);
    }

    /**
     * 退出单机按摩
     */
    public boolean exitSingleMassage() {
        // No data and no recipient; unlike exitMassage, no peer is named.
        IqSingleMassageExitPacket packet = new IqSingleMassageExitPacket("set");
        return sendPacket(packet);
    }

    /**
     * 发送推送消息给目标用户
     *
     * @param jid
     */
    public boolean sendInviteBlePushMessage(Jid jid) {
        //首先构建ChatPacketData
        ChatMessagePacket.ChatPacketData data = new ChatMessagePacket.ChatPacketData();
        // Sent as a chat stanza whose data type is "game", so it travels the chat path while
        // carrying an invite body instead of a user message.
        data.body = "按摩邀请";
        data.type = "game";

        // getMe() must return a user with a photo, or the calls below throw NullPointerException
        // before anything is sent.
        User me = App.getInstance().getLogicManager().getUserLogic().getMe();

        data.fromNick = me.getNick();
        data.fromGender = me.getGender();
        data.fromPhoto = me.getPhoto().getPicture();
        data.fromUnderwearType = me.getUnderType();
        // The sender's current network type is read from the application context at send time.
        data.network_from = NetworkUtils.getNetType(App.getInstance().getApplicationContext());

        ChatMessagePacket packet = new ChatMessagePacket("chat", jid);
        // This is the only send in the class that sets the from address itself, using the current
        // user's jid.
        packet.setFrom(me.getJid());
        packet.setData(data);
        return sendPacket(packet);
    }
}
