/*
 * Holds integer result codes as compile-time constants. General outcomes (success, unknown,
 * network, cancelled) sit at zero or below. There is one login authorization failure, three
 * reasons an IM connection closed, and a nested group of friend-related error codes.
 */
package com.lanvato.underwear.protocol;

public class ErrorCodeConstants {
	public static final int ERROR_NET = -2;
	public static final int ERROR_UNKNOW = -1;
	public static final int SUCCESS = 0;
	public static final int CANCELLED = -3;

	public static final int LOGIN_ERROR_NOT_AUTHORIZED = 10;

	public static final int IM_DISCONNECTED_NORMAL = 1;// 网络连接正常关闭
	public static final int IM_DISCONNECTED_PASSIVELY = 2;// 被动的关闭网络
	public static final int IM_DISCONNECTED_CONFLICTING = 3;// 有账号异地登录的问题

	public class FriensCode {
		public static final int FRIEND_ATTENTION_ERRORCODE_100 = 100;
		public static final int FRIEND_ATTENTION_ERRORCODE_101 = 101;
		public static final int FRIEND_FOLLOWER_LIST_ERRORCODE_300 = 300;
		public static final int FRIEND_FOLLOWER_LIST_ERRORCODE_400 = 400;// 拉取粉丝列表失败
	}
}
