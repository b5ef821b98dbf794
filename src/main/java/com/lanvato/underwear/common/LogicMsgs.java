/*
 * Defines the int codes that business modules exchange as messages, one nested class per module.
 * Each class adds small offsets to its own BASE, and every BASE is a multiple of 4096: login 4096
 * (1×), system 12288 (3×), user 16384 (4×), network 20480 (5×), friend 24576 (6×), chat 28672
 * (7×), Bluetooth 32768 (8×). No offset reaches 4096, so codes from different modules never
 * collide, and code / 4096 gives the module.
 */
package com.lanvato.underwear.common;

/**
 * 定义各个业务模块之间的消息
 *
 */
public class LogicMsgs
{
    public class SystemsMsgType
    {
        /**
         * Offsets start at 2 here, giving codes 12290–12294; BASE + 1 is not used.
         */
        private static final int BASE = 12288;
        public static final int RESPONSE_UI_TIP = BASE + 2;
        public static final int RESPONSE_GPS_STATUS_CHANGE = BASE + 3;
        public static final int GET_LOCATION_SUCCESS = BASE + 4;
        public static final int GET_LOCATION_FAIL = BASE + 5;
        public static final int CHANGE_LOGIN_PWD_SUCCESS = BASE + 6;
    }

    public class NetMsgType
    {
        /**
         * Codes in this group run from 20481 to 20484.
         */
        private static final int BASE = 20480;

        /**
         * 网络连接发生变化消息
         */
        public static final int NET_WORK_CHANGED = BASE + 1;
        /**
         * IM服务器网络连接状态发生变化消息
         */
        public static final int NET_WORK_FALSE = BASE + 2;

        /**
         * im 连接状态发生变化
         */
        public static final int IM_CONNECTION_STATE_CHANGED = BASE + 2;

        /**
         * 派发器连接成功
         */
        public static final int DISPATHCHER_CONNECT_RESULT_SUCCESS = BASE + 3;

        /**
         * 派发器连接失败
         */
        public static final int DISPATHCHER_CONNECT_RESULT_ERROR = BASE + 4;
    }

    public class LoginMsgType
    {
        /**
         * Offsets are not declared in numeric order: TIMEOUT_OF_LOGIN is BASE + 4 yet follows BASE
         * + 5, and offset 16 is not used. Check a new code against the whole list; the highest
         * taken is 18 (4114).
         */
        private static final int BASE = 4096;
        public static final int LOGIN_RESULT = BASE + 1; // 登录结果
        public static final int REGISTER_RESULT = BASE + 2; // 注册结果
        public static final int CONNECTION_IM_FAILED = BASE + 3; // 连接IM失败
        public static final int NO_ACCOUNT_TO_REGISTER = BASE + 5; // 提示帐号不存在,跳转注册
        public static final int TIMEOUT_OF_LOGIN = BASE + 4; // 登录超时,弹出登录界面
        public static final int LOGIN_ING = BASE + 6; // 正在登录
        public static final int RELOGINING = BASE + 7; // 重新登录
        public static final int RESPONSE_PING_RESULT = BASE + 8; // ping结果
        public static final int RESPONSE_IM_DISCONNECTED = BASE + 9; // 已经取消连接实时聊天服务器
        public static final int CHECK_THIRD_ACCOUNT_RESULT = BASE + 10; // 检测第三方帐号
        /**
         * Offsets 11–13 follow the WeChat sign-in steps as the names give them: code, then token,
         * then user info.
         */
        public static final int LOGIN_WECHAT_CODE = BASE + 11; // 微信第三方code
        public static final int RECEIVED_WECHAT_TOKEN = BASE + 12; // 微信第三方TOKEN
        public static final int RECEIVED_WECHAT_USERINFO = BASE + 13; // 微信第三方USERINFO
        public static final int GET_THRID_AVATAR_TO_SDCARD = BASE + 14; // 将第三方的头像拷贝到本机头像目录
        public static final int GET_PHONE_VERIFY_RESULT = BASE + 15; // 手机验证验证码
        public static final int FIND_PHONE_ACCOUNT_PWD_RESULT = BASE + 17; // 找回手机帐号密码
        public static final int RECEIVED_PHONE_ACCOUNT_USERID = BASE + 18; // 手机注册或者找回帐号成功获取UserId
    }

    public class UserMsgType
    {
        /**
         * Codes 16385–16394. RECEIVE_BLE_STATUS_NOTIFY sits in this user range, so a handler that
         * sorts by code / 4096 sees it as a user message (4), not a Bluetooth one (8).
         */
        private static final int BASE = 16384;
        public static final int EDIT_VCARD_RESULT = BASE + 1; // 更改新的个人信息之后返回结果
        public static final int GET_MY_VCARD_RESULT = BASE + 2; // 获取我的VCard的结果。
        public static final int GET_USER_VCARD_RESULT = BASE + 3; // 其他好友的VCard信息返回结果。
        public static final int GET_VCARD_RESULT_ERROR = BASE + 4; // 获取VCard失败的消息
        public static final int ADD_PHOTO_SUCCESS = BASE + 5; // 增加照片成功
        public static final int ADD_PHOTO_ERROR = BASE + 6; // 增加照片失败
        public static final int DELETE_PHOTO_SUCCESS = BASE + 7; // 删除照片成功
        public static final int DELETE_PHOTO_ERROR = BASE + 8; // 删除照片失败
        public static final int EDIT_AVATAR_RESULT = BASE + 9; // 更换用户头像
        public static final int RECEIVE_BLE_STATUS_NOTIFY = BASE + 10; // 绑定键状态改变,来自服务器通知
    }

    public class ChatMsgType
    {
        private static final int BASE = 28672;
        /**
         * Written as offset + BASE, the same sum as BASE + offset elsewhere: codes 28673–28679.
         */
        public static final int SESSION_CHANGED = 1 + BASE; // 会话变化
        public static final int SEND_MESSAGE_RESULT = 2 + BASE; // 发送消息的结果
        public static final int MESSAGE_RECEIVED = 3 + BASE; // 接收到消息
        public static final int MESSAGE_STATUS_CHANGED = 4 + BASE; // 消息状态发生改变
        public static final int MESSAGE_PROGRESS_CHANGED = 5 + BASE; // 消息的上传/下载进度发生改变
        public static final int MESSAGE_MEDIA_DOWNLOADED = 6 + BASE; // 接收者已下载消息媒体
        public static final int MESSAGE_FORWARD_RESULT = 7 + BASE; // 消息转发的结果反馈
    }

    /**
     * 好友部分
     */
    public class FriendMsgType
    {
        /**
         * Values are not in declaration order: the blacklist result is BASE + 3 and the
         * follower-list result BASE + 2. Offsets 1–14 are all used, so a new code takes 15 or
         * above.
         */
        private static final int BASE = 24576;
        public static final int GET_FRIENDS_LIST_RESULT = BASE + 1; // 获取好友列表返回结果
        public static final int GET_BLACK_LIST_RESULT = BASE + 3; // 获取黑名单列表返回结果
        public static final int GET_FOLLOWERS_LIST_RESULT = BASE + 2; // 获取follower列表返回结果
        public static final int ADD_FRIEND_RESULT = BASE + 4; // 增加好友返回结果
        public static final int ADD_FOLLOWER_RESULT = BASE + 5; // 增加follower返回结果
        public static final int ADD_BLACK_RESULT = BASE + 6; // 增加黑名单返回结果
        public static final int DEL_FRIEND_RESULT = BASE + 7; // 删除好友返回结果
        public static final int DEL_FOLLOWER_RESULT = BASE + 8; // 删除follower返回结果
        public static final int DEL_BLACK_RESULT = BASE + 9; // 删除黑名单返回结果
        public static final int FRIEND_ATTENTION_RESULT = BASE + 10; // 关注返回结果
        public static final int GET_NEAR_FRIENDS_SUCCESS = BASE + 11; // 获取附近人成功
        public static final int GET_NEAR_FRIENDS_ERROR = BASE + 12; // 获取附近人错误
        public static final int SEARCH_USER_SUCCESS = BASE + 13; // 搜索用户成功
        public static final int SEARCH_USER_ERROR = BASE + 14; // 搜索用户错误
    }

    public class BluetoothMsgType
    {
        /**
         * 32768 is 2^15, the highest base here; with offsets up to 24, the codes run to 32792.
         */
        private static final int BASE = 32768;

        // pad收到的消息
        /** 判断邀请方的蓝牙连接成功，出结果 */
        public static final int GET_BLUETOOTH_DEVICE_RESULT = BASE + 1;

        /** 找到蓝牙服务结果 */
        public static final int SERVICE_DISCOVER_RESULT = BASE + 2;

        /** 服务断开的信息 */
        public static final int DISCONNECT_RESUL = BASE + 3;

        /** 连接上设备 */
        public static final int CONNECT_RESULT = BASE + 4;

        /** 写操作返回 */
        public static final int CHARACT_WRITE = BASE + 5;

        /** 读操作返回 */
        public static final int CHARACT_READ = BASE + 6;

        /** 收到邀请方的蓝牙连接请求 */
        public static final int RECEIVED_INVITE_BLE_REQUEST = BASE + 7;

        /** 收到邀请方的蓝牙连接回应 */
        public static final int RECEIVED_INVITE_BLE_RESULT = BASE + 8;

        /** 收到AddLover请求响应 */
        public static final int RECEIVED_ADD_LOVER_RESULT = BASE + 9;

        /** 收到分手请求 */
        public static final int RECEIVED_BREAKUP_LOVER_REQUEST = BASE + 10;

        /** 收到邀请方发来的添加伴侣请求 */
        public static final int RECEIVED_ADD_LOVER_REQUEST = BASE + 11;

        /** 收到通知：伴侣上线了 */
        public static final int RECEIVED_ADD_LOVER_ONLINE = BASE + 12;

        /** 收到通知：伴侣下线了 */
        public static final int RECEIVED_BREAKUP_LOVER_ONLINE = BASE + 13;

        /** 收到分手结果 */
        public static final int RECEIVED_BREAKUP_LOVER_RESULT = BASE + 14;

        /** 绑定蓝牙设备结果 */
        public static final int BIND_BLE_RESULT = BASE + 15;

        /**
         * UNBIND_BLE_RESULT is BASE + 17 while RECEIVED_BLE_STATUS below is BASE + 16, so
         * declaration order again differs from numeric order. Offsets 1–24 are all taken.
         */
        public static final int UNBIND_BLE_RESULT = BASE + 17;

        public static final int RECEIVED_BLE_STATUS = BASE + 16;

        public static final int RECEVIED_EXIT_MASSAGE = BASE + 18; // 重连成功后发送退出延长消息

        public static final int RECEVIDE_USER_ONLINE_STATUS = BASE + 19; // 用户在线状态回传

        public static final int REFRESH_APP_MAIN_MASSAGE_TOP = BASE + 20; // APP
                                                                          // 主界面刷新消息界面

        public static final int RECEIVED_OTHER_BLE_CONNECTION_NOTIFY = BASE + 21;

        public static final int RECEIVED_OTHER_BLE_CONNECTION_DEV = BASE + 22;

        public static final int RECEIVED_BIND_UNBIND_DEV_NOFIFY = BASE + 23;

        /**
         * Highest code in the file at 32792; a new Bluetooth code would use BASE + 25.
         */
        public static final int RECEIVED_CANCLE_INVITER = BASE + 24;
    }
}
