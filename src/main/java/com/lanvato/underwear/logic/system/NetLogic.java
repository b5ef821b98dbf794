/*
 * Tracks whether the network is up and holds the app server addresses, which a dispatcher request
 * refreshes. NetworkMonitor events go to changeNetworkState, which records the flag and announces
 * it as both a handler message and a broadcast intent. startConnectDispatcher writes the first
 * dispatcher entry into the shared appServerInfo, saves it to the database and then signals
 * success or failure. The URL builders, isNeedUpdate and the update dialog all read that object,
 * so they see the configured defaults until the dispatcher answers. downLoadNewApk starts the
 * download service only while isDownLoading is false.
 */
package com.lanvato.underwear.logic.system;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanvato.core.infrastructure.device.monitor.NetworkMonitor;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.build.ProjectConfigure;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.logic.base.BoogieLogic;
import com.lanvato.underwear.model.system.AppServerInfo;
import com.lanvato.underwear.model.system.Dispatcher;
import com.lanvato.underwear.model.system.DispatcherResult;
import com.lanvato.underwear.model.system.LocactionBeanResult;
import com.lanvato.underwear.model.system.LocationBean;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.http.GetDispatcherRequest;
import com.lanvato.underwear.protocol.http.UpLoadLocationRequest;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.utils.FormatTools;
import com.lanvato.underwear.ui.app.utils.NetworkUtils;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView;
import com.lanvato.underwear.ui.service.DownloadService;
import com.renritor.platform.api.base.IReturnCallback;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.net.base.ProtocolType;
import com.renritor.platform.utils.Logger;

/**
 * 网络管理逻辑
 * 
 */
public class NetLogic extends BoogieLogic {

	private static final String TAG = NetLogic.class.getSimpleName();

	/** 网络是否可用 **/
	private boolean isNetworkAvailable = false;
	/** 网络状态监听实例 **/
	private NetworkMonitor networkMonitor;
	/** 应用服务器地址信息 **/
	private AppServerInfo appServerInfo = ProjectConfigure.DEFAULT_APP_SERVER;

	/**
	 * Kept for the network check in upLoadLocationRequest; the same context also goes to the
	 * superclass and the monitor.
	 */
	private Context context;

	public NetLogic(Context context) {
		super(context);
		this.context = context;
		// onNetworkEventListener is declared further down, but field initializers run before the
		// constructor body, so it is already non-null here; events arrive only after
		// startNetMonitor.
		networkMonitor = new NetworkMonitor(context);
		networkMonitor.setListener(onNetworkEventListener);
		
	}

	public boolean isNetworkAvailable() {
		return isNetworkAvailable;
	}

	public AppServerInfo getAppServerInfo() {
		return appServerInfo;
	}

	/** 加载默认配置 **/
	public void loadDefaultServerInfo() {
		appServerInfo = ProjectConfigure.DEFAULT_APP_SERVER;
	}

	/** 上传流媒体的路径 **/
	public String getMediaUploadServlet() {
		// With a media server base of X, the result is "X/MMedia/uploadServlet"; a null base
		// becomes the text "null".
		String http = String.format("%s/%s", appServerInfo.getMediaServerUrl(),
				"MMedia/uploadServlet");
		return http;
	}

	/** 获取附近用户的请求地址 **/
	public String getHttpGetNearUserUrl() {
		// The base is the funcode server URL, because startConnectDispatcher stores the same value
		// into both fields.
		String http = String.format("%s/%s",
				appServerInfo.getHttpGetNearUserUrl(),
				"funcode/core/location.nearbyUser.do");
		return http;
	}

	/** 根据fileID格式化下载多媒体文件地址 **/
	public String formatMediaUrl(String fileid) {
		// The file id is appended as given after a single slash, with no encoding.
		String http = String.format("%s/%s",
				appServerInfo.getMediaActionUrl(), fileid);
		return http;
	}

	/** 获取删除多媒体文件的地址 **/
	public String getDeletMediaUrl() {
		String http = String.format("%s/%s",
				appServerInfo.getMediaServerUrl(),
				"MMedia/core/fileManager.deleteFile.do");
		return http;
	}

	/** 开始网络监测 **/
	public void startNetMonitor() {
		networkMonitor.startMonitor();
	}

	/** 结束网络监测 **/
	public void stopNetMonitor() {
		networkMonitor.stopMonitor();
	}

	/**
	 * 更改当前连接网路状态，并发送广播，通知UI以及其他消息处理事件
	 * 
	 * @param isAvailable
	 *            是否可用
	 */
	private synchronized void changeNetworkState(boolean isAvailable) {
		// Both monitor callbacks end here; synchronized stops concurrent calls from interleaving
		// the flag write with the two notifications.
		isNetworkAvailable = isAvailable;

		Logger.i(TAG, String.format("网络状态变变变 : %s", (isAvailable ? "可用" : "不可用")));

		// 发送message通知
		sendMessage(WHAT_NETWORK_CHANGED, isAvailable);

		// 发送广播
		Intent intent = new Intent("boogie_funcode_response_network_changed");
		intent.putExtra("available",
				isAvailable);
		sendIntent(intent);

	}

	/**
	 * 连接分发器
	 **/
	public void startConnectDispatcher() {
		new GetDispatcherRequest(new IReturnCallback<DispatcherResult>() {

			@Override
			public void onReturn(ProtocolType.ResponseEvent type, DispatcherResult result) {

				switch (type) {
				case SUCCESS:
					if (result.isSuccess()) {

						// Only the first entry is used, so a successful reply must carry at least
						// one dispatcher or get(0) throws.
						Dispatcher disap = result.getDispathchers().get(0);
						String imser = disap.getImserver(); // im 服
						String mediaser = disap.getMediaserver();
						String mediaview = disap.getMediaView();
						long serverTime = disap.getServerTime();
						// A positive difference means the server clock is ahead: server 1,000,500
						// ms and local 1,000,000 ms gives 500.
						long dis = serverTime - System.currentTimeMillis();

						String funcodeurl = disap.getFundcodeServier();
						String version = result.getAppVersion();
						String versionUrl = result.getAppUpdateUrl();

						Logger.i(
								TAG,
								String.format(
										"分发器连接成功，funcode服务器(%s),IM服务器（%s）,多媒体服务器（%s）,多媒体浏览服务器（%s）,版本号(%s),服务器时间（%s）,时间差（%s）,最新包更新地址（%s）",
										funcodeurl, imser, mediaser, mediaview,
										version, serverTime, dis, versionUrl));

						// Values are written into the existing object rather than replacing it, so
						// anyone holding the reference from getAppServerInfo sees them; only the
						// IM server goes through formatServer.
						appServerInfo.setImServer(FormatTools
								.formatServer(imser));
						appServerInfo.setMediaServerUrl(mediaser);
						appServerInfo.setMediaActionUrl(mediaview);
						appServerInfo.setDisparityTime(dis);
						appServerInfo.setServerTime(serverTime);
						appServerInfo.setFuncodeUrl(funcodeurl);
						appServerInfo.setHttpGetNearUserUrl(funcodeurl);
						appServerInfo.setVersion(version);
						appServerInfo.setVersionUrl(versionUrl);

						// 保存到本地数据库
						DBManager.getInstance().getAccountDbOperator()
								.saveLocalConfigure(appServerInfo);
						Logger.i(TAG, "分发器下发的服务配置已更新到数据库");
						sendEmptyMessage(WHAT_DISPATCHER_SUCCESS);

					} else {
						Logger.i(TAG, "连接分发器失败");
						sendEmptyMessage(WHAT_DISPATCHER_FAILED);
					}

					break;
				// A transport error and a reply with isSuccess false both end in
				// WHAT_DISPATCHER_FAILED; other response events send nothing.
				case ERROR:
					Logger.i(TAG, "连接分发器失败");
					sendEmptyMessage(WHAT_DISPATCHER_FAILED);
					break;
				default:
					break;
				}

			}
		}).exec(null);
	}

	/**
	 * 上传地理坐标
	 **/
	public void upLoadLocationRequest(LocationBean bean) {
		// When checkNetwork is false, nothing is sent and nothing is logged.
		if (NetworkUtils.checkNetwork(context)) {
			UpLoadLocationRequest request = new UpLoadLocationRequest(
					new IReturnCallback<LocactionBeanResult>() {
						@Override
						public void onReturn(ProtocolType.ResponseEvent type,
								LocactionBeanResult result) {
							switch (type) {
							case SUCCESS:
								if (result.isSuccess()) {
									Logger.i(
											TAG,
											String.format(
													"上传地理坐标成功，lat(%s),longit(%s)",
													bean.getLatitude(),
													bean.getLongitude()));
								} else {
									Logger.i(TAG, "上传地理坐标失败");
								}
								break;
							case ERROR:
								Logger.i(TAG, "上传地理坐标失败");
								break;
							default:
								break;
							}

						}
					});

			// The request fields are filled after the callback is built but before exec; this
			// expects a current user, since getMe's result is used without a null check.
			User me = App.getInstance().getLogicManager().getUserLogic()
					.getMe();
			String jid = me.getJid().getNode();
			String sex = me.isMale() ? "m" : "f";

			request.userId = jid;
			request.sex = sex;
			request.latitude = bean.getLatitude();
			request.longitude = bean.getLongitude();
			// The device list of the current user is reduced to its type values for the request.
			request.dev = DataFactoryUtil.formatUnderWear(me.getDevList()).getTypeValues();

			request.exec("param");
		}
	}

	/** 软件是否需要更新 **/
	public boolean isNeedUpdate() {

		boolean isneed = false;
		// A missing or empty version, as before any dispatcher success, means no update.
		if (TextUtils.isEmpty(appServerInfo.getVersion())) {
			Logger.i(TAG, "服务器版本号未获取到，不更新");
		} else {
			// This is a string comparison against "1.0", not a numeric one: "1.0.1" gives true,
			// and so does any other text, even a lower version.
			isneed = "1.0".equals(appServerInfo
					.getVersion()) ? false : true;

			Logger.i(
					TAG,
					String.format(
							"版本更新否（%s），当前版本号（%s）,服务器版本（%s）",
							isneed, "1.0",
							appServerInfo.getVersion()));

		}
		return isneed;
	}

	/**
	 * 检查版本更新，isAuto 为是否自动检测
	 **/
	public void checkAppVersion(final Activity activity,boolean isAuto) {

		

		// Neither branch calls isNeedUpdate, so the caller decides whether a newer version exists
		// before calling this.
		if (isAuto) {

			long oldTime = PlatformConfig.getLong(
					"check_update_time_key", 0);
			long nowTime = System.currentTimeMillis();
			long aa = nowTime - oldTime;

			Logger.i(
					TAG,
					String.format(
							"自动检查版本更新，上次检查时间（%s）,当前检查时间（%s）,时间差（%s）", oldTime,
							nowTime, aa));
			// One day is 24*60*60*1000 = 86,400,000 ms. The time is stored before the dialog
			// appears, so declining still suppresses the automatic prompt for a day.
			if (oldTime == 0 || aa >= 24 * 60 * 60 * 1000) {// 第一次检查更新或者大于等于一天

				PlatformConfig.setValue("check_update_time_key",
						nowTime);
				
				App.getInstance()
						.getDialogManager()
						.showUpdateNewAppDialog(
								activity,
								String.format("发现最新版本V%s,是否立即更新",appServerInfo.getVersion()),
								activity.getString(R.string.update_now),
								activity.getString(R.string.wait_moment),
								new DefaultDialogView.DefaultDialogCallback() {
									
									// Only the left button acts and starts the download; the right
									// button adds no behaviour here.
									@Override
									public void onRightButtonClick() {

									}
									@Override
									public void onLeftButtonClick() {
										// 开始下载新包
										downLoadNewApk(activity);
									}
								});

			}

		} else {// 手动检测更新


			// The manual check neither reads nor updates the stored check time.
			App.getInstance()
					.getDialogManager()
					.showUpdateNewAppDialog(
							activity,
							String.format("发现最新版本V%s,是否立即更新",appServerInfo.getVersion()),
							activity.getString(R.string.update_now),
							activity.getString(R.string.wait_moment),
							new DefaultDialogView.DefaultDialogCallback() {
								
								@Override
								public void onRightButtonClick() {

								}
								@Override
								public void onLeftButtonClick() {
									// 开始下载新包
									downLoadNewApk(activity);
								}
							});


		}

	}

	private static final int WHAT_DISPATCHER_SUCCESS = 20483; // 分发器连接成功
	private static final int WHAT_DISPATCHER_FAILED = 20484; // 分发器连接失败
	/**
	 * Public so outside handlers can match the network message; the two dispatcher codes stay
	 * private.
	 */
	public static final int WHAT_NETWORK_CHANGED = 20481; // 网络状态变化

	/** 网络监听事件结果 **/
	private NetworkMonitor.OnNetworkEventListener onNetworkEventListener = new NetworkMonitor.OnNetworkEventListener() {

		@Override
		public void onNetworkIsUnavailable(NetworkMonitor sender) {
			changeNetworkState(false);
		}

		@Override
		public void onNetworkChanged(NetworkMonitor sender) {
			// Any change event is treated as the network becoming available; only the unavailable
			// callback clears the flag.
			changeNetworkState(true);
		}
	};

	/**
	 * Set true by downLoadNewApk and cleared only through setDownLoading, so a second download
	 * starts only after a caller resets it.
	 */
	private boolean isDownLoading = false;
	
	
	public boolean isDownLoading() {
		return isDownLoading;
	}

	public void setDownLoading(boolean isDownLoading) {
		this.isDownLoading = isDownLoading;
	}

	public void downLoadNewApk(Activity activity) {
        if(!isDownLoading){
         
			Intent intent = new Intent(App.getInstance()
					.getApplicationContext(),
					DownloadService.class);
			// The URL is read through the logic manager's NetLogic and is the versionUrl stored
			// from the dispatcher, or null if none arrived.
			intent.putExtra("url", App.getInstance().getLogicManager().getNetLogic().getAppServerInfo().getVersionUrl());
			activity.startService(intent);
			// The flag is raised right after startService returns, without waiting for the
			// service, so repeat taps do not start a second download.
			setDownLoading(true);
			
        }
	}

}
