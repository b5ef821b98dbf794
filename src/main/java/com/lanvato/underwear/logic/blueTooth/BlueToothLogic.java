/*
 * Connects the phone to a BLE massage device and relays partner-massage and lover requests over
 * XMPP, keeping the state both sides need. Scan results from BluetoothHelper land in a device
 * cache keyed by device name; connectBLE looks a name up there and connects by its address, and
 * service discovery then fills the four characteristic fields that every write method relies on.
 * Requests go out through the shared IMXmppClient, and replies come back on clientListener. Both
 * callback objects turn events into numeric codes passed to the inherited sendMessage and
 * sendEmptyMessage. Writes only take effect after initBluetooth has succeeded and
 * onServiceDiscover has found the service, because until then the characteristic fields are null
 * and each write method skips its work.
 */
package com.lanvato.underwear.logic.blueTooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.db.ble.BleDbOperator;
import com.lanvato.underwear.logic.base.BoogieLogic;
import com.lanvato.underwear.logic.blueTooth.impl.IBluetoothInstruct;
import com.lanvato.underwear.model.bluetooth.DBCustomInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;
import com.lanvato.underwear.model.bluetooth.NetInstruct;
import com.lanvato.underwear.model.bluetooth.Status.BLEStatus;
import com.lanvato.underwear.model.bluetooth.Status.InteractionStatus;
import com.lanvato.underwear.model.bluetooth.Status.MassageType;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.bluetooth.Underwear.UnderwearType;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.model.user.UserProfileManager;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.ui.app.activity.ble.InteractionMassageActivity;
import com.lanvato.underwear.ui.app.utils.NetworkUtils;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.utils.StringUtil;
import com.lanvato.underwear.utils.VibratorUtils;
import com.renritor.platform.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * NewApi is suppressed for the whole class, so lint does not check the API level of any BLE call
 * made here.
 */
@SuppressLint("NewApi")
public class BlueToothLogic extends BoogieLogic {

    // 蓝牙操作辅助类
    private BluetoothHelper bluetoothHelper;

    // xmpp连接
    private IMXmppClient xmppClient;

    // 连接蓝牙状态
    private BLEStatus bleConnectStatus = BLEStatus.NONE;

    // 扫描连接蓝牙状态
    private BLEStatus bleScanLeStatus = BLEStatus.NONE;

    // 服务Gatt
    private BluetoothGattService serviceGatt;

    // 当前设备的特征值 F1
    private BluetoothGattCharacteristic sendGatt;

    // 当前设备的特征值 F2
    private BluetoothGattCharacteristic receiveGatt;

    // 当前设备的特征值 F3
    private BluetoothGattCharacteristic readGatt;

    // 当前设备的特征值 F4
    private BluetoothGattCharacteristic autoGatt;

    // 收到的情侣按摩请求邀请列表,默认只有一个
    private List<User> inviteList = new ArrayList<User>();

    // 收到按摩邀请界面参数
    private Bundle savedInstanceState = null;

    // 默认缓存扫描的设备，key是蓝牙设备名：FUNCODE_XXX
    private Map<String, BluetoothDevice> cacheDevice = new HashMap<String, BluetoothDevice>();

    // 当前连接的蓝牙设备名，未连接时为空
    private String currentDevice = "";

    // 当前的情侣用户
    private User lover;

    /**
     * Fetched once, when the object is built, from the DBManager singleton; the custom-instruction
     * methods read and delete through it.
     */
    private BleDbOperator bleDBManager = DBManager.getInstance().getBleDbOperator();

    /**
     * Reads currentDevice when it runs, not when it is created, so it reconnects to whichever
     * device name is current at that moment.
     */
    private Runnable connectBLERunnable = new Runnable() {
        @Override
        public void run() {
            connectBLE(currentDevice);
        }
    };

    // 当前点集合
    private List<Instruct> pointList = new ArrayList<Instruct>();
    // 当前点时间集合
    private List<Long> timeList = new ArrayList<Long>();

    /**
     * Instance field initializers run after super(context) but before this body, so
     * bluetoothCallback and clientListener are already built when they are registered, even though
     * they are declared further down.
     */
    public BlueToothLogic(Context context) {
        super(context);

        bluetoothHelper = new BluetoothHelper(context, this);
        bluetoothHelper.setBluetoothListener(bluetoothCallback);
        xmppClient = IMXmppClient.getInstance();
        xmppClient.setBluetoothModuleListener(clientListener);
    }

    /**
     * 检测手机是否支持蓝牙功能，并且是否已经开启了蓝牙
     * 
     */
    public boolean isBleEnabled() {
        // Returns false without asking whether BLE is enabled when the phone does not support BLE;
        // otherwise returns the helper's enabled flag.
        return !bluetoothHelper.isSupportedBLE() ? false : bluetoothHelper
                .isEnabledBle();

    }

    /**
     * 扫描BLE设备
     * 
     */
    public void scanLeDevice(boolean enable) {
        // Only the scan status field changes here; bleConnectStatus is left alone, so scanning and
        // connecting are tracked apart.
        if (enable) {
            bleScanLeStatus = BLEStatus.SEARCHING;
        } else {
            bleScanLeStatus = BLEStatus.NONE;
        }
        bluetoothHelper.scanLeDevice(enable);
    }

    /**
     * 初始化蓝牙设备
     * 
     */
    public boolean initBluetooth() {
        return bluetoothHelper.initBluetooth();
    }

    /**
     * 连接BLE设备
     * 
     * @param devName
     *            :设备名
     */
    public void connectBLE(String devName) {
        // Always tears down the current link first, even when devName names the same device, so
        // calling this twice reconnects rather than doing nothing.
        Logger.i(TAG, String.format("已连接的设备(%s),要连接的设备(%s)", currentDevice, devName));
        // disConectBLE sets currentDevice to null and the status to NONE; the next line then
        // stores the new name, even if nothing below succeeds.
        disConectBLE();
        currentDevice = devName;
        // If initBluetooth fails, currentDevice still holds devName but no connection is attempted
        // and bleConnectStatus stays NONE.
        if (initBluetooth()) {
            if (TextUtils.isEmpty(devName)) {
                // DO NOTHING
            } else {
                // Only devices already in the cache can be reached, so a scan (or
                // saveBluetoothDevice2Cache) must come first; an unknown name leaves the status
                // NONE and shows no toast.
                BluetoothDevice dev = getBluetoothDevice2Cache(devName);
                Logger.i(TAG, String.format("当前要连接的设备：%s", devName));
                if (null != dev) {
                    // The status moves on from CONNING to CONNED in connectBleSucces, and back to
                    // NONE in onDisconnect or disConectBLE.
                    bleConnectStatus = BLEStatus.CONNING;
                    ToastUtils.showToast("正在连接设备...");
                    connect(dev.getAddress());
                }
            }
        }
    }

    /**
     * 连接BLE设备
     * 
     * @param address
     *            :address
     */
    private boolean connect(String address) {
        return bluetoothHelper.connect(address);
    }

    /**
     * 释放蓝牙设备
     * 
     */
    public void close() {
        bluetoothHelper.close();
    }

    /**
     * 向F1特征值写入指令，0号点延迟50毫秒写入
     * 
     * @param instruct
     */
    public void writeCharacteristic(Instruct instruct) {
        // Before service discovery or after a disconnect sendGatt is null, and the instruct is
        // dropped silently.
        if (sendGatt != null) {
            // The bytes are stored on the characteristic at once, but for point 0 they are sent
            // later, so the delayed write sends whatever value sendGatt holds when the runnable
            // runs; another call within 50 ms changes what is sent.
            sendGatt.setValue(BlueToothUtils.formatValues(instruct));
            Logger.i(TAG, String.format("发送(%s)号点，蓝牙指令(%s)", instruct.getPointIndex(),
                    StringUtil.Bytes2HexString(sendGatt.getValue())));
            if (0 == instruct.getPointIndex()) {
                this.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothHelper.writeCharacteristic(sendGatt);
                    }
                }, 50);
            } else {
                bluetoothHelper.writeCharacteristic(sendGatt);
            }
        }
    }

    public BluetoothGattService getServiceGatt() {
        return serviceGatt;
    }

    public BluetoothGattCharacteristic getSendGatt() {
        return sendGatt;
    }

    public BluetoothGattCharacteristic getReceiveGatt() {
        return receiveGatt;
    }

    public BluetoothGattCharacteristic getAutoGatt() {
        return autoGatt;
    }

    public BluetoothGattCharacteristic getReadGatt() {
        return readGatt;
    }

    public List<User> getInviteList() {
        return inviteList;
    }

    private void addInviteUser(User user) {
        // A null user is ignored. The same user is not deduplicated, so repeated invites from one
        // person add several entries.
        if (null != user) {
            // Newest first: index 0 is the partner of the latest invite sent or received.
            inviteList.add(0, user);
        }
    }

    public void setLover(User user) {
        // Only a non-null user is copied into the signed-in user's profile; passing null clears
        // the local field but leaves the profile's lover as it was.
        if (null != user) {
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setLover(user);
        }
        lover = user;
    }

    public User getLover() {
        return lover;
    }

    public void gotoInteractionMassage(Context context, User user) {
        // A false result stops the screen from opening; checkBLEstatusForInvite may already have
        // shown a toast.
        if (!checkBLEstatusForInvite(user)) {
            return;
        }

        // Unlike receiveInteractionMassage, this bundle is not kept in savedInstanceState. The
        // boolean true under intent_status_from marks the side that started the invite.
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_massage_user_key", user);
        bundle.putBoolean("intent_status_from", true);
        App.getInstance().getUiMananger()
                .startChildActivity(context, InteractionMassageActivity.class, bundle);
    }

    public void receiveInteractionMassage(Context context, User user) {
        // The bundle is kept so that getSavedInstanceState can hand it back later; exitMassage and
        // onExitGameMassage clear it through setSavedInstanceState(null).
        savedInstanceState = null;
        savedInstanceState = new Bundle();
        savedInstanceState.putSerializable("intent_massage_user_key", user);
        savedInstanceState.putBoolean("intent_status_from", false);
        App.getInstance().getUiMananger()
                .startChildActivity(context, InteractionMassageActivity.class, savedInstanceState);
    }

    public Bundle getSavedInstanceState() {
        return savedInstanceState;
    }

    public void setSavedInstanceState(Bundle savedInstanceState) {
        if (null == savedInstanceState) {
            Logger.i(TAG, "远程按摩木有了，讲信息存储清空");
        } else {
            Logger.i(TAG, "发现远程按摩，讲信息存储起来");
        }
        this.savedInstanceState = null;
        this.savedInstanceState = savedInstanceState;
    }

    public BLEStatus getBleConnectStatus() {
        return bleConnectStatus;
    }

    public void setBleConnectStatus(BLEStatus bleConnectStatus) {
        this.bleConnectStatus = bleConnectStatus;
    }

    public BLEStatus getBleScanLeStatus() {
        return bleScanLeStatus;
    }

    public void setBleScanLeStatus(BLEStatus bleScanLeStatus) {
        this.bleScanLeStatus = bleScanLeStatus;
    }

    public String getCurrentDevice() {
        return currentDevice;
    }

    public void setCurrentDevice(String currentDevice) {
        this.currentDevice = currentDevice;
    }

    /**
     * Unlike the scan callback, this applies no name-prefix filter. A device with a null name is
     * stored under a null key, which HashMap allows, and a second device with the same name
     * replaces the first.
     */
    public void saveBluetoothDevice2Cache(BluetoothDevice dev) {
        if (null != dev) {
            cacheDevice.put(dev.getName(), dev);
        }
    }

    /**
     * Returns null for a name that was never cached; connectBLE and the reconnect in
     * onServiceDiscover both treat null as "do nothing".
     */
    public BluetoothDevice getBluetoothDevice2Cache(String devName) {
        return cacheDevice.get(devName);
    }

    /**
     * Returns the live map, not a copy, so callers that change it change the cache used by
     * connectBLE.
     */
    public Map<String, BluetoothDevice> getBLEDevice2Cache() {
        return cacheDevice;
    }

    public IBluetoothInstruct getInstruct(MassageType type,
            UnderwearType underwearType) {
        // Each call builds a new instruct object. Any MassageType other than SINGLE or
        // INTERACTION, such as NONE, falls through the switch and returns null, and so does
        // INTERACTION with an empty invite list. A null type throws from the switch itself.
        IBluetoothInstruct bleInstruct = null;
        switch (type) {
            case SINGLE:
                bleInstruct = new SingleMassage(this);
                Logger.i(TAG, "这是单机自嗨哦~");
                break;
            case INTERACTION:
                if (inviteList.isEmpty()) {
                    Logger.i(TAG, "双人互动没人，无法进行");
                    bleInstruct = null;
                } else {
                    // Uses the first entry, the latest invite this side sent (inviteBleRequest) or
                    // received (onReceivedInvite).
                    User user = inviteList.get(0);
                    bleInstruct = new InteractionMassage(user, underwearType,
                            this);
                    Logger.i(TAG, "这是双人互动哦~");
                }
                break;
        }
        return bleInstruct;
    }

    // 点集合
    public List<Instruct> getPointList() {
        return pointList;
    }

    /**
     * The point list and the time list are filled and cleared by separate calls, and nothing in
     * this class keeps their lengths equal.
     */
    public void addPointList(Instruct point) {
        pointList.add(point);

        Logger.i(TAG, String.format("接收到一個點（%s）", point));
    }

    public void clearPointList() {
        pointList.clear();
    }

    // 点时间集合
    public List<Long> getTimeList() {
        return timeList;
    }

    public void addTimeList(long time) {
        timeList.add(time);

        Logger.i(TAG, String.format("接收到一個點時間（%s）", time));
    }

    public void clearTimeList() {
        timeList.clear();
    }

    /********************************************************************
     * xmpp 业务接口
     ********************************************************************/

    /** 【 获取用户蓝牙设备绑定情况（jid为null：自己） 】 */
    public void getBleBindStatus(final Jid jid) {
        // Like every XMPP request method below, this does nothing, without logging or telling the
        // caller, while the client is disconnected. A null jid means the request is about the
        // signed-in user.
        if (xmppClient.isConnected()) {
            Logger.i(TAG,
                    null == jid ? "获取自己的设备状态" : String.format("获取用户(%s)的设备状态",
                            jid));
            xmppClient.requestGetBleBindStatus(jid);
        }
    }

    /** 【 绑定蓝牙设备　】 */
    public void bindBleRequest(Underwear under) {
        // under must not be null, because the log line dereferences it before the request is sent;
        // the same holds for the unbind and change methods.
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("我要绑定蓝牙(%s)的设备(%s)", under.getType()
                    .toString(), under.getName()));
            xmppClient.requestBindBle(under);
        }
    }

    /** 【 解绑蓝牙设备　】 */
    public void unBindBleRequest(Underwear under) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("我要解绑定蓝牙(%s)的设备(%s)", under.getType()
                    .toString(), under.getName()));
            xmppClient.requestUnBindBle(under);
        }
    }

    /** 【 改变蓝牙设备　】 */
    public void onChangeBindBleRequest(Underwear under) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("我要改变绑定的蓝牙(%s)的设备(%s)", under.getType()
                    .toString(), under.getName()));
            xmppClient.requestChangeBindBle(under);
        }
    }

    /** 【邀请对方要先检测一下自己与对方的蓝牙设备是否符合条件】 */
    public boolean checkBLEstatusForInvite(User user) {
        // A null user is caught before anything is dereferenced, but a user whose jid is null
        // would throw inside this check.
        if (null == user || TextUtils.isEmpty(user.getJid().getUsername())) {
            Logger.i(TAG, "尼玛，传个空对象，无法邀请按摩");
            return false;
        }
        // Blocks the invite only when neither side has a device: the partner's type is NONE and
        // the signed-in user also has none. If either side has one, the method returns true.
        if (user.getUnderType().equals(UnderwearType.NONE)
                && App.getInstance().getLogicManager().getUserLogic().getMe()
                        .isNoneDev()) {
            ToastUtils.showToast(R.string.bind_self);
            return false;
        }
        return true;
    }

    /** 【 邀请情侣按摩 】 */
    public void inviteBleRequest(Jid toJid) {
        // Only one interactive session is allowed at a time: while the signed-in user's massage
        // type is INTERACTION, the invite is refused with a toast and nothing is recorded or sent.
        if (App.getInstance().getLogicManager().getUserLogic().getMe()
                .getMassageType() == MassageType.INTERACTION) {
            ToastUtils.showToast("请先退出当前按摩");
        } else if (xmppClient.isConnected()) {
            Logger.i(TAG,
                    String.format("邀请(%s)进行按摩互动", toJid.getJIDWithoutResource()));
            // Local state changes before the request goes out. If the peer later declines,
            // onInviteResult resets the status to NONE.
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setInteractinoStatus(InteractionStatus.INVITEED);

            // The invitee goes to the head of inviteList, so getInstruct(INTERACTION, …) pairs
            // with this user until a newer invite arrives.
            addInviteUser(new User(toJid));

            xmppClient.requestInviteBle(toJid, App.getInstance()
                    .getLogicManager().getUserLogic().getMe());
        }
    }

    /** 【 取消情侣按摩请求 】 */
    public void onCancelInviteBleRequest(Jid toJid) {
        // Only the interaction status is reset; the invitee added by inviteBleRequest stays in
        // inviteList.
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("取消给(%s)发的按摩邀请", toJid));
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setInteractinoStatus(InteractionStatus.NONE);
            xmppClient.requestCancelInviteBle(toJid);
        }
    }

    /** 【 同意情侣按摩邀请 】 */
    public void acceptInviteBleRequest(User user, UnderwearType type) {
        // The massage type and status switch to INTERACTION and CONNECTED before the request is
        // sent, so the UI treats the session as live without waiting for a server reply.
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("同意(%s)发的按摩邀请(%s)", user.getJid(),
                    type.toString()));
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setMassageType(MassageType.INTERACTION);
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setInteractinoStatus(InteractionStatus.CONNECTED);
            // exitMassage posts the same code 32788 after it resets the state, so listeners on
            // that code are expected to re-read the massage type and interaction status.
            this.sendEmptyMessage(32788);
            // user.getNetType() is the value onReceivedInvite stored on the user when the invite
            // arrived.
            xmppClient.requestAcceptInviteBle(user.getJid(), type,
                    user.getNetType());
        }
    }

    /** 【 拒绝情侣按摩邀请 】 */
    public void rejectInviteBleRequest(Jid toJid) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("拒绝(%s)发的按摩邀请", toJid));
            // Removes the first entry whose user matches toJid. Other invites stay in the list.
            for (int i = 0; i < inviteList.size(); i++) {
                // Compares bare JIDs, so an entry still matches when its resource part differs
                // from toJid's.
                if (inviteList.get(i).getJid().getJIDWithoutResource()
                        .equals(toJid.getJIDWithoutResource())) {
                    inviteList.remove(i);
                    break;
                }
            }
            xmppClient.requestRejectInviteBle(toJid);
        }
    }

    /** 【 发送情侣互动指令 】 */
    public void sendMassageInstruct(Jid toJid, NetInstruct instruct) {
        // Only sends over XMPP; the local device gets nothing here. The receiving side writes the
        // instruct to its own F1 characteristic in onReveivedNetInstruct.
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("给（%s）按摩（%s）号点", toJid
                    .getJIDWithoutResource(), instruct.getInstruct()
                    .getPointIndex()));
            xmppClient.sendMassageInstruct(toJid, instruct);
        }
    }

    /** 【 退出按摩互动 】 */
    public void exitMassage(final Jid toJid) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG,
                    String.format("我要结束与（%s）的按摩游戏",
                            toJid.getJIDWithoutResource()));
            // The exit notice goes out first, then the stored bundle and both status fields are
            // cleared; if the client is disconnected, none of this local cleanup happens.
            xmppClient.exitMassage(toJid, App.getInstance().getLogicManager()
                    .getUserLogic().getMe());

            setSavedInstanceState(null);
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setInteractinoStatus(InteractionStatus.NONE);
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setMassageType(MassageType.NONE);
            this.sendEmptyMessage(32788);
        }
    }

    /** 【 添加情侣 】 */
    public void addLoverRequest(User user) {
        // lover is set before the server answers; onAddloverResult keeps it on 200 and clears it
        // on any other code.
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("添加（%s）情侣请求", user.getNick()));
            lover = user;
            xmppClient.requestAddLover(user);
        }
    }

    /** 【 拒绝添加情侣 】 */
    public void rejectAddloverRequest(User user) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("取消添加（%s）情侣的请求", user.getNick()));
            // Clears the pending lover so that a later 200 result falls back to the user in the
            // reply.
            lover = null;
            xmppClient.requestCancelAddLover(user);
        }
    }

    /** 【 通知服务器自己同意添加情侣用户 】 */
    public void accpetAddloverRequest(User user) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("同意添加（%s）情侣的请求", user.getNick()));
            xmppClient.requestConfirmAddLoverRequest(user);
        }
    }

    /** 【 请求解除情侣关系 】 */
    public void breakUpLoverRequest(User user) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("我要与（%s）解除情侣关系", user.getNick()));
            xmppClient.requestBreakUpLoverRequest(user);
        }
    }

    /** 【 同意解除情侣关系 】 */
    public void accpetBreakUpLoverRequest(User user) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("同意与（%s）解除情侣关系", user.getNick()));
            xmppClient.accpetBreakUpLoverRequest(user);
        }
    }

    /** 【 拒绝解除情侣关系 】 */
    public void rejectBreakUpLoverRequest(User user) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, String.format("不同意与（%s）解除情侣关系", user.getNick()));
            xmppClient.rejectBreakUpLoverRequest(user);
        }
    }

    /** 【 查询是否为情侣 】 */
    public void getMyLoverRequest() {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, "查找我的好基友...");
            xmppClient.GetMyLoverRequest();
        }
    }

    /** 【 通知对方自己设备已连接好 】 */
    public void nofiyOtherBleConnected(Jid toJid) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG,
                    String.format("通知(%s)设备已连接", toJid.getJIDWithoutResource()));
            xmppClient.notifyOtherBLEconnected(toJid);
        }
    }

    /** 【 通知对方自己要切换设备 】 */
    public void onSwitchBLEConnect(Jid toJid, String dev) {
        if (xmppClient.isConnected()) {
            Logger.i(TAG,
                    String.format("通知(%s)我要切换设备(%s)",
                            toJid.getJIDWithoutResource(), dev));
            xmppClient.onSwitchBLEconnect(toJid, dev);
        }
    }

    /** 【 统计自主按摩接口 】 */
    public void statisticMyAccept(Context context) {
        // Needs both a working network and a connected XMPP client; the network type string is
        // read only when both hold.
        if (NetworkUtils.checkNetwork(context)) {
            if (xmppClient.isConnected()) {
                String network = NetworkUtils.getNetType(context);
                Logger.i(TAG,
                        String.format("自按摩，通知服务器我的网络状态(%s)", network));
                xmppClient.statisticMyAccept(network);
            }
        }
    }

    /** 【 自按摩退出请求 】 */
    public void singleMassageExit() {
        if (xmppClient.isConnected()) {
            Logger.i(TAG, "通知服务器自按摩结束");
            xmppClient.exitSingleMassage();
        }
    }

    /**
     * 停止自按摩
     * 
     */
    public void stopAutoMassageInstruct() {
        // Unlike autoMassage1 and autoMassage2, this gives no toast when no device is connected;
        // it simply skips the write.
        if (autoGatt != null) {
            autoGatt.setValue(BlueToothUtils.formatValuesString("00"));
            bluetoothHelper.writeCharacteristic(autoGatt);
        }
    }

    /**
     * 自按摩功能１
     * 
     */
    public void autoMassage1() {
        if (autoGatt == null) {
            ToastUtils.showToast("未连接设备，请连接后重试...");
        } else {
            // The fixed codes are written to F4, the same characteristic the stop command uses, so
            // a new auto mode goes to the device over the same path.
            autoGatt.setValue(BlueToothUtils.formatValuesString("f1"));
            bluetoothHelper.writeCharacteristic(autoGatt);
        }
    }

    /**
     * 发送自定义按摩指令
     * 
     */
    public void customMassageSend(String id) {
        // Reads the record from the database before checking the connection. Each hex string from
        // formatCustomInstruct is written to F2 (receiveGatt), not F1.
        DBCustomInstruct instr = bleDBManager.getCustomInstr(id);
        List<String> msg = BlueToothUtils.formatCustomInstruct(instr.getValue());
        if (receiveGatt == null) {
            ToastUtils.showToast("未连接设备，请连接后重试...");
            return;
        }
        // The writes go one after another with a 40 ms sleep after each, blocking the calling
        // thread for 40 ms per chunk; for example, five chunks hold it for about 200 ms. If the
        // sleep is interrupted, the stack trace is printed and the loop moves on to the next
        // chunk.
        if (!msg.isEmpty()) {
            for (int i = 0; i < msg.size(); i++) {
                try {
                    receiveGatt.setValue(StringUtil.HexString2Bytes(msg.get(i)));
                    bluetoothHelper.writeCharacteristic(receiveGatt);
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 删除自定义按摩指令
     * 
     */
    public void deleteCustomMassage(String id) {
        bleDBManager.deleteCustomInstr(id);
    }

    /**
     * 自按摩功能２
     * 
     */
    public void autoMassage2() {
        if (autoGatt == null) {
            ToastUtils.showToast("未连接设备，请连接后重试...");
        } else {
            autoGatt.setValue(BlueToothUtils.formatValuesString("f2"));
            bluetoothHelper.writeCharacteristic(autoGatt);
        }
    }

    /**
     * currentDevice becomes null here, not the empty string it starts as; TextUtils.isEmpty in
     * connectBLE treats both alike. The characteristic fields are cleared only when onDisconnect
     * fires.
     */
    public void disConectBLE() {
        bluetoothHelper.disconnect();
        currentDevice = null;
        bleConnectStatus = BLEStatus.NONE;
    }

    /**
     * Reached from onConnect and again after service discovery, so the status can be set to CONNED
     * twice for one link. The name always comes from the GATT device, which overwrites whatever
     * connectBLE stored.
     */
    private void connectBleSucces(final BluetoothGatt gatt) {
        bleConnectStatus = BLEStatus.CONNED;
        currentDevice = gatt.getDevice().getName();
        Logger.i(TAG, String.format("设备已连接,deviceName(%s)", currentDevice));
        this.sendMessage(32772, gatt);
    }

    // 蓝牙底层处理
    private IBluetoothListener bluetoothCallback = new IBluetoothListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {
            Logger.i(
                    TAG,
                    String.format("读取数据回调（%s）", characteristic.getValue()
                            .toString()));
            // Listeners on 32774 and 32773 get an empty bundle, so the characteristic bytes are
            // not passed on.
            Bundle b = new Bundle();
            sendMessage(32774, b);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic) {
            Logger.i(TAG, String.format("发送数据回调（%s）", characteristic
                    .getValue().toString()));
            Bundle b = new Bundle();
            sendMessage(32773, b);
        }

        @Override
        public void onConnect(BluetoothGatt gatt) {
            // A link is marked CONNED here before services are found; the characteristic fields
            // stay null until onServiceDiscover runs.
            connectBleSucces(gatt);
        }

        @Override
        public void onDisconnect(final BluetoothGatt gatt) {
            // Every characteristic reference is cleared, so all write methods become no-ops until
            // a new service discovery fills them again.
            bleConnectStatus = BLEStatus.NONE;
            serviceGatt = null;
            sendGatt = null;
            receiveGatt = null;
            readGatt = null;
            autoGatt = null;
            currentDevice = null;
            Logger.i(
                    TAG,
                    String.format("设备已断开，deviceName(%s)", gatt.getDevice()
                            .getName()));
            sendMessage(32771, gatt);
        }

        @Override
        public void onGetBluttoothDevice(final BluetoothDevice device, int rssi,
                byte[] scanRecord) {
            Logger.i(
                    TAG,
                    String.format("搜索到蓝牙设备,Name(%s)-Address(%s)", device.getName(),
                            device.getAddress()));
            // Only devices whose name starts with the fixed prefix are cached and reported;
            // unnamed devices and others are logged and dropped.
            if (device.getName() != null && device.getName().startsWith("FUNCODE_")) {
                cacheDevice.put(device.getName(), device);
                sendMessage(32769, device);
            }
        }

        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // When the service is missing, every characteristic field keeps its previous value and
            // the link is retried.
            serviceGatt = gatt.getService(UUID
                    .fromString("0000fff0-0000-1000-8000-00805f9b34fb"));
            if (null != serviceGatt) {
                List<BluetoothGattCharacteristic> list = serviceGatt
                        .getCharacteristics();
                // A characteristic not found in this pass keeps its earlier value, because these
                // fields are only assigned here and reset only on disconnect.
                for (BluetoothGattCharacteristic characteristic : list) {
                    String charactUUID = characteristic.getUuid().toString();
                    // Matching uses a string prefix of the characteristic UUID, so the case and
                    // layout of UUID.toString() decide the match.
                    if (charactUUID.startsWith("0000fff1")) {
                        sendGatt = characteristic;
                        Logger.i(TAG, "找到 F1特征值");
                    } else if (charactUUID.startsWith("0000fff2")) {
                        receiveGatt = characteristic;
                        Logger.i(TAG, "找到 F2特征值");
                    } else if (charactUUID.startsWith("0000fff3")) {
                        readGatt = characteristic;
                        Logger.i(TAG, "找到 F3特征值");
                    } else if (charactUUID.startsWith("0000fff4")) {
                        autoGatt = characteristic;
                        Logger.i(TAG, "找到 F4特征值");
                    } else {
                        // DO NOTHING
                    }
                }
                Logger.i(TAG, "特征值查找完成，连接成功");
                connectBleSucces(gatt);
            } else {
                // currentDevice may be null after a disconnect, in which case the cache lookup
                // returns nothing and no reconnect happens.
                Logger.i(TAG, "查找特征值失败，重新连接：" + currentDevice);
                // currentDevice 是设备名，需从缓存中取出地址再连接
                BluetoothDevice dev = getBluetoothDevice2Cache(currentDevice);
                if (null != dev) {
                    connect(dev.getAddress());
                }
            }
            // Posted on both branches, after success handling or after the reconnect attempt, so
            // listeners learn that discovery finished either way.
            sendEmptyMessage(32770);
        }
    };

    /**
     * xmpp连接的回调
     */
    private IMXmppBluetoothModuleListener clientListener = new IMXmppBluetoothModuleListener() {

        @Override
        public void onBleConnectionStatus(boolean success) {
            // The success flag is ignored; the same empty message is posted whatever its value.
            Logger.i(TAG, "对方设备已经连接上了");
            sendEmptyMessage(32789);
        }

        @Override
        public void onBle2Connection(String devType) {
            Logger.i(TAG, String.format("那碉堡想连接设备(%s)", devType));
            sendMessage(32790, devType);
        }

        @Override
        public void onGetBleStatus(boolean success, Jid jid,
                List<Underwear> devList, int errCode) {
            // Listeners read the result back under the keys success, devList, jid and errCode. A
            // null jid means the status of the signed-in user's own devices.
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", success);
            bundle.putSerializable("devList", (Serializable) devList);
            bundle.putSerializable("jid", jid);
            bundle.putInt("errCode", errCode);
            if (success) {
                if (null == devList || devList.isEmpty()) {
                    Logger.i(TAG, "获取设备状态成功,但是木有设备");
                } else {
                    Logger.i(
                            TAG,
                            String.format("获取设备状态成功：一共(%s)个,jid(%s)",
                                    devList.size(), jid != null ? jid
                                            .toString() : "木有jid"));
                    for (Underwear under : devList) {
                        Logger.i(TAG, String.format("获取的设备：%s", under.getName()));
                    }
                }
            } else {
                Logger.i(
                        TAG,
                        String.format("获取设备状态失败,jid(%s),errCode(%s)",
                                jid != null ? jid.toString() : "木有jid", errCode));
            }
            sendMessage(32784, bundle);
        }

        @Override
        public void onBindBleDevice(boolean success, int errCode) {
            // The error code is sent only in the bundle; listeners get no separate failure signal.
            Bundle bundle = new Bundle();
            bundle.putBoolean("success", success);
            bundle.putInt("errCode", errCode);
            sendMessage(32783, bundle);
        }

        @Override
        public void onUnBindBleDevice(boolean success, int errCode) {
            // Only the success flag is forwarded; errCode does not reach listeners.
            sendMessage(32785, success);
        }

        @Override
        public void onChangeBindBleDevice(boolean success, int errCode) {
        }

        @Override
        public void onLineResult(boolean isLine, User user) {
            // When the invited user is offline, the invite is followed up by a push message to
            // their JID, as well as the result being posted.
            sendMessage(32787, isLine);
            if (!isLine) {
                IMXmppClient.getInstance().sendInviteBlePushMessage(
                        user.getJid());
            }
        }

        @Override
        public void onReceivedInvite(User user, String netType) {
            Logger.i(TAG, String.format("收到用户(%s)的按摩邀请", user.getJid()
                    .getJIDWithoutResource()));
            // The network type is kept on the user so that acceptInviteBleRequest can send it back
            // with the acceptance.
            user.setNetType(netType);
            addInviteUser(user);
            sendMessage(32775, user);
        }

        @Override
        public void onInviteResult(boolean success, UnderwearType type,
                int errCode) {
            // On acceptance the inviter enters the same INTERACTION and CONNECTED state that
            // acceptInviteBleRequest sets on the other side; on rejection only the interaction
            // status resets and the massage type stays as it was.
            if (success) {
                Logger.i(TAG, String.format("按摩请求同意了(%s) ",
                        type != null ? type.toString() : ""));
                App.getInstance().getLogicManager().getUserLogic().getMe()
                        .setMassageType(MassageType.INTERACTION);
                App.getInstance().getLogicManager().getUserLogic().getMe()
                        .setInteractinoStatus(InteractionStatus.CONNECTED);
            } else {
                Logger.i(TAG, "按摩请求被拒绝了 ");
                App.getInstance().getLogicManager().getUserLogic().getMe()
                        .setInteractinoStatus(InteractionStatus.NONE);
            }
            sendMessage(32776, success);
        }

        @Override
        public void onReveivedNetInstruct(NetInstruct netInstruct) {
            Logger.i(TAG, String.format("收到 %s", netInstruct.toString()));
            // Remote instructs reach the device only while F1 is known; point 0 still goes through
            // the 50 ms delay in writeCharacteristic.
            if (sendGatt != null) {
                writeCharacteristic(netInstruct.getInstruct());
            }
        }

        @Override
        public void onSendMassageEndResult(boolean success, int errCode) {
            Logger.i(TAG, "收到按摩结束包,结束按摩");
            if (sendGatt != null) {
                // The end packet is encoded with formatInstruct, not formatValues, and written
                // straight away without the point-0 delay.
                sendGatt.setValue(BlueToothUtils
                        .formatInstruct(new Instruct(0, 0)));
                bluetoothHelper.writeCharacteristic(sendGatt);
            }
        }

        @Override
        public void onSendMassageResult(boolean success, int errCode) {
        }

        @Override
        public void onCancleInvite(final Jid jid) {
            Logger.i(TAG, String.format("收到（%s）的按摩取消通知", jid));
            // No local state changes here; handling the cancellation is left to listeners of
            // 32792.
            sendMessage(32792, jid);
        }

        @Override
        public void onExitGameMassage(final User user) {
            Logger.i(TAG, String.format("收到（%s）的结束按摩通知", user.getNick()));
            // Clears the same state exitMassage clears and also stops the vibrator, but sends
            // nothing back, since the peer started the exit.
            setSavedInstanceState(null);
            VibratorUtils.getInstance().stopVibrator();
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setMassageType(MassageType.NONE);
            App.getInstance().getLogicManager().getUserLogic().getMe()
                    .setInteractinoStatus(InteractionStatus.NONE);
            sendMessage(32786, user);
        }

        @Override
        public void onAddloverResult(final User user, int errCode) {
            Logger.i(TAG, String.format("添加情侣结果返回,返回码（%s）", errCode));
            // On 200 the vCard is requested for the stored lover, set by addLoverRequest() or
            // onReceivedAddLoverRequest(), or for the user in the reply when it was cleared.
            if (errCode == 200) {
                App.getInstance().getLogicManager().getUserLogic()
                        .requestUserVCard((null != lover ? lover : user).getJid());
            } else {
                // Any code other than 200 drops the pending lover set by addLoverRequest or
                // onReceivedAddLoverRequest.
                lover = null;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            bundle.putInt("errCode", errCode);
            sendMessage(32777, bundle);
        }

        @Override
        public void onGetMyLoverResult(User user) {
            // A null reply clears the profile's lover but leaves the local lover field unchanged.
            if (null == user) {
                Logger.i(TAG, "情侣关系：光棍自撸，么有对象");
                App.getInstance().getLogicManager().getUserLogic().getMe()
                        .setLover(null);
            } else {
                Logger.i(TAG,
                        String.format("情侣关系：有一个炮友(%s)", user.getJid()));
                // With a lover found, the vCard and the device bind status are both requested for
                // that JID, and their replies come back through their own callbacks.
                lover = user;
                App.getInstance().getLogicManager().getUserLogic()
                        .requestUserVCard(user.getJid());
                getBleBindStatus(user.getJid());
            }
        }

        @Override
        public void onAddloverOnlineStatus(final boolean online, User user) {
            Logger.i(TAG, String.format("添加情侣用户(%s)%s", user.getJid()
                    .getJIDWithoutResource(), online ? "在线" : "不在线"));
            // An offline target clears the pending lover, so a later add result falls back to the
            // user in its reply.
            if (!online) {
                lover = null;
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            bundle.putBoolean("online", online);
            sendMessage(32780, bundle);
        }

        @Override
        public void onReceivedAddLoverRequest(User user) {
            Logger.i(TAG, String.format("%s(%s)邀请你成为中国好基友",
                    user.getNick(), user.getJid()));
            // Stored before the user answers, so an accept can use it when onAddloverResult
            // arrives with 200.
            lover = user;
            sendMessage(32779, user);
        }

        @Override
        public void onReceivedBreakUploverRequest(User user) {
            Logger.i(TAG,
                    String.format("收到(%s)提出的分手请求", user.getNick()));
            sendMessage(32778, user);
        }

        @Override
        public void onBreakUploverResult(User user, int errCode) {
            Logger.i(TAG, String.format("把鸡友踹了，返回结果：errCode(%s)", errCode));
            // Only on 200 are the profile and local lover cleared and the profile saved; any other
            // code leaves the relationship untouched and just posts the result.
            if (errCode == 200) {
                App.getInstance().getLogicManager().getUserLogic().getMe()
                        .setLover(null);
                lover = null;
                UserProfileManager.saveMyProfile(App.getInstance()
                        .getLogicManager().getUserLogic().getMe());

            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            bundle.putInt("errCode", errCode);
            sendMessage(32782, bundle);
        }

        @Override
        public void onBreakUpLoverOnlineStatus(boolean online, User user) {
            // Purely informational: the online flag and user are passed on to 32781 listeners with
            // no change to local state.
            Logger.i(TAG, String.format("一刀两断基友用户(%s)%s", user.getJid()
                    .getJIDWithoutResource(), online ? "在线" : "不在线"));
            Bundle bundle = new Bundle();
            bundle.putSerializable("user", user);
            bundle.putBoolean("online", online);
            sendMessage(32781, bundle);
        }

    };

}
