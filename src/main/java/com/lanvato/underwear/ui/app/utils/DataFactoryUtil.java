/*
 * Static helpers that turn raw values into display strings or model objects: distances, thumbnail
 * URLs, ages from birthday strings, device types from underscore-separated Bluetooth names,
 * recorded instruction timings, and the wearer's device type. formatCustomInstruct passes its list
 * through the private merge step, so callers receive merged entries. formatDevType reads the
 * current user's device list through App, so it needs that user to be available.
 */
package com.lanvato.underwear.ui.app.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.lanvato.underwear.App;
import com.lanvato.underwear.model.bluetooth.CustomInstruct;
import com.lanvato.underwear.model.bluetooth.Instruct;
import com.lanvato.underwear.model.bluetooth.Underwear;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint("DefaultLocale")
public class DataFactoryUtil {

	private static final String TAG = DataFactoryUtil.class.getSimpleName();

	public static String formatDistance(double distance) {
		// Equal to or above 1000 switches to kilometres, e.g. 1500 gives "1.50 km" and 999 gives
		// "999.00 m".
		if (distance > 1000 || distance == 1000) {
			return String.format("%.2f km", distance / 1000f);
		} else {
			return String.format("%.2f m", distance);
		}
	}

	public static String formatImageSmailURL(String url, int size) {
		if (TextUtils.isEmpty(url)) {
			return "";
		} else {
			String source = url;
			int dot = source.lastIndexOf('.');
			// A dot at or before the last slash is not an extension, so the size goes at the end:
			// "a/b.jpg" with 100 gives "a/b-100-100.jpg", and "a.b/c" gives "a.b/c-100-100".
			if (dot <= source.lastIndexOf('/')) {
				return source + "-" + size + "-" + size;
			}
			return source.substring(0, dot) + "-" + size + "-" + size + source.substring(dot);
		}
	}

	// birthday as "yyyy-MM-dd"; only the year is used
	public static int formatBirthday2Age(String birthday) {
		int age = 0;
		// Empty or "0" yields 0. The age is the current year number minus the birth year, so month
		// and day play no part; a non-numeric year part throws NumberFormatException.
		if (!TextUtils.isEmpty(birthday) && !birthday.equals("0")) {
			String[] date = birthday.split("-");
			String yearend = date[0];
			int intyearend = Integer.parseInt(yearend);
			DateFormat df1 = new SimpleDateFormat("yyyy/MM/dd");
			Date nowdate = new Date(System.currentTimeMillis());
			String[] curYear = df1.format(nowdate).split("/");
			String yearstr = curYear[0];
			if (yearstr != null && !"".equals(yearstr)) {
				int intyearstr = Integer.parseInt(yearstr);
				age = intyearstr - intyearend;
			}
		}
		return age;

	}
	
	private static String[] formatBLEdeviceInfo(String name) {
		return TextUtils.isEmpty(name) ? null : name.split("_");
	}
	
	public static String getBLEType(String name) {
		String type = "";
		String temp[] = formatBLEdeviceInfo(name);
		// "x_y_z" gives "z"; a name with fewer than three parts gives "".
		if (null != temp && temp.length >= 3) {
			type = temp[2];
		}
		return type;
	}
	
	public static List<CustomInstruct> formatCustomInstruct(List<Instruct> list_instruct, List<Long> list_time) {
		List<CustomInstruct> list = new ArrayList<CustomInstruct>();
		// A null list or lists of unequal size give an empty result.
		boolean dataIsvlid = null != list_instruct && null != list_time && (list_instruct.size() == list_time.size());
		if (dataIsvlid) {
			for (int i = 0; i < list_instruct.size();i++) {
				CustomInstruct cust_instruct = new CustomInstruct();
				cust_instruct.setInstruct(list_instruct.get(i));
				if (i == list_instruct.size() - 1) {
					cust_instruct.setTime(0);
				} else {
					// Each entry's time is the gap to the next timestamp, e.g. times 0, 300, 500
					// give 300, 200 and 0 for the last.
					long time = list_time.get(i+1) - list_time.get(i);
					cust_instruct.setTime(time);
				}
				list.add(cust_instruct);
			}
		}
		
		return formatCustomIntstruct(list);
	}
	
	// merges consecutive entries that share the same point index
	private static List<CustomInstruct> formatCustomIntstruct(List<CustomInstruct> list) {
		List<CustomInstruct> list_result = new ArrayList<CustomInstruct>();
		if (null != list && !list.isEmpty()) {
			if (list.size() <= 1) {
				list_result = list;
			} else {
				list_result.add(list.get(0));
				for (int i = 1; i < list.size(); i++) {
					int size = list_result.size();
					if (list.get(i).getInstruct().getPointIndex() == list_result.get(size - 1).getInstruct().getPointIndex()) {
						// The sum is multiplied by 100 and written onto the earlier kept object,
						// e.g. times 3 and 2 become 500. A one-entry input list is returned as is.
						list_result.get(size-1).setTime((list.get(i).getTime() + list_result.get(size-1).getTime()) * 100);
					} else {
						list_result.add(list.get(i));
					}
				}
			}
		}
		
		return list_result;
	}
	
	public static Underwear.UnderwearType formatUnderWear(List<Underwear> list) {
		int size = list.size();
		Underwear.UnderwearType result = null;
		// One device gives its own type, two give FEMALE_UNDERWEAR, and zero or more than two give
		// NONE; a null list throws NullPointerException.
		switch (size) {
		case 1:
			result = list.get(0).getType();
			break;
			
		case 2:
			result = Underwear.UnderwearType.FEMALE_UNDERWEAR;
			break;
			
		default:
			result = Underwear.UnderwearType.NONE;
			break;
		}
		return result;
	}
	
	public static Underwear formatDevType(String type) {
		Underwear dev = null;
		if (!TextUtils.isEmpty(type)) {
			List<Underwear> list = App.getInstance().getLogicManager().getUserLogic().getMe().getDevList();
			if (!list.isEmpty()) {
				for (Underwear underwear : list) {
					// Matches on the suffix "_" plus type; the first match wins, and null is
					// returned when none matches.
					if (underwear.getName().endsWith(String.format("_%s", type))) {
						dev = underwear;
						break;
					}
				}
			}
		}
		return dev;
	}
}
