/*
 * Runs the app's main screen, which has three bottom tabs: nearby users, lover and self massage.
 * The shared tabType field decides which pane and which header controls are shown. One
 * OnClickListener handles the clicks. Results from the logic classes arrive later as numbered
 * Messages in handleStateMessage, which updates the views. Nearby-user requests combine
 * currentPage, the last location known to friendLogic and the optional filterData; when no
 * location is known yet, only a location request is started, and the list is requested once the
 * location message comes back. The massage tab drives BlueToothLogic through currentUnder, either
 * connecting to a cached device or posting a scan, and the lover tab handles add and break-up
 * dialogs and custom background pictures.
 */
package com.lanvato.underwear.ui.app.activity;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvato.core.infrastructure.utils.IDGenerator;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.logic.LogicManager;
import com.lanvato.underwear.logic.blueTooth.BlueToothLogic;
import com.lanvato.underwear.logic.blueTooth.BlueToothUtils;
import com.lanvato.underwear.logic.friends.FriendsLogic;
import com.lanvato.underwear.model.bluetooth.CustomInstruct;
import com.lanvato.underwear.model.bluetooth.DBCustomInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;
import com.lanvato.underwear.model.bluetooth.Status.BLEStatus;
import com.lanvato.underwear.model.bluetooth.Status.MassageType;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.chat.ChatMessage;
import com.lanvato.underwear.model.friends.FilterData;
import com.lanvato.underwear.model.friends.NearFriendResult;
import com.lanvato.underwear.model.system.LocationBean;
import com.lanvato.underwear.model.user.Gender;
import com.lanvato.underwear.model.user.NearbyUser;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.model.user.UserProfileManager;
import com.lanvato.underwear.ui.app.activity.ble.BindUnderwearActivity;
import com.lanvato.underwear.ui.app.activity.ble.InteractionMassageActivity;
import com.lanvato.underwear.ui.app.activity.chat.ChatSessionActivity;
import com.lanvato.underwear.ui.app.activity.friends.FilterConditionsActivity;
import com.lanvato.underwear.ui.app.base.BoogieFragmentActivity;
import com.lanvato.underwear.ui.app.utils.BitmapUtils;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.lanvato.underwear.ui.app.utils.MediaHelper;
import com.lanvato.underwear.ui.app.utils.NetworkUtils;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.utils.UITipNumber;
import com.lanvato.underwear.ui.app.utils.UiBitmapUtils;
import com.lanvato.underwear.ui.app.view.custom.ChangeLoverBackgroundDialogView.ChangeLoverBackgroundDialogCallback;
import com.lanvato.underwear.ui.app.view.custom.DefaultDialogView.DefaultDialogCallback;
import com.lanvato.underwear.ui.app.view.custom.LoverView;
import com.lanvato.underwear.ui.app.view.custom.MassageSettingLayer;
import com.lanvato.underwear.ui.app.view.custom.MassageSettingLayer.MassageLayerCallback;
import com.lanvato.underwear.ui.app.view.custom.NearbyUserView;
import com.lanvato.underwear.ui.app.view.custom.NearbyUserView.NearbyFriendPullRefreshListCallback;
import com.lanvato.underwear.ui.app.view.custom.SingleMassageView;
import com.lanvato.underwear.ui.app.view.custom.SingleMassageView.RecordCustomInstructCallback;
import com.lanvato.underwear.ui.app.view.custom.SingleMassageView.UnderSwitchCallback;
import com.lanvato.underwear.utils.AppLocationManager;
import com.lanvato.underwear.utils.DirHelper;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * @父类 com.lanvato.underwear.ui.app.base.BoogieFragmentActivity
 * @功能描述 应用主界面
 */
public class AppMainActivity extends BoogieFragmentActivity {
	/** 右上角按钮 */
	private ImageButton button_menu, button_right;
	/** 右上角地理位置文本 */
	private TextView text_filter,text_chat_tip,text_button_right;
	/** 附近，伴侣，按摩 ，文本 按钮 */
	private ImageView
	/** 近-按钮 */	image_near;
	private ImageView	/** 伴侣-按钮 */image_lover_bottom;
	private ImageView	/** 按摩-按钮 */image_massage;
	private TextView
	/**附近-文本*/	text_near;
	private TextView	/**伴侣-文本*/text_lover;
	private TextView	/**按摩-文本*/text_massage;
	// 下方三个Tab
	private View	/** tab-附近 */view_near_tab;
	private View view_couples_tab;// tab-情侣
	private View view_massage_tab;// tab-按摩
	/** 自己按摩的触屏区域 */
	private SingleMassageView singleMassageView;
	/**
	 * Pane of the lover tab, shown by switchTab only for TAB_FILTER_LOVER. Its background is
	 * reloaded from the lover_bg config key whenever the picture results below change that key.
	 */
	private LoverView loverView;
	/** 附近的用户区域 */
	private NearbyUserView nearbyUserView;
	/** 自己按摩屏幕遮罩按钮 */
	private View view_mask;
	/** 自己按摩的缩放图片按钮 */
	private TextView view_massage_thumb;
	/** 设备选择 */
	private LinearLayout view_massage_setting_layer;
	/** 设备选择控制 */
	private MassageSettingLayer layerView;
	/** 筛选条件布局 */
	private LinearLayout view_filter_layer;
	/** 是否点击弹出菜单 */
	private boolean isFilter = false;
	/** 自己按摩的tab */
	private static final int TABLE_FILTER_MASSAGE = 3;
	/** 附近的tab */
	private static final int TAB_FILTER_NEARBY = 1;
	/** 情侣的tab */
	private static final int TAB_FILTER_LOVER = 2;
	
	/**
	 * Expanded height of the bottom setting layer. It is read from layerView's layout params on
	 * every onResume and applied by layerVisisble when layerVisibily is true.
	 */
	private int bottomViewMaxHeight;
	/**
	 * Collapsed height of the setting layer, set in onCreate to a fifteenth of the screen height;
	 * for example, a 1920-pixel screen gives 128 pixels.
	 */
	private int bottomViewMinHeight;
	/**
	 * Currently selected tab. switchTab, refreshLoverView, button_rightClick, refreshChatTip and
	 * several message cases branch on it. It starts on the nearby tab.
	 */
	private int tabType = TAB_FILTER_NEARBY;
	/**
	 * Whether the bottom setting layer is expanded. Callers set it before calling layerVisisble,
	 * which only reads it.
	 */
	private boolean layerVisibily = false;
	private int screenHeight;
	/** 网络连接提示*/
	private View view_network_setting;
	/** 网络加载进度条 */
	private ProgressBar progressbar;
	
	/**
	 * Assigned in initData. Callbacks and message cases that use it depend on onCreate having run
	 * initData first.
	 */
	private BlueToothLogic bluetoothLogic;
	
	/**
	 * Resolved during field initialisation, before onCreate runs, so App's logic manager must
	 * already exist when the activity object is constructed.
	 */
	private LogicManager logicManager = App.getInstance().getLogicManager();
	
	/**
	 * Holds the cached location and sends the nearby-user list requests; the list result comes
	 * back as a message handled in handleStateMessage.
	 */
	private FriendsLogic friendLogic = logicManager.getFriendsLogic();
	/** 当前分页 */
	private int currentPage = 1;
	/** 筛选条件 */
	private FilterData filterData = null;
	/** 定位管理类 */
	private AppLocationManager locationManager;
	
	/** 加载超时后隐藏进度条 */
	private Runnable progressTimeoutRunnable = new Runnable() {
		// Posted with a five-second delay when initData shows the progress bar. The login-success
		// message removes this runnable and hides the bar itself, so this only fires if that
		// message arrives late or not at all.
		@Override
		public void run() {
			progressbar.setVisibility(View.GONE);
		}
	};
	
	/**
	 * Single listener shared by the header buttons, the tabs, the filter options, the mask, the
	 * massage thumb and the location tip that nearbyUserView is given. It dispatches on the view
	 * id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_massage_thumb:
				// The floating thumb reopens InteractionMassageActivity; refreshMassageTopView
				// decides whether the thumb is visible.
				App.getInstance().getUiMananger().startChildActivity(AppMainActivity.this, InteractionMassageActivity.class, null, true);
				break;

			case R.id.button_menu:
				// slidingMenu comes from the base activity.
				slidingMenu.showMenu();
				break;
			case R.id.text_filter:
				// isFilter mirrors whether the filter drop-down is visible, so every branch that
				// hides or shows the layer also flips it.
				if(isFilter){
					view_filter_layer.setVisibility(View.GONE);
				}else{
					view_filter_layer.setVisibility(View.VISIBLE);
				}
				isFilter = !isFilter;
				break;
			case R.id.button_right:
			case R.id.text_button_right:
				button_rightClick();
				break;
			case R.id.view_mask:
				// Tapping the mask collapses the setting layer back to its minimum height.
				layerVisibily = false;
				layerVisisble();
				break;
			case R.id.view_near_tab:
				// Leaving the massage tab: exitSingleMassage must run before switchTab hides
				// singleMassageView, because it only acts while that view is still visible and the
				// massage type is SINGLE.
				if (tabType != TAB_FILTER_NEARBY) {
					tabType = TAB_FILTER_NEARBY;
					exitSingleMassage();
					// Only SINGLE is reset to NONE; any other type, such as INTERACTION, is left
					// as it is.
					if(App.getInstance().getLogicManager().getUserLogic().getMe().getMassageType() == MassageType.SINGLE){
						App.getInstance().getLogicManager().getUserLogic().getMe().setMassageType(MassageType.NONE);
					}
					switchTab();
				}
				break;
			case R.id.view_couples_tab:
				if (tabType != TAB_FILTER_LOVER) {
					tabType = TAB_FILTER_LOVER;
					exitSingleMassage();
					if(App.getInstance().getLogicManager().getUserLogic().getMe().getMassageType() == MassageType.SINGLE){
						App.getInstance().getLogicManager().getUserLogic().getMe().setMassageType(MassageType.NONE);
					}
					switchTab();
				}
				break;
			case R.id.view_massage_tab:
				// Entering the massage tab is refused in two cases: while a remote interaction
				// massage is running, and when the user has no device, which opens a dialog
				// offering to bind one.
				if (tabType != TABLE_FILTER_MASSAGE) {
					//  其他用户正在按摩 所以没有办法自己按摩
					if(logicManager.getUserLogic().getMe().getMassageType() == MassageType.INTERACTION){
						ToastUtils.showToast("请先退出当前远程按摩");
						return ;
					}
					if(logicManager.getUserLogic().getMe().isNoneDev()){
						App.getInstance().getDialogManager().showDefaultDialogView(AppMainActivity.this, getString(R.string.no_underwear_tip),getString(R.string.cancel),getString(R.string.confirm),bindUnderwearDialogCallback);
						return;
					}
					tabType = TABLE_FILTER_MASSAGE;
					// The setting layer is made visible and then sized by layerVisisble according
					// to the current layerVisibily flag.
					singleMassageView.refreshUI();
					view_massage_setting_layer.setVisibility(View.VISIBLE);
					layerVisisble();
					Logger.i(TAG, "底部按摩切换按钮点击，开始连接设备");
					// initBLE starts the connect or scan before switchTab runs, so switchTab's
					// label can already reflect the connection status.
					initBLE();
					App.getInstance().getLogicManager().getUserLogic().getMe().setMassageType(MassageType.SINGLE);
					switchTab();
					// Passes this activity to the bluetooth logic's statisticMyAccept call when
					// the massage tab is entered.
					bluetoothLogic.statisticMyAccept(AppMainActivity.this);
				}
				break;
			case R.id.view_filter_layer:
				view_filter_layer.setVisibility(View.GONE);
				isFilter = !isFilter;
				break;
			case R.id.text_filter_all:
				// The "all" option drops the filter entirely, so the request below is sent with a
				// null filter and the page restarts at 1.
				if(filterData != null){
					filterData = null;
				}
				currentPage = 1;
				LocationBean bean = friendLogic.getLocationBean();
				// Without a known location, only a location request is started and the filter
				// layer stays open; handleStateMessage sends the list request later, when a
				// location result with isRefresh arrives.
				if(bean == null){
					locationManager.startLocation(true);
				}else{
					friendLogic.getNearbyUserList(currentPage, bean.getLatitude(), bean.getLongitude(), filterData);
					view_filter_layer.setVisibility(View.GONE);
					isFilter = !isFilter;
				}
				break;
			case R.id.text_filter_male:
				if(filterData != null){
					// Each preset option reuses the existing FilterData after resetData, or
					// creates a new one, and then sets a single criterion; here the criterion is
					// male gender.
					filterData.resetData();
				}else{
					filterData = new FilterData();
				}
				filterData.setGender(Gender.MALE);
				currentPage = 1;
				LocationBean bean1 = friendLogic.getLocationBean();
				if(bean1 == null){
					locationManager.startLocation(true);
				}else{
					friendLogic.getNearbyUserList(currentPage, bean1.getLatitude(), bean1.getLongitude(), filterData);
					view_filter_layer.setVisibility(View.GONE);
					isFilter = !isFilter;
				}
				break;
			case R.id.text_filter_female:
				if(filterData != null){
					filterData.resetData();
				}else{
					filterData = new FilterData();
				}
				// Same flow as the male option, with female as the gender criterion.
				filterData.setGender(Gender.FEMALE);
				currentPage = 1;
				LocationBean bean2 = friendLogic.getLocationBean();
				if(bean2 == null){
					locationManager.startLocation(true);
				}else{
					friendLogic.getNearbyUserList(currentPage, bean2.getLatitude(), bean2.getLongitude(), filterData);
					view_filter_layer.setVisibility(View.GONE);
					isFilter = !isFilter;
				}
				break;
			case R.id.text_filter_have_device:
				if(filterData != null){
					filterData.resetData();
				}else{
					filterData = new FilterData();
				}
				// Device filter with value 1; the no-device option below uses 0.
				filterData.setDev(1);
				currentPage = 1;
				LocationBean bean3 = friendLogic.getLocationBean();
				if(bean3 == null){
					locationManager.startLocation(true);
				}else{
					friendLogic.getNearbyUserList(currentPage, bean3.getLatitude(), bean3.getLongitude(), filterData);
					view_filter_layer.setVisibility(View.GONE);
					isFilter = !isFilter;
				}
				break;
			case R.id.text_filter_no_device:
				if(filterData != null){
					filterData.resetData();
				}else{
					filterData = new FilterData();
				}
				filterData.setDev(0);
				currentPage = 1;
				LocationBean bean4 = friendLogic.getLocationBean();
				if(bean4 == null){
					locationManager.startLocation(true);
				}else{
					friendLogic.getNearbyUserList(currentPage, bean4.getLatitude(), bean4.getLongitude(), filterData);
					view_filter_layer.setVisibility(View.GONE);
					isFilter = !isFilter;
				}
				break;
			case R.id.text_filter_custom:
				// The current filterData, which may be null, is passed to the conditions screen.
				// Its answer comes back in onActivityResult under request code 25.
				Bundle bundle = new Bundle();
				bundle.putSerializable("intent_filter_data", filterData);
				view_filter_layer.setVisibility(View.GONE);
				isFilter = !isFilter;
				App.getInstance().getUiMananger().startChildActivityForResult(AppMainActivity.this, 25, FilterConditionsActivity.class, bundle);
				break;
			case R.id.view_location_tip:
				// Opens the system location settings screen, reached from the location tip inside
				// nearbyUserView.
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent, 24);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Restarts BLE scanning. An ongoing scan is stopped first so that scanLeDevice(true) begins a
	 * fresh one, and the top-right text shows the searching label. connectBLE posts it when the
	 * cache has no device, and so does a device-switch message.
	 */
	private Runnable scanleRunnable = new Runnable() {
		@Override
		public void run() {
			Logger.i(TAG, "搜索设备开始...");
			if(bluetoothLogic.getBleScanLeStatus() == BLEStatus.SEARCHING){
				bluetoothLogic.scanLeDevice(false);
			}
			bluetoothLogic.scanLeDevice(true);
			button_right.setVisibility(View.GONE);
			text_button_right.setVisibility(View.VISIBLE);
			text_button_right.setText("搜索中");
		}
	};
	
	/**
	 * Device chosen for the massage tab. Its name is matched against scanned device names and
	 * cache entries. It is set by the device switcher, by switch messages and by initBLE, which
	 * falls back to the first device in the list, and it is cleared when a bind or unbind message
	 * arrives.
	 */
	private Underwear currentUnder;
	
	private MassageSettingLayer.MassageLayerCallback massageLayerCallback = new MassageLayerCallback() {
		@Override
		public void onModuelButtonClick(boolean open) {
			// The layer reports both mode buttons here; the selected one tells which mode to run.
			if(open && layerView.findViewById(R.id.button_touch2).isSelected()){
				bluetoothLogic.autoMassage2();
			}else if(open){
				bluetoothLogic.autoMassage1();
			}else{
				// Closing either automatic mode stops the running automatic instruct.
				bluetoothLogic.stopAutoMassageInstruct();
			}
		}
		
		@Override
		public void onLayerArrowButtonClick(boolean isVisibily) {
			// The arrow button reports the requested state, which is stored and then applied by
			// resizing the layer.
			layerVisibily = isVisibily;
			layerVisisble();
		}

		@Override
		public void onMessageClick(ChatMessage message) {
		}

		@Override
		public void onAddCustonModuel() {
			// Adding a custom mode collapses the layer and puts singleMassageView into recording;
			// recordCustomCallback below collects the recorded points.
			layerVisibily = false;
			layerVisisble();
			singleMassageView.setRecord();
		}

		@Override
		public void onCustomButtonClick(String id, boolean open) {
			if(open){
				// Custom mode ids are the DBCustomInstruct ids that onRecordDone stores.
				bluetoothLogic.customMassageSend(id);
			}else{
				bluetoothLogic.stopAutoMassageInstruct();
			}
		}

		@Override
		public void onDeleteCustom(String id) {
			// Deletion is delegated to bluetoothLogic with the same id that the layer got from the
			// custom instruct list.
			bluetoothLogic.deleteCustomMassage(id);
		}
		
		@Override
		public void onMusicButtonClick() {

		}
		
		@Override
		public void onAudioPlayCompleted(ChatMessage message) {
			
		}
	};
	
	/** 附近Tab的 下拉刷新 事件接口 */
	private NearbyFriendPullRefreshListCallback pullCallback = new NearbyFriendPullRefreshListCallback() {
		
		@Override
		public void onRefresh() {
			// Pull-to-refresh restarts from page 1 and follows the same rule: request the list
			// when a location is known, otherwise request a location.
			currentPage = 1;
			LocationBean bean = friendLogic.getLocationBean();
			if(bean == null){
				locationManager.startLocation(true);
			}else{
				friendLogic.getNearbyUserList(currentPage, bean.getLatitude(), bean.getLongitude(), filterData);
			}
		}

		@Override
		public void onLoadMore() {
			// The page counter advances before the location check, so the next list result is
			// reported with the new page number.
			currentPage += 1;
			LocationBean bean = friendLogic.getLocationBean();
			if(bean == null){
				locationManager.startLocation(true);
			}else{
				friendLogic.getNearbyUserList(currentPage, bean.getLatitude(), bean.getLongitude(), filterData);
			}
		}
	};
	
	/**
	 * Generates the ids of saved custom massage records.
	 */
	private IDGenerator idGenerator = IDGenerator.createGenerator();
	
	/** 自定义按摩录制回调 */
	private RecordCustomInstructCallback recordCustomCallback = new RecordCustomInstructCallback() {

		@Override
		public void onStartRecord() {
			// Recording switches the massage type to CUSTOM and opens the recording with a zero
			// Instruct stamped with the current time; onStopRecord appends the matching closing
			// pair, so points and times stay the same length.
			logicManager.getUserLogic().getMe().setMassageType(MassageType.CUSTOM);
			bluetoothLogic.addPointList(new Instruct(0, 0));
			bluetoothLogic.addTimeList(System.currentTimeMillis());
		}

		@Override
		public void onStopRecord() {
			bluetoothLogic.addPointList(new Instruct(0, 0));
			bluetoothLogic.addTimeList(System.currentTimeMillis());
		}

		@Override
		public void onRecordDone() {
			// The type returns to SINGLE. Recorded points and timestamps become CustomInstruct
			// steps, whose times are summed only for the log; for example, steps of 200, 300 and
			// 500 log a total of 1000. deleteAllCustomInstr runs before the save, so the new
			// recording replaces any earlier one.
			logicManager.getUserLogic().getMe().setMassageType(MassageType.SINGLE);
			List<CustomInstruct> customList = DataFactoryUtil.formatCustomInstruct(bluetoothLogic.getPointList(),bluetoothLogic.getTimeList());
			int time = 0;
			for(CustomInstruct i : customList){
				time += i.getTime();
				Logger.i(TAG, String.format("自定义指令:%s", i.toString()));
			}
			Logger.i(TAG, String.format("自定义指令总时间：%s", time));
			DBCustomInstruct dbCustom = new DBCustomInstruct();
			dbCustom.setId(idGenerator.nextID());
			dbCustom.setValue(BlueToothUtils.formatListInstruct(customList));
			DBManager.getInstance().getBleDbOperator().deleteAllCustomInstr();
			DBManager.getInstance().getBleDbOperator().saveCustomInstruct(dbCustom);
			// The layer is rebuilt from the database, so it shows what was actually stored.
			layerView.refreshCustomUI(DBManager.getInstance().getBleDbOperator().getCustomInstructList());
			
			// Both buffers are cleared so the next recording starts empty; cancelling a recording
			// clears them the same way.
			bluetoothLogic.clearPointList();
			bluetoothLogic.clearTimeList();
		}

		@Override
		public void onRecordCancel() {
			bluetoothLogic.clearPointList();
			bluetoothLogic.clearTimeList();
		}
		
	};
	
	/** “按摩” Tab 绑定内衣信息 监听事件*/
	private DefaultDialogCallback bindUnderwearDialogCallback = new DefaultDialogCallback() {

		@Override
		public void onRightButtonClick() {
			// Confirm opens the bind screen; after a bind or unbind, a message reaches
			// handleUnBindDevice.
			App.getInstance().getUiMananger().startChildActivity(AppMainActivity.this, BindUnderwearActivity.class, null);
		}

		@Override
		public void onLeftButtonClick() {

		}
	};

	private UnderSwitchCallback devSwitchCallback = new UnderSwitchCallback() {
		
		@Override
		public void onSwitchListener(Underwear under) {
			// Picking another device in the massage view replaces currentUnder and connects to it
			// straight away.
			currentUnder = under;
			connectBLE();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// screen_height must be read before initUI, and initUI must run before initData, because
		// initData uses progressbar, view_network_setting and layerView.
		super.onCreate(savedInstanceState);
		screenHeight = App.screen_height;
		bottomViewMinHeight = screenHeight/15;
		initUI();
		initData();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The expanded height is read on every resume rather than once in onCreate.
		bottomViewMaxHeight = layerView.getLayoutParams().height;
		refreshChatTip();
		// Only the lover tab is refreshed on resume, so lover changes made in other screens show
		// up.
		switch (tabType) {
		case TAB_FILTER_LOVER:// 情侣
			refreshLoverView();
			break;
		default:
			break;
		}
		// If the activity resumes while the massage tab is selected, this moves it back to the
		// nearby tab.
		refreshMassageTopView();
		
		// Runs the app version check when the net logic reports that an update is needed.
		if(logicManager.getNetLogic().isNeedUpdate()){
			logicManager.getNetLogic().checkAppVersion(this, true);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Teardown: leave single massage while the view state is still intact, drop any pending
		// scan, disconnect and close BLE, then let loverView handle its background through
		// cycleBackground.
		super.onDestroy();
		exitSingleMassage();
		removeRunnable(scanleRunnable);
		bluetoothLogic.disConectBLE();
		bluetoothLogic.close();
		loverView.cycleBackground();
	}

	/** 自己按摩结束后，刷新自己按摩缩放图标UI */
	private void refreshMassageTopView() {
		// On the massage tab, this falls back to the nearby tab. Otherwise the floating thumb is
		// shown when bluetoothLogic holds a saved state and hidden when that state is null.
		if(tabType == TABLE_FILTER_MASSAGE){
			tabType = TAB_FILTER_NEARBY;
			switchTab();
		}else if(bluetoothLogic.getSavedInstanceState() == null){
			view_massage_thumb.setVisibility(View.GONE);
		}else{
			view_massage_thumb.setVisibility(View.VISIBLE);
		}
	}

	/** 通知消息数 */
	private void refreshChatTip() {
		// The badge appears only on the nearby tab with a positive count; a count of 3 shows the
		// text "3", while 0 or another tab hides it.
		int countTip = UITipNumber.getInstance().getChatTipCount();
		if(tabType == TAB_FILTER_NEARBY && countTip > 0){
			text_chat_tip.setVisibility(View.VISIBLE);
			text_chat_tip.setText(new StringBuilder().append(countTip).toString());
		}else{
			text_chat_tip.setVisibility(View.GONE);
		}
	}

	private void initUI() {
		setContentView(R.layout.activity_app_main);
		// 初始化控件
		button_menu = (ImageButton) findViewById(R.id.button_menu);
		button_right = (ImageButton) findViewById(R.id.button_right);
		text_button_right = (TextView) findViewById(R.id.text_button_right);
		text_filter = (TextView) findViewById(R.id.text_filter);
		text_chat_tip = (TextView) findViewById(R.id.text_chat_tip);
		image_near = (ImageView) findViewById(R.id.image_near);
		image_lover_bottom = (ImageView) findViewById(R.id.image_lover_bottom);
		image_massage = (ImageView) findViewById(R.id.image_massage);
		text_near = (TextView) findViewById(R.id.text_near);
		text_lover = (TextView) findViewById(R.id.text_lover);
		text_massage = (TextView) findViewById(R.id.text_massage);
		nearbyUserView = (NearbyUserView) findViewById(R.id.view_nearby_layout);
		// nearbyUserView gets the pull callback plus the shared click listener for its location
		// tip, which the listener handles under view_location_tip.
		nearbyUserView.setCallback(pullCallback);
		nearbyUserView.setLocationOpenListener(onClickListener);
		loverView = (LoverView) findViewById(R.id.view_couples_layout);
		loverView.setDialogActivityContext(this,changeBackgroundCallback);
		singleMassageView = (SingleMassageView) findViewById(R.id.view_massage_layout);
		view_near_tab = findViewById(R.id.view_near_tab);
		view_couples_tab = findViewById(R.id.view_couples_tab);
		view_massage_tab = findViewById(R.id.view_massage_tab);
		view_filter_layer = (LinearLayout) findViewById(R.id.view_filter_layer);
		// 设置监听
		button_menu.setOnClickListener(onClickListener);
		button_right.setOnClickListener(onClickListener);
		text_button_right.setOnClickListener(onClickListener);
		text_filter.setOnClickListener(onClickListener);
		view_couples_tab.setOnClickListener(onClickListener);
		view_massage_tab.setOnClickListener(onClickListener);
		view_near_tab.setOnClickListener(onClickListener);
		view_filter_layer.setOnClickListener(onClickListener);
		findViewById(R.id.text_filter_all).setOnClickListener(onClickListener);
		findViewById(R.id.text_filter_male).setOnClickListener(onClickListener);
		findViewById(R.id.text_filter_female).setOnClickListener(onClickListener);
		findViewById(R.id.text_filter_have_device).setOnClickListener(onClickListener);
		findViewById(R.id.text_filter_no_device).setOnClickListener(onClickListener);
		findViewById(R.id.text_filter_custom).setOnClickListener(onClickListener);
		
		view_massage_setting_layer = (LinearLayout) findViewById(R.id.view_massage_setting_layer);
		// The setting layer is built in code and added to its container. The audio module is
		// hidden and the arrow is enabled so the layer can be expanded and collapsed.
		layerView = new MassageSettingLayer(this);
		layerView.setAudioModuleVisibily(false);
		layerView.setViewArrorEnabled(true);
		layerView.setLayerListener(massageLayerCallback);
		
		view_mask = findViewById(R.id.view_mask);
		view_mask.setOnClickListener(onClickListener);
		
		view_massage_setting_layer.addView(layerView);
		// The layer stays hidden until the massage tab is entered.
		view_massage_setting_layer.setVisibility(View.GONE);
		
		button_right.setVisibility(View.VISIBLE);
		text_button_right.setVisibility(View.GONE);
		
		// Recording events and device switches from the massage view are routed to the callbacks
		// defined above.
		singleMassageView.setRecordListener(recordCustomCallback);
		singleMassageView.setSwitchListener(devSwitchCallback);
		
		view_massage_thumb = (TextView) findViewById(R.id.view_massage_thumb);
		view_massage_thumb.setOnClickListener(onClickListener);
		// 网络设置
		view_network_setting = findViewById(R.id.view_network_setting);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	private void initData() {

		// With a network, the progress bar shows for at most 5000 ms; without one, the
		// network-settings banner is shown instead.
		if(NetworkUtils.checkNetwork(this)){
			progressbar.setVisibility(View.VISIBLE);
			postRunnable(progressTimeoutRunnable, 5 * 1000);
			view_network_setting.setVisibility(View.GONE);
		}else{
			view_network_setting.setVisibility(View.VISIBLE);
			progressbar.setVisibility(View.GONE);
		}
		
		// The per-account database is opened before any database read below, such as the custom
		// instruct list loaded into the layer.
		DBManager.getInstance().openUserDb(logicManager.getAccountLogic().getLastLoginAccount().getIdentify());
		
		// A non-empty avatar path stored under edit_vcard_avatar_key is passed to the user logic
		// for upload.
		String avatarPath = PlatformConfig.getString("edit_vcard_avatar_key");
		if (!TextUtils.isEmpty(avatarPath)) {
			App.getInstance().getLogicManager().getUserLogic().requestUploadAvatarPhoto(avatarPath);
		}
		
		bluetoothLogic = logicManager.getBluetoothLogic();
		// Queries the device bind status with a null argument; the result is expected back as a
		// message.
		bluetoothLogic.getBleBindStatus(null);
		
		// Cached nearby users are shown at once on a background task, while the location request
		// below leads to a fresh list.
		loadNearbyUser();
		
		locationManager = new AppLocationManager(this);
		locationManager.startLocation(true);
		
		layerView.refreshCustomUI(DBManager.getInstance().getBleDbOperator().getCustomInstructList());
		// 获取我的情侣
		logicManager.getBluetoothLogic().getMyLoverRequest();
	}

	/**
	 * Hides the location tip; a null location ends here without a request.
	 */
	private void initNearbyData(LocationBean bean) {
		nearbyUserView.setLocationTipView(false);
		if(bean != null){
			double lat = bean.getLatitude();
			double longit = bean.getLongitude();
			friendLogic.getNearbyUserList(currentPage, lat, longit, filterData);
		}
	}

	/**
	 * Dispatches the numeric codes sent by the logic layer. The type of message.obj differs per
	 * code: Boolean, Bundle, User, NearFriendResult, BluetoothDevice or String, so each case casts
	 * to its own type.
	 */
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		//////////////////////////////////////////////// /UI 刷新///////////////////////////////////////////////
		case 12290:
			Logger.i(TAG, "收到ui 刷新通知");
			refreshChatTip();
			break;
		//////////////////////////////////////////////// /网络 状态通知 ///////////////////////////////////////////////
		case 20481:
			// A true status hides the network banner and false shows it.
			boolean netStatus = (Boolean) message.obj;
			if(netStatus){
				view_network_setting.setVisibility(View.GONE);
			}else{
				view_network_setting.setVisibility(View.VISIBLE);
			}
			break;
		case 20482:
			boolean available = (Boolean) message.obj;
			// Only an unavailable result raises the toast.
			if(!available){
				ToastUtils.showToast(R.string.tip_net_check_notify);
			}
			break;
		////////////////////////////////////////////////  登录 ///////////////////////////////////////////////
		case 4097:
			Logger.i(TAG, "主界面收到登录成功通知，开始处理数据");
			// After login, the lover and device bind status are requested again and the loading
			// indicator ends, together with its timeout.
			logicManager.getBluetoothLogic().getMyLoverRequest();
			bluetoothLogic.getBleBindStatus(null);
			progressbar.setVisibility(View.GONE);
			removeRunnable(progressTimeoutRunnable);
			break;
			
		////////////////////////////////////////////////地理坐标 获取 通知///////////////////////////////////////////////
		case 12293:
			ToastUtils.showToast("获取地理坐标失败，请稍后重试");
			break;
		case 12292:
			// The location bundle carries an isRefresh flag and the location under the key "data";
			// it is acted on only when isRefresh is true, and the manager's refresh flag is then
			// cleared.
			Bundle bundle = (Bundle) message.obj;
			boolean isRefresh =bundle.getBoolean("isRefresh");
			if(isRefresh){
				LocationBean bean=(LocationBean)  bundle.getSerializable("data");
				initNearbyData(bean);
				locationManager.setRefresh(false);
			}
			break;
		//////////////////////////////////////////////// /好友 获取 通知///////////////////////////////////////////////
		case 24587:
			NearFriendResult result = (NearFriendResult) message.obj;
			// The result is handed over together with the page that was requested.
			nearbyUserView.handleNearbyResult(result, currentPage);
			break;
			// 更新好友的内衣状态
		case 16394:
			// A friend's device update refreshes both the nearby list and that user's chat session
			// information.
			User tempUser = (User) message.obj;
			Logger.i(TAG, String.format("主界面收到用户（%s）的设备（%s）更新通知", tempUser.getNick(),tempUser.getUnderType().getTypeValues()));
			nearbyUserView.refreshUserStatus(tempUser);
			App.getInstance().getLogicManager().getChatLogic().getChatSessionPart().updateChatSessionInfo(tempUser);
			break;
		////////////////////////////////////////////////情侣信息 通知///////////////////////////////////////////////
		case 16387:
			User lover = (User) message.obj;
			// A null user is ignored; otherwise the lover pane refreshes only when the user's bare
			// JID, ignoring the resource, matches the stored lover.
			if(lover == null){
				return;
			}
			if(logicManager.getBluetoothLogic().getLover() != null && lover.getJid().equalsWithoutResource(logicManager.getBluetoothLogic().getLover().getJid())){
				refreshLoverView();
			}
			break;
		////////////////////////////////////////////////绑定情侣 通知///////////////////////////////////////////////
		case 32777:// 请求服务器建立情侣关系的结果
			Bundle bundle3 = (Bundle) message.obj;
			handleAddLoverResult(bundle3);
			break;
		case 32780:
		case 32781:
			ToastUtils.showToast("请求已发出...");
			break;
		case 32779:// 收到情侣过来的请求
			User addLoverUser = (User) message.obj;
			handleAddLoverRequest(addLoverUser);
			break;
		////////////////////////////////////////////////解除情侣 通知///////////////////////////////////////////////
		case 32782:// 请求服务器解除情侣
			Bundle bundle5 = (Bundle) message.obj;
			handleBreakUpLoverResult(bundle5);
			break;
		case 32778:// 收到情侣过来的解除请求
			User breakupLover = (User) message.obj;
			handleRevicedBreakUpLoverResult(breakupLover);
			break;
		case 32784:// 获取设备状态的结果
			// The device status result is handled only while this activity is on top.
			if(App.getInstance().getUiMananger().isActivityAtTop(AppMainActivity.this)){
				Bundle bundel = (Bundle) message.obj;
				boolean success = bundel.getBoolean("success");
				if(success){
					Jid jid = (Jid) bundel.getSerializable("jid");
					List<Underwear> devs = (List<Underwear>) bundel.getSerializable("devList");
					// A non-null jid that is not mine and matches the lover's bare JID updates the
					// lover's device type and saves my profile. A non-null jid matching nobody is
					// ignored, while a null jid or my own jid stores the list as my devices.
					if(jid != null && !jid.equals(logicManager.getUserLogic().getMe().getJid())){
						if(logicManager.getBluetoothLogic().getLover() != null && jid.equalsWithoutResource(logicManager.getBluetoothLogic().getLover().getJid())){
							logicManager.getUserLogic().getMe().getLover().setUnderType(DataFactoryUtil.formatUnderWear(devs));
							UserProfileManager.saveMyProfile(logicManager.getUserLogic().getMe());
							refreshLoverView();
						}
					}else{
						logicManager.getUserLogic().getMe().setDevList(devs);
						UserProfileManager.saveDevlist(devs);
					}
				}else{
					// A failed query is only logged with its error code.
					int errCode = bundel.getInt("errCode");
					Logger.i(TAG, String.format("获取自己的设备状态失败(%s)", errCode));
				}
			}
			break;
			
		case 32788:// 自己按摩缩放
			// The listed status messages recompute which tab or thumb should show.
			refreshMassageTopView();
			break;
		case 32786:// 对方退出远程接收
			ToastUtils.showToast("对方断开了按摩");
			refreshMassageTopView();
			break;
		case 32789:// 设备连接通知
			ToastUtils.showToast("对方设备已连接");
			break;
			
			////////////////////////////////////////BLE 通知///////////////////////////////////////////
		case 32769:
			if(App.getInstance().getUiMananger().isActivityAtTop(AppMainActivity.this)){
				// A scanned device whose name equals currentUnder's name stops the scan and starts
				// the connect.
				BluetoothDevice device = (BluetoothDevice) message.obj;
				if(currentUnder != null && device.getName().equals(currentUnder.getName())){
					if(bluetoothLogic.getBleScanLeStatus() == BLEStatus.SEARCHING){
						bluetoothLogic.scanLeDevice(false);
					}
					connectBLE();
				}
			}
			break;
		case 32772:// 蓝牙已连接
			if(App.getInstance().getUiMananger().isActivityAtTop(AppMainActivity.this)){
				ToastUtils.showToast("设备已连接");
				// The connect and disconnect labels change only while the massage tab is selected;
				// the toast shows whenever the activity is on top.
				if(tabType == TABLE_FILTER_MASSAGE){
					button_right.setVisibility(View.GONE);
					text_button_right.setVisibility(View.VISIBLE);
					text_button_right.setText(R.string.disconnect);
				}
			}
			break;
		case 32771:// 蓝牙已断开
			if(App.getInstance().getUiMananger().isActivityAtTop(AppMainActivity.this)){
				if(tabType == TABLE_FILTER_MASSAGE){
					button_right.setVisibility(View.GONE);
					text_button_right.setVisibility(View.VISIBLE);
					text_button_right.setText(R.string.connect);
				}
				ToastUtils.showToast("设备已断开");
			}
			break;
			
		case 32790:
			if(App.getInstance().getUiMananger().isActivityAtTop(AppMainActivity.this)){
				// 通知设备切换
				String devName = (String) message.obj;
				if(!TextUtils.isEmpty(devName)){
					Underwear changeUnder = DataFactoryUtil.formatDevType(devName);
					// A switch request is acted on only when it names a different device (or none was
					// chosen here yet); a cached device connects at once, otherwise a scan is started.
					if(changeUnder != null && (currentUnder == null || !currentUnder.getName().equals(changeUnder.getName()))){
						BluetoothDevice conDev = bluetoothLogic.getBluetoothDevice2Cache(changeUnder.getName());
						currentUnder = changeUnder;
						if(conDev != null){
							connectBLE();
						}else{
							postRunnable(scanleRunnable);
						}
					}
				}
			}
			break;
		case 32791:
			Logger.i(TAG,"收到绑定/解绑定 成功通知，更新自按摩UI");
			// A bind or unbind forgets the chosen device and redraws the massage view.
			handleUnBindDevice(message);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored for every request code.
		if(resultCode != RESULT_OK){
			return;
		}
		
		switch (requestCode) {
		case 25:
			// The returned filter is adopted, or copied into the existing object, and the list
			// restarts at page 1 under the usual location rule; a null filter changes nothing.
			FilterData filter = (FilterData) data.getSerializableExtra("intent_result_filter_data");
			if(filter != null){
				if(filterData == null){
					filterData = filter;
				}else{
					filterData.copyFrom(filter);
				}
				currentPage = 1;
				LocationBean bean = friendLogic.getLocationBean();
				if(bean == null){
					locationManager.startLocation(true);
				}else{
					friendLogic.getNearbyUserList(currentPage, bean.getLatitude(), bean.getLongitude(), filterData);
				}
			}
			break;
		// Codes 10 and 11 are the ones passed to MediaHelper.takePhoto and
		// MediaHelper.selectPicture below.
		case 10:  
			handleTakePhotoLoverBg(data);
            break;
        case 11:
        	handleSelectPictureLoverBg(data);
            break;
		}
	}
	
	/** 自己按摩下 界面退出切换 */
	private void exitSingleMassage() {
		// Only exits while the massage pane is still visible and the type is SINGLE, which is why
		// the tab handlers call it before switchTab.
		if(singleMassageView.getVisibility() == View.VISIBLE && App.getInstance().getLogicManager().getUserLogic().getMe().getMassageType() == MassageType.SINGLE){
			bluetoothLogic.singleMassageExit();
		}
	}

	/** “附近，情侣，按摩” tab 切换时刷新UI */
	private void switchTab() {
		// Each case sets the header title and filter affordance, the top-right controls, the
		// selected and unselected tab colours, which single pane is visible, and the sliding
		// menu's touch mode: 1 for nearby and lover, 0 for massage.
		switch (tabType) {
		case TAB_FILTER_NEARBY: // 切换到附近Tab
			text_filter.setEnabled(true);
			text_filter.setText(R.string.near);
			text_filter.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.neighborhood), null);
			button_right.setVisibility(View.VISIBLE);
			text_button_right.setVisibility(View.GONE);
			// tab切换
			image_near.setImageResource(R.drawable.bottom_tab_nearby_s);
			text_near.setTextColor(getResources().getColor(R.color.main_fragment_tab_s));
			image_lover_bottom.setImageResource(R.drawable.bottom_tab_lover_n);
			text_lover.setTextColor(getResources().getColor(R.color.main_fragment_tab_n));
			image_massage.setImageResource(R.drawable.bottom_tab_massage_n);
			text_massage.setTextColor(getResources().getColor(R.color.main_fragment_tab_n));
			
			nearbyUserView.setVisibility(View.VISIBLE);
			loverView.setVisibility(View.GONE);
			singleMassageView.setVisibility(View.GONE);
			
			view_mask.setVisibility(View.GONE);
			view_massage_setting_layer.setVisibility(View.GONE);
			// 更新UI
			refreshChatTip();
			slidingMenu.setTouchModeAbove(1);
			break;
			
		case TAB_FILTER_LOVER:// 切换到情侣界面
			text_filter.setEnabled(false);
			text_filter.setText(R.string.couples);
			text_filter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			button_right.setVisibility(View.GONE);
			text_button_right.setVisibility(View.GONE);
			
			image_near.setImageResource(R.drawable.bottom_tab_nearby_n);
			text_near.setTextColor(getResources().getColor(R.color.main_fragment_tab_n));
			image_lover_bottom.setImageResource(R.drawable.bottom_tab_lover_s);
			text_lover.setTextColor(getResources().getColor(R.color.main_fragment_tab_s));
			image_massage.setImageResource(R.drawable.bottom_tab_massage_n);
			text_massage.setTextColor(getResources().getColor(R.color.main_fragment_tab_n));
			
			nearbyUserView.setVisibility(View.GONE);
			loverView.setVisibility(View.VISIBLE);
			singleMassageView.setVisibility(View.GONE);
			
			text_chat_tip.setVisibility(View.GONE);
			
			// The lover pane is filled from the stored profile when its tab is entered.
			initLoverLogic();
			
			view_mask.setVisibility(View.GONE);
			view_massage_setting_layer.setVisibility(View.GONE);
			slidingMenu.setTouchModeAbove(1);
			break;

		case TABLE_FILTER_MASSAGE:// 切换到我按摩Tab
			text_filter.setEnabled(false);
			text_filter.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			text_filter.setText(R.string.my_massage);
			text_chat_tip.setVisibility(View.GONE);
			
			image_near.setImageResource(R.drawable.bottom_tab_nearby_n);
			text_near.setTextColor(getResources().getColor(R.color.main_fragment_tab_n));
			image_lover_bottom.setImageResource(R.drawable.bottom_tab_lover_n);
			text_lover.setTextColor(getResources().getColor(R.color.main_fragment_tab_n));
			image_massage.setImageResource(R.drawable.bottom_tab_massage_s);
			text_massage.setTextColor(getResources().getColor(R.color.main_fragment_tab_s));
			
			// On the massage tab, the right-hand label follows the BLE connect status; a status
			// not listed here leaves the buttons as they were.
			switch(bluetoothLogic.getBleConnectStatus()){
			case NONE:
				button_right.setVisibility(View.GONE);
				text_button_right.setVisibility(View.VISIBLE);
				text_button_right.setText(getString(R.string.connect));
				break;
			case SEARCHING:
				button_right.setVisibility(View.GONE);
				text_button_right.setVisibility(View.VISIBLE);
				text_button_right.setText("搜索中");
				break;
			case CONNING:
				button_right.setVisibility(View.GONE);
				text_button_right.setVisibility(View.VISIBLE);
				text_button_right.setText(getString(R.string.connecting));
				break;
			case CONNED:
				button_right.setVisibility(View.GONE);
				text_button_right.setVisibility(View.VISIBLE);
				text_button_right.setText(getString(R.string.disconnect));
				break;
			}
			
			nearbyUserView.setVisibility(View.GONE);
			loverView.setVisibility(View.GONE);
			singleMassageView.setVisibility(View.VISIBLE);
			getSlidingMenu().setTouchModeAbove(0);
			break;
		}
	}
	
	
	/***
	 * 连接 自己按摩蓝牙设备
	 */
	private void initBLE(){
		// Nothing happens if already connected or if bluetooth initialisation fails. Otherwise any
		// running scan is stopped, currentUnder defaults to the first device in my list, and
		// connectBLE decides between a direct connect and a new scan.
		if(bluetoothLogic.getBleConnectStatus() != BLEStatus.CONNED){
			if(bluetoothLogic.initBluetooth()){
				Logger.i(TAG, "初始化蓝牙成功，开始搜索远程设备...");
				if(bluetoothLogic.getBleScanLeStatus() == BLEStatus.SEARCHING){
					bluetoothLogic.scanLeDevice(false);
				}
				if(currentUnder == null){
					currentUnder = logicManager.getUserLogic().getMe().getDevList().get(0);
				}
				connectBLE();
			}
		}
	}
	
	/**
	 * Connects directly when the cache holds a device under currentUnder's name; otherwise it
	 * shows a toast and posts scanleRunnable, whose found-device message later calls this method
	 * again. It is synchronized on the activity.
	 */
	private synchronized void connectBLE(){
		//缓存中有设备，直接连接
		if(!(bluetoothLogic.getBLEDevice2Cache().isEmpty()) && bluetoothLogic.getBluetoothDevice2Cache(currentUnder.getName()) != null){
			Logger.i(TAG, "缓存中有设备，开始连接...");
			if(currentUnder == null){
				bluetoothLogic.connectBLE(null);
			}else{
				bluetoothLogic.connectBLE(currentUnder.getName());
			}
			// The "connecting" label is shown only while the massage tab is selected.
			if(tabType == TABLE_FILTER_MASSAGE){
				button_right.setVisibility(View.GONE);
				text_button_right.setVisibility(View.VISIBLE);
				text_button_right.setText("连接中");
			}
		}else{
			//缓存中没有设备，则搜索
			Logger.i(TAG, "缓存中无设备，开始搜索...");
			ToastUtils.showToast("开始连接蓝牙，搜索后自动连接");
			postRunnable(scanleRunnable);
		}
		
	}
	
	/*****断开连接**/
	private synchronized void disConnectBle(){
		// The label switches to "connect" right away, before disconnect is requested from
		// bluetoothLogic.
		button_right.setVisibility(View.GONE);
		text_button_right.setVisibility(View.VISIBLE);
		text_button_right.setText(getString(R.string.connect));
		bluetoothLogic.disConectBLE();
	}
	/** 情侣Tab  切换时加载 */
	private void initLoverLogic() {
		refreshLoverView();
	}

	/** 右上角按钮*/
	private void button_rightClick() {
		// The top-right control depends on the tab: nearby opens chat sessions, lover asks to
		// break up, and massage connects or disconnects.
		switch (tabType) {
		case TAB_FILTER_NEARBY:// 正在聊天的界面
			App.getInstance().getUiMananger().startChildActivity(AppMainActivity.this, ChatSessionActivity.class, null);
			break;
		case TAB_FILTER_LOVER:// 解除情侣关系
			// The break-up dialog shows the lover's nick. Confirm sends the request, whose outcome
			// arrives as a message handled by handleBreakUpLoverResult.
			App.getInstance().getDialogManager().showDefaultDialogView(AppMainActivity.this, getString(R.string.format_breakup_lover_tip2,App.getInstance().getLogicManager().getUserLogic().getMe().getLover().getNick()),
					getString(R.string.cancel), getString(R.string.confirm),
					new DefaultDialogCallback() {
						@Override
						public void onRightButtonClick() {
							bluetoothLogic.breakUpLoverRequest(logicManager.getUserLogic().getMe().getLover());
						}

						@Override
						public void onLeftButtonClick() {

						}
					});
			break;
		case TABLE_FILTER_MASSAGE://连接设备
			// While searching or connecting, taps are ignored, and when connected the device is
			// disconnected. Otherwise a connect happens only if currentUnder's device is already
			// cached; no scan is started from here.
			switch(bluetoothLogic.getBleConnectStatus()){
			case SEARCHING:
				return;
			case CONNING:
				return;
			case CONNED:
				disConnectBle();
				ToastUtils.showToast("设备已断开");
				return;
			default:
				break;
			}
			if(currentUnder != null){
				BluetoothDevice device = bluetoothLogic.getBluetoothDevice2Cache(currentUnder.getName());
				if(device != null){
					connectBLE();
				}
			}
			break;
		}
	}
	
	/** 收到好友移除情侣关系通知 */
	private void handleRevicedBreakUpLoverResult(final User breakupLover) {
		// Right button accepts the partner's break-up request and left rejects it.
		App.getInstance().getDialogManager().showDefaultDialogView(
				AppMainActivity.this,
				getString(R.string.format_breakup_lover_tip,breakupLover.getNick()),
				getString(R.string.reject),
				getString(R.string.accpet),
				new DefaultDialogCallback() {
					@Override
					public void onRightButtonClick() {
						bluetoothLogic.accpetBreakUpLoverRequest(breakupLover);
					}

					@Override
					public void onLeftButtonClick() {
						bluetoothLogic.rejectBreakUpLoverRequest(breakupLover);
					}
				});
	}
	
	/**  处理加为情侣结果  */
	private void handleAddLoverResult(Bundle bundle) {
		// errCode 400 means failure, 200 success with a lover pane refresh, and 0 a rejection
		// whose user is read from the bundle; any other code shows nothing.
		int errCode = bundle.getInt("errCode");
		switch (errCode) {
		case 400:
			ToastUtils.showToast("添加情侣失败");
			break;
		case 200:
			ToastUtils.showToast("添加情侣成功");
			// 加载情侣Tab数据
			refreshLoverView();
			break;
		case 0:
			User user = (User) bundle.getSerializable("user");
			ToastUtils.showToast(String.format("%s拒绝了你的情侣邀请", user.getNick()));
			break;
		}
	}

	/** 处理对方的情侣关系请求 */
	private void handleAddLoverRequest(final User addUser) {
		// Right button accepts the partner's lover request and left rejects it.
		App.getInstance().getDialogManager().showDefaultDialogView(AppMainActivity.this,
				getString(R.string.format_received_add_lover, addUser.getNick()),
				getString(R.string.reject),
				getString(R.string.accpet),
				new DefaultDialogCallback() {
					@Override
					public void onRightButtonClick() {
						bluetoothLogic.accpetAddloverRequest(addUser);
					}
					@Override
					public void onLeftButtonClick() {
						bluetoothLogic.rejectAddloverRequest(addUser);
					}
				});
	}

	/** 反应服务器解除情侣的结果 */
	private void handleBreakUpLoverResult(Bundle bundle) {
		// Same code scheme as handleAddLoverResult; on 0 no user is read.
		int errCode = bundle.getInt("errCode");
		switch (errCode) {
		case 400:
			ToastUtils.showToast("解除情侣关系失败");
			break;
		case 200:
			ToastUtils.showToast("成功解除情侣关系");
			refreshLoverView();
			break;
		case 0:
			ToastUtils.showToast("对方拒绝了你的解除请求");
			break;
		}
	}

	/******获取好友 加载情侣Tab数据，刷新UI**/
	private void refreshLoverView() {
		// Acts only on the lover tab. A lover with a non-empty bare JID is shown with the break-up
		// label; otherwise the pane is cleared and both top-right controls are hidden.
		User lover = App.getInstance().getLogicManager().getUserLogic().getMe().getLover();
		switch (tabType) {
		case TAB_FILTER_LOVER:// 当前是情侣Tab才能刷新
			if (lover != null && !lover.getJid().getJIDWithoutResource().isEmpty()) {
				loverView.setData(lover);
				button_right.setVisibility(View.GONE);
				text_button_right.setVisibility(View.VISIBLE);
				text_button_right.setText(getString(R.string.breakup));
			} else {
				loverView.setData(null);
				button_right.setVisibility(View.GONE);
				text_button_right.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**弹出底部设置界面*/
	private void layerVisisble(){
		// Switches the layer between the collapsed and expanded heights. The mask is shown only
		// when expanded, so a tap outside the layer collapses it again through the view_mask
		// click.
		ViewGroup.LayoutParams params = view_massage_setting_layer.getLayoutParams();
		if(!layerVisibily){
			params.height = bottomViewMinHeight;
			view_mask.setVisibility(View.GONE);
		}else{
			params.height = bottomViewMaxHeight;
			view_mask.setVisibility(View.VISIBLE);
			view_mask.setEnabled(true);
		}
		// The arrow direction is kept in step with the layer state.
		layerView.changeUpDownArrow(layerVisibily);
		view_massage_setting_layer.setLayoutParams(params);
		view_massage_setting_layer.invalidate();
	}
	
	/** 解绑定/绑定设备  成功界面刷新*/
	private void handleUnBindDevice(Message message){
		// With currentUnder null, the next initBLE falls back to the first device in the list.
		currentUnder = null;
		singleMassageView.refreshUI();
	}
	
	private void loadNearbyUser(){
		// A new AsyncTask is created for each load, since an AsyncTask instance can execute only
		// once.
		new LoadNearbyUserTask().execute();
	}
	
	
	/**
	 * 读取缓存中的附近的人
	 */
	private class LoadNearbyUserTask extends AsyncTask<Void, Void, List<NearbyUser>>{
		
		@Override
		protected List<NearbyUser> doInBackground(Void... params) {
			// Reads the cached nearby users off the UI thread.
			return friendLogic.getNearbyUserCache();
		}

		@Override
		protected void onPostExecute(List<NearbyUser> result) {
			super.onPostExecute(result);
			// Runs on the UI thread, so the list view can be updated here with the current page.
			Logger.i(TAG, String.format("读取内存中附近人成功，共 %s 个", result.size()));
			nearbyUserView.refreshNearbyUser(result, currentPage);
		}
	}

	/**
	 * 回调接口，更换情侣背景对话框单击事件
	 */
	private ChangeLoverBackgroundDialogCallback changeBackgroundCallback = new ChangeLoverBackgroundDialogCallback() {
		/** 对话框：选择拍照按钮被点击*/
		@Override
		public void onTakeButtonClick() {
			// Picture choices lead to startActivityForResult-style calls whose results come back
			// with codes 10 or 11.
			gotoTakePhotoBackground();
		}
		/** 对话框：选择选择图片 按钮被点击*/
		@Override
		public void onSelectButtonClick() {
			gotoSelectPictureBackground();
		}
		/** 对话框：取消 按钮被点击*/
		@Override
		public void onCancelButtonClick() {}
		/** 对话框：默认 按钮被点击*/
		@Override
		public void onDefaultButtonClick() {
			// Removing the key and reloading makes loverView fall back to its default background.
			PlatformConfig.remove("lover_bg");
			loverView.setLoverBackground();
		}
		
	};
	
	/**
	 * 拍照
	 */
	private void gotoTakePhotoBackground() {
		// Both picture paths require external storage and show a toast otherwise.
		if (!FileUtils.hasSdcard()) {
			ToastUtils.showToast(R.string.no_sd_card);
			return;
		}
		MediaHelper.takePhoto(this, 10);
	}
	
	/**
	 * 选择相册
	 */
	private void gotoSelectPictureBackground() {
		if (!FileUtils.hasSdcard()) {
			ToastUtils.showToast(R.string.no_sd_card);
			return;
		}
		MediaHelper.selectPicture(this, 11);
	}
	
	/**
	 * The photo's URI is read from MediaHelper.tmpuri rather than from the intent. The file path
	 * falls back to the URI path, the scaled bitmap is compressed into the lover background cache
	 * under the same file name, and that path is saved under lover_bg.
	 */
	private void handleTakePhotoLoverBg(Intent data) {
		// 获取拍照返回的uri
		Uri uri = MediaHelper.tmpuri;
		if (uri != null) {
			String filePath = DirHelper.getFilePathByUri(this, uri);
			filePath = (filePath != null ? filePath : uri.getPath());
			Bitmap bitmap = UiBitmapUtils.handleBitmapForSendMessage(filePath);
			File f = new File(DirHelper.getCacheLoverBg() + "" + new File(filePath).getName());
			try {
				BitmapUtils.compressBitmap(this, bitmap, Uri.fromFile(f));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			PlatformConfig.setValue("lover_bg", f.getPath());
			loverView.setLoverBackground();
		}
	}

	/**
	 * A gallery picture is copied unchanged into the lover background cache under its own name,
	 * and that copy's path becomes the lover_bg value.
	 */
	private void handleSelectPictureLoverBg(Intent data) {
		// 获取图片配置返回的uri
		Uri uri = data.getData();
		if (uri != null) {
			String filePath = DirHelper.getFilePathByUri(this, uri);
			filePath = (filePath != null ? filePath : uri.getPath());
			File f = new File(DirHelper.getCacheLoverBg() + "" + new File(filePath).getName());
			FileUtils.copyFile(new File(filePath), f, true);
			PlatformConfig.setValue("lover_bg", f.getPath());
			loverView.setLoverBackground();
		}
	}
	
}
