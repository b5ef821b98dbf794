/*
 * Holds one gift bag record as a plain mutable bean: every field is private and is read and
 * written only through its own getter and setter, with no checks. Callers build it with the empty
 * constructor and then fill it field by field. Times are kept twice, as String beginTime/endTime
 * and as int getBeginTime/getEndTime, and nothing here links the two forms. toString reports only
 * id and title.
 */
package com.renritor.platform.api.demo.model.entity;

/**
 * 礼包VO
 * 
 *
 */
public class GiftBagInfo{

	/**
	 * Boxed Long, so it stays null until set, while the int fields start at 0.
	 */
	private Long id;

	private String beginTime;

	private String endTime;
	
	private String  iconPath;

	private String title;

	private String content;

	private int giftNumber;

	private int giftNumbered;

	/**
	 * Defaults to false; its accessors are isIfGet/setIfGet, the usual bean naming for a boolean.
	 */
	private boolean ifGet;

	private Long resourceId;

	private int getBeginTime;
	
	//手机获取开始时间和结束时间
	private int getEndTime;

	private String packageName;

	private String shortName;

	private int versionCode;
	
	//联运下载次数
	private Long allDownCount = 0L;

	public GiftBagInfo() {

	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * @return the iconPath
	 */
	public String getIconPath() {
		return iconPath;
	}

	/**
	 * @param iconPath the iconPath to set
	 */
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getGiftNumber() {
		return giftNumber;
	}

	public void setGiftNumber(int giftNumber) {
		this.giftNumber = giftNumber;
	}

	public int getGiftNumbered() {
		return giftNumbered;
	}

	public void setGiftNumbered(int giftNumbered) {
		this.giftNumbered = giftNumbered;
	}

	public boolean isIfGet() {
		return ifGet;
	}

	public void setIfGet(boolean ifGet) {
		this.ifGet = ifGet;
	}

	public Long getResourceId() {
		return resourceId;
	}

	public void setResourceId(Long resourceId) {
		this.resourceId = resourceId;
	}

	/**
	 * The name doubles the get prefix because the field itself is called getBeginTime;
	 * getGetEndTime follows the same pattern.
	 */
	public int getGetBeginTime() {
		return getBeginTime;
	}

	public void setGetBeginTime(int getBeginTime) {
		this.getBeginTime = getBeginTime;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getShortName() {
		return shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = shortName;
	}

	/**
	 * Starts at 0L rather than null, but the setter accepts null, so a caller that unboxes this
	 * value can still get a NullPointerException.
	 */
	public Long getAllDownCount() {
		return allDownCount;
	}

	public void setAllDownCount(Long allDownCount) {
		this.allDownCount = allDownCount;
	}

	public int getGetEndTime() {
		return getEndTime;
	}

	public void setGetEndTime(int getEndTime) {
		this.getEndTime = getEndTime;
	}

	@Override
	public String toString() {
		// The label reads GiftBagVo rather than the class name, and the other fields are left out,
		// so logs show only id and title.
		return "GiftBagVo [id=" + id + ", title=" + title + "]";
	}

}
