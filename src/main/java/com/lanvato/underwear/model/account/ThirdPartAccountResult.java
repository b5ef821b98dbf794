/*
 * Parses the reply to a third-party login into an Account with identity, password and type,
 * together with an XMPP flag and the openId.
 */
package com.lanvato.underwear.model.account;

import android.text.TextUtils;

import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;

public class ThirdPartAccountResult extends CommonResult implements Serializable {
    private static final long serialVersionUID = -4825241915927071990L;

    private boolean isXmpp;
    private String openId;
    private Account account;

    public boolean isXmpp() {
        return isXmpp;
    }

    public void setXmpp(boolean isXmpp) {
        this.isXmpp = isXmpp;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
    
    @Override
    public void parseData(ResultItem item) {
        super.parseData(item);
        String resultVelus = item.getString("data");
        // Nothing is set when data is empty, so account stays null, isXmpp false and openId null.
        if (!TextUtils.isEmpty(resultVelus)) {
            Account account = new Account();
            String userId = item.getString("data|userId");
            String identify = userId;
            if (userId.contains("@")) {
                // Cuts at the first @, so "u1@host/res" gives "u1"; an id without @ is used whole.
                int end = userId.indexOf("@");
                identify = userId.substring(0, end);
            }
            account.setIdentify(identify);
            account.setPassword(item.getString("data|pwd"));
            // The source code goes through AccountType.parseFrom, so 1 gives WeChat, while an
            // unknown code such as 7 throws IllegalStateException out of parseData.
            account.setType(AccountType.parseFrom(item.getInt("data|source")));
            this.setAccount(account);
            // Only 1 counts as XMPP; any other value gives false.
            this.setXmpp(item.getInt("data|isXmpp") == 1 ? true : false);
            this.setOpenId(item.getString("data|openId"));
        }
    }
}
