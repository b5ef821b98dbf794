/*
 * Signs in with a phone number and password. Clicking login trims and validates both fields, then
 * calls accountLogic.thirdAccountCheck with type Phone and shows progress. The 4106 result goes to
 * handleThirdAccountResult, which logs in with the typed password when the account exists. The
 * following 4097 result opens AppMainActivity on code 0 and otherwise shows an error toast. The
 * title buttons go back or to registration, and the forget-password text opens the recovery
 * screen.
 */
package com.lanvato.underwear.ui.app.activity.login;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.account.ThirdPartAccountResult;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.renritor.platform.utils.Logger;

/**
 * 手机号登录
 *
 */
public class LoginForPhoneActivity extends BoogieBaseActivity {

    private AccountLogic accountLogic;
    private ProgressBar progress;
    private EditText edit_phoneNumber;
    private EditText edit_psd;
    private String phone;
    private String pwd;
    /**
     * Receives a copy of the checked account and then the typed password, and is passed to login.
     */
    private Account account = new Account();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
    }

    public void initUI() {
        setContentFrameView(R.layout.activity_login_phone);
        setTitleName(R.string.login_phone);

        setLeftButtonVisible(true);
        setLeftButtonImage(R.drawable.arrow_left);
        setOnLeftTitleButtonClickListener(onClickListener);
        setRightButtonVisibility(true);
        setRightButtonImage(0);
        setRightButtonText(getString(R.string.register));
        setOnRightTitleDoneButtonClickListener(onClickListener);

        progress = (ProgressBar) findViewById(R.id.progress);

        edit_phoneNumber = (EditText) findViewById(R.id.edit_phoneNumber);
        edit_psd = (EditText) findViewById(R.id.edit_psd);

        findViewById(R.id.button_login).setOnClickListener(onClickListener);
        findViewById(R.id.text_forget_pwd).setOnClickListener(onClickListener);

    }

    private void initData() {
        accountLogic = App.getInstance().getLogicManager().getAccountLogic();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.button_login: // 登录
                    // Both values are trimmed, so input of only spaces counts as empty in
                    // formatValues.
                    phone = edit_phoneNumber.getText().toString().trim();
                    pwd = edit_psd.getText().toString().trim();
                    if (formatValues()) {
                        // Progress is shown only after validation passes; an empty field leaves
                        // the bar hidden.
                        accountLogic.thirdAccountCheck(AccountType.Phone, phone, 1);
                        progress.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.text_forget_pwd: // 忘记密码
                    App.getInstance().getUiMananger()
                            .startChildActivity(LoginForPhoneActivity.this, FindMobileLoginPwdPhoneActivity.class, null);
                    break;
                case R.id.button_title_left: // finish
                    finish();
                    break;
                case R.id.button_title_right: // 手机号注册

                    App.getInstance().getUiMananger()
                            .startChildActivity(LoginForPhoneActivity.this, RegisterForPhoneActivity.class, null);
                    break;
            }
        }
    };

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            case 4097:
                // Handled only while this screen is on top, like 4106.
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    progress.setVisibility(View.GONE);
                    int loginResult = (Integer) message.obj;
                    if (loginResult == 0) {
                        App.getInstance().getUiMananger().startRootActivity(this, AppMainActivity.class, null);
                    } else {
                        // Every nonzero login code shows the same wrong-credentials message, and
                        // the code itself is not displayed.
                        ToastUtils.showToast("账号或密码错误");
                    }
                }
                break;

            case 4106:
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    // The bar is hidden before the result is handled, and handleThirdAccountResult
                    // shows it again only when a login follows.
                    progress.setVisibility(View.GONE);
                    ThirdPartAccountResult thirdAccount = (ThirdPartAccountResult) message.obj;
                    if (thirdAccount != null) {
                        handleThirdAccountResult(thirdAccount);
                    }
                }
                break;
        }
    }

    /**
     * Checks the phone before the password, so only one toast appears per click; only emptiness is
     * checked, so any non-empty text passes.
     */
    private boolean formatValues() {
        boolean result = false;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空");
        } else if (TextUtils.isEmpty(pwd)) {
            ToastUtils.showToast(R.string.pwd_empty);
        } else {
            result = true;
        }
        return result;
    }

    private void handleThirdAccountResult(ThirdPartAccountResult result) {
        account.copyFrom(result.getAccount());
        if (result.isXmpp()) {// 已经注册过 ,直接去登录
            Logger.i(TAG, "短信账号已注册，直接登录吧....");
            // Overwrites the copied account's password with the trimmed input, so login uses what
            // the user typed.
            account.setPassword(pwd);
            accountLogic.login(account);
            progress.setVisibility(View.VISIBLE);
        } else {
            Logger.i(TAG, "第三方账号未注册");
            // An unregistered number stops here with a toast; no registration is started.
            ToastUtils.showToast("账号未注册");
        }
    }

}
