/*
 * Exercises the account table through DBManager's shared operator: which account counts as the
 * last one saved, what happens when an identify is saved again, and deletion by identify and in
 * full.
 */
package com.lanvato.underwear.db.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanvato.underwear.db.DBManager;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.account.AccountType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The accounts in the global database, through the operator App's DBManager opens: the start signs
 * in with the last one, logout deletes them all.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDbOperatorTest {
	private AccountDbOperator accounts;

	/**
	 * Builds and saves an account; the returned object is the same one passed to saveAccount.
	 */
	private Account save(AccountType type, String identify, String password) {
		Account account = new Account();
		account.setType(type);
		account.setIdentify(identify);
		account.setPassword(password);
		accounts.saveAccount(account);
		return account;
	}

	@Before
	public void emptyAccounts() {
		accounts = DBManager.getInstance().getAccountDbOperator();
		accounts.deleteAccount();
	}

	@After
	public void leaveNoAccount() {
		accounts.deleteAccount();
	}

	@Test
	public void lastAccountIsTheOneSavedLast() {
		save(AccountType.Phone, "13800000001", "pw1");
		save(AccountType.TencentQQ, "qq-openid-2", "");
		Account last = accounts.getLastUserAccount();
		assertEquals(AccountType.TencentQQ, last.getType());
		assertEquals("qq-openid-2", last.getIdentify());

		// Saving an identify that already exists makes it the last account again, with the new
		// password.
		save(AccountType.Phone, "13800000001", "pw1b");
		last = accounts.getLastUserAccount();
		assertEquals(AccountType.Phone, last.getType());
		assertEquals("13800000001", last.getIdentify());
		assertEquals("pw1b", last.getPassword());
	}

	@Test
	public void deleteRemovesOneIdentifyOrAll() {
		save(AccountType.Phone, "13800000001", "pw1");
		save(AccountType.WeChat, "wx-openid", "");
		accounts.deleteAccount("wx-openid");
		assertEquals("13800000001", accounts.getLastUserAccount().getIdentify());
		accounts.deleteAccount();
		// With no accounts left, getLastUserAccount returns null.
		assertNull(accounts.getLastUserAccount());
	}
}
