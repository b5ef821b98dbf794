/*
 * Handles account sign-in, sign-up, logout and password changes over one shared XMPP client, and
 * HTTP requests for third-party accounts, verification codes and phone password resets. Public
 * methods set up state and start an operation on the client or a request. Results come back
 * asynchronously through clientListener or the request callbacks, which update connectionStatus,
 * hasBeenLogined and the stored account, then report outward through sendMessage or sendIntent.
 * The account field is shared state: login, register and relogin set it before the client acts,
 * and the listener saves it to the database only after the server confirms. A successful login is
 * followed by resource binding, which opens the per-user database and sends presence.
 */
package com.lanvato.underwear.logic.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvato.core.infrastructure.crypto.DES;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.XmppSessionContext;
import com.lanvato.underwear.App;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.logic.base.BoogieLogic;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.account.FindMobilePhoneResult;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.model.account.ThirdPartAccountResult;
import com.lanvato.underwear.model.account.WeChatAccessToken;
import com.lanvato.underwear.model.account.WeChatUserInfo;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.model.user.UserProfileManager;
import com.lanvato.underwear.protocol.http.DownloadImageRequest;
import com.lanvato.underwear.protocol.http.FindMobilePhonePwdRequest;
import com.lanvato.underwear.protocol.http.GeneratorVerifyRequest;
import com.lanvato.underwear.protocol.http.GetWechatTokenRequest;
import com.lanvato.underwear.protocol.http.GetWechatUserInfoRequest;
import com.lanvato.underwear.protocol.http.RegistPhoneAccountRequest;
import com.lanvato.underwear.protocol.http.ThirdAccountRequest;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;
import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.net.base.ProtocolType;
import com.renritor.platform.utils.Logger;

import java.util.ArrayList;

/**
 * 关于账号相关的所有操作逻辑
 * 
 */
public class AccountLogic extends BoogieLogic {

	// 日志标签
	public static final String TAG = AccountLogic.class.getSimpleName();

	private Context context;
	// 账号
	private Account account;

	// IM"连接状态"
	private IMConnectionStatus connectionStatus = IMConnectionStatus.Disconnect;

	// 是否已做过登录
	private boolean hasBeenLogined = false;

	// 正在修改的新密码
	private String newPwd;

	// xmpp客户端
	private IMXmppClient xmppClient;

	/**
	 * Takes the process-wide IMXmppClient instance and routes its events to clientListener, so
	 * every connection, login, bind, register and password result for this logic arrives in the
	 * listener at the bottom.
	 */
	public AccountLogic(Context context) {
		super(context);
		this.context = context;

		xmppClient = IMXmppClient.getInstance();
		// Field initializers run after super() and before the rest of the constructor body, so
		// clientListener is already assigned when it is handed to the client here.
		xmppClient.setClientListener(clientListener);
	}

	// // // // // // // // // // // // // // // // // // // 提供给外部调用的接口

	/**
	 * 获取当前帐号
	 * 
	 * @return
	 */
	public Account getCurrentAccount() {
		// Null before any login, register or relogin, and again after cleanCache or logout.
		return this.account;
	}

	/**
	 * 得到最后登录的那个账号
	 * 
	 * @return
	 */
	public Account getLastLoginAccount() {
		// Null when nothing is stored, for example after cleanCache has deleted the account row.
		Account account = DBManager.getInstance().getAccountDbOperator()
				.getLastUserAccount();
		return account;
	}

	/**
	 * 获取连接状态
	 * 
	 * @return
	 */
	public IMConnectionStatus getConnectionStatus() {
		return connectionStatus;
	}

	/**
	 * 是否已登录过了
	 * 
	 * @return
	 */
	public boolean hasBeenLogined() {
		return hasBeenLogined;
	}

	/**
	 * 进行重连，没有当前账号时读取最后登录的账号
	 */
	public synchronized void relogin() {

		// Falls back to the stored account when the in-memory one was cleared, and gives up
		// without touching the client if none is stored either.
		if (account == null) {
			Logger.w(TAG, "没账号就重读吧");
			account = getLastLoginAccount();
			if (account == null) {
				Logger.w(TAG, "重读还是没账号，没法重连了");
				return;
			}
		}

		// The password is always masked in the log and only the identity is printed.
		Logger.i(TAG, String.format("我要重连[%s, %s]", account.getIdentify(),
				"******"));
		// Server info is re-read from the net logic on every connect so the client uses the
		// current IM server, and it must be set before login starts.
		xmppClient.setServerInfo(App.getInstance().getLogicManager()
				.getNetLogic().getAppServerInfo().getImServer());
		xmppClient.login(account);
	}

	/**
	 * 登录逻辑
	 * 
	 * @param account
	 */
	public synchronized void login(Account account) {

		Logger.i(TAG, String.format("我要登录[%s, %s]", account.getIdentify(),
				"******"));

		// Stored before connecting so onLoginResult can save exactly this account once the server
		// accepts it; nothing is written to the database here.
		this.account = account;

		xmppClient.setServerInfo(App.getInstance().getLogicManager()
				.getNetLogic().getAppServerInfo().getImServer());
		xmppClient.login(account);

	}

	/**
	 * 注销
	 * 
	 */
	public synchronized void logout() {
		Logger.i(TAG, "我要注销");
		// Cleared before closing so later code checking hasBeenLogined does not treat the closing
		// session as logged in.
		hasBeenLogined = false;
		xmppClient.close();

		// Also sets account to null, so a later relogin falls back to getLastLoginAccount.
		cleanCache();
	}

	/**
	 * 清除所有当前用户的数据
	 */
	public void cleanCache() {
		// Resets both the in-memory profile and the persisted one to an empty User, empties the
		// saved device list and deletes the stored account.
		App.getInstance().getLogicManager().getUserLogic().setMyProfile(new User());
		UserProfileManager.saveMyProfile(new User());
		UserProfileManager.saveDevlist(new ArrayList<>());
		DBManager.getInstance().getAccountDbOperator().deleteAccount();
		account = null;
	}


	/**
	 * 绑定资源
	 */
	public void bindresouce() {
		// Binding needs a live connection; onLoginResult calls this right after a successful
		// login.
		if (xmppClient.isConnected()) {
			xmppClient.bindResource();
		}
	}

	/**
	 * 注册
	 * 
	 * @param username
	 */
	public void register(AccountType type, final String username,
			final String psd, String nick, String email) {
		Logger.i(TAG, String.format("我要注册[%s,%s, %s, %s, %s]", type.toString(),
				username, "******", nick, email));

		// A fresh account replaces any current one so onRegisterResult can save these credentials
		// when the server accepts them.
		account = new Account();
		account.setType(type);
		account.setIdentify(username);
		account.setPassword(psd);

		xmppClient.setServerInfo(App.getInstance().getLogicManager()
				.getNetLogic().getAppServerInfo().getImServer());
		xmppClient.register(username, psd, nick, email);
	}

	/**
	 * 请求发送心跳包
	 */
	public void requestHeartBeat() {
		// When not connected no ping is sent and onPing never fires.
		if (xmppClient.isConnected()) {
			xmppClient.requestPing();
		}
	}

	/**
	 * 修改密码请求
	 * 
	 * 需要当前有登录用户
	 * 
	 * @param u
	 *            当前登录用户
	 * @param newPwd
	 *            新密码
	 */
	public void changePwd(User u, String newPwd) {
		// When not connected nothing is sent and no result message follows.
		if (xmppClient.isConnected()) {
			Logger.i(TAG,
					String.format("修改密码：旧密码(%s)-->新密码(%s)",
							"******", "******"));
			// Kept so onChangePwdResult can apply the new password to the account after the server
			// confirms.
			this.newPwd = newPwd;
			xmppClient.changePwdRequest(u, newPwd);
		}
	}

	/**
	 * 第三方账号的帐号检查
	 */
	public void thirdAccountCheck(AccountType type, String openid, int operator) {

		// SUCCESS with result.isSuccess() forwards the result under 4106. A failed result or ERROR
		// sends null instead, and any other event sends nothing.
		ThirdAccountRequest request = new ThirdAccountRequest(
				new IReturnCallback<ThirdPartAccountResult>() {
					@Override
					public void onReturn(ProtocolType.ResponseEvent event,
							ThirdPartAccountResult result) {
						switch (event) {
						case SUCCESS:
							if (result.isSuccess()) {
								sendMessage(4106, result);
							} else {
								sendMessage(4106, null);
							}
							break;

						case ERROR:
							sendMessage(4106, null);
							break;

						default:
							break;
						}
					}
				});

		request.openId = openid;
		request.source = type.getValue();
		// Zero means the request's operator field is left as the request class sets it.
		if (operator != 0) {
			request.operator = operator;
		}

		request.exec("openUser");
	}

	/**
	 * 微信登录的token换取
	 */
	public void getWechatToken(String code) {

		// Only SUCCESS is forwarded under 4108. Any other event produces no message, so a caller
		// waiting for it hears nothing on failure.
		GetWechatTokenRequest request = new GetWechatTokenRequest(
				new IReturnCallback<WeChatAccessToken>() {
					@Override
					public void onReturn(ProtocolType.ResponseEvent event,
							WeChatAccessToken result) {
						switch (event) {
						case SUCCESS:
							sendMessage(4108, result);
							break;

						default:
							break;
						}
					}
				});

		request.appid = "YOUR_WECHAT_APP_ID";
		request.code = code;
		// The authorization code is exchanged using the OAuth 2.0 authorization-code grant.
		request.grant_type = "authorization_code";
		request.secret = "YOUR_WECHAT_APP_SECRET";

		request.exec(null);
	}

	/**
	 * 微信登录的用户信息换取
	 */
	public void getWechatUserInfo(String token, String openid) {

		// Same pattern as the token request: only SUCCESS produces a 4109 message.
		GetWechatUserInfoRequest request = new GetWechatUserInfoRequest(
				new IReturnCallback<WeChatUserInfo>() {
					@Override
					public void onReturn(ProtocolType.ResponseEvent event,
							WeChatUserInfo result) {
						switch (event) {
						case SUCCESS:
							sendMessage(4109, result);
							break;

						default:
							break;
						}
					}
				});

		request.access_token = token;
		request.openid = openid;

		request.exec(null);
	}

	/**
	 * 下载第三方账号的头像
	 */
	public void getThirdAccountAvatar(String avatarUrl, String savePath) {
		// Each download gets a new millisecond-based file name, so avatars never overwrite each
		// other; savePath "/a" at millis 1234 becomes "/a/1234.png".
		savePath += "/" + System.currentTimeMillis() + ".png";

		Logger.i(TAG, String.format("开始下载多媒体文件%s, 保存到%s", avatarUrl, savePath));

		// A constructor failure is reported like onFailed, with an empty path under 4110, so the
		// receiver tells failure from success by the empty string.
		DownloadImageRequest request = null;
		try {
			request = new DownloadImageRequest(avatarUrl, savePath);
		} catch (Exception e) {
			Logger.w(TAG, String.format("多媒体文件%s下载失败, 原因: %s", avatarUrl, e));
			sendMessage(4110, "");
			return;
		}
		request.requestAsync(new DownloadImageRequest.Callback() {
			@Override
			public void onSuccess(DownloadImageRequest sender, String filePath) {
				Logger.i(TAG, String.format("多媒体文件%s下载成功, 保存路径: %s", sender.getUrl(),
						filePath));
				sendMessage(4110, filePath);
			}

			@Override
			public void onProcessing(DownloadImageRequest sender,
					long processedSize, long totalSize) {
				// Division is done in double and then scaled to percent, for example 512 of 2048
				// bytes gives 25.0. The value is only logged.
				float progress = (float) ((double) processedSize / (double) totalSize) * 100;
				Logger.i(TAG, String.format("更新下载进度：%s /100", progress));
			}

			@Override
			public void onFailed(DownloadImageRequest sender, int errCode) {
				Logger.i(TAG, String.format("多媒体文件%s下载失败, 原因: %s", sender.getUrl(),
						errCode));

				sendMessage(4110, "");
			}

			@Override
			public void onCancelled(DownloadImageRequest sender) {
				// Cancellation only logs and sends no 4110 message.
				Logger.i(TAG, String.format("已取消下载多媒体文件%s", sender.getUrl()));
			}
		});
	}

	/**
	 * 获取验证码请求
	 * 
	 * @param phone
	 */
	public void getVerifyRequest(String phone, int operator) {
		// The endpoint path is appended to the funcode base URL from the current app server info.
		String url = App.getInstance().getLogicManager().getNetLogic()
				.getAppServerInfo().getFuncodeUrl()
				+ "/funcode/core/phoneVerify.geneVerifyCode.do";
		GeneratorVerifyRequest request = new GeneratorVerifyRequest(url, phone,
				operator);
		request.requestAsync(new GeneratorVerifyRequest.Callback() {

			@Override
			public void onSuccess(GeneratorVerifyRequest sender, String phone) {
				// Only true or false is reported under 4111; the returned phone is not passed on.
				sendMessage(4111, true);
			}

			@Override
			public void onFailed(GeneratorVerifyRequest sender, int errCode) {
				sendMessage(4111, false);
			}
		});
	}

	/**
	 * Requests a code with operator 1, the same operator registPhoneAccount sends.
	 */
	public void getVerfiy2Regist(String phone) {
		getVerifyRequest(phone, 1);
	}

	/**
	 * Same request with operator 2.
	 */
	public void getVerfiy2EditPwd(String phone) {
		getVerifyRequest(phone, 2);
	}

	/**
	 * 使用手机号注册账号(请求)
	 */
	public void registPhoneAccount(AccountType type, String phone, String code) {

		// Unlike thirdAccountCheck, SUCCESS forwards the result without checking isSuccess(), and
		// ERROR sends null.
		RegistPhoneAccountRequest request = new RegistPhoneAccountRequest(
				new IReturnCallback<ThirdPartAccountResult>() {
					@Override
					public void onReturn(ProtocolType.ResponseEvent event,
							ThirdPartAccountResult result) {
						switch (event) {
						case SUCCESS:
							sendMessage(4114, result);
							break;
						case ERROR:
							sendMessage(4114, null);
							break;

						default:
							break;
						}
					}
				});

		request.openId = phone;
		request.source = type.getValue();
		request.operator = 1;
		request.code = code;

		request.exec("openUser");
	}

	/**
	 * 编辑手机密码
	 * 
	 * @param phone
	 * @param pwd
	 * @param verfiy
	 */
	public void editMobilePhonePwd(String phone, String pwd, String verfiy) {

		// Only SUCCESS is forwarded under 4113; other events produce no message.
		FindMobilePhonePwdRequest request = new FindMobilePhonePwdRequest(
				new IReturnCallback<FindMobilePhoneResult>() {
					@Override
					public void onReturn(ProtocolType.ResponseEvent event,
							FindMobilePhoneResult result) {
						switch (event) {
						case SUCCESS:
							sendMessage(4113, result);
							break;

						default:
							break;
						}
					}
				});

		request.addHeaderParam("passWord", pwd);

		// 加密手机号和验证码
		try {
			// Phone and code are joined as "phone,code", for example "123,456", before encryption.
			// If encryption throws, the request still goes out without an enCode header.
			String enCode = DES.encryptDES(
					String.format("%s,%s", phone, verfiy),
					"YOUR_DES_KEY_1", "YOUR_DES_KEY_2");
			request.addHeaderParam("enCode", enCode);
		} catch (Exception e) {
			e.printStackTrace();
		}

		request.exec(null);
	}
	
	
	
	// // // // // // // // // // // // // // // // // // // xmpp客户端监听
	
	private IMXmppClientListener clientListener = new IMXmppClientListener() {
		/**
		 * 正在连接到XMPP服务器
		 */
		@Override
		public void onConnecting() {
			Logger.i(TAG, "正在连接XMPP服务器");
			// Moving off Disconnect here is what lets later failure and disconnect events be
			// broadcast.
			connectionStatus = IMConnectionStatus.Connecting;
		}

		/**
		 * 已连接到XMPP服务器
		 */
		@Override
		public void onConnected() {
			Logger.i(TAG, "成功连接XMPP服务器");
			// Receivers learn of the connection only through this broadcast action.
			connectionStatus = IMConnectionStatus.Connected;

			Intent intent = new Intent(
					"boogie_funcode_response_im_connected");
			sendIntent(intent);
		}

		/**
		 * 无法连接到XMPP
		 */
		@Override
		public void onConnectFailed() {
			// A failure is broadcast only when the status had left Disconnect, so repeated
			// failures produce one broadcast. A failure before onConnecting ever fires, while
			// still in the initial state, is silent.
			if (connectionStatus == IMConnectionStatus.Disconnect) {
				return;
			}
			Logger.w(TAG, "无法连接XMPP服务器");
			connectionStatus = IMConnectionStatus.Disconnect;

			Intent intent = new Intent(
					"boogie_funcode_response_im_connection_failed");
			sendIntent(intent);
		}

		@Override
		public void onDisconnected(int status) {
			// Same guard: only the first disconnect after a connect is broadcast, carrying the
			// client's status code.
			if (connectionStatus == IMConnectionStatus.Disconnect) {
				return;
			}
			Logger.w(TAG, String.format("与服务器链接断开了 : %s", status));
			connectionStatus = IMConnectionStatus.Disconnect;

			Intent intent = new Intent(
					"boogie_funcode_response_im_disconnected");
			intent.putExtra("status", status);
			sendIntent(intent);
		}

		@Override
		public void onConnectConflict(String sid) {
			// Conflicts arriving while already disconnected are ignored, as in the two handlers
			// above.
			if (connectionStatus == IMConnectionStatus.Disconnect) {
				return;
			}

			Logger.i(TAG, String.format("账号冲突了? [sid:%s]", sid));
			// A matching stream id means the conflict names this session itself, so it is ignored.
			// An empty sid or a missing session context is treated as a real conflict.
			if (!TextUtils.isEmpty(sid)) {
				XmppSessionContext context = xmppClient.getSessionContext();
				if (context != null) {
					String curSid = xmppClient.getSessionContext()
							.getStreamId();
					if (sid.equals(curSid)) {
						Logger.i(TAG, "自己踢自己？不管了");
						return;
					}
				}
			}

			connectionStatus = IMConnectionStatus.Disconnect;

			Intent intent = new Intent(
					"boogie_funcode_response_im_disconnected");
			// The conflict reuses the disconnected broadcast action with status 3.
			intent.putExtra("status", 3);
			sendIntent(intent);
		}

		@Override
		public void onPing() {
			// This callback only ever reports success=true.
			Logger.i(TAG, "ping服务器成功");

			Intent intent = new Intent(
					"boogie_funcode_response_ping_result");
			intent.putExtra("success", true);
			sendIntent(intent);
		}

		/**
		 * 登录结果
		 * 
		 * @param success
		 * @param errCode
		 */
		@Override
		public void onLoginResult(boolean success, int errCode) {

			// On success, 4097 is not sent here but after binding in onBindResult. On failure,
			// 4097 carries errCode and the connection is closed.
			if (success) {
				Logger.i(TAG, "登录成功");
				hasBeenLogined = true;

				// 入库当前的Account到数据库
				DBManager.getInstance().getAccountDbOperator()
						.saveAccount(account);

				bindresouce();
			} else {
				Logger.i(TAG, String.format("登录失败[%s]", errCode));

				sendMessage(4097, errCode);

				xmppClient.close();
			}

		}

		/**
		 * 绑定资源结果
		 * 
		 * @param success
		 * @param jid
		 * @param errCode
		 */
		@Override
		public void onBindResult(boolean success, Jid jid, int errCode) {
			if (success) {
				Logger.i(TAG, String.format("登录后绑定成功[jid：%s]", jid));
				// The per-user database is keyed by the bound jid's username and is opened before
				// any user data is written.
				DBManager.getInstance().openUserDb(jid.getUsername());
				
				// 发送上线状态
				xmppClient.sendPriorityPresence();
				
				App.getInstance().getLogicManager().getUserLogic().getMe()
						.setJid(jid);
				
				// A nick saved in PlatformConfig makes the bound user's vCard get updated from the
				// saved nick, email and sex.
				String nick = PlatformConfig
						.getString("edit_vcard_nick_key");
				
				if(!TextUtils.isEmpty(nick)) {
					String email = PlatformConfig
							.getString("edit_vcard_email_key");
					String sex = PlatformConfig
							.getString("edit_vcard_sex_key");
					
					User user = new User();
					user.setJid(jid);
					user.setNick(nick);
					user.setEmail(email);
					user.setGender(Gender.parseFrom(sex));
					App.getInstance().getLogicManager().getUserLogic().register2EditVCard(user);
				}
			} else {
				Logger.i(TAG,
						String.format("登录绑定失败[errCode: %s]", errCode));
				xmppClient.close();
			}

			// The vCard request and the 4097 message run whether binding succeeded or failed, so
			// receivers must tell the outcome from errCode.
			App.getInstance().getLogicManager().getUserLogic().requestMyVCard();
			
			sendMessage(4097, errCode);
		}

		/**
		 * 注册结果
		 * 
		 * @param success
		 * @param errCode
		 */
		@Override
		public void onRegisterResult(boolean success, int errCode) {
			Logger.i(
					TAG,
					String.format("注册结果返回success(%s),errCode(%s)", success,
							errCode));
			if (success) {
				// Saves the account built in register, whose identity and password match the
				// registration.
				DBManager.getInstance().getAccountDbOperator()
						.saveAccount(account);
			}

			sendMessage(4098, errCode);
		}

		/**
		 * 修改密码结果
		 */
		@Override
		public void onChangePwdResult(boolean isOk) {
			Logger.i(TAG, String.format("修改登录密码成功否（%s）", isOk));
			// On success the account built by login or register gets the password stored by
			// changePwd, so account must not have been cleared in between.
			if (isOk) {
				// 之后的重连和启动用新密码登录
				account.setPassword(newPwd);
				DBManager.getInstance().getAccountDbOperator().saveAccount(account);
			}

			// The outcome is reported under 12294 whether or not the change succeeded.
			sendMessage(12294, isOk);
		}
	};
}
