package com.lanvato.underwear.protocol.xmpp.listener;

import com.lanvato.core.protocol.xmpp.Jid;

/**
 * Connection lifecycle callbacks. Failure, disconnection and resource conflict arrive through
 * separate methods. A conflict carries its code as a String, while the other errors use an int.
 */
public interface IMXmppClientListener {
    /**
     * 连接上回调
     */
    void onConnected();

    /**
     * 连接出错回调
     */
    void onDisconnected(int errCode);

    /**
     * 开始连接调用
     */
    void onConnecting();

    /**
     * 登录结果回调
     * @param reason reason for error
     */
    void onLoginResult(boolean isOk, int reason);

    /**
     * 注册结果回调
     * @param isOk result
     * @param errCode errCode
     */
    void onRegisterResult(boolean isOk, int errCode);

    /**
     * 连接失败回调
     */
    void onConnectFailed();

    /**
     * 连接资源冲突回调
     */
    void onConnectConflict(String errCode);

    /**
     * 修改密码回调
     * @param isOk result
     */
    void onChangePwdResult(boolean isOk);

    /**
     * 设置bind绑定回调
     *
     * @param isOk  result
     * @param from  bound jid
     * @param errCode errCode
     */
    void onBindResult(boolean isOk, Jid from, int errCode);

    /**
     * 当发送ping后，回复pong，服务器推送一个ping给用户.
     */
    void onPing();
}
