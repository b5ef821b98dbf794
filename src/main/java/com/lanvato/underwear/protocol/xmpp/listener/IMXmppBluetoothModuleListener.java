package com.lanvato.underwear.protocol.xmpp.listener;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.model.bluetooth.NetInstruct;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.user.User;

import java.util.List;

/**
 * Callbacks for lover pairing, control instructions, Bluetooth connection and device binding.
 * Methods named onReceived... report a request coming from the other side. The ...Result and
 * ...Status methods report the outcome of the user's own action, with a boolean and an int code.
 */
public interface IMXmppBluetoothModuleListener {
    /**
     *  查询配对结果.
     *  参数：
     *  jid 用户的jid；
     *  bleList 用户的蓝色内裤的信息
     */
    void onGetBleStatus(boolean bSuc,Jid jid,
                        List<Underwear> bleList, int err);

    /**
     *  被添加为情侣
     *  参数：
     *  user 对方用户信息.
     */
    void onReceivedAddLoverRequest(User user);

    /**
     *  对添加情侣的结果
     */
    void onAddloverResult(User user, int errcode);

    /**
     * 同意添加情侣
     */
    void onAddloverOnlineStatus(boolean bSuc, User user);

    /**
     * 对方解除情侣关系
     *
     * @param user 失败的就是自己;成功的就是对方.
     */
    void onReceivedBreakUploverRequest(User user);

    /**
     * 解除情侣关系的结果
     * 参数：
     * user 对方用户；
     * err 错误码
     */
    void onBreakUploverResult(User user, int err);

    /**
     * 同意解除情侣
     */
    void onBreakUpLoverOnlineStatus(boolean bSuc, User user);

    /**
     * 退出游戏消息
     * 参数：
     * user 退出游戏的用户.
     */
    void onExitGameMassage(User user);

    /**
     * 设置对方上下线 onLineResult 推送这个.
     */
    void onLineResult(boolean bSuc, User user);

    /**
     * 取消发起邀请.
     */
    void onCancleInvite(Jid wareJid);

    /**
     * 直接询问我的情侣.主动代理.
     */
    void onGetMyLoverResult(User myLover);

    /**
     * 设置控制指令回执.
     */
    void onSendMassageResult(boolean bSuc, int errorcode);

    /**
     * 控制指令结束回执.
     */
    void onSendMassageEndResult(boolean bSuc, int errorcode);

    /**
     * 加密连接指令.
     */
    void onBle2Connection(String json);

    /**
     * 蓝牙加密连接回执.
     */
    void onBleConnectionStatus(boolean bSuc);

    /**
     * 蓝牙反馈机制:
     * 成功NetInstruct系列反馈NetInstruct ni
     */
    void onReveivedNetInstruct(NetInstruct ni);

    /**
     * 对面蓝牙自动断开后的,还原情侣后的,自动连接请求 result = true.
     */
    void onInviteResult(boolean result, Underwear.UnderwearType type, int errorcode);

    /**
     * 对面通过尝试连接,方案打开手机对应蓝牙.
     */
    void onReceivedInvite(final User from, String json);
    /**
     *  领取蓝牙设备的结果
     */
    void onBindBleDevice(boolean isSucc, int errCode);

    /**
     *  更换蓝色内裤
     */
    void onChangeBindBleDevice(boolean isSucc, int errorCode);

    /**
     *  解除对蓝色内裤的绑定.
     */
    void onUnBindBleDevice(boolean isSucc, int errCode);
}
