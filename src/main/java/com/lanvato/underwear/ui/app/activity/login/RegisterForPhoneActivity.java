/*
 * Phone sign-up screen: checks for an 11-character number, asks AccountLogic for an SMS code, then
 * asks it to register the phone account, with the replies handled in handleStateMessage. Message
 * 4111 reports whether the code was sent, and 4114 carries a ThirdPartAccountResult; for a number
 * not yet registered, the password, sex and number are passed on to RegistForEditVcard. A runnable
 * posted every second shows a 60-second resend countdown on the code button. The title buttons
 * either go back or switch to LoginForPhoneActivity.
 */
package com.lanvato.underwear.ui.app.activity.login;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.account.ThirdPartAccountResult;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.renritor.platform.utils.Logger;

public class RegisterForPhoneActivity extends BoogieBaseActivity{
	
	private ImageView button_male,button_female;
	private EditText edit_phoneNumber,edit_verfiy,edit_psd;
	private Button button_verfiy;
	/**
	 * Fetched when the activity object is constructed, before onCreate runs.
	 */
	private AccountLogic logic = App.getInstance().getLogicManager().getAccountLogic();
	private boolean isMale = true;
	
	/**
	 * currentTime counts down one per tick from MAX_OUT_TIME and is reset to it when it reaches
	 * zero.
	 */
	private int MAX_OUT_TIME = 60,currentTime = MAX_OUT_TIME;
	private String phoneNumber,verfiy,pwd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	private void initUI(){
		setContentFrameView(R.layout.activity_register_phone);
		setTitleName(R.string.register);
		setTitleBarBackground(R.drawable.status);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onClickListener);
		setRightButtonVisibility(true);
		setRightButtonText(R.string.have_account);
		setRightButtonImage(0);
		setOnRightTitleDoneButtonClickListener(onClickListener);
		
		edit_verfiy = (EditText) findViewById(R.id.edit_verfiy);
		edit_psd = (EditText) findViewById(R.id.edit_psd);
		edit_phoneNumber = (EditText) findViewById(R.id.edit_phoneNumber);
		button_male = (ImageView) findViewById(R.id.button_male);
		button_female = (ImageView) findViewById(R.id.button_female);
		button_female.setOnClickListener(onClickListener);
		button_male.setOnClickListener(onClickListener);
		findViewById(R.id.button_register).setOnClickListener(onClickListener);
		button_verfiy = (Button) findViewById(R.id.button_verfiy);
		button_verfiy.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case 4111:
			boolean isSuccess = (Boolean) msg.obj;
			if(isSuccess){
				ToastUtils.showToast("验证码已发送，请注意查收");
			}else {
				ToastUtils.showToast("验证码获取失败，请稍后重试");
				// The register button reads the number from the field again, so clearing it here
				// does not block a later attempt.
				phoneNumber = "";
			}
		break;
		case 4114:
			// The result is ignored unless this activity is at the top, so it cannot open the next
			// screen from behind another one.
			if(!App.getInstance().getUiMananger().isActivityAtTop(this)){ return; }
			ThirdPartAccountResult thirdAccount = (ThirdPartAccountResult) msg.obj;
			if(thirdAccount != null){
				handleRegistAccountResult(thirdAccount);				
			}else {
				ToastUtils.showToast("请求出错，请稍后重试");
			}	
		break;
		default:
			break;
		}
	}
	
	private void handleRegistAccountResult(ThirdPartAccountResult result){
		if(!result.isSuccess()){
			ToastUtils.showToast(result.message);
		}else {
			// isXmpp true is treated as an already registered number: only a toast is shown and no
			// screen opens.
			if(result.isXmpp()){
				Logger.i(TAG, "短信账号已注册，直接登录吧....");
				ToastUtils.showToast("此手机号已注册");
			}else {
				Logger.i(TAG, "手机未注册，注册去...");
				// The password is put into the account before it is serialized, so
				// RegistForEditVcard can pass it to register; sex and number go as the "sex" and
				// "phoneNumber" extras.
				result.getAccount().setPassword(edit_psd.getText().toString().trim());
				Bundle registBundle = new Bundle();
				registBundle.putSerializable("info", result);
				registBundle.putBoolean("sex", isMale);
				registBundle.putString("phoneNumber", phoneNumber);
				App.getInstance().getUiMananger().startChildActivity(this, RegistForEditVcard.class, registBundle);
			}
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_right:
				// The login screen is started and this one is finished, so going back skips it.
				App.getInstance().getUiMananger().startChildActivity(RegisterForPhoneActivity.this, LoginForPhoneActivity.class, null);
				finish();
			break;
			case R.id.button_title_left:
				finish();
			break;
			case R.id.button_male:
				seleceSex(true);
			break;
			case R.id.button_female:
				seleceSex(false);
			break;
			case R.id.button_verfiy:
				phoneNumber = edit_phoneNumber.getText().toString().trim();
				if(formatPhoneNumber(phoneNumber)){
					logic.getVerfiy2Regist(phoneNumber);
					// The button is disabled and the countdown starts only after the number passes
					// the check; the first tick runs after one second.
					button_verfiy.setEnabled(false);
					postRunnable(timeoutRunnable, 1000L);
				}
			break;
			case R.id.button_register:
				phoneNumber = edit_phoneNumber.getText().toString().trim();
				pwd = edit_psd.getText().toString().trim();
				verfiy = edit_verfiy.getText().toString().trim();
				if(formatValues(phoneNumber, pwd, verfiy)){
					// The password is checked but not sent here; it is read again from edit_psd
					// when the 4114 result arrives.
					logic.registPhoneAccount(AccountType.Phone, phoneNumber, verfiy);
				}
			break;
			default:
				break;
			}
		}
	};
	
	private Runnable timeoutRunnable = new Runnable() {
		
		@Override
		public void run() {
			// From 60, the first tick shows "重发(59s)"; after 60 ticks currentTime reaches 0, the
			// button is re-enabled and its text is restored.
			currentTime--;
			if(currentTime <=0){
				currentTime = MAX_OUT_TIME;
				button_verfiy.setEnabled(true);
				button_verfiy.setText(R.string.get_verfiy);
			}else {
				button_verfiy.setText(String.format("重发(%ss)", currentTime));
				postRunnable(this, 1000L);
			}
		}
	};
	
	private void seleceSex(boolean isMale){
		if(this.isMale == isMale){return;}
		if(isMale){
			button_male.setImageResource(R.drawable.male_blue);
			button_female.setImageResource(R.drawable.female_gray);
		}else {
			button_male.setImageResource(R.drawable.male_gray);
			button_female.setImageResource(R.drawable.female_red);
		}
		this.isMale = isMale;
	}
	
	/**
	 * Returns true only when the phone number passes and both the password and the code are
	 * non-empty; the first failed check shows its own toast.
	 */
	private boolean formatValues(String phoneNumber, String psd, String verfiy){
		if(formatPhoneNumber(phoneNumber)){
			if(TextUtils.isEmpty(psd)){
				ToastUtils.showToast("密码不能为空");
			}else if(TextUtils.isEmpty(verfiy)) {
				ToastUtils.showToast("验证码不能为空");
			}else {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks only that the number is non-empty and exactly 11 characters long; for example, a
	 * 10-character entry is rejected with a toast.
	 */
	private boolean formatPhoneNumber(String phoneNumber){
		if(TextUtils.isEmpty(phoneNumber)){
			ToastUtils.showToast("手机号不能为空");
		}else if(phoneNumber.length() != 11) {
			ToastUtils.showToast("手机号不正确");
		}else {
			return true;
		}
		return false;
	}
}
