package com.lanvato.underwear.model.user;

/**
 * VCard用户信息
 * 
 */
public class VCardUser {
	/* 用户名 */
	private String UserName;

	/* 昵称 */
	private String NickName;

	/**
	 * Organization, the two address fields and the work phone get no defaults or checks. Each
	 * getter returns exactly what its setter stored, and null before any set.
	 */
	private String Organization;

	private String AddressFieldHome;

	private String AddressFieldWork;

	private String PhoneWork;

	/* 邮箱 */
	private String EmailHome;

	/* 和用户关联的JID */
	private String JabberId;

	/**
	 * @return the userName
	 */
	public String getUserName() {
		return UserName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		// As in every setter of this class, the value is assigned directly, and null is kept
		// rather than replaced.
		UserName = userName;
	}

	/**
	 * @return the emailHome
	 */
	public String getEmailHome() {
		return EmailHome;
	}

	/**
	 * @param emailHome
	 *            the emailHome to set
	 */
	public void setEmailHome(String emailHome) {
		EmailHome = emailHome;
	}

	/**
	 * The Jabber ID is held as a plain String. Nothing here parses or checks it as a Jid.
	 */
	public String getJabberId() {
		return JabberId;
	}

	public void setJabberId(String jabberId) {
		JabberId = jabberId;
	}

	/**
	 * @return the organization
	 */
	public String getOrganization() {
		return Organization;
	}

	/**
	 * @param organization
	 *            the organization to set
	 */
	public void setOrganization(String organization) {
		Organization = organization;
	}

	/**
	 * @return the nickName
	 */
	public String getNickName() {
		return NickName;
	}

	/**
	 * @param nickName
	 *            the nickName to set
	 */
	public void setNickName(String nickName) {
		NickName = nickName;
	}

	/**
	 * @return the addressFieldHome
	 */
	public String getAddressFieldHome() {
		return AddressFieldHome;
	}

	/**
	 * @param addressFieldHome
	 *            the addressFieldHome to set
	 */
	public void setAddressFieldHome(String addressFieldHome) {
		AddressFieldHome = addressFieldHome;
	}

	/**
	 * @return the addressFieldWork
	 */
	public String getAddressFieldWork() {
		return AddressFieldWork;
	}

	/**
	 * @param addressFieldWork
	 *            the addressFieldWork to set
	 */
	public void setAddressFieldWork(String addressFieldWork) {
		AddressFieldWork = addressFieldWork;
	}

	/**
	 * @return the phoneWork
	 */
	public String getPhoneWork() {
		return PhoneWork;
	}

	/**
	 * @param phoneWork
	 *            the phoneWork to set
	 */
	public void setPhoneWork(String phoneWork) {
		PhoneWork = phoneWork;
	}

}
