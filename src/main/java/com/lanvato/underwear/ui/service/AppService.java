/*
 * Keeps the app's IM session alive in the background. On creation it opens the last account's user
 * database and copies stored server settings into the network logic. After a delay it runs a
 * launch chain: check the network, ask a dispatcher for servers (defaults after 8 s), log in with
 * the last account, then wait for connected or failed broadcasts. Every timer is a Runnable posted
 * on one Handler, which also receives MessageCenter results, so each step removes its own pending
 * Runnables before posting again. After launch the global receiver takes over; a successful login
 * starts heartbeat detection, and a relogin loop retries with growing delays.
 */
package com.lanvato.underwear.ui.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.lanvato.core.message.MessageCenter;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.logic.system.NetLogic;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.IMConnectionStatus;
import com.lanvato.underwear.model.system.AppServerInfo;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.ui.app.activity.login.LoginActivity;
import com.lanvato.underwear.ui.app.common.UIMananger;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.utils.UiUtils;
import com.lanvato.underwear.ui.service.broadcast.SelfRegisterBroadcastReceiver;
import com.renritor.platform.utils.Logger;

/**
 * 系统维护服务
 *
 */
@SuppressLint("HandlerLeak")
public class AppService extends Service {

    public final static String TAG = AppService.class.getSimpleName();

    private final static long INTERVAL_OF_PING = 3 * 60 * 1000;
    private final static long TIMEOUT_OF_PING = 15 * 1000;
    /**
     * Compared with a strict greater-than, so with pings on a 180 s interval and 15 s windows, the
     * earliest relogin after a successful ping or detection start comes at 180 + 15 + 15 + 15 =
     * 225 s.
     */
    private final static int MAX_COUNT_OF_PING_TIMEOUT = 2;

    /**
     * Relogin delays start at 1 s and grow by 10 s per attempt, capped at 30 s, giving 1, 11, 21,
     * 30, 30 s; each attempt gets a 15 s window. The 10 s next-login delay spaces dispatcher
     * retries after a failed or timed-out login.
     */
    private final static long DELAYED_OF_FIRST_RELOGIN = 1000;
    private final static long DELAYED_OF_NEXT_LOGIN = 10 * 1000;
    private final static long TIMEOUT_OF_RELOGIN = 15 * 1000;
    private final static long INCREMENT_OF_RELOGIN = 10 * 1000;
    private final static int MAX_DELAYED_OF_RELOGIN = 30 * 1000;

    /**
     * Read once when the service object is built, so the App's logic manager must exist before the
     * service is created.
     */
    private AccountLogic accountLogic = App.getInstance().getLogicManager().getAccountLogic();
    private NetLogic netLogic = App.getInstance().getLogicManager().getNetLogic();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i(TAG, "创建后台服务");

        // The same handler runs the timers, so dispatcher and login results from MessageCenter
        // reach handleStateMessage on the thread that runs them.
        MessageCenter.getInstance().addHandler(getHandler());

        initService();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // Repeated starts only log; the launch chain is begun once per creation, from onCreate.
        Logger.i(TAG, "开始后台服务");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Logger.i(TAG, "销毁后台服务");

        // Receivers and timers are stopped first; removing all callbacks and messages last drops
        // anything else still queued on the handler, including results that have not yet been
        // handled.
        stopBroadcast();
        launcherBroadcastReceiver.stop();
        stopDisconnectDetection();
        stopReloginProcesser();
        getHandler().removeCallbacksAndMessages(null);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        // Any broadcast sent through this service goes through LocalBroadcastManager and stays
        // inside the app.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private Handler mhanlder;

    protected Handler getHandler() {

        // Created lazily on the first call, which comes from onCreate, so the Handler binds to
        // that thread's Looper.
        if (mhanlder == null) {
            mhanlder = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    handleStateMessage(msg);
                }
            };
        }
        return mhanlder;
    }

    private void initService() {

        Account account = accountLogic.getLastLoginAccount();
        // The per-user database is opened only when the last account has a non-empty identify;
        // without one, launch still goes ahead.
        if (account != null && !TextUtils.isEmpty(account.getIdentify())) {
            Logger.i(TAG, String.format("打开用户(%s)数据库", account.getIdentify()));
            DBManager.getInstance().openUserDb(account.getIdentify());
        } else {
            Logger.i(TAG, "没有用户，啥都不做");
        }

        loadLocalConfigure();
        // Launch runs 500 ms later on the handler instead of inside onCreate.
        startLauncher(500);
    }

    /**
     * 加载本地网络配置文件
     */
    private void loadLocalConfigure() {

        AppServerInfo configer = DBManager.getInstance().getAccountDbOperator().getAppServerInfo();
        // Stored settings override only when they hold an IM host; isEmpty also treats a null host
        // as empty, leaving the network logic's current settings in place.
        if (TextUtils.isEmpty(configer.getImServer().getHost())) {
            Logger.i(TAG, "数据库中没有服务器地址,使用本地配置文件");
            return;
        }

        AppServerInfo temp = App.getInstance().getLogicManager().getNetLogic().getAppServerInfo();

        // The log shows the values as they were before the stored ones are copied over them.
        Logger.i(TAG, String.format("+++读取数据库中配置信息，IM(%s:%s),Media server(%s) view(%s)+++", temp.getImServer().getHost(), temp.getImServer().getPort(), temp.getMediaServerUrl(),
                temp.getMediaActionUrl()));
        temp.setImServer(configer.getImServer());
        temp.setFuncodeUrl(configer.getFuncodeUrl());
        temp.setMediaActionUrl(configer.getMediaActionUrl());
        temp.setMediaServerUrl(configer.getMediaServerUrl());
        temp.setHttpGetNearUserUrl(configer.getHttpGetNearUserUrl());
        temp.setVersion(configer.getVersion());
        temp.setVersionUrl(configer.getVersionUrl());
    }

    /**
     * 启动，數據初始化
     *
     * @param delayed
     */
    private void startLauncher(long delayed) {

        Logger.i(TAG, String.format("%.2f秒后开始发射", delayed / 1000f));
        // Removing first means repeated calls leave one pending launch instead of stacking
        // several.
        removeRunnable(startLauncherRunnable);
        postRunnable(startLauncherRunnable, delayed);
    }

    /**
     * 启动，數據初始化
     */
    private Runnable startLauncherRunnable = new Runnable() {

        @Override
        public void run() {

            Logger.i(TAG, "APP开始发射");

            // Registered before the network check, so a network-available broadcast can start
            // dispatching later even if there is no network now.
            launcherBroadcastReceiver.start();

            if (!UiUtils.isNetAviable()) {
                Logger.i(TAG, "APP发射失败: 没有网络");

                // Without a network only a notification is sent; the chain waits for the launcher
                // receiver's network-changed broadcast.
                MessageCenter.getInstance().sendMessage(20482, false);
            } else {
                startConnectDispatcher(500);
            }
        }
    };

    private void completeLauncher() {

        Logger.i(TAG, "APP启动完成");
        // Stopping the launcher receiver ends the dispatcher-based retries; after this, network
        // and disconnect broadcasts go to the global receiver, which answers with relogin.
        launcherBroadcastReceiver.stop();

        // 先註冊廣播
        startBroadcast();
    }

    /**
     * 連接分發器
     *
     * @param delayed
     */
    private void startConnectDispatcher(long delayed) {

        Logger.i(TAG, String.format("%.2f秒后开始连分发器", delayed / 1000f));
        // Clears every pending step of the dispatcher and login chain, so an attempt restarted by
        // a network change, failure or timeout never runs beside an older one.
        removeRunnable(dispatcherRunnable);
        removeRunnable(loginRunnable);
        removeRunnable(loginTimeoutRunnable);
        removeRunnable(dispatcherTimeOut);
        postRunnable(dispatcherRunnable, delayed);
    }

    /**
     * 连接分发器
     */
    private Runnable dispatcherRunnable = new Runnable() {

        @Override
        public void run() {

            Logger.i(TAG, "先连接分发器看看");

            // An 8 s guard: handleStateMessage removes it when either result message arrives, and
            // otherwise it moves on with default servers.
            postRunnable(dispatcherTimeOut, 8000);
            netLogic.startConnectDispatcher();
        }
    };

    private Runnable dispatcherTimeOut = new Runnable() {

        @Override
        public void run() {

            Logger.i(TAG, "请求分发器超时了,还是用默认的吧");
            // 超时了，使用默认的
            connectDispatcherResult(false);
        }
    };

    /**
     * 分发器失败时加载默认服务器信息，然后登录IM
     *
     * @param success
     */
    private void connectDispatcherResult(boolean success) {

        // On success the dispatcher's settings are used as they are; in both cases login follows 1
        // s later.
        if (!success) {
            Logger.w(TAG, "分发器没接上，那用默认的吧");
            netLogic.loadDefaultServerInfo();
        }

        startLogin(DELAYED_OF_FIRST_RELOGIN);
    }

    /**
     * 登录IM
     *
     * @param delayed
     */
    private void startLogin(long delayed) {

        Logger.i(TAG, String.format("%.2f秒后开始登录IM", delayed / 1000f));
        removeRunnable(loginRunnable);
        removeRunnable(loginTimeoutRunnable);
        postRunnable(loginRunnable, delayed);
    }

    /**
     * 登录
     */
    private Runnable loginRunnable = new Runnable() {

        @Override
        public void run() {

            Account account = accountLogic.getLastLoginAccount();
            // With no stored account, message 4101 is sent and no login timeout is armed, so the
            // chain stops until something restarts it.
            if (account != null) {
                Logger.i(TAG, "本地有账号, 直接登录");
                doLogin(account);
            } else {
                Logger.i(TAG, "本地没有账号, 去登录界面");

                MessageCenter.getInstance().sendEmptyMesage(4101);
            }
        }
    };

    /**
     * 登录IM
     *
     * @param account
     */
    private void doLogin(Account account) {

        removeRunnable(loginTimeoutRunnable);
        // A 30 s guard, removed by a login-result message or by the connected or failed
        // broadcasts; on expiry the whole chain restarts.
        postRunnable(loginTimeoutRunnable, 30 * 1000);
        accountLogic.login(account);

        MessageCenter.getInstance().sendEmptyMesage(4102);
    }

    /**
     * 登录超时
     */
    private Runnable loginTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            Logger.i(TAG, "登录IM超时了");

            MessageCenter.getInstance().sendEmptyMesage(4100);

            // The retry starts again from the dispatcher, not from login, so server info is
            // fetched again each round.
            startConnectDispatcher(DELAYED_OF_NEXT_LOGIN);
        }
    };

    /**
     * IM心跳超时次数
     */
    private int pingTimeoutCount = 0;

    private synchronized void resetDisconnectDetection() {

        Logger.i(TAG, "重置超时次数");
        pingTimeoutCount = 0;
    }

    /**
     * Lets a second successful login leave the running ping schedule and receiver untouched.
     */
    private boolean isDisconectDetectionRunning = false;

    private synchronized void startDisconnectDetection() {

        if (isDisconectDetectionRunning) {
            Logger.i(TAG, "掉线检测机制已经启动了");
            return;
        }

        isDisconectDetectionRunning = true;

        Logger.i(TAG, "启动掉线检测机制");
        disconnectDetectionBroadcastReceiver.start();

        doPing(INTERVAL_OF_PING, TIMEOUT_OF_PING);
    }

    private synchronized void stopDisconnectDetection() {

        Logger.i(TAG, "停止掉线检测机制");
        disconnectDetectionBroadcastReceiver.stop();
        removeRunnable(pingRunnable);
        removeRunnable(pingTimeoutRunnable);

        // Clearing the flag lets the next successful login start detection again.
        isDisconectDetectionRunning = false;
    }

    private void doPing(long delayed, long timeout) {

        removeRunnable(pingRunnable);
        removeRunnable(pingTimeoutRunnable);
        // The timeout is counted from the ping's scheduled time: doPing(180000, 15000) pings at
        // 180 s and times out at 195 s unless a successful result re-arms both first.
        postRunnable(pingRunnable, delayed);
        postRunnable(pingTimeoutRunnable, delayed + timeout);
    }

    /**
     * ping一下
     */
    private Runnable pingRunnable = new Runnable() {

        @Override
        public void run() {

            Logger.i(TAG, "ping一下看看");

            // The answer comes back as the ping-result broadcast handled by
            // disconnectDetectionBroadcastReceiver.
            accountLogic.requestHeartBeat();
        }
    };

    /**
     * ping 超时
     */
    private Runnable pingTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            pingTimeoutCount++;
            Logger.i(TAG, String.format("已经有%s次ping不成功了", pingTimeoutCount));

            // The count is reset by a successful ping result or when relogin starts. Relogin starts
            // once more than two timeouts (three or more) have been counted; the silent connection
            // is closed first, as relogin leaves a connection that still counts as connected.
            if (pingTimeoutCount > MAX_COUNT_OF_PING_TIMEOUT) {
                Logger.i(TAG, "达到最大次数了, 重连吧");

                // Stopping detection also unregisters its receiver; only the next successful login
                // result starts it again.
                stopDisconnectDetection();
                resetDisconnectDetection();
                IMXmppClient.getInstance().close();
                startReloginProcesser(true);
            } else {
                // Retries at once with a fresh 15 s window instead of waiting another full
                // interval.
                doPing(0, TIMEOUT_OF_PING);
            }
        }
    };

    private boolean isReloginProcesserRunning = false;
    private long reloginDelayed = DELAYED_OF_FIRST_RELOGIN;

    private synchronized void resetReloginProcesser() {

        Logger.i(TAG, "重置重连延时");
        reloginDelayed = DELAYED_OF_FIRST_RELOGIN;
    }

    private synchronized void startReloginProcesser(boolean immediately) {

        // With immediately true the loop restarts even if running, and the delay resets to 1 s;
        // with false a running loop keeps its grown delay.
        if (!immediately && isReloginProcesserRunning) {
            Logger.i(TAG, "掉线重连处理已经启动了");
            return;
        }

        isReloginProcesserRunning = true;

        Logger.i(TAG, "启动掉线重连处理");
        if (immediately) {
            resetReloginProcesser();
        }
        doRelogin(reloginDelayed, TIMEOUT_OF_RELOGIN);
        // The delay grows after scheduling, so the first attempt uses 1 s and the stored value
        // becomes 11 s.
        increaseReloginDelayed();
    }

    private synchronized void stopReloginProcesser() {

        Logger.i(TAG, "停止掉线重连处理");
        removeRunnable(reloginRunnable);
        removeRunnable(reloginTimeoutRunnable);

        // Resetting here makes the next loop begin at 1 s even when it is started with immediately
        // false.
        resetReloginProcesser();

        isReloginProcesserRunning = false;
    }

    private void doRelogin(long delayed, long timeout) {

        removeRunnable(reloginRunnable);
        removeRunnable(reloginTimeoutRunnable);
        Logger.i(TAG, String.format("%.2f秒后重连", delayed / 1000f));

        // A delay that is zero or negative is posted without a delay.
        if (delayed > 0) {
            postRunnable(reloginRunnable, delayed);
        } else {
            postRunnable(reloginRunnable);
        }
        // Counted from the scheduled relogin, so the first attempt's timeout fires at 1 s + 15 s =
        // 16 s.
        postRunnable(reloginTimeoutRunnable, delayed + timeout);
    }

    private void increaseReloginDelayed() {

        reloginDelayed += INCREMENT_OF_RELOGIN;
        if (reloginDelayed > MAX_DELAYED_OF_RELOGIN) {
            reloginDelayed = MAX_DELAYED_OF_RELOGIN;
        }

        Logger.i(TAG, String.format("增加重连延时到%.2f秒", reloginDelayed / 1000f));
    }

    private Runnable reloginRunnable = new Runnable() {

        @Override
        public void run() {

            Logger.i(TAG, "我要重新登录IM服务器");

            // While connecting, this attempt is skipped, but the timeout already posted schedules
            // the next one, so polling goes on until connected or stopped.
            if (accountLogic.getConnectionStatus() == IMConnectionStatus.Connecting) {
                Logger.i(TAG, "表急啊骚年, 正在重连中...");
            } else if (accountLogic.getConnectionStatus() == IMConnectionStatus.Connected) {
                Logger.i(TAG, "已经连上了, 不必重连");
                stopReloginProcesser();
            } else {
                // The panel shown here is hidden in handleResponseLoginResult whatever the result
                // code.
                accountLogic.relogin();
                Logger.i(TAG, "----掉线面板出来------");
                UiUtils.showRelogining();
            }
        }
    };

    private Runnable reloginTimeoutRunnable = new Runnable() {

        @Override
        public void run() {

            Logger.i(TAG, "重连超时了");
            // Reschedules with the delay already raised by the previous attempt, then raises it
            // again, toward the 30 s cap.
            doRelogin(reloginDelayed, TIMEOUT_OF_RELOGIN);
            increaseReloginDelayed();
        }
    };

    private SelfRegisterBroadcastReceiver disconnectDetectionBroadcastReceiver = new SelfRegisterBroadcastReceiver(this) {

        private IntentFilter filter;

        @Override
        public IntentFilter getIntentFilter() {

            if (filter == null) {
                filter = new IntentFilter();
                filter.addAction("boogie_funcode_response_ping_result");
                filter.addAction("boogie_funcode_response_im_disconnected");
            }

            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals("boogie_funcode_response_ping_result")) {
                // A failed or missing result is ignored here; pingTimeoutRunnable counts it when
                // its window ends. Success resets the count and schedules the next ping 3 minutes
                // later.
                boolean success = intent.getBooleanExtra("success", false);
                if (success) {
                    resetDisconnectDetection();
                    doPing(INTERVAL_OF_PING, TIMEOUT_OF_PING);
                }
            } else if (action.equals("boogie_funcode_response_im_disconnected")) {
                // Any disconnect ends detection; statuses 1 and 3 start no relogin, while every
                // other status, including a missing one read as -1, restarts the relogin loop at
                // once.
                stopDisconnectDetection();

                int status = intent.getIntExtra("status", (-1));
                if (status == 1) {
                    Logger.i(TAG, "正常断开, 什么都不做.");
                } else if (status == 3) {
                    Logger.i(TAG, "账号冲突, 什么都不做.");
                } else {
                    Logger.i(TAG, String.format("与IM断开了 - %s", status));
                    startReloginProcesser(true);
                }
            }
        }
    };

    private SelfRegisterBroadcastReceiver launcherBroadcastReceiver = new SelfRegisterBroadcastReceiver(this) {

        private IntentFilter filter;

        @Override
        public IntentFilter getIntentFilter() {

            if (filter == null) {
                filter = new IntentFilter();
                // Active only during launch; stopped in completeLauncher and in onDestroy.
                filter.addAction("boogie_funcode_response_network_changed");
                filter.addAction("boogie_funcode_response_im_connection_failed");
                filter.addAction("boogie_funcode_response_im_connected");
            }

            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals("boogie_funcode_response_network_changed")) {
                boolean available = intent.getBooleanExtra("available", false);
                if (available) {
                    Logger.i(TAG, "网络可用了, 启动登录");
                    // Network recovery during launch restarts dispatching with no delay.
                    startConnectDispatcher(0);
                }
            } else if (action.equals("boogie_funcode_response_im_connection_failed")) {
                // A failed connection clears the login guard and retries the whole chain after 10
                // s.
                removeRunnable(loginTimeoutRunnable);
                startConnectDispatcher(DELAYED_OF_NEXT_LOGIN);
            } else if (action.equals("boogie_funcode_response_im_connected")) {
                // Connection ends launch; the login-result message 4097 is handled separately, in
                // handleStateMessage.
                removeRunnable(loginTimeoutRunnable);
                completeLauncher();
            }
        }
    };

    private SelfRegisterBroadcastReceiver globalBroadcastReceiver = new SelfRegisterBroadcastReceiver(this) {

        private IntentFilter filter;

        @Override
        public IntentFilter getIntentFilter() {

            if (filter == null) {
                filter = new IntentFilter();
                // Registered only once launch completes; from then on, network recovery leads to
                // relogin instead of a new dispatcher request.
                filter.addAction("boogie_funcode_response_network_changed");
                filter.addAction("boogie_funcode_response_im_disconnected");
            }

            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equals("boogie_funcode_response_network_changed")) {
                handleResponseNetworkChanged(intent);
            } else if (action.equals("boogie_funcode_response_im_disconnected")) {
                handleResponseImDisconnected(intent);
            }
        }
    };

    private void startBroadcast() {

        globalBroadcastReceiver.start();
    }

    private void stopBroadcast() {

        globalBroadcastReceiver.stop();
    }

    private void handleResponseNetworkChanged(Intent intent) {

        boolean available = intent.getBooleanExtra("available", false);
        if (available) {
            Logger.i(TAG, "网络可用了, 重连");
            // Passing true resets the delay to 1 s, even if the relogin loop is already running.
            startReloginProcesser(true);
        }
    }

    private void handleResponseImDisconnected(Intent intent) {

        int status = intent.getIntExtra("status", (-1));
        if (status == 3) {
            Logger.i(TAG, "账号冲突, 回登录界面吧");
            // On an account conflict the login screen becomes the new root, started from the top
            // activity if there is one, else from the service context.
            ToastUtils.showToast(R.string.tip_login_conflict);

            UIMananger uiMgr = App.getInstance().getUiMananger();
            Activity activity = uiMgr.getTopActivity();
            if (activity != null) {
                uiMgr.startRootActivity(activity, LoginActivity.class, null);
            } else {
                uiMgr.startRootActivity(this, LoginActivity.class, null);
            }
        } else if (status == 1) {
            Logger.i(TAG, "正常断开，什么都不做");
        } else {
            Logger.i(TAG, "----掉线面板出来------");
            // Only the panel is shown here; the relogin loop itself is started by
            // disconnectDetectionBroadcastReceiver, if detection is running.
            UiUtils.showRelogining();
        }
    }

    private void handleStateMessage(Message message) {

        switch (message.what) {
            case 20483:
                // Both dispatcher results clear the 8 s guard first, so it cannot also fire and
                // run connectDispatcherResult a second time.
                removeRunnable(dispatcherTimeOut);
                connectDispatcherResult(true);
                break;
            case 20484:
                removeRunnable(dispatcherTimeOut);
                connectDispatcherResult(false);
                break;
            case 4097:
                removeRunnable(loginTimeoutRunnable);
                // The login result code comes boxed in obj and is unboxed here.
                int errCode = (Integer) message.obj;
                handleResponseLoginResult(errCode);
                break;
            default:
                break;
        }
    }

    private void handleResponseLoginResult(int errCode) {

        // Code 0 stops relogin and starts heartbeat detection; -2 joins or starts the backoff loop
        // without resetting it; 10 logs out; any other code only hides the panel.
        if (errCode == 0) {
            Logger.i(TAG, "登录成功");
            stopReloginProcesser();
            startDisconnectDetection();
        } else if (errCode == -2) {
            Logger.i(TAG, "连不上IM, 网络有问题");
            startReloginProcesser(false);
        } else if (errCode == 10) {
            Logger.i(TAG, "连不上IM, 帐号密码不对, 注销清掉帐号");
            accountLogic.logout();
        }

        Logger.i(TAG, "----隐藏掉线面板----");
        UiUtils.hideRelogining();
    }

    /**
     * 简化，方便使用
     *
     * @param r
     */
    private void postRunnable(Runnable r) {
        // Every post and removal uses the same handler; since each Runnable is one field instance,
        // removeCallbacks cancels all pending posts of it.
        getHandler().post(r);
    }

    /**
     * 简化，方便使用
     */
    private void postRunnable(Runnable r, long delayMillis) {
        getHandler().postDelayed(r, delayMillis);
    }

    /**
     * 简化，方便使用
     *
     * @param r
     */
    private void removeRunnable(Runnable r) {
        getHandler().removeCallbacks(r);
    }

}
