package com.lanvato.underwear.logic.account;

/**
 * 账号模块事件监听器
 * 说明：实现该接口的方法，就可以在收到IM连接相关事件通知时加以处理，完成相应的业务需求
 */
public interface AccountModuleEventListener {

    /**
     * 注册结果
     *
     * @param result
     * @param code
     */
    void onRegisterResult(boolean result, int code);

    /**
     * 登录结果
     *
     * @param result
     * @param code
     */
    void onLoginResult(boolean result, int code);

    /**
     * 连接成功
     */
    void onIMConnected();

    /**
     * 连接失败
     */
    void onIMConnectionFailed();

    /**
     * 连接中断
     *
     * @param code 错误码
     */
    void onIMDisconnected(int code);

    /**
     * Ping结果
     *
     * @param result
     */
    void onPingResult(boolean result);

}
