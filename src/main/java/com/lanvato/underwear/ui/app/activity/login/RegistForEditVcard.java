/*
 * Final step of sign-up: collects a nickname, sex and optional avatar, saves them in
 * PlatformConfig under the edit_vcard_* keys, then calls AccountLogic.register with the
 * credentials carried in the "info" extra. The register result comes back to handleStateMessage as
 * message 4098, and on success a login is started whose result arrives as 4097 and either opens
 * AppMainActivity as the root screen or shows the error code. The avatar is picked from a dialog
 * that opens the camera (request 8) or the gallery (request 9), and onActivityResult routes each
 * result to a handler that stores and shows the image. onDestroy discards all four saved values
 * unless registration succeeded.
 */
package com.lanvato.underwear.ui.app.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.model.account.ThirdPartAccountResult;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.MediaHelper;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.utils.UiBitmapUtils;
import com.lanvato.underwear.ui.app.utils.UiUtils;
import com.lanvato.underwear.ui.app.view.custom.AddPhotoDialogView;
import com.lanvato.underwear.ui.app.view.widget.CircleImageView;
import com.lanvato.underwear.utils.DirHelper;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.utils.FileUtils;
import com.renritor.platform.utils.Logger;

public class RegistForEditVcard extends BoogieBaseActivity{

	private EditText edit_username;
	private ProgressBar progress;
	private CircleImageView image_avatar;
	private ImageView button_male,button_female;
	/**
	 * seleceSex compares against this flag and returns early when nothing changes, so passing true
	 * while it is still true swaps no images.
	 */
	private boolean isMale = true;
	private AccountLogic accountLogic;
	private ThirdPartAccountResult account;
	private String phoneNumber;
	/**
	 * Set only by the 4098 branch of handleStateMessage; onDestroy reads it to decide whether the
	 * saved profile values are kept.
	 */
	private boolean registerSuccess = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		initData();
	}
	
	public void initUI() {
		setContentFrameView(R.layout.activity_register_edit_vcard);
		setTitleName(R.string.third_login);
		
		edit_username = (EditText) findViewById(R.id.edit_username);
		progress = (ProgressBar)findViewById(R.id.progress);
		
		image_avatar = (CircleImageView) findViewById(R.id.image_avatar);
		
		button_male = (ImageView) findViewById(R.id.button_male);
		button_female = (ImageView) findViewById(R.id.button_female);
		button_female.setOnClickListener(onClickListener);
		button_male.setOnClickListener(onClickListener);
		findViewById(R.id.button_login).setOnClickListener(onClickListener);
		image_avatar.setOnClickListener(onClickListener);
	}
	
	private void initData(){
		accountLogic = App.getInstance().getLogicManager().getAccountLogic();
	
		// RegisterForPhoneActivity builds this result and has already put the typed password into
		// its account; register later reads type, identify and password from it.
		account = (ThirdPartAccountResult) getIntent().getSerializableExtra("info");
		phoneNumber = getIntent().getStringExtra("phoneNumber");
	
		// A missing "sex" extra defaults to false, so female is selected.
		seleceSex(getIntent().getBooleanExtra("sex", false));
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An abandoned or failed sign-up removes every edit_vcard_* value, including the avatar
		// path, so none is left in PlatformConfig.
		if(!registerSuccess){
			PlatformConfig.remove("edit_vcard_nick_key");
			PlatformConfig.remove("edit_vcard_sex_key");
			PlatformConfig.remove("edit_vcard_email_key");
			PlatformConfig.remove("edit_vcard_avatar_key");
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image_avatar:
				App.getInstance().getDialogManager().showAddPhotoDialog(RegistForEditVcard.this, false, addPhotoDialogCallback);
			break;
			case R.id.button_male:
				seleceSex(true);
			break;
			case R.id.button_female:
				seleceSex(false);
			break;
			case R.id.button_login:
				// The nickname is trimmed, so a name of only spaces counts as empty and stops
				// registration with a toast.
				String nick = edit_username.getText().toString().trim();
				if(TextUtils.isEmpty(nick)){
					ToastUtils.showToast("请填写用户名");
					return;
				}
				PlatformConfig.remove("edit_vcard_nick_key");
				PlatformConfig.remove("edit_vcard_sex_key");
				PlatformConfig.remove("edit_vcard_email_key");
				
				// The values are written before register is called, so they are already stored
				// when the result arrives; sex is saved as "m" or "f" and the phone number goes
				// under the email key.
				PlatformConfig.setValue("edit_vcard_nick_key", nick);
				PlatformConfig.setValue("edit_vcard_sex_key", isMale?"m":"f");
				PlatformConfig.setValue("edit_vcard_email_key", phoneNumber);
				
				// Returns without a result; the outcome is delivered later as message 4098.
				accountLogic.register(account.getAccount().getType(), account.getAccount().getIdentify(), 
						account.getAccount().getPassword(), nick, phoneNumber);
			default:
			break;
			}
		}
	};
	
	private AddPhotoDialogView.AddPhotoDialogCallback addPhotoDialogCallback = new AddPhotoDialogView.AddPhotoDialogCallback() {
		
		@Override
		public void onTakeButtonClick() {
			gotoTakePhotoAdd();
		}
		
		@Override
		public void onSelectButtonClick() {
			gotoSelectPictureAdd();
		}
		
		// Choosing the large-photo or cancel option does nothing on this screen.
		@Override
		public void onLargePhotoButtonClick() {
		}
		
		@Override
		public void onCancelButtonClick() {
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks are ignored; 8 and 9 match the request codes passed to
		// MediaHelper.takePhoto and selectPicture below.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 8:
				handleTackPhoto(data);
				break;
			case 9:
				handleSelectPicture(data);
			break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void handleStateMessage(Message msg) {
		super.handleStateMessage(msg);
		switch (msg.what) {
		case 4097:
			progress.setVisibility(View.GONE);
			// msg.obj must be an Integer; 0 means success and any other value is shown in the
			// toast.
			int loginResult = (Integer) msg.obj ;
			if(loginResult == 0){
				App.getInstance().getUiMananger().startRootActivity(this, AppMainActivity.class, null);
			}else {
				ToastUtils.showToast(String.format("登录失败，errCode:%s", loginResult));
			}
		break;
		case 4098:
			int errcode = (Integer) msg.obj;
			Logger.i(TAG, String.format("注册结果返回：errCode(%s)", errcode));
			if(errcode == 0) {
				registerSuccess = true;
				ToastUtils.showToast("注册成功，正在登录...");
				// Logs in with the account AccountLogic currently holds, not the one from the
				// intent; the result comes back as 4097.
				accountLogic.login(accountLogic.getCurrentAccount());
			}else {
				registerSuccess = false;
				ToastUtils.showToast(R.string.register_error);
			}
		break;

		default:
			break;
		}
	}
	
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
	
	private void gotoTakePhotoAdd() {
		if(!FileUtils.hasSdcard()){
			ToastUtils.showToast(R.string.no_sd_card);
		}else {
			MediaHelper.takePhoto(this, 8);
		}
	}
	
	private void gotoSelectPictureAdd() {
		if(!FileUtils.hasSdcard()){
			ToastUtils.showToast(R.string.no_sd_card);
		}else {
			MediaHelper.selectPicture(this, 9);
		}
	}
	
	private void handleSelectPicture(Intent data) {
		
		// A result with no data URI leaves the avatar unchanged.
		Uri uri = data.getData();
		if(uri != null){
			// When DirHelper cannot resolve a file path, the raw path of the URI is used instead.
			String filePath = DirHelper.getFilePathByUri(this, uri);
			if(filePath == null){
				filePath = uri.getPath();
			}
			String fileName = filePath;
			String endsWithStr = MediaHelper.getMIMEType(fileName);
		
			if(!endsWithStr.endsWith("image/*")){
				Logger.i(TAG, "选择文件不是图片格式，无法发送");
			}else {
				PlatformConfig.remove("edit_vcard_avatar_key");
				PlatformConfig.setValue("edit_vcard_avatar_key", filePath);
				image_avatar.setImageBitmap(BitmapFactory.decodeFile(filePath));
			}
		}
	}
	
	private void handleTackPhoto(Intent data) {
		// A camera result is handled only when UiUtils.isNetAviable(true) returns true; the photo
		// is located through MediaHelper.tmpuri, not the result intent.
		final boolean isNetAviable = UiUtils.isNetAviable(true);
		if (isNetAviable) {
			Uri uri = MediaHelper.tmpuri;
			if(uri != null){
				String filePath = null;
				// Same resolve-or-fallback as the gallery path, but the file must also exist
				// before it is processed.
				if(DirHelper.getFilePathByUri(this, uri)!= null){
					filePath = DirHelper.getFilePathByUri(this, uri);
				}else{
					filePath = uri.getPath();
				}
				if (FileUtils.exists(filePath)) {

					// The photo is processed into a new, randomly named jpg in the temp image
					// folder, and only when that succeeds is the output path stored and shown.
					String outPath = DirHelper.getTempImage() + FileUtils.createRandomFileName("sendpic", ".jpg");
					boolean isSuccess = UiBitmapUtils.handleBitmapForSendMessageToFile(filePath, outPath);
					if (isSuccess) {
						PlatformConfig.remove("edit_vcard_avatar_key");
						PlatformConfig.setValue("edit_vcard_avatar_key", outPath);
						image_avatar.setImageBitmap(BitmapFactory.decodeFile(outPath));
					}
				}
			}
		}
	}
}
