/*
 * Parses a phone-account check into whether the number is already registered and an Account built
 * from the returned key value.
 */
package com.lanvato.underwear.model.account;

import android.text.TextUtils;

import com.renritor.platform.api.base.CommonResult;
import com.renritor.platform.net.base.ResultItem;

import java.io.Serializable;

public class MobilePhoneAccountResult extends CommonResult implements Serializable {
	private static final long serialVersionUID = 3575158667745077994L;
	
	// 是否已被注册
	private boolean isExist = false;
	private Account account;
	
	public boolean isExist() {
		return isExist;
	}

	public void setExist(boolean isExist) {
		this.isExist = isExist;
	}
	
	/**
	 * Only 1 means registered; 0, 2 or -1 all give false.
	 */
	public void setExist(int isExist)
	{
		if(isExist == 1){
			this.isExist = true;
		}else{
			this.isExist = false;
		}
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
		// An empty or missing data string skips all parsing, so account stays null and isExist
		// keeps its value, false by default.
		if (!TextUtils.isEmpty(resultVelus)) {
            Account account = new Account();
			
			// keyValue is read as text, so a JID's "@" and what follows can be cut off. The type
			// is always Phone.
			String userId = item.getString("data|keyValue");
			String accounts = userId;
			if(userId.contains("@"))
			{
				// Keeps the part before the first @, so "abc@host" gives "abc".
				int end = userId.indexOf("@");
				accounts =userId.substring(0,end);
			}
			account.setIdentify(accounts);
            account.setType(AccountType.Phone);

			this.setAccount(account);
			this.setExist(item.getInt("data|exists"));
        }
		
	}
	
	
}
