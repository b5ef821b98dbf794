/*
 * Lets the signed-in user change their password. The title bar's right button validates the old
 * and new entries and then asks the account logic to change the password. The result arrives later
 * as state message 12294, which shows a toast and closes the screen only on success. An eye icon,
 * visible only while the new-password field has text, switches that field between masked and plain
 * display.
 */
package com.lanvato.underwear.ui.app.activity.setting;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.ToastUtils;

public class ChangePwdActivity extends BoogieBaseActivity {
	private EditText edit_newPwd, edit_oldPwd;
	private ImageView image_eyes;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.button_title_left:
				finish();
				break;
			case R.id.button_title_right:
				// Both entries are trimmed, for checking and for the value sent, so leading or
				// trailing spaces never reach changePwd. Nothing is sent unless formatPwd returns
				// true.
				if(formatPwd(edit_oldPwd.getText().toString().trim(),edit_newPwd.getText().toString().trim())){
					App.getInstance().getLogicManager().getAccountLogic().changePwd(App.getInstance().getLogicManager().getUserLogic().getMe(), edit_newPwd.getText().toString().trim());
				}
				break;
			case R.id.image_eyes:
				String nPwd=edit_newPwd.getText().toString().trim();
				if(!TextUtils.isEmpty(nPwd)){
					// toggle between hidden and visible password
					if(edit_newPwd.getInputType()==(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD)){
						edit_newPwd.setInputType(InputType.TYPE_CLASS_TEXT |InputType. TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					}else{
						edit_newPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD|InputType.TYPE_CLASS_TEXT);
					}
					
					// After the input type is replaced, the cursor is placed after the last
					// character of the new password.
					Editable etable = edit_newPwd.getText();  
					Selection.setSelection(etable, etable.length());  
				}
				
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();

	}

	private void initUI() {
		setContentFrameView(R.layout.activity_change_pwd);
		setTitleName(R.string.change_pwd);
		setLeftButtonVisible(true);
		setLeftButtonImage(R.drawable.arrow_left);
		setOnLeftTitleButtonClickListener(onClickListener);
		setRightButtonImage(0);
		setRightButtonVisibility(true);
		setRightButtonText(R.string.save);
		setRightButtonTextSize(18);
		setOnRightTitleDoneButtonClickListener(onClickListener);
		image_eyes=(ImageView) findViewById(R.id.image_eyes);
		image_eyes.setOnClickListener(onClickListener);
		edit_oldPwd = (EditText) findViewById(R.id.edit_oldPwd);
		edit_newPwd = (EditText) findViewById(R.id.edit_newPwd);
		edit_newPwd.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String ss=s.toString();
				if(TextUtils.isEmpty(ss)){
					image_eyes.setVisibility(View.GONE);
				}else{
					image_eyes.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	
	@Override
	protected void handleStateMessage(Message message) {
		super.handleStateMessage(message);
		switch (message.what) {
		case 12294 :// password change result
			// message.obj must be a Boolean. Any other type fails the cast, and a null fails when
			// unboxed.
			if ((Boolean) message.obj) {
				ToastUtils.showToast("修改成功");
				finish();
			} else {
				ToastUtils.showToast("修改失败");
			}
			break;
		}
	}
	
	/**
	 * Checks run in order: empty old entry, empty new entry, then old entry not equal to the
	 * stored password of the current account. The first failing check shows its hint and returns
	 * false. For example, old "abc" against stored "abd" gives the old-password error. The
	 * comparison is an exact, case-sensitive String.equals, and the new entry is only checked for
	 * emptiness.
	 */
	private boolean formatPwd(String oPwd,String nPwd){
		
		boolean result=false;
		if(TextUtils.isEmpty(oPwd)){
			ToastUtils.showToast(R.string.hint_input_old_pwd);
		}else if(TextUtils.isEmpty(nPwd)){
			ToastUtils.showToast(R.string.hint_input_new_pwd);
		}else if(!oPwd.equals(App.getInstance().getLogicManager().getAccountLogic().getCurrentAccount().getPassword())){
			ToastUtils.showToast(R.string.oldPwd_error_tip);
		}else{
			result=true;
		}
		
		
		return result;
	}

}
