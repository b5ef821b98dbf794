/*
 * Settings menu that sends taps on its rows to child screens (device binding, password change,
 * about), runs a version check, and signs the user out. The current account is read once, when the
 * activity object is constructed. That value decides both whether the password row is shown and
 * whether a QQ logout runs on exit.
 */
package com.lanvato.underwear.ui.app.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.ui.app.activity.ble.BindUnderwearActivity;
import com.lanvato.underwear.ui.app.activity.login.LoginActivity;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.qq.QQUtils;
import com.lanvato.underwear.ui.app.utils.ToastUtils;

public class SettingActivity extends BoogieBaseActivity {

	private RelativeLayout view_pasword;
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.view_device:
				// The binding screen opens only while Bluetooth is enabled. Otherwise only a toast
				// is shown.
				if(App.getInstance().getLogicManager().getBluetoothLogic().isBleEnabled()){
					App.getInstance().getUiMananger()
					.startChildActivity(SettingActivity.this, BindUnderwearActivity.class, null);
				}else{
					ToastUtils.showToast("请先打开蓝牙开关");
				}
				
				break;
			case R.id.view_pasword:
				App.getInstance().getUiMananger()
						.startChildActivity(SettingActivity.this, ChangePwdActivity.class, null);
				break;

			case R.id.view_version:
				handleCheckAppVersion();
				break;
			case R.id.view_about:
				App.getInstance().getUiMananger()
						.startChildActivity(SettingActivity.this, AboutActivity.class, null);
				break;

			case R.id.button_exit:
				// Steps run in order: account logout, then QQ logout for QQ accounts, then
				// LoginActivity started as root. The account field still holds the value read at
				// construction, so the QQ check sees the account type from before logout.
				App.getInstance().getLogicManager().getAccountLogic().logout();
				
				if(account!=null&&account.getType()==AccountType.TencentQQ){
					QQUtils qq = new QQUtils(SettingActivity.this);
					qq.logout();
				}
				
				App.getInstance().getUiMananger()
				.startRootActivity(SettingActivity.this, LoginActivity.class, null);
				
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}

	/**
	 * This field initializer runs while the activity is constructed, before onCreate. It is not
	 * read again for the life of the activity.
	 */
	private Account account = App.getInstance().getLogicManager().getAccountLogic().getCurrentAccount();
	private void initUI() {
		setContentFrameView(R.layout.activity_setting);
		setTitleName(R.string.setting);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onClickListener);
		findViewById(R.id.view_device).setOnClickListener(onClickListener);
		view_pasword=(RelativeLayout) findViewById(R.id.view_pasword);
		view_pasword.setOnClickListener(onClickListener);
		findViewById(R.id.view_version).setOnClickListener(onClickListener);
		findViewById(R.id.view_about).setOnClickListener(onClickListener);
		findViewById(R.id.button_exit).setOnClickListener(onClickListener);
		
		
	}

	private void initData() {
		// Third-party accounts hide the password row. A null account, like a non-third-party one,
		// shows it.
		if (account != null&&account.getType().isThirdPartyType()) {
			view_pasword.setVisibility(View.GONE);
		} else {
			view_pasword.setVisibility(View.VISIBLE);
		}

	}
	
	private void handleCheckAppVersion(){
		
		// checkAppVersion is called, with false, only when isNeedUpdate reports an update.
		// Otherwise only a toast is shown.
		if(App.getInstance().getLogicManager().getNetLogic().isNeedUpdate()){
			App.getInstance().getLogicManager().getNetLogic().checkAppVersion(SettingActivity.this, false);
		}else{
			ToastUtils.showToast("当前已是最新版本");
		}
	}

}
