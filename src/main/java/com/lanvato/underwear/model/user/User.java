/*
 * Holds one user's profile, device and status data as a serializable object: basic profile fields,
 * an avatar and a photo list, the paired devices, the current massage and interaction status, a
 * friendship record and an optional lover who is another User. The setters for gender and the two
 * status enums turn null into a fallback value. setBirthday also recomputes the age, and
 * setPhotoList keeps the photo count equal to the list size. The device list is copied into rather
 * than replaced, and getDevList may reorder it in place.
 */
package com.lanvato.underwear.model.user;

import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.model.bluetooth.Status.InteractionStatus;
import com.lanvato.underwear.model.bluetooth.Status.MassageType;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.bluetooth.Underwear.UnderwearType;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.model.friends.Friendship;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 封装用户层次的信息
 * 
 */
public class User implements Serializable {
	private static final long serialVersionUID = -6700860146646730968L;
	/*********************** 用户基本信息 *************************/

	/* 昵称 */
	private String nick;

	/* 性别 */
	private Gender gender = Gender.MALE;

	/* 年龄 */
	private int age;
	
	private String birthday;

	/* 签名 */
	private String sig;

	/* 城市信息 */
	private Place place = new Place();

	/* 头像照片信息 */
	private Photograph photo = new Photograph();
	
	private String email;

	/**
	 * setPhotoList copies entries into this existing list rather than replacing it, so a list
	 * obtained earlier from getPhotoList reflects later changes.
	 */
	List<Photograph> photoList = new ArrayList<Photograph>();
	/* 照片数目 */
	private int photoCount = 0;
	
	/* 设备的种类 */
	private UnderwearType underType = UnderwearType.NONE;

	/** 设备信息 */
	private List<Underwear> devList = new ArrayList<Underwear>();

	/*********************** 用户的状态信息 *************************/
	/** 产品的当前操作状态 */
	private MassageType massageType = MassageType.NONE;

	private InteractionStatus interactinoStatus = InteractionStatus.NONE;

	/** 和此用户之间的好友关系 **/
	private Friendship friendship = new Friendship();

	/*********************** 用户特殊信息 *************************/
	/* 情侣 */
	private User lover;

	/* 唯一用户标示Jid */
	private Jid jid = new Jid("", "", "");
	
	private String netType;

	/*********************** 用户信息方法 ************************/
	public User() {
		super();
	}

	public User(Jid jid) {
		super();
		this.jid = jid;
	}

	/**
	 * @return the jid
	 */
	public Jid getJid() {
		return jid;
	}

	/**
	 * @param jid
	 *            the jid to set
	 */
	public void setJid(Jid jid) {
		this.jid = jid;
	}

	/**
	 * @return the nick
	 */
	public String getNick() {
		return nick;
	}

	/**
	 * @param nick
	 *            the nick to set
	 */
	public void setNick(String nick) {
		this.nick = nick;
	}

	/**
	 * @return the gender
	 */
	public Gender getGender() {
		return gender;
	}

	/**
	 * @param gender
	 *            the gender to set
	 */
	public void setGender(Gender gender) {
		// A null gender is stored as Gender.UNKNOW, so getGender returns UNKNOW after
		// setGender(null).
		if (null == gender) {
			this.gender = Gender.UNKNOW;
		} else {
			this.gender = gender;
		}
	}

	public boolean isMale() {
		return Gender.MALE == this.gender;
	}

	public boolean isFemale() {
		return Gender.FEMALE == this.gender;
	}

	/**
	 * @return the age
	 */
	public int getAge() {
		return age;
	}

	/**
	 * @param age
	 */
	public void setAge(int age) {
		this.age = age;

	}
	
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
		// The age is derived from the birthday string through DataFactoryUtil, so a non-empty
		// birthday overrides any earlier setAge call. An empty or null birthday leaves the age
		// unchanged.
		if (!TextUtils.isEmpty(birthday)) {
			int ageI = DataFactoryUtil.formatBirthday2Age(birthday);
			setAge(ageI);
		}
	}

	/**
	 * @return the sig
	 */
	public String getSig() {
		return sig;
	}

	/**
	 * @param sig
	 *            the sig to set
	 */
	public void setSig(String sig) {
		this.sig = sig;
	}

	/**
	 * @return the place
	 */
	public Place getPlace() {
		return place;
	}

	/**
	 * @param place
	 *            the place to set
	 */
	public void setPlace(Place place) {
		this.place = place;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	public List<Photograph> getPhotoList() {
		return photoList;
	}

	/**
	 * @param photoList
	 *            the photoList to set
	 */
	public void setPhotoList(List<Photograph> photoList) {
		// Clears before copying, so a null argument leaves the stored list empty. photoCount then
		// follows the new size, so three photos give a count of 3.
		this.photoList.clear();
		if (null != photoList) {
			this.photoList.addAll(photoList);
		}
		setPhotoCount(this.photoList.size());
	}

	/**
	 * @return the photoCount
	 */
	public int getPhotoCount() {
		return photoCount;
	}

	/**
	 * @param photoCount
	 *            the photoCount to set
	 */
	public void setPhotoCount(int photoCount) {
		// Sets the count without touching photoList, so the two can differ until setPhotoList runs
		// again.
		this.photoCount = photoCount;
	}

	/**
	 * @return the photo
	 */
	public Photograph getPhoto() {
		return photo;
	}

	/**
	 * @param photo
	 *            the photo to set
	 */
	public void setPhoto(Photograph photo) {
		this.photo = photo;
	}

	/**
	 * @return the friendship
	 */
	public Friendship getFriendship() {
		return friendship;
	}

	/**
	 * @param friendship
	 *            the friendship to set
	 */
	public void setFriendship(Friendship friendship) {
		this.friendship = friendship;
	}

	public User getLover() {
		return lover;
	}

	public void setLover(User lover) {
		this.lover = lover;
	}

	public MassageType getMassageType() {
		return this.massageType;
	}

	public void setMassageType(MassageType massageType) {
		// Null maps to MassageType.NONE, the field's initial value.
		if (null == massageType) {
			this.massageType = MassageType.NONE;
		} else {
			this.massageType = massageType;
		}
	}

	/**
	 * @return the netType
	 */
	public String getNetType() {
		return netType;
	}

	/**
	 * @param netType
	 *            the netType to set
	 */
	public void setNetType(String netType) {
		this.netType = netType;
	}

	public InteractionStatus getInteractinoStatus() {
		return interactinoStatus;
	}

	public void setInteractinoStatus(InteractionStatus interactinoStatus) {
		// Null maps to InteractionStatus.NONE, the field's initial value.
		if (null == interactinoStatus) {
			this.interactinoStatus = InteractionStatus.NONE;
		} else {
			this.interactinoStatus = interactinoStatus;
		}
	}

	public int getDevCount() {
		return devList.size();
	}

	/**
	 * With two or more devices, the stored list is reordered in place unless the first device's
	 * name ends in "2". For example, names "A1","A2" become "A2","A1", and a later call then sees
	 * "A2" first and returns the list unchanged. The returned list is the stored one, not a copy.
	 */
	public List<Underwear> getDevList() {
		if (devList.isEmpty() || devList.size() == 1) {
			return devList;
		}
		Underwear temp1 = devList.get(0);
		if (temp1.getName().endsWith("2")) {
			return devList;
		} else {
			Underwear temp2 = devList.get(1);
			devList.clear();
			devList.add(temp2);
			devList.add(temp1);
			return devList;
		}
	}

	public void setDevList(List<Underwear> devs) {
		// A null argument keeps the current devices, while an empty list clears them. Entries are
		// copied into the existing list.
		if (null != devs) {
			devList.clear();
			if (!devs.isEmpty()) {
				devList.addAll(devs);
			}
		}
	}

	public void removeAllDev() {
		devList.clear();

	}

	public void removeDev(Underwear under) {
		if (!devList.isEmpty()) {
			if (null != under) {
				// List.remove matches by Underwear.equals and drops only the first match.
				devList.remove(under);
			}
		}

	}

	public void addDevList(Underwear under) {
		if (null != under) {
			devList.add(under);
		}
	}

	public boolean isNoneDev() {
		return devList.isEmpty();
	}

	public UnderwearType getUnderType() {
		return underType;
	}

	/**
	 * Derives the type from the device count instead of reading underType. One device gives that
	 * device's own type, two give FEMALE_UNDERWEAR, and zero or more than two give NONE.
	 * setUnderType and getUnderType keep a separate stored value that this method ignores.
	 */
	public UnderwearType getUnderType2DevList() {
		UnderwearType underType;
		switch (devList.size()) {
		case 1:
			Underwear under = devList.get(0);
			underType = under.getType();
			break;
		case 2:
			underType = UnderwearType.FEMALE_UNDERWEAR;
			break;
		default:
			underType = UnderwearType.NONE;
		}
		return underType;
	}

	public void setUnderType(UnderwearType underType) {
		this.underType = underType;
	}

	/**
	 * Copies profile fields only. jid, place and photo become references shared with the source,
	 * and the photo list is copied entry by entry through setPhotoList. Devices, lover, status
	 * values, friendship, underType and netType stay as they were. Age and birthday are assigned
	 * directly, so the age is not recomputed here.
	 */
	public void copyFrom(User user) {
		this.jid = user.getJid();
		this.nick = user.getNick();
		this.age = user.getAge();
		this.gender = user.getGender();
		this.place = user.getPlace();
		this.sig = user.getSig();
		this.birthday = user.getBirthday();
		this.photo = user.getPhoto();
		this.email = user.getEmail();
		setPhotoList(user.getPhotoList());
	}

	@Override
	public String toString() {
		// Prints the jid without its resource part, and needs jid, gender and place to be
		// non-null.
		return String.format(
				"User: jid(%s),nick(%s),sig(%s),age(%s),sex(%s),city(%s)",
				jid.getJIDWithoutResource(), nick, sig, age, gender.toString(),
				place.toString());
	}
}
