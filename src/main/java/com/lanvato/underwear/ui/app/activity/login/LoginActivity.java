/*
 * Runs the sign-in screen, which offers WeChat, QQ and Sina Weibo authorization and links to phone
 * login and phone registration. Each provider's success ends in accountLogic.thirdAccountCheck,
 * and the 4106 state message carrying that result goes to handleThirdAccountResult. That method
 * either logs in an already registered account, or gathers the provider's profile, stores nick,
 * email and sex in PlatformConfig and registers. A 4098 message with code 0 then triggers login,
 * and a 4097 message with code 0 opens AppMainActivity. WeChat takes a longer message chain (4107,
 * 4108, 4109) before the check, and the tokenResult and wechatUser fields carry its state between
 * steps.
 */
package com.lanvato.underwear.ui.app.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.logic.account.AccountLogic;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;
import com.lanvato.underwear.model.account.ThirdPartAccountResult;
import com.lanvato.underwear.model.account.WeChatAccessToken;
import com.lanvato.underwear.model.account.WeChatUserInfo;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.qq.QQUtils;
import com.lanvato.underwear.ui.app.sina.SinaUtils;
import com.lanvato.underwear.ui.app.utils.BitmapUtils;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.wechat.WeChatUtils;
import com.lanvato.underwear.utils.DirUtils;
import com.renritor.platform.base.config.PlatformConfig;
import com.renritor.platform.utils.Logger;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BoogieBaseActivity {

    private ProgressBar progress;
    private QQUtils qqUtils;
    private SinaUtils sinaUtils;
    private WeChatUtils wechatUtils;
    private AccountLogic accountLogic;
    /**
     * Filled by copyFrom in handleThirdAccountResult; its type, identify and password are what
     * every register call in this class sends.
     */
    private Account account = new Account();

    /**
     * Set when 4108 arrives and read by 4109 for the open ID, so 4109 depends on 4108 having been
     * handled first.
     */
    private WeChatAccessToken tokenResult;
    /**
     * Set by 4109 and read in the WeChat branch of handleThirdAccountResult, which therefore needs
     * 4109 to precede the 4106 result.
     */
    private WeChatUserInfo wechatUser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        initData();
        // Creates qqUtils and sinaUtils; login2QQ, login2Sina and onActivityResult use them
        // without a null check, so this must run in onCreate before any click or result.
        initThirdPart();
    }

    public void initUI() {
        setContentFrameView(R.layout.activity_login);
        setTitleName(R.string.login);
        // The right title button is hidden, so the button_title_right case in onClickListener is
        // reachable only if the button is shown again.
        setRightButtonVisibility(false);
        setRightButtonImage(0);
        setRightButtonText(getString(R.string.register));
        setOnRightTitleDoneButtonClickListener(onClickListener);

        progress = (ProgressBar) findViewById(R.id.progress);

        findViewById(R.id.button_wechat).setOnClickListener(onClickListener);
        findViewById(R.id.button_qq).setOnClickListener(onClickListener);
        findViewById(R.id.button_weibo).setOnClickListener(onClickListener);
        findViewById(R.id.button_loign_phone).setOnClickListener(onClickListener);
    }

    private void initData() {
        accountLogic = App.getInstance().getLogicManager().getAccountLogic();
    }

    /**
     * Routes clicks by view ID: the three provider buttons start their authorization flows, and
     * the phone and right title buttons open child activities with no extras.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_wechat:
                    login2WeChat();
                    break;
                case R.id.button_qq:
                    login2QQ();
                    break;
                case R.id.button_weibo:
                    login2Sina();
                    break;
                case R.id.button_loign_phone: // 手机号登录界面
                    App.getInstance().getUiMananger()
                            .startChildActivity(LoginActivity.this, LoginForPhoneActivity.class, null);
                    break;
                case R.id.button_title_right: // 手机号注册
                    App.getInstance().getUiMananger()
                            .startChildActivity(LoginActivity.this, RegisterForPhoneActivity.class, null);
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SSO 授权回调
        SsoHandler mSsoHandler = sinaUtils.getSsoHandler();
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
        switch (message.what) {
            case 4097:
                // UI reactions run only while this screen is on top, so a 4097 that arrives while
                // LoginForPhoneActivity is shown is left to that screen's own handler.
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    progress.setVisibility(View.GONE);
                    int loginResult = (Integer) message.obj;
                    // Zero is success; any other code goes into the toast, for example 3 gives
                    // "登录失败，errCode:3".
                    if (loginResult == 0) {
                        App.getInstance().getUiMananger().startRootActivity(this, AppMainActivity.class, null);
                    } else {
                        ToastUtils.showToast(String.format("登录失败，errCode:%s", loginResult));
                    }
                }
                break;
            case 4098:
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    int errcode = (Integer) message.obj;
                    Logger.i(TAG, String.format("注册结果返回：errCode(%s)", errcode));
                    if (errcode == 0) {
                        ToastUtils.showToast("注册成功，正在登录...");
                        // After a successful registration, login uses accountLogic's current
                        // account rather than this class's account field.
                        accountLogic.login(accountLogic.getCurrentAccount());
                    } else {
                        ToastUtils.showToast(R.string.register_error);
                    }
                }
                break;
            case 4106:
                if (App.getInstance().getUiMananger().isActivityAtTop(this)) {
                    ThirdPartAccountResult thirdAccount = (ThirdPartAccountResult) message.obj;
                    // A null result is ignored, and the progress bar keeps whatever visibility it
                    // had.
                    if (thirdAccount != null) {
                        handleThirdAccountResult(thirdAccount);
                    }
                }
                break;

            // Cases 4107 to 4109 skip the top-of-stack check; each step takes the previous step's
            // payload and starts the next WeChat request.
            case 4107:
                final String code = ((Bundle) message.obj).getString("code");
                accountLogic.getWechatToken(code);
                break;
            case 4108:
                progress.setVisibility(View.VISIBLE);
                tokenResult = (WeChatAccessToken) message.obj;
                // The progress bar appears here rather than at the button click, so it shows only
                // once WeChat has returned a token.
                accountLogic.getWechatUserInfo(tokenResult.getAccessToken(), tokenResult.getOpenId());
                break;
            case 4109:
                wechatUser = (WeChatUserInfo) message.obj;
                // The open ID comes from the token stored at 4108, and the WeChat profile stays in
                // wechatUser until the check result arrives.
                accountLogic.thirdAccountCheck(AccountType.WeChat, tokenResult.getOpenId(), 0);
                break;
            case 4110:
                String filePath = (String) message.obj;
                // TextUtils.isEmpty covers both null and "", so only a non-empty avatar path
                // replaces the stored one.
                if (!TextUtils.isEmpty(filePath)) {
                    PlatformConfig.setValue("edit_vcard_avatar_key", filePath);
                }
                break;
        }
    }

    /**
     * The QQ open ID becomes the account identifier for the check, and the token is not used here;
     * a failed login does nothing, while a cancel shows a toast.
     */
    private QQUtils.QQCallBackListener qqCallback = new QQUtils.QQCallBackListener() {// qq 回调

        @Override
        public void onLoginSuccess(String token, String openId) {
            Logger.i(TAG, String.format("QQ登录成功,openId(%s)", openId));
            accountLogic.thirdAccountCheck(AccountType.TencentQQ, openId, 0);
        }

        @Override
        public void onLoginFailed(UiError error) {

        }

        @Override
        public void onCancel() {
            ToastUtils.showToast(R.string.login_cancel);
        }
    };

    /**
     * The callback is set again on every click, before login starts.
     */
    private void login2QQ() {
        qqUtils.setQQCallBackListener(qqCallback);
        qqUtils.login();
    }

    private void login2WeChat() {
        // Gets the WeChatUtils instance for this activity, registers with WeChat, and only then
        // sends the OAuth request.
        wechatUtils = WeChatUtils.getInstance(this);
        wechatUtils.registToWx();
        wechatUtils.sendOauthRequest();
    }

    private void login2Sina() {
        sinaUtils.setWeiboAuthListenerListener(sinaCallBackListener);
        sinaUtils.getSinaToken();
    }

    private void initThirdPart() {
        qqUtils = new QQUtils(this);
        sinaUtils = new SinaUtils(this);
    }

    /**
     * qq返回获取用户信息回调
     */
    private QQUtils.QQUserInfoCallbackListener qqUserInfoListener = new QQUtils.QQUserInfoCallbackListener() {

        @Override
        public void onError(UiError error) {

        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onSuccess(JSONObject json) {
            Logger.i(TAG, String.format("得到QQ用户信息：%s", json.toString()));
            try {
                // A missing figureurl_qq_2, nickname or gender key throws JSONException, which is
                // caught below, so no profile values are stored and no registration happens.
                String url = json.getString("figureurl_qq_2");
                // The avatar is downloaded on a background thread, so its path may be saved after
                // register has already been called; the file is named by the current milliseconds,
                // for example 1700000000000.png in the temp image dir.
                new Thread(new Runnable() {
                    public void run() {
                        Bitmap bitmap = BitmapUtils.getNetbitmap(url);
                        String filePath = DirUtils.Temp.getTempImageDir() + "/" + System.currentTimeMillis() + ".png";
                        try {
                            boolean success = BitmapUtils.saveMyBitmap(bitmap, filePath);
                            // The avatar key is updated only when saveMyBitmap reports success.
                            if (success) {
                                PlatformConfig.setValue("edit_vcard_avatar_key", filePath);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                String nick = json.getString("nickname");
                String male = json.getString("gender");
                // Only "男" maps to "m"; any other gender string, such as "女", maps to "f".
                male = male.equals("男") ? "m" : "f";
                String email = qqUtils.getTencent().getAppId() + "@qq.com";
                PlatformConfig.setValue("edit_vcard_nick_key", nick);
                PlatformConfig.setValue("edit_vcard_email_key", email);
                PlatformConfig.setValue("edit_vcard_sex_key", male);
                // The type, identify and password come from the account copied in
                // handleThirdAccountResult, which runs before the profile request.
                accountLogic.register(account.getType(), account.getIdentify(), account.getPassword(), nick, email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 新浪微博认证回调
     */
    private SinaUtils.AuthCallBackListener sinaCallBackListener = new SinaUtils.AuthCallBackListener() {

        @Override
        public void onGetTokenComplete4binary(ByteArrayOutputStream responseOS) {
            Logger.i(TAG, "onComplete4binary...");
        }

        @Override
        public void onGetTokenIOException(IOException e) {
            Logger.i(TAG, "onIOException： " + e.getMessage());
        }

        @Override
        public void onGetTokenError(WeiboException e) {
            Logger.i(TAG, "WeiboException： " + e.getMessage());
        }

        @Override
        public void onGetCodeComplete(Bundle values) {
            // The authorization code is only logged; the flow continues through onGetTokenSuccess.
            String code = values.getString("code");
            Logger.i(TAG, "Code:" + code);
        }

        @Override
        public void onGetCodeCancel() {
            Logger.i(TAG, "取消授权");
        }

        @Override
        public void onGetCodeWeiboException(WeiboException e) {
            Logger.i(TAG, "Auth exception : " + e.getMessage());
        }

        @Override
        public void onGetTokenSuccess(String token, String Uid) {
            Logger.i(TAG, String.format("授权成功,uid(%s)", Uid));
            // The Weibo uid becomes the account identifier for the check, and the token is not
            // used here.
            accountLogic.thirdAccountCheck(AccountType.SinaWeibo, Uid, 0);
        }

        @Override
        public void onGetToken2SSOFailed() {

        }
    };

    /**
     * 新浪获取用户信息回调
     */
    private SinaUtils.SinaUserInfoCallbackListeren sinaUserInfoListener = new SinaUtils.SinaUserInfoCallbackListeren() {

        @Override
        public void onError(String e) {

        }

        @Override
        public void onSuccess(User user) {
            Logger.i(TAG, "收到新浪用户资料：" + user.toString());
            // The large avatar download is handed to accountLogic with the temp image dir, and
            // registration does not wait for it.
            accountLogic.getThirdAccountAvatar(user.avatar_large, DirUtils.Temp.getTempImageDir());
            String email = sinaUtils.getmAccessToken().getUid() + "@sina.com";
            PlatformConfig.setValue("edit_vcard_nick_key", user.screen_name);
            PlatformConfig.setValue("edit_vcard_email_key", email);
            // Weibo's gender value is stored as given, unlike the QQ and WeChat branches, which
            // map it to "m" or "f".
            PlatformConfig.setValue("edit_vcard_sex_key", user.gender);
            accountLogic.register(account.getType(), account.getIdentify(), account.getPassword(), user.screen_name, email);
        }
    };

    private void handleThirdAccountResult(ThirdPartAccountResult result) {
        // Copying first is required because every register call in the branches below reads type,
        // identify and password from account.
        account.copyFrom(result.getAccount());
        if (result.isXmpp()) {// 已经注册过 ,直接去登录
            Logger.i(TAG, "第三方账号已注册，直接登录吧....");
            // Login uses the result's own account object, not the local copy.
            accountLogic.login(result.getAccount());
            progress.setVisibility(View.VISIBLE);
        } else {// 去注册
            Logger.i(TAG, "第三方账号未注册，先去注册吧....");
            // Account types other than these three fall to default, so nothing is registered and
            // no message is shown.
            switch (result.getAccount().getType()) {
                case TencentQQ:
                    qqUtils.setQqUserInfoListener(qqUserInfoListener);
                    qqUtils.getQQUserinfo();// 去获取用户资料，后面去注册
                    break;
                case SinaWeibo:
                    sinaUtils.setUserInfoCallback(sinaUserInfoListener);
                    sinaUtils.getSinaUserInfo();// 去获取新浪用户资料，后面去注册
                    break;
                case WeChat:

                    // Relies on wechatUser from 4109; the avatar download goes to the temp image
                    // dir while registration continues.
                    accountLogic.getThirdAccountAvatar(wechatUser.getUser().getPhoto().getPicture(),
                            DirUtils.Temp.getTempImageDir());
                    String nick = wechatUser.getUser().getNick();
                    String male = wechatUser.getUser().isMale() ? "m" : "f";
                    String email = wechatUser.getUnionid() + "@wechat.com";
                    PlatformConfig.setValue("edit_vcard_nick_key", nick);
                    PlatformConfig.setValue("edit_vcard_email_key", email);
                    PlatformConfig.setValue("edit_vcard_sex_key", male);
                    accountLogic.register(account.getType(), account.getIdentify(), account.getPassword(), nick, email);
                    break;
                default:
                    break;
            }
        }
    }

}
