/*
 * Callbacks that deliver the results of follow and friend operations: following, adding and
 * deleting friends, and reading the friend and followed lists. Each callback carries a success
 * flag and an int reason.
 */
package com.lanvato.underwear.protocol.xmpp.listener;

import com.lanvato.underwear.model.user.User;

import java.util.List;

public interface IMXmppFavoriteModuleListener {
    /**
     * 关注
     */
    void onFriendAttention(boolean isSuc, int reason);

    /**
     * 添加好友
     *
     * @param  reason
     */
    void onFriendAddResult(boolean isSuc, int reason);

    /**
     * 删除好友
     * @param  reason
     */
    void onFriendDelResult(boolean isSuc, int reason);

    /**
     * 读取好友列表
     */
    void onGetMyfriendListResult(boolean isSuc, List<User> friendList, int reason);

    /**
     * 读取关注列表中的内裤
     */
    void onGetMyfollerwearListResult(boolean isSuc, List<User> follerList, int reason);
}
