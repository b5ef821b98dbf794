/*
 * Receives WeChat SDK callbacks and ends the activity after any response. On a successful
 * authorization it takes the returned code and broadcasts it to the rest of the app through
 * MessageCenter. Denied, cancelled and other results only log, or show a toast, before finishing.
 */
package com.lanvato.underwear.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanvato.core.message.MessageCenter;
import com.lanvato.underwear.ui.app.utils.ToastUtils;
import com.lanvato.underwear.ui.app.wechat.WeChatUtils;
import com.renritor.platform.utils.Logger;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI api;

    private WeChatUtils wechatUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both the launching intent and later ones from onNewIntent go through this api object, so
        // it must be created before handleIntent runs.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls see the newest delivery rather
        // than the one that first started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                // The success branch treats the response as an auth response and reads its code.
                SendAuth.Resp authResp = (SendAuth.Resp)resp;
                String code = authResp.code;
                Logger.i(TAG, "获取微信code成功");
                Bundle bundle = new Bundle();
                bundle.putString("code",code);
                // Listeners of message 4107 find the code in the bundle under the key "code".
                MessageCenter.getInstance().sendMessage(4107,bundle);
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Logger.i("<><>","微信返回：ERR_AUTH_DENIED");
                ToastUtils.showToast("ERROR：ERR_AUTH_DENIED");
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.i("<><>","微信返回：ERR_USER_CANCEL");
                finish();
                break;
            // Other error codes finish the activity.
            default:
                finish();
                break;

        }
    }
}
