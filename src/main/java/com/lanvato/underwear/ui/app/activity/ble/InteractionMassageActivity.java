/*
 * Runs an interactive massage session with one remote user and shows a voice chat panel at the
 * bottom. initData takes the session from the bundle saved in BlueToothLogic, or from the intent
 * when no bundle is saved. initTouchView draws touch points for the partner's underwear type, and
 * initBLE connects my first device, scanning first when it is not cached. handleStateMessage
 * reacts to numbered state messages: scan results, connect and disconnect, the partner's accept or
 * reject, device changes and chat events. The session bundle is written on acceptance and on each
 * underwear switch, and it is cleared only by the disconnect dialog.
 */
package com.lanvato.underwear.ui.app.activity.ble;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvato.core.infrastructure.utils.MediaUtils;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.logic.blueTooth.BlueToothLogic;
import com.lanvato.underwear.logic.blueTooth.PointHelper;
import com.lanvato.underwear.logic.chat.OnMediaDownloadCompletionListener;
import com.lanvato.underwear.model.bluetooth.Status;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.ui.app.activity.chat.ChatActivity;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.utils.UiUtils;
import com.lanvato.underwear.ui.app.utils.audio.recorder.ALAudioRecordCallback;
import com.lanvato.underwear.ui.app.utils.audio.recorder.ALAudioRecorder;
import com.lanvato.underwear.ui.app.view.bluetooth.TouchButton;
import com.lanvato.underwear.ui.app.view.bluetooth.TouchView;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView;
import com.lanvato.underwear.ui.app.view.custom.MassageSettingLayer;
import com.lanvato.underwear.utils.DirHelper;
import com.lanvato.underwear.utils.DirUtils;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 互动按摩界面
 */
public class InteractionMassageActivity extends BoogieBaseActivity {

    // 是否由我发起邀请
    public static final String INTENT_STATUS_FROM = "intent_status_from";
    // 按摩好友信息
    public static final String INTENT_MASSAGE_USER_KEY = "intent_massage_user_key";
    // 要连接的设备名
    public static final String CONNECTED_BLE_DEV = "connected_ble_dev";
    // 对方当前的内衣型号
    public static final String CURRENT_USER_DEV = "current_user_dev";

    /**
     * 录音临时文件
     */
    private static final String AUDIO_RECORD_TEMP_FILE = "chattempaudio.amr";

    /**
     * Bottom panel built in initUI and added into view_massage_setting_layer. It hosts the
     * hold-to-talk button and the audio message list, and layerVisisble changes its container's
     * height.
     */
    private MassageSettingLayer layerView;
    private LinearLayout view_massage_setting_layer;
    private RelativeLayout view_touch;          // 点击区域
    private ImageView image_underwear;          // 内衣背景
    private ImageView image_switch_up;          // 内衣切换按钮
    private ImageView image_switch_down;        // 内衣切换按钮
    private TextView text_wait_tip;             // 等待对方同意提示
    private Button button_cancel;               // 取消按钮
    private View view_mask;
    private View view_audio_lamp;
    private LinearLayout layout_audio_lamp;
    private View view_audio_lamp_move;
    private ProgressBar progressBar;
    /**
     * Progress of the recording lamp. It goes up by 5 per amplitude callback and wraps back to 0
     * once it passes 100.
     */
    private int progressCurrent;
    /**
     * Read in every onResume from layerView's own layout height. It is still 0 during onCreate,
     * which is harmless only because the layer starts collapsed.
     */
    private int bottomViewMaxHeight;        // 底部容器最大高度
    private int bottomViewMinHeight;    // 底部容器最小高度
    private int screenHeight;           // 屏幕高度
    private boolean layerVisibily = false;  // 是否显示底层内容
    /**
     * Recordings shorter than this many milliseconds are not sent; doRecordStop shows a toast
     * instead.
     */
    private static final int MIN_AUDIO_RECORD_DURATION = 1000; // 语音最小录制时间
    /**
     * 120000 ms, which is two minutes. It is handed to the recorder, and reaching it ends in
     * onAudioMaxDurationReached.
     */
    private static final int MAX_AUDIO_RECORD_DURATION = 1000 * 120; // 语音最大录制时间
    /**
     * Id of the audio message tapped last. A finished download plays only when its message id
     * matches this; "" means nothing is waiting to play.
     */
    private String playingAudioMsgId = "";
    /**
     * Set to true when the tapped message's media was not yet downloaded. onAudioPlayCompleted
     * reads it only to write a log line.
     */
    private boolean continuePlayAudioMsg = false;   // 是否继续播放音频消息
    private ALAudioRecorder audioRecorder = null;

    /**
     * Resolved when the activity object is constructed, so the App instance and its logic manager
     * must already exist by then.
     */
    private LogicManager logicManager = App.getInstance().getLogicManager();
    private BlueToothLogic bluetoothLogic;
    private PointHelper point;
    /**
     * Taken at construction. refreshUI and the back button read its interaction status, and
     * initData reads its device list.
     */
    private User me = logicManager.getUserLogic().getMe();            // 我
    private User user;          // 对方
    /**
     * Decides whether initData sends an invite. It is also copied into the saved bundle so a
     * restored session keeps the same role.
     */
    private boolean isFrom = false;     // true 发送邀请  false 被邀请


    private String connectedDev = ""; // 与当前用户已连接的设备
    /**
     * Underwear type currently shown for the partner. For switchable two-part underwear it says
     * which half, bra or pant, is on screen.
     */
    private Underwear.UnderwearType currentUserDevType = Underwear.UnderwearType.NONE; //当前用户已交互useer的内衣型号
    /**
     * Non-null only after a restore from BlueToothLogic or after the partner accepted.
     * onSwitchClick writes into it directly, so it must be set before a switch button can be
     * tapped.
     */
    private Bundle saveBundle;  // 存储所需数据

    /**
     * With ticks 1000 ms apart, a tap blocks further switches until the counter reaches this value
     * and is reset to 0.
     */
    private final int BUTTON_CLICK_TIME = 5;          // 点击按钮间隔时间
    private int currentButtonTime = 0;                // 记录时间

    /**
     * Order matters here: initUI must find the views before initData uses them to draw the touch
     * area, and layerVisisble then collapses the panel. With a screen height of 1920, the
     * collapsed panel is 1920 / 7 = 274 px tall (integer division).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenHeight = App.screen_height;
        bottomViewMinHeight = screenHeight / 7;
        initUI();
        initData();
        layerVisisble();
    }

    /**
     * Re-read on every resume, so an expand uses the layer's current declared height.
     */
    @Override
    protected void onResume() {
        super.onResume();
        bottomViewMaxHeight = layerView.getLayoutParams().height;
    }

    /**
     * Playback is stopped whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        layerView.stopAudio();
        super.onPause();
    }

    /**
     * A recording still running is cancelled and playback is stopped before the activity closes,
     * by any path that goes through finish.
     */
    @Override
    public void finish() {
        if (audioRecorder != null && audioRecorder.isRecording()) {
            audioRecorder.Cancel();
        }
        layerView.stopAudio();
        super.finish();
    }

    /**
     * Sets up the title bar and finds the views. Both title buttons, the chat, switch, cancel and
     * mask views all share onClickListener, which branches on the view id.
     */
    private void initUI() {
        setContentFrameView(R.layout.activity_interaction_layout);
        setTitleName(R.string.invitation);
        setLeftButtonVisible(true);
        setLeftButtonImage(R.drawable.arrow_left);
        setOnLeftTitleButtonClickListener(onClickListener);
        setRightButtonVisibility(true);
        setRightButtonImage(0);
        setRightButtonText(R.string.disconnect);
        setOnRightTitleDoneButtonClickListener(onClickListener);
        image_underwear = (ImageView) findViewById(R.id.image_underwear);
        view_touch = (RelativeLayout) findViewById(R.id.view_touch);
        findViewById(R.id.button_chat).setOnClickListener(onClickListener);
        image_switch_up = (ImageView) findViewById(R.id.image_switch_up);
        image_switch_down = (ImageView) findViewById(R.id.image_switch_down);
        image_switch_up.setOnClickListener(onClickListener);
        image_switch_down.setOnClickListener(onClickListener);
        button_cancel = (Button) findViewById(R.id.button_cancel);
        text_wait_tip = (TextView) findViewById(R.id.text_wait_tip);
        button_cancel.setOnClickListener(onClickListener);
        // 底部AUDIO
        view_massage_setting_layer = (LinearLayout) findViewById(R.id.view_massage_setting_layer);
        // The layer is created in code rather than from the layout. It gets this activity's
        // callbacks for the arrow and message taps, and for the speak button below.
        layerView = new MassageSettingLayer(this);
        layerView.setAudioModuleVisibily(true);
        layerView.setViewArrorEnabled(false);
        layerView.setLayerListener(massageLayerCallback);

        view_mask = findViewById(R.id.view_mask);
        view_mask.setOnClickListener(onClickListener);
        view_massage_setting_layer.addView(layerView);
        // 按住说话录音
        layerView.setOnSpeakButtonTouchListener(onSpeakButtonListener);
        view_audio_lamp = findViewById(R.id.view_audio_lamp);
        layout_audio_lamp = (LinearLayout) findViewById(R.id.layout_audio_lamp);
        view_audio_lamp_move = findViewById(R.id.view_audio_lamp_move);
        // Records into a fixed file name inside the temp audio directory. Stop, cancel, error and
        // amplitude events all come back through audioRecordCallback.
        audioRecorder = new ALAudioRecorder(this,
                DirUtils.Temp.getTempAudioDir(), AUDIO_RECORD_TEMP_FILE, audioRecordCallback);
        audioRecorder.setMaxDuration(MAX_AUDIO_RECORD_DURATION);
    }

    private void initData() {
        bluetoothLogic = logicManager.getBluetoothLogic();
        saveBundle = bluetoothLogic.getSavedInstanceState();
        if (saveBundle != null) {
            Logger.i(TAG, "已经存在按摩信息，直接读取");
            user = (User) saveBundle.getSerializable(INTENT_MASSAGE_USER_KEY);
            isFrom = saveBundle.getBoolean(INTENT_STATUS_FROM, false);
            connectedDev = saveBundle.getString(CONNECTED_BLE_DEV);
            // 如果没有保存要连接的设备，且我有设备就取出来，没有则不连
            if (TextUtils.isEmpty(connectedDev) && !me.isNoneDev()) {
                // The fallback always takes the first device in my list. For devices [A, B], A is
                // chosen.
                connectedDev = me.getDevList().get(0).getName();
            }
            // initTouchView() runs afterwards and sets currentUserDevType again from
            // user.getUnderType(). Only switchable two-part underwear keeps the value parsed here.
            currentUserDevType = Underwear.UnderwearType.parseFrom(saveBundle.getString(CURRENT_USER_DEV));

        } else {
            Logger.i(TAG, "按摩信息不存在，从上个界面读取");
            user = (User) getIntent().getSerializableExtra(INTENT_MASSAGE_USER_KEY);
            isFrom = getIntent().getBooleanExtra(INTENT_STATUS_FROM, false);
            // 我的设备初始化
            if (!me.isNoneDev()) {
                connectedDev = me.getDevList().get(0).getName();
            }
            // 如果isFrom 我发邀请过去，如果反之，我收到对方邀请
            if (isFrom)
                bluetoothLogic.inviteBleRequest(user.getJid());
        }
        initTouchView();
        initBLE();
    }

    /**
     * Rebuilds the touch area from scratch each time it is called. It clears the old views, makes
     * a new PointHelper, and picks the touch points and background from the partner's type.
     * refreshUI then sets the visible controls to match.
     */
    private void initTouchView() {
        view_touch.removeAllViews();
        // 触摸区
        point = new PointHelper(this);

        // 点按钮集合
        List<TouchButton> touchList = new ArrayList<TouchButton>();

        image_underwear.setBackground(null);
        Underwear.UnderwearType underType = user.getUnderType();

        /**
         * 按对方的内衣类型初始化触摸点和背景
         */
        switch (underType) {
            case MALE_PANT:
                currentUserDevType = Underwear.UnderwearType.MALE_PANT;
                touchList.addAll(point.creatManBriefs2());
                image_underwear.setImageResource(R.drawable.male_underwear_l);
                break;
            case FEMALE_BRA:
                currentUserDevType = Underwear.UnderwearType.FEMALE_BRA;
                touchList.addAll(point.creatTwoBraPoint());
                image_underwear.setImageResource(R.drawable.female_bra_l);
                break;
            case FEMALE_PANT:
                currentUserDevType = Underwear.UnderwearType.FEMALE_PANT;
                touchList.addAll(point.creatWomanBriefs2());
                image_underwear.setImageResource(R.drawable.female_under_l);
                break;
            //两个可切换的内衣默认状态为BRA
            case FEMALE_UNDERWEAR: {
                // The pant half is chosen only when the session was restored and the bundle's
                // saved type was FEMALE_PANT. A new session always starts on the bra.
                boolean pant = saveBundle != null && currentUserDevType == Underwear.UnderwearType.FEMALE_PANT;
                currentUserDevType = pant ? Underwear.UnderwearType.FEMALE_PANT : Underwear.UnderwearType.FEMALE_BRA;
                touchList.addAll(pant ? point.creatWomanBriefs2() : point.creatTwoBraPoint());
                image_underwear.setImageResource(pant ? R.drawable.female_under_l : R.drawable.female_bra_l);
                // Switch arrows are set here only for restored sessions. For new sessions the
                // acceptance handler (32776) shows them.
                if (saveBundle != null) {
                    image_switch_up.setVisibility(pant ? View.VISIBLE : View.INVISIBLE);
                    image_switch_down.setVisibility(pant ? View.GONE : View.VISIBLE);
                }
            }
                break;
            // Any other type, such as NONE, adds no touch points, so the check below adds no
            // TouchView at all.
            default:
                currentUserDevType = underType;
                break;
        }

        if (!touchList.isEmpty())
            view_touch.addView(new TouchView(this, touchList, currentUserDevType));
        refreshUI();
    }

    /**
     * Driven only by my interaction status. When it is CONNECTED, the panel and the disconnect
     * button are shown; otherwise the waiting tip and the cancel button are shown.
     */
    private void refreshUI() {
        if (me.getInteractinoStatus() == Status.InteractionStatus.CONNECTED) {
            button_cancel.setVisibility(View.GONE);
            text_wait_tip.setVisibility(View.GONE);
            view_massage_setting_layer.setVisibility(View.VISIBLE);
            setRightButtonVisibility(true);
        } else {
            button_cancel.setVisibility(View.VISIBLE);
            text_wait_tip.setVisibility(View.VISIBLE);
            view_massage_setting_layer.setVisibility(View.GONE);
            setRightButtonVisibility(false);
        }
    }

    /**
     * Message codes are plain numbers. The scan, connect, disconnect and device-change branches
     * act only while this activity is on top, but the accept, cancel, online and chat branches
     * always act.
     */
    @Override
    protected void handleStateMessage(Message msg) {
        super.handleStateMessage(msg);
        BluetoothDevice device;
        switch (msg.what) {
            // 扫描到设备
            case 32769:
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    device = (BluetoothDevice) msg.obj;
                    if (!TextUtils.isEmpty(connectedDev)
                            && connectedDev.equals(device.getName())) {
                        // 如果设备在扫描中
                        if (bluetoothLogic.getBleScanLeStatus() == Status.BLEStatus.SEARCHING) {
                            bluetoothLogic.scanLeDevice(false);
                            removeRunnable(scanleTimeOutRunnable);
                        }
                        bluetoothLogic.connectBLE(device.getName());
                    }
                }
                break;
            // 设备断开
            case 32771:
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    ToastUtils.showToast("设备已断开");
                }
                break;
            // 设备连接
            case 32772:
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    ToastUtils.showToast("设备已连接");
                    bluetoothLogic.nofiyOtherBleConnected(user.getJid());
                }
                break;
            // 接受按摩请求
            case 32776: {
                Boolean arg = (Boolean) msg.obj;
                // 如果同意按摩
                if (arg) {
                    // 重置连接
                    initBLE();
                    button_cancel.setVisibility(View.GONE);
                    text_wait_tip.setVisibility(View.GONE);
                    view_massage_setting_layer.setVisibility(View.VISIBLE);
                    setRightButtonVisibility(true);
                    // 选择女性内衣的时候需要切换按钮
                    if (user.getUnderType().equals(Underwear.UnderwearType.FEMALE_UNDERWEAR)) {
                        if (currentUserDevType.equals(Underwear.UnderwearType.FEMALE_BRA)) {
                            image_switch_down.setVisibility(View.VISIBLE);
                            image_switch_up.setVisibility(View.INVISIBLE);
                        } else if (currentUserDevType.equals(Underwear.UnderwearType.FEMALE_PANT)) {
                            image_switch_up.setVisibility(View.VISIBLE);
                            image_switch_down.setVisibility(View.GONE);
                        }
                    }
                    // 保存按摩相关信息
                    if (saveBundle == null) {
                        saveBundle = new Bundle();
                        saveBundle.putBoolean(INTENT_STATUS_FROM, isFrom);
                        saveBundle.putSerializable(INTENT_MASSAGE_USER_KEY, user);
                        saveBundle.putSerializable(CONNECTED_BLE_DEV, connectedDev);
                        // Saved as the type's string form; initData turns it back into a type with
                        // parseFrom.
                        saveBundle.putString(CURRENT_USER_DEV, currentUserDevType.getTypeValues());
                        bluetoothLogic.setSavedInstanceState(saveBundle);
                    } else {
                        saveBundle.putBoolean(INTENT_STATUS_FROM, isFrom);
                        saveBundle.putSerializable(INTENT_MASSAGE_USER_KEY, user);
                        saveBundle.putSerializable(CONNECTED_BLE_DEV, connectedDev);
                        saveBundle.putString(CURRENT_USER_DEV, currentUserDevType.getTypeValues());
                    }
                } else {
                    // A rejection shows a toast and closes the screen. A partner's cancel (32786,
                    // below) closes it without a toast.
                    ToastUtils.showToast(R.string.reject_tip);
                    finish();
                }
            }
            break;
            // 接受取消邀请请求
            case 32786:
                // 邀请取消
                finish();
                break;
            // msg.obj false means the partner is offline and only a toast is shown; true does
            // nothing.
            case 32787:
                // 对方不在线
                if (!(Boolean) msg.obj) {
                    ToastUtils.showToast(R.string.not_online);
                }
                break;
            // The four chat codes are forwarded to the handlers at the end of the class, whether
            // or not this screen is on top.
            case 28675:
                this.handleChatMessageReceived(msg);
                break;
            case 28676:
                this.handleChatMessageStatusChanged(msg);
                break;
            case 28677:
                this.handleChatMessageProgressChanged(msg);
                break;
            case 28678:
                this.handleChatMessageMediaDownloadedChanged(msg);
                break;
            // 对方改变设备
            case 32790: {
                // msg.obj is the partner's new device type string. A reconnect happens only when
                // both strings are non-empty and my device's BLE type is unknown or different.
                // formatDevType maps the type to an Underwear whose name becomes connectedDev;
                // when it returns null, nothing changes.
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    String devType = (String) msg.obj;
                    if (!TextUtils.isEmpty(devType) && !TextUtils.isEmpty(connectedDev)) {
                        if (TextUtils.isEmpty(DataFactoryUtil.getBLEType(connectedDev)) ||
                                !DataFactoryUtil.getBLEType(connectedDev).equals(devType)) {
                            Underwear under = DataFactoryUtil.formatDevType(devType);
                            if (under != null) {
                                connectedDev = under.getName();
                                connectBLE();
                            }

                        }
                    }
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * 初始化连接
     */
    private void initBLE() {
        // 我的连接
        if (!me.isNoneDev()) {
            // 初始化
            if (bluetoothLogic.initBluetooth()) {
                // 搜索中则关闭搜索
                if (bluetoothLogic.getBleScanLeStatus() == Status.BLEStatus.SEARCHING) {
                    bluetoothLogic.scanLeDevice(false);
                }
                // 如果BLE已经存在
                if (bluetoothLogic.getBleConnectStatus() == Status.BLEStatus.CONNED
                        && bluetoothLogic.getCurrentDevice().equals(connectedDev)) {
                    // Already connected to the wanted device by name, so no scan or reconnect is
                    // needed.
                    return;
                } else {
                    connectBLE();
                }
            }
        }
    }

    /**
     * 设备连接
     **/
    private synchronized void connectBLE() {
        // Connects directly when the device is cached. Otherwise it starts a scan, and the later
        // 32769 scan result performs the connect.
        Logger.i(TAG, String.format("当前要连接的设备：%s", connectedDev));
        // A scan is needed when the cache is empty or has no entry for connectedDev.
        if (bluetoothLogic.getBLEDevice2Cache().isEmpty() || bluetoothLogic.getBluetoothDevice2Cache(connectedDev) == null) {
            Logger.i(TAG, "缓存中无设备，开始搜索...");
            ToastUtils.showToast("开始连接蓝牙，搜索后自动连接");
            // The scan starts now and the timeout is posted for 15 * 1000 = 15000 ms later.
            // Handler 32769 removes the timeout if the device turns up first.
            postRunnable(scanleRunnable);
            // 搜索超时
            postRunnable(scanleTimeOutRunnable, 15 * 1000);
        } else {
            bluetoothLogic.connectBLE(connectedDev);
        }
    }

    /**
     * Stops any scan in progress and then starts one, so each run begins a fresh scan.
     */
    private Runnable scanleRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "搜索设备开始...");
            if (bluetoothLogic.getBleScanLeStatus() == Status.BLEStatus.SEARCHING) {
                bluetoothLogic.scanLeDevice(false);
            }
            bluetoothLogic.scanLeDevice(true);
        }
    };

    /**
     * Stops scanning and drops any pending scan start and any other queued copy of this timeout.
     */
    private Runnable scanleTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.i(TAG, "搜索设备超时...");
            bluetoothLogic.scanLeDevice(false);
            // 重置扫包
            removeRunnable(scanleRunnable);
            // 停止扫包
            removeRunnable(scanleTimeOutRunnable);
        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Tapping the mask collapses the bottom panel.
                case R.id.view_mask:
                    layerVisibily = false;
                    layerVisisble();
                    break;
                // Opens the chat screen with the partner's User and jump type 2.
                case R.id.button_chat: {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("chatactivity_intent_key_user", user);
                    bundle.putInt("intent_jump_type", 2);
                    App.getInstance().getUiMananger().startChildActivity(InteractionMassageActivity.this, ChatActivity.class, bundle);
                }
                break;
                // 向上切换内衣
                case R.id.image_switch_up:
                    // Switching is refused while the lock-out counter is non-zero. The type is set
                    // before onSwitchClick, because onSwitchClick builds the TouchView and the
                    // messages from currentUserDevType.
                    if (currentButtonTime != 0) {
                        ToastUtils.showToast("切换太频繁，请稍后再切换");
                        return;
                    }
                    currentUserDevType = Underwear.UnderwearType.FEMALE_BRA;
                    onSwitchClick(false);
                    break;
                // 向下切换内衣
                case R.id.image_switch_down:
                    if (currentButtonTime != 0) {
                        ToastUtils.showToast("切换太频繁，请稍后再切换");
                        return;
                    }
                    // Same lock-out check. Setting the type to pant here makes onSwitchClick(true)
                    // show the briefs layout.
                    currentUserDevType = Underwear.UnderwearType.FEMALE_PANT;
                    onSwitchClick(true);
                    break;
                // 取消邀请
                case R.id.button_cancel:
                    // Tells the partner the invite is withdrawn, then closes.
                    bluetoothLogic.onCancelInviteBleRequest(user.getJid());
                    finish();
                    break;
                // 左侧返回按钮
                case R.id.button_title_left:
                    // Back sends a cancel only while my status is INVITEED; in any other state it
                    // just closes. The saved session is not cleared here.
                    switch (me.getInteractinoStatus()) {
                        case INVITEED:
                            bluetoothLogic.onCancelInviteBleRequest(user.getJid());
                            break;
                    }
                    finish();
                    break;
                // Disconnecting only opens a confirm dialog; dialogCallback does the real work.
                case R.id.button_title_right:
                    // 断开连接
                    App.getInstance().getDialogManager().showExitMassageDialog(InteractionMassageActivity.this, dialogCallback);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 切换对方内衣
     *
     * @param topDown false 女胸罩   true 女内裤
     */
    private void onSwitchClick(boolean topDown) {
        // Shows the chosen half of the switchable underwear, with true for pant and false for bra.
        // It rebuilds the touch view, stores the device and type in saveBundle, tells the partner
        // the new type, and starts the lock-out timer.
        List<TouchButton> touchList = new ArrayList<TouchButton>();
        image_underwear.setImageDrawable(null);
        if (topDown) {
            image_underwear.setImageResource(R.drawable.female_under_l);
            image_switch_up.setVisibility(View.VISIBLE);
            image_switch_down.setVisibility(View.GONE);
            touchList.addAll(point.creatWomanBriefs2());

        } else {
            image_underwear.setImageResource(R.drawable.female_bra_l);
            image_switch_up.setVisibility(View.GONE);
            image_switch_down.setVisibility(View.VISIBLE);
            touchList.addAll(point.creatTwoBraPoint());
        }
        view_touch.removeAllViews();
        view_touch.addView(new TouchView(this, touchList, currentUserDevType));
        // Keeps the saved session in step, so a restore reopens on the same half.
        saveBundle.putSerializable(CONNECTED_BLE_DEV, connectedDev);
        saveBundle.putString(CURRENT_USER_DEV, currentUserDevType.getTypeValues());
        // 当前设备保存 对方切换
        bluetoothLogic.onSwitchBLEConnect(user.getJid(), currentUserDevType.getTypeValues());
        // The counter tick is posted without a delay, which starts the switch lock-out.
        postRunnable(buttonClickRunnable);
    }

    // 按钮点击后计时
    private Runnable buttonClickRunnable = new Runnable() {
        @Override
        public void run() {
            // Counts ticks posted 1000 ms apart. Tick one is posted without delay, and the counter
            // reaches 5 on the fifth run, roughly four seconds after the tap. It is then reset to
            // 0 and switching is allowed again.
            currentButtonTime++;
            if (currentButtonTime >= BUTTON_CLICK_TIME) {
                currentButtonTime = 0;
            } else {
                postRunnable(this, 1000);
            }
        }
    };

    private DefaultDialogView.DefaultDialogCallback dialogCallback = new DefaultDialogView.DefaultDialogCallback() {

        @Override
        public void onLeftButtonClick() {

        }

        // Confirming the disconnect ends the session on both sides. It tells the partner, drops my
        // BLE link, clears the saved bundle so the next open reads the intent, sends state 32788
        // and closes.
        @Override
        public void onRightButtonClick() {
            // 断开对方连接
            bluetoothLogic.exitMassage(user.getJid());
            bluetoothLogic.disConectBLE();
            // 按摩信息重置
            bluetoothLogic.setSavedInstanceState(null);
            sendEmptyMessage(32788);
            InteractionMassageActivity.this.finish();
        }
    };

    /**
     * 底部容器展示或者隐藏
     */
    private void layerVisisble() {
        // Collapsed means the minimum height with no mask. Expanded means the maximum height with
        // the mask enabled, so a tap outside the panel collapses it.
        ViewGroup.LayoutParams params = view_massage_setting_layer.getLayoutParams();
        if (!layerVisibily) {
            params.height = bottomViewMinHeight;
            view_mask.setVisibility(View.GONE);
        } else {
            params.height = bottomViewMaxHeight;
            view_mask.setVisibility(View.VISIBLE);
            view_mask.setEnabled(true);
        }
        // Keeps the layer's arrow icon in step with the height just chosen.
        layerView.changeUpDownArrow(layerVisibily);
        view_massage_setting_layer.setLayoutParams(params);
        view_massage_setting_layer.invalidate();
    }

    /**
     * Only the arrow, message-tap and play-completed callbacks have bodies; the music and mode
     * callbacks do nothing on this screen.
     */
    private MassageSettingLayer.MassageLayerCallback massageLayerCallback = new MassageSettingLayer.MassageLayerCallback() {
        @Override
        public void onMusicButtonClick() {
        }

        @Override
        public void onModuelButtonClick(boolean is_on) {
        }

        @Override
        public void onLayerArrowButtonClick(boolean is_open) {
            // The arrow's open state becomes the panel state, which is then applied at once.
            layerVisibily = is_open;
            layerVisisble();
        }

        @Override
        public void onAddCustonModuel() {
        }

        @Override
        public void onCustomButtonClick(String CustomId, boolean is_on) {
        }

        @Override
        public void onDeleteCustom(String CustomId) {
        }

        // Remembers the tapped message and whether its media was still missing. The message is
        // marked as downloaded before the file check. If the file is present, the tap toggles
        // playback, and stopping also clears the remembered id. If it is missing and the network
        // is up, a download starts, and the listener below plays it.
        @Override
        public void onMessageClick(ChatMessage message) {
            playingAudioMsgId = "";
            continuePlayAudioMsg = false;
            if (!message.isMediaDownloaded()) {
                continuePlayAudioMsg = true;
            } else {
                continuePlayAudioMsg = false;
            }
            playingAudioMsgId = message.getId();
            logicManager.getChatLogic().getMediaPart().changeMessageMediaDownloaded(message, true);
            // File present on disk, so play or stop right away with no download.
            if (logicManager.getChatLogic().getMediaPart().checkMediaFileDownload(message)) {
                if (layerView.isPlayingAudio(message)) {
                    layerView.stopAudio();
                    playingAudioMsgId = "";
                } else {
                    layerView.playAudio(message);
                }
            } else {
                // With no network, nothing is downloaded and nothing plays.
                if (UiUtils.checkNetwork(true)) {
                    logicManager.getChatLogic().getMediaPart().downloadMessageMedia(message, onMediaDownloadCompletionListener);
                }
            }
        }

        @Override
        public void onAudioPlayCompleted(ChatMessage message) {
            // Only writes a log line; no next message is started here.
            if (!continuePlayAudioMsg) {
                Logger.i(TAG, "不用继续播放语音了");
            }
        }
    };

    /**
     * 语音下载完成后播放
     */
    private OnMediaDownloadCompletionListener onMediaDownloadCompletionListener = new OnMediaDownloadCompletionListener() {
        // Plays the downloaded audio only if the message is still the one tapped last, so late
        // downloads of older taps are ignored. Playback is posted to the UI thread.
        @Override
        public void onMediaDownloadCompleted(final ChatMessage message) {
            if (message.getId().equals(playingAudioMsgId)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layerView.playAudio(message);
                    }
                });
            }
        }
    };

    /**
     * 按住说话录音
     */
    private View.OnTouchListener onSpeakButtonListener = new View.OnTouchListener() {

        // Y positions of the press, the release and the latest move, all within one hold-to-talk
        // gesture.
        float startY = 0, endY = 0, tempY = 0;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            /** ACTION_DOWN按下 */
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                // Saved so that release and move can measure the vertical drag.
                startY = motionEvent.getY();
                // 检测SD卡 & 存在状态
                if (FileUtils.hasSdcard()) {
                    // The temp audio folder is created only if it is missing and external storage
                    // is mounted.
                    File file = new File(DirHelper.getTempAudio());
                    if (!file.exists() && Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED))
                        file.mkdirs();
                } else {
                    ToastUtils.showToast(R.string.no_sd_card);
                    // Returning false on ACTION_DOWN means this listener gets no more events for
                    // this gesture, so recording never starts.
                    return false;
                }
                /** 开始录音 */
                try {
                    audioRecorder.start();
                } catch (Exception e) {
                    // If the start fails, the recorder is cancelled and the touch is still
                    // consumed, so no lamp is shown.
                    audioRecorder.Cancel();
                    return true;
                }
                view_audio_lamp.setVisibility(View.VISIBLE);
                /** ACTION_UP 松开、移动 */
            } else if (((motionEvent.getAction() == MotionEvent.ACTION_UP) || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL))) {
                // A release or cancel matters only while a recording is running.
                if (audioRecorder.isRecording()) {
                    endY = motionEvent.getY();
                    // 结束录音
                    view_audio_lamp.setVisibility(View.GONE);
                    view_audio_lamp_move.setVisibility(View.GONE);
                    // Releasing within 20 px of the press point sends the recording, and a larger
                    // drag discards it. For example, a press at y 500 and a release at y 470 is a
                    // 30 px drag, so the recording is cancelled.
                    if (Math.abs(endY - startY) < 20) {
                        audioRecorder.stop();
                    } else {
                        audioRecorder.Cancel();
                    }
                }
            } else if ((motionEvent.getAction() == MotionEvent.ACTION_MOVE) && audioRecorder.isRecording()) {
                tempY = motionEvent.getY();
                // While dragging more than 20 px, the lamp that warns of cancel on release is
                // shown; moving back within 20 px restores the normal lamp.
                if (Math.abs(tempY - startY) > 20) {
                    view_audio_lamp.setVisibility(View.GONE);
                    view_audio_lamp_move.setVisibility(View.VISIBLE);
                } else {
                    view_audio_lamp.setVisibility(View.VISIBLE);
                    view_audio_lamp_move.setVisibility(View.GONE);
                }
            }
            // Every other event is consumed, so the button keeps getting the whole gesture.
            return true;
        }
    };

    /**
     * 录音回调
     */
    private ALAudioRecordCallback audioRecordCallback = new ALAudioRecordCallback() {
        @SuppressWarnings("deprecation")
        @Override
        public void onAudioStop() {
            // Handles the recording and resets the lamp progress to 0 on the UI thread.
            doRecordStop();
            Logger.i(TAG, "录音结束");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAudioRecordLampView(false);
                }
            });
        }

        // Shared by a normal stop and by the maximum-length stop. It hides the lamp, then checks
        // the recorded file's duration against the millisecond minimum. For example, 800 ms only
        // shows a toast, while 1500 ms is sent.
        private void doRecordStop() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view_audio_lamp.setVisibility(View.GONE);
                }
            });
            String filePath = audioRecorder.getFilePath();
            if (!TextUtils.isEmpty(filePath)) {

                Logger.i(TAG, String.format("得到录音文件 : %s", filePath));
                // An empty file path skips both the length check and the send.
                long duration = MediaUtils.getMediaDuration(filePath);
                if (duration < MIN_AUDIO_RECORD_DURATION) {
                    ToastUtils.showToast(R.string.record_audio_time_too_short);
                } else {
                    sendAudioMessage(filePath);
                }
            }
        }

        @Override
        public void onAudioCancel() {
        }

        @Override
        public void onAudioError(ALAudioRecorder.ALAudioRecordErroCode what) {
            // Every error is logged, but only a missing external storage shows a toast.
            Logger.e(TAG, String.format("录音出现错误%s", what));
            switch (what) {
                case AL_AUDIO_RECORD_TYPE_ERROR_NO_EXTENAL_STORAGE:
                    ToastUtils.showToast(R.string.no_sd_card);

                    break;

                default:
                    break;
            }
        }

        @Override
        public void onAudioMaxDurationReached() {
            // Sends or rejects the recording the same way, but unlike onAudioStop it does not
            // reset the lamp progress.
            doRecordStop();
            Logger.i(TAG, "最大时长已到");
        }

        @Override
        public void onAudioProgressChanged(int progress) {
        }

        @Override
        public void onAudioAmplitudeChanged(int a) {
            // Each amplitude report advances the lamp by one 5-point step, whatever the amplitude
            // value is.
            Logger.i(TAG, String.format("录音强度为%s", a));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAudioRecordLampView(true);
                }
            });
        }

        @Override
        public void onRecording() {
        }
    };

    /**
     * 发送语音
     */
    private void sendAudioMessage(String localMediaUrl) {
        // Sends nothing when the path is empty or checkCanSendMessage fails. Otherwise the chat
        // logic sends the audio to the partner, and the returned message is appended to the panel.
        if (!TextUtils.isEmpty(localMediaUrl) && checkCanSendMessage()) {
            // 通过remote发送语音消息
            ChatMessage message = logicManager.getChatLogic().getSingleChatPart()
                    .sendAudioMessage(user, localMediaUrl);
            sendMassageToView(message, true);
        }
    }

    /**
     * 添加view
     */
    private void sendMassageToView(final ChatMessage message, final boolean isScroller) {
        // A null message is skipped; the panel is updated on the UI thread.
        if (message != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layerView.addMessageToView(message, isScroller);
                }
            });
    }

    /**
     * 检测是否可以发送消息
     */
    private boolean checkCanSendMessage() {
        // Sending needs a network, which is checked with checkNetwork(true), and a known partner.
        // Either one missing returns false.
        boolean canSend = false;
        if (UiUtils.checkNetwork(true)) {
            if (user == null) {
                Logger.i(TAG, "没user，发个屌丝");
            } else
                canSend = true;
        }
        return canSend;
    }

    private void showAudioRecordLampView(boolean toMax) {
        // Inflates a new record view on every call, replacing the old one. With toMax, 95 becomes
        // 100 and is shown, and the next call's 105 wraps to 0. Without toMax, progress is reset
        // to 0.
        if (layout_audio_lamp.getChildCount() > 0)
            layout_audio_lamp.removeAllViews();
        View view = View.inflate(this, R.layout.view_chat_record, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        if (toMax) {
            progressCurrent = progressCurrent + 5;
        } else {
            progressCurrent = 0;
        }
        if (progressCurrent > 100) {
            progressCurrent = 0;
        }
        progressBar.setProgress(progressCurrent);
        layout_audio_lamp.addView(view);
    }

    /**
     * 接收消息
     */
    private void handleChatMessageReceived(Message msg) {
        // Only audio messages whose target JID matches the partner's, ignoring the resource part,
        // are appended. Other messages are ignored here.
        ChatMessage message = (ChatMessage) msg.obj;
        if (user != null && user.getJid() != null
                && user.getJid().equalsWithoutResource(message.getTargetJid()) && message.getType() == ChatMessage.TYPE_AUDIO) {
            sendMassageToView(message, true);
        }
    }

    /**
     * A status change only redraws the message's view.
     */
    private void handleChatMessageStatusChanged(Message msg) {
        // The status float is read under its key and passed on as the progress value for that
        // message id.
        Bundle bundle = (Bundle) msg.obj;
        String messageId = bundle.getString("message_status_changed_sessionid");
        float progress = bundle.getFloat("message_status_changed_status");
        layerView.updateMessageProgress(messageId, progress);
    }

    /**
     * The new progress for the message id is passed to the panel so its view can update.
     */
    private void handleChatMessageProgressChanged(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        String messageId = bundle.getString("message_progress_changed_messageid");
        float progress = bundle.getFloat("message_progress_changed_progress");
        layerView.updateMessageProgress(messageId, progress);
    }

    /**
     * The panel is told whether the message's media is now downloaded.
     */
    private void handleChatMessageMediaDownloadedChanged(Message msg) {
        Bundle bundle = (Bundle) msg.obj;
        String messageId = bundle.getString("message_media_downloaded_messageid");
        boolean downloaded = bundle.getBoolean("message_media_downloaded_download");
        layerView.updateMessageMediaDownloaded(messageId, downloaded);
    }

}
