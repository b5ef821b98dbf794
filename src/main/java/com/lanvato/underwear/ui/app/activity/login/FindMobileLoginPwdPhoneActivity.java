/*
 * Drives a password-reset screen for phone accounts: the user enters a phone number, asks for a
 * verification code, then submits the number, a new password and the code. Both requests go to the
 * account logic through App. Their results come back later as state messages, which
 * handleStateMessage turns into toasts, closing the screen once the change succeeds. Asking for a
 * code disables the code button and starts a one-second countdown that reposts itself and shares
 * currentTime with the click handler.
 */
package com.lanvato.underwear.ui.app.activity.login;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.model.account.FindMobilePhoneResult;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.ToastUtils;

public class FindMobileLoginPwdPhoneActivity extends BoogieBaseActivity {
    private EditText edit_phoneNumber, edit_newPwd, edit_verify;
    private Button button_verifiy;
    private ImageView image_eyes;

    /**
     * Length of the resend countdown in one-second ticks. currentTime is restored to it when a
     * countdown ends, so each new request starts from the full value.
     */
    private int MAX_OUT_TIME = 30;
    private int currentTime = MAX_OUT_TIME;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
    }

    public void initUI() {
        setContentFrameView(R.layout.activity_find_mobile_login_pwd);
        setTitleName(R.string.find_pwd);
        setLeftButtonVisible(true);
        setLeftButtonImage(R.drawable.arrow_left);
        setOnLeftTitleButtonClickListener(onClickListener);

        edit_phoneNumber = (EditText) findViewById(R.id.edit_phoneNumber);
        edit_newPwd = (EditText) findViewById(R.id.edit_newPwd);
        edit_verify = (EditText) findViewById(R.id.edit_verify);
        button_verifiy = (Button) findViewById(R.id.button_verifiy);
        image_eyes = (ImageView) findViewById(R.id.image_eyes);
        image_eyes.setOnClickListener(onClickListener);
        findViewById(R.id.button_confirm).setOnClickListener(onClickListener);
        button_verifiy.setOnClickListener(onClickListener);
        // The eye icon is hidden whenever the password text becomes empty, so visibility can only
        // be toggled while there is something to show.
        edit_newPwd.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String ss = s.toString();
                if (TextUtils.isEmpty(ss)) {
                    image_eyes.setVisibility(View.GONE);
                } else {
                    image_eyes.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {

    }


    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_title_left:
                    finish();
                    break;
                case R.id.button_verifiy:
                    String phoneN = edit_phoneNumber.getText().toString().trim();
                    if (formatPhoneNumber(phoneN)) {
                        App.getInstance().getLogicManager().getAccountLogic().getVerfiy2EditPwd(phoneN);
                        // The button is disabled before the first tick is posted, so a second tap
                        // cannot start a second countdown chain. It stays disabled for the whole
                        // countdown, even if the code request later fails.
                        button_verifiy.setEnabled(false);
                        postRunnable(countdownRunnable, 1000);
                    }
                    break;
                case R.id.image_eyes:
                    String nPwd = edit_newPwd.getText().toString().trim();
                    if (!TextUtils.isEmpty(nPwd)) {
                        // 129 = hidden text password, 145 = visible password
                        if (edit_newPwd.getInputType() == 129) {
                            edit_newPwd.setInputType(145);
                        } else {
                            edit_newPwd.setInputType(129);
                        }
                        // Changing the input type moves the cursor, so the selection is put back
                        // at the end of the text.
                        Editable editable = edit_newPwd.getText();
                        Selection.setSelection(editable, editable.length());
                    }
                    break;
                case R.id.button_confirm:
                    String phone = edit_phoneNumber.getText().toString().trim();
                    String pwd = edit_newPwd.getText().toString().trim();
                    String verifiy = edit_verify.getText().toString().trim();
                    if (formatValues(phone, pwd, verifiy)) {
                        App.getInstance().getLogicManager().getAccountLogic().editMobilePhonePwd(phone, pwd, verifiy);
                    }
                    break;
            }
        }
    };

    /**
     * Each run lowers currentTime by one and reposts itself after a second. Starting from 30, the
     * label reads 29s, 28s and so on. On the 30th run the value reaches 0, so it is reset to 30
     * and the button is re-enabled with its original text instead of reposting.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            currentTime--;
            if (currentTime <= 0) {
                currentTime = MAX_OUT_TIME;
                button_verifiy.setEnabled(true);
                button_verifiy.setText(R.string.get_verfiy);
            } else {
                button_verifiy.setText(String.format("重发(%ss)", currentTime));
                postRunnable(this, 1000);
            }
        }
    };

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            // verification code request result
            case 4111:
                // The cast unboxes message.obj, so the sender must put a non-null Boolean there.
                boolean success = (boolean) message.obj;
                if (success) {
                    ToastUtils.showToast("验证码已发送，请注意查收");
                } else {
                    ToastUtils.showToast("验证码获取失败，请稍后重试");
                }
                break;
            // password change result
            case 4113:
                FindMobilePhoneResult result = (FindMobilePhoneResult) message.obj;
                // A non-empty message in the result is treated as an error and shown while the
                // screen stays open. A null result or an empty message counts as success and
                // closes the screen.
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    ToastUtils.showToast(result.message);
                } else {
                    ToastUtils.showToast("修改密码成功");
                    finish();
                }
                break;
        }
    }

    /**
     * Checks the phone, then the password, then the code, and stops at the first failure so only
     * one toast appears. Callers pass trimmed text, so a password made only of spaces counts as
     * empty.
     */
    private boolean formatValues(String phone, String pwd, String verifiy) {
        boolean valid = false;
        if (formatPhoneNumber(phone)) {
            if (TextUtils.isEmpty(pwd)) {
                ToastUtils.showToast(R.string.pwd_empty);
            } else if (TextUtils.isEmpty(verifiy)) {
                ToastUtils.showToast(R.string.verify_empty_tip);
            } else {
                valid = true;
            }
        }


        return valid;
    }

    /**
     * Accepts any non-empty string of exactly 11 characters; the only format rule applied is the
     * length.
     */
    private boolean formatPhoneNumber(String phone) {
        boolean valid = false;
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToast("手机号不能为空");
        } else if (phone.length() != 11) {
            ToastUtils.showToast("手机号不正确");
        } else {
            valid = true;
        }
        return valid;
    }
}
