/*
 * Moves the user's own profile between a User object and the PlatformConfig key-value store, with
 * one fixed key per field. loadMyProfile builds a fresh User and fills missing keys with defaults.
 * It rebuilds the avatar thumbnail from the stored picture, and the photo and device lists from a
 * count key plus indexed keys such as photo_00 and dev_00. saveMyProfile writes the fields back,
 * except the device list, which saveDevlist writes separately. The lover's keys are written or
 * removed together, and loading creates a lover only when lover_name is non-empty.
 */
package com.lanvato.underwear.model.user;

import android.text.TextUtils;

import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.underwear.model.bluetooth.Underwear;
import com.lanvato.underwear.model.bluetooth.Underwear.UnderwearType;
import com.lanvato.underwear.model.common.Photograph;
import com.lanvato.underwear.ui.app.utils.DataFactoryUtil;
import com.renritor.platform.base.config.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

public class UserProfileManager {

	/***************************************************************************
	 * 
	 * 方法描述：从配置加载自己的信息<BR>
	 **************************************************************************/
	public static User loadMyProfile() {
		User user = new User();
		user.setJid(Jid.parseJID(PlatformConfig.getString("jid", "")));
		user.setNick(PlatformConfig.getString("myName", ""));
		user.setSig(PlatformConfig.getString("signature", ""));
		user.setGender(Gender.parseFrom(PlatformConfig.getString("sex", "")));
		// The age is read before the birthday because setBirthday recomputes the age from a
		// non-empty birthday. The stored age, default 18, only survives when no birthday is saved.
		user.setAge(PlatformConfig.getInt("age", 18));
		user.setBirthday(PlatformConfig.getString("birthday", ""));
		user.setEmail(PlatformConfig.getString("email", ""));

		Place place = new Place();
		place.setCountry(PlatformConfig.getString("country", "中国"));
		place.setProvince(PlatformConfig.getString("province", "广东"));
		place.setCity(PlatformConfig.getString("city", "深圳"));
		user.setPlace(place);

		String avatar = PlatformConfig.getString("avatar", "");
		// The picture keeps the full avatar value, the thumb is derived from it with size 180.
		Photograph pp = new Photograph(avatar,
				DataFactoryUtil.formatImageSmailURL(avatar, 180));
		user.setPhoto(pp);
		// The count key decides how many indexed photo keys are read, so higher-numbered keys left
		// from an earlier, longer list are ignored.
		int photoCount = PlatformConfig.getInt("photoCount", 0);
		List<Photograph> photoList = loadMyPhoto(photoCount);
		user.setPhotoList(photoList);

		user.setUnderType(UnderwearType.parseFrom(PlatformConfig.getString(
				"underwearType", "0")));
		int devCount = PlatformConfig.getInt("devCount", 0);
		List<Underwear> devList = loadDevlist(devCount);
		user.setDevList(devList);

		String loverName = PlatformConfig.getString("lover_name", "");
		// saveMyProfile removes lover_name when the user has no lover, so a user saved without a
		// lover reloads with a null lover.
		if (!TextUtils.isEmpty(loverName)) {
			User lover = new User();
			lover.setNick(loverName);
			lover.setJid(Jid.parseJID(PlatformConfig.getString("lover_jid", "")));
			lover.setGender(Gender.parseFrom(PlatformConfig.getString(
					"lover_sex", "m")));
			String loverPhoto = PlatformConfig.getString("lover_avatar", "");
			Photograph loverPhotoP = new Photograph(loverPhoto,
					DataFactoryUtil.formatImageSmailURL(loverPhoto, 180));
			lover.setPhoto(loverPhotoP);
			lover.setUnderType(UnderwearType.parseFrom(PlatformConfig
					.getString("lover_underType", "0")));
			user.setLover(lover);
		}
		return user;
	}

	/***************************************************************************
	 * 
	 * 方法描述：保存自己的信息到配置<BR>
	 * 
	 * @param user
	 **************************************************************************/
	public static void saveMyProfile(User user) {
		PlatformConfig.setValue("jid", user.getJid().toString());
		PlatformConfig.setValue("myName", user.getNick());
		PlatformConfig.setValue("sex", user.getGender().toString());
		PlatformConfig.setValue("age", user.getAge());
		PlatformConfig.setValue("birthday", user.getBirthday());
		PlatformConfig.setValue("signature", user.getSig());
		PlatformConfig.setValue("email", user.getEmail());

		// Only province and city are written. The country key keeps its existing value, or loads
		// as the default when absent.
		PlatformConfig.setValue("province", user.getPlace().getProvince());
		PlatformConfig.setValue("city", user.getPlace().getCity());

		// Only the full picture value is stored, and loadMyProfile derives the thumbnail from it
		// again at size 180.
		PlatformConfig.setValue("avatar", user.getPhoto().getPicture());
		PlatformConfig.setValue("underwearType", user.getUnderType()
				.getTypeValues());
		// Loading reads as many photo keys as this count says. setPhotoList keeps the count equal
		// to the list size.
		PlatformConfig.setValue("photoCount", user.getPhotoCount());
		saveMyPhotos(user.getPhotoList());

		// 自己的情侣及情侣设备
		User lover = user.getLover();
		if (lover != null) {
			PlatformConfig.setValue("lover_jid", lover.getJid().toString());
			PlatformConfig.setValue("lover_name", lover.getNick());
			// The lover's sex is written through getValue() while the user's own sex uses
			// toString(). Both are read back through Gender.parseFrom.
			PlatformConfig.setValue("lover_sex", lover.getGender().getValue());
			PlatformConfig.setValue("lover_avatar", lover.getPhoto()
					.getPicture());
			PlatformConfig.setValue("lover_underType", lover.getUnderType()
					.getTypeValues());
		} else {
			PlatformConfig.remove("lover_jid");
			PlatformConfig.remove("lover_name");
			PlatformConfig.remove("lover_sex");
			PlatformConfig.remove("lover_avatar");
			PlatformConfig.remove("lover_underType");
		}
	}

	/***************************************************************************
	 * 
	 * 方法描述：保存devlist信息到配置<BR>
	 * 
	 * @param devlist
	 **************************************************************************/
	public static void saveDevlist(List<Underwear> devlist) {
		if (null == devlist) {
			// A null list writes nothing, so the earlier devCount and device keys stay.
			return;
		}
		PlatformConfig.setValue("devCount", devlist.size());
		for (int i = 0; i < devlist.size(); i++) {
			Underwear dev = devlist.get(i);
			if (null != dev) {
				// Keys use at least two digits, so index 3 becomes dev_03 and index 12 becomes
				// dev_12. A null entry still uses up its index, so its key keeps its old value
				// while devCount counts it.
				String key = String.format("dev_%02d", i);
				String value = dev.getName();
				PlatformConfig.setValue(key, value);
			}
		}
	}

	/***************************************************************************
	 * 
	 * 方法描述：读取devCount个设备信息<BR>
	 * 
	 * @param devCount
	 * @return
	 **************************************************************************/
	private static List<Underwear> loadDevlist(int devCount) {

		List<Underwear> devlist = new ArrayList<Underwear>();
		// A count of zero or less gives an empty list.
		if (devCount >= 1) {
			for (int i = 0; i < devCount; i++) {
				Underwear dev = new Underwear();
				dev.setName(PlatformConfig.getString(
						String.format("dev_%02d", i), ""));
				// Only device names are persisted. Each type is worked out again from the name
				// through DataFactoryUtil.getBLEType, and a missing key loads as an empty name.
				UnderwearType ut = UnderwearType.parseFrom(DataFactoryUtil
						.getBLEType(dev.getName()));
				dev.setType(ut);
				devlist.add(dev);
			}
		}
		return devlist;
	}

	/***************************************************************************
	 * 
	 * 方法描述：保存myPhotos信息到配置<BR>
	 * 
	 * @param myPhotos
	 **************************************************************************/
	private static void saveMyPhotos(List<Photograph> myPhotos) {
		if (null == myPhotos) {
			return;
		}
		for (int i = 0; i < myPhotos.size(); i++) {
			Photograph pp = myPhotos.get(i);
			if (null != pp) {
				// Writes only the picture value. A null entry leaves its slot untouched, and
				// higher slots from an earlier, longer list are not removed.
				String key = String.format("photo_%02d", i);
				String value = myPhotos.get(i).getPicture();
				PlatformConfig.setValue(key, value);
			}
		}
	}

	/***************************************************************************
	 * 
	 * 方法描述：读取photoCount张照片信息<BR>
	 * 
	 * @param photoCount
	 * @return
	 **************************************************************************/
	private static List<Photograph> loadMyPhoto(int photoCount) {

		List<Photograph> myPhotos = new ArrayList<Photograph>();
		for (int i = 0; i < photoCount; i++) {
			Photograph pp = new Photograph();
			// Only setPicture is called, unlike the avatar, which also gets a thumbnail. A
			// negative count gives an empty list.
			pp.setPicture(PlatformConfig.getString(
					String.format("photo_%02d", i), ""));
			myPhotos.add(pp);
		}
		return myPhotos;
	}

}
