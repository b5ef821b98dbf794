/*
 * Groups app-wide constants into nested classes by purpose: startup and update-check timing,
 * Bluetooth service identifiers, request codes for activity results and photo picks, and string
 * keys for edited profile fields and chat message results. The nested classes are inner rather
 * than static, but every member is a compile-time constant, so code reads them as
 * GlobalConstants.X.NAME without any outer instance.
 */
package com.lanvato.underwear.common;

/**
 * 全局常量类
 */
public class GlobalConstants
{
    public final static long LAUNCHER_TIME = 2000; // 启动画面的停留时间
    /**
     * Computed in int arithmetic: 1000 × 60 × 60 × 24 = 86,400,000, one day counted in
     * milliseconds. That is well below Integer.MAX_VALUE, so nothing overflows before the value
     * widens to long.
     */
    public final static long UPDATE_DIALOG_INTERVAL = (1000 * 60 * 60 * 24); // 弹出升级对话框的间隔时间
    public static final String CHECK_UPDATE_TIME_KEY = "check_update_time_key"; // 记录检测结束时的键

    public class BluetoothConstants
    {
        /**
         * Written as a full 128-bit UUID string. The CHARACTERISTIC_* values below hold only the
         * leading eight hex digits of such a string, so they can match only the first group of a
         * full UUID.
         */
        public static final String UUID_SERVICE_DATA = "0000fff0-0000-1000-8000-00805f9b34fb";
        public static final String CHARACTERISTIC_F1 = "0000fff1";
        public static final String CHARACTERISTIC_F2 = "0000fff2";
        public static final String CHARACTERISTIC_F3 = "0000fff3";
        public static final String CHARACTERISTIC_F4 = "0000fff4";
        public static final String CUSTOM_MASSAGE_TIP = "custom_massage_tip";
    }

    public class ActivityForResultCode
    {
        /**
         * Codes 21–25 do not overlap PhotoRequestCode's 2–11, so one result handler can tell every
         * request apart by its code alone; a new code should avoid both ranges.
         */
        public final static int REQUEST_CODE_EDIT_NICK_MYHOME = 21;// 编辑昵称
        public final static int REQUEST_CODE_EDIT_SIGNATURE_MYHOME = 22;// 编辑签名
        public final static int REQUEST_CODE_EDIT_PLACE = 23;// 编辑地址
        public final static int REQUEST_CODE_SETTING_LOCATION = 24;// 位置设置
        public final static int REQUEST_CODE_FILTER_DATA = 25;// 查询回传
    }

    public class PhotoRequestCode
    {
        /**
         * Photo codes come in pairs per screen: even values take a photo and odd values pick from
         * the album, e.g. 6 and 7 for the avatar.
         */
        public static final int ACTIVITY_RESULT_TAKE_PHOTO_CHAT = 2; // 聊天时候拍照
        public static final int ACTIVITY_RESULT_SELECT_PICTURE_CHAT = 3; // 聊天时候从相册选图
        public static final int ACTIVITY_RESULT_TAKE_PHOTO_ADD_ALBUM_MYHOME = 4; // 增加相册时拍照
        public static final int ACTIVITY_RESULT_SELECT_PICTURE_ADD_ALBUM_MYHOME = 5; // 增加相册时从相册选图
        public static final int ACTIVITY_RESULT_TAKE_PHOTO_AVATAR_MYHOME = 6; // 个人头像拍照
        public static final int ACTIVITY_RESULT_SELECT_PICTURE_AVATAR_ALBUM_MYHOME = 7; // 个人头像从相册选图
        public static final int ACTIVITY_RESULT_TAKE_PHOTO_AVATAR_REGISTER = 8; // 注册时拍照
        public static final int ACTIVITY_RESULT_SELECT_PICTURE_AVATAR_REGISTER = 9; // 注册时从相册选图
        public static final int ACTIVITY_RESULT_TAKE_PHOTO_LOVER_BACKGROUND = 10; // 情侣空间封面拍照
        public static final int ACTIVITY_RESULT_SELECT_PICTURE_LOVER_BACKGROUND = 11; // 情侣空间封面从相册选图
    }

    /**
     * 这个类专门记录发生更改的详细用户信息的键值
     */
    public class VCardKey
    {
        public static final String EDIT_VCARD_AVATAR_KEY = "edit_vcard_avatar_key";
        public static final String EDIT_VCARD_NICK_KEY = "edit_vcard_nick_key";
        public static final String EDIT_VCARD_SEX_KEY = "edit_vcard_sex_key";
        public static final String EDIT_VCARD_EMAIL_KEY = "edit_vcard_email_key";
    }

    /**
     * 消息回传参数定义
     */
    public class ChatMessageKey
    {
        // 消息的发送结果的回传参数
        public final static String SEND_MESSAGE_RESULT_SUCCESS = "send_message_result_success";
        public final static String SEND_MESSAGE_RESULT_DATA = "send_message_data";
        public final static String SEND_MESSAGE_ERRCODE = "send_message_errcode";

        // 转发消息的结果参数
        public final static String FORWARD_MESSAGE_RESULT_SUCCESS = "send_message_result_success";
        public final static String FORWARD_MESSAGE_RESULT_DATA = "send_message_data";
        public final static String FORWARD_MESSAGE_ERRCODE = "send_message_errcode";

        // 消息状态发生改变
        public final static String MESSAGE_STATUS_CHANGED_STATUS = "message_status_changed_status";
        public final static String MESSAGE_STATUS_CHANGED_SESSIONID = "message_status_changed_sessionid";

        // 接收者已下载
        public final static String MESSAGE_MEDIA_DOWNLOADED_DOWNLOAD = "message_media_downloaded_download";
        public final static String MESSAGE_MEDIA_DOWNLOADED_MESSAGEID = "message_media_downloaded_messageid";

        // 消息进度变化
        public final static String MESSAGE_PROGRESS_CHANGED_MESSAGEID = "message_progress_changed_messageid";
        /**
         * Used alongside MESSAGE_PROGRESS_CHANGED_MESSAGEID, so one message's id and its new
         * progress travel together.
         */
        public final static String MESSAGE_PROGRESS_CHANGED_PROGRESS = "message_progress_changed_progress";
    }
}
