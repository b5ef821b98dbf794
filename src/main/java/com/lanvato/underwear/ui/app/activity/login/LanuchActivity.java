/*
 * Acts as the splash screen: it shows its layout without a title bar, then after a two-second
 * delay picks the activity that becomes the new root. A user counted as logged in, or one with a
 * stored last-login account, goes to the main activity; anyone else goes to the login screen.
 */
package com.lanvato.underwear.ui.app.activity.login;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lanvato.underwear.App;
import com.lanvato.underwear.R;
import com.lanvato.underwear.ui.app.activity.AppMainActivity;
import com.lanvato.underwear.ui.app.base.BoogieBaseActivity;
import com.lanvato.underwear.ui.app.utils.UiUtils;
import com.renritor.platform.utils.Logger;

public class LanuchActivity extends BoogieBaseActivity {
    private TextView text_tip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "第一个界面启动了");
        initUI();
        startActivity();
    }

    private void initUI() {
        setContentFrameView(R.layout.activity_lanuch);
        setTitleBarVisibility(false);
        text_tip = (TextView) findViewById(R.id.text_tip);
    }

    private void setTipText(String text) {
        text_tip.setText(text);
        text_tip.setVisibility(View.VISIBLE);
    }

    private void startActivity() {
        // The launch decision is posted with a 2000 ms delay, so the splash layout stays visible
        // for about two seconds first.
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if (UiUtils.isLogined()) {
                    App.getInstance().getUiMananger().startRootActivity(LanuchActivity.this, AppMainActivity.class, null);
                } else if (App.getInstance().getLogicManager().getAccountLogic().getLastLoginAccount() != null) {
                    App.getInstance().getUiMananger().startRootActivity(LanuchActivity.this, AppMainActivity.class, null);
                } else {
                    App.getInstance().getUiMananger().startRootActivity(LanuchActivity.this, LoginActivity.class, null);
                }
            }
        }, 2000);
    }

    @Override
    protected void handleStateMessage(Message message) {
        super.handleStateMessage(message);
    }
}
