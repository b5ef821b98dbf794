/*
 * Turns millisecond timestamps and durations into display text, taking patterns and unit words
 * from string resources. Relative times count back from the current clock, and calendar-day checks
 * use the default time zone. Durations use the largest unit that fits, where a month is 30 days
 * and a year is 365 days. Each do/while(false) block works as a chain of early exits: the first
 * branch that matches sets the result and breaks out.
 */
package com.lanvato.underwear.utils;

import android.content.Context;

import com.lanvato.underwear.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TimeUtil {
	public final static long TIME_OF_MINUTE = 60 * 1000;
	public final static long TIME_OF_HOUR = 60 * 60 * 1000;
	public final static long TIME_OF_DAY = 24 * 60 * 60 * 1000;
	/**
	 * 604800000 fits in an int, so no L suffix is needed here, unlike the month and year values,
	 * which exceed the int limit.
	 */
	public final static long TIME_OF_WEEK = 7 * 24 * 60 * 60 * 1000;
	public final static long TIME_OF_MONTH = 30L * 24 * 60 * 60 * 1000;
	public final static long TIME_OF_YEAR = 365L * 24 * 60 * 60 * 1000;

	public static final String TAG = TimeUtil.class.getSimpleName();

	/**
	 * 格式化显示时间
	 */
	public static String formatTime(Context context, long time) {
		// Works in whole seconds. A time in the future gives a negative diff, which fails every
		// check below and falls through to just now.
		long sec = (time / 1000);

		long now = System.currentTimeMillis() / 1000;
		long diff = now - sec;

		// Example: 10 days ago gives daysCount 10, shown as 10 / 7 = 1 week; 3 hours ago gives 0
		// days, then 10800 / 3600 = 3 hours.
		long daysCount = diff / (24 * 60 * 60);
		String ret;
		do {
			if (daysCount >= 7) {
				ret = context.getString(R.string.format_before_x_weeks, daysCount / 7);
				break;
			}

			if (daysCount > 0) {
				ret = context.getString(R.string.format_before_x_days, daysCount);
				break;
			}

			// daysCount is reused here for hours and then for minutes.
			daysCount = diff / 3600;
			if (daysCount > 0) {
				ret = context.getString(R.string.format_before_x_hours, daysCount);
				break;
			}

			daysCount = diff / 60;
			if (daysCount > 0) {
				ret = context.getString(R.string.format_before_x_minutes, daysCount);
				break;
			}

			ret = context.getString(R.string.just_now);
		} while (false);

		return ret;
	}

	/**
	 * 格式化显示时间
	 */
	public static String formatTime2(Context context, long time) {
		String patern = null;
		patern = context.getString(R.string.format_time_only);
		// Each call builds a new formatter with the default locale.
		SimpleDateFormat formatter = new SimpleDateFormat(patern);
		return formatter.format(new Date(time));
	}

	/**
	 * 格式化显示时间 凡当日的只显示时刻，隔日的显示完整年月日时间
	 */
	public static String formatTimeDay(Context context, long time) {
		String patern = null;
		long now = System.currentTimeMillis();
		if (isSameDay(now, time)) {
			patern = context.getString(R.string.format_time_only);
		} else {
			patern = context.getString(R.string.format_full_datetime);
		}
		SimpleDateFormat formatter = new SimpleDateFormat(patern);
		return formatter.format(new Date(time));
	}

	/**
	 * 格式化显示时间 凡当日的只显示时刻，隔日的显示完整年月日
	 */
	public static String formatTimeDay2(Context context, long time) {
		String patern = null;
		Date nowdate = new Date(System.currentTimeMillis());
		Date mDate = new Date(time);
		// The two times count as the same day when their year/month/day text matches in the
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
		String s = sdf.format(mDate);
		String s1 = sdf.format(nowdate);
		if (s.equals(s1)) {
			patern = context.getString(R.string.format_time_only);
		} else {
			patern = context.getString(R.string.format_date_only);
		}
		SimpleDateFormat formatter = new SimpleDateFormat(patern);
		return formatter.format(mDate);
	}


	/**
	 * 格式化时间,凡当日的只显示时刻，隔日的显示完整年月日时间
	 */
	public static String formatTimeToday(Context context, long time) {
		String patern = null;
		long now = System.currentTimeMillis();
		if (isSameDay(now, time)) {
			patern = context.getString(R.string.format_today_time);
		} else {
			patern = context.getString(R.string.format_full_datetime);
		}
		SimpleDateFormat formatter = new SimpleDateFormat(patern);
		return formatter.format(new Date(time));
	}

	/**
	 * 格式化显示日期
	 */
	public static String formatDate(Context context, long time) {
		String patern = context.getString(R.string.format_full_date);
		DateFormat df = new SimpleDateFormat(patern);
		return df.format(new Date(time));
	}

	/**
	 * 格式化音频时间显示<br>
	 * 例如：25370ms -> 00:25
	 */
	public static String formatDuration(long microSec) {
		// The cast applies before the division. Example: 125370 % 60000 = 5370, and 5370 / 1000 =
		// 5 seconds, with 2 minutes, giving 02:05. Minutes are not capped, so one hour shows as
		// 60:00.
		int sec = (int) (microSec % TIME_OF_MINUTE) / 1000;
		int min = (int) (microSec / TIME_OF_MINUTE);
		return String.format("%02d:%02d", min, sec);
	}


	public static int computeDurationMonth(long microSec) {
		// Counts whole 30-day months, rounded down, so 59 days gives 1.
		int month = (int) (microSec / TIME_OF_MONTH);
		return month;
	}

	/**
	 * Uses the same thresholds as getDurationUnitText and computeDurationText, so this number
	 * pairs with that unit word. Example: 90000000 ms (25 hours) is at least a day and gives 1.
	 * Anything under a minute gives 0.
	 */
	public static int computeDurationUnitValue(long microSec) {
		int value = 0;
		do {
			if (microSec >= TIME_OF_YEAR) {
				value = (int) (microSec / TIME_OF_YEAR);
				break;
			}

			if (microSec >= TIME_OF_MONTH) {
				value = (int) (microSec / TIME_OF_MONTH);
				break;
			}

			if (microSec >= TIME_OF_DAY) {
				value = (int) (microSec / TIME_OF_DAY);
				break;
			}

			if (microSec >= TIME_OF_HOUR) {
				value = (int) (microSec / TIME_OF_HOUR);
				break;
			}

			value = (int) (microSec / TIME_OF_MINUTE);
		} while (false);

		return value;
	}

	/**
	 * Anything under an hour, including zero or negative input, returns the minute word.
	 */
	public static String getDurationUnitText(Context context, long microSec) {
		String text = null;
		do {
			if (microSec >= TIME_OF_YEAR) {
				text = context.getString(R.string.unit_year);
				break;
			}

			if (microSec >= TIME_OF_MONTH) {
				text = context.getString(R.string.unit_month);
				break;
			}

			if (microSec >= TIME_OF_DAY) {
				text = context.getString(R.string.unit_day);
				break;
			}

			if (microSec >= TIME_OF_HOUR) {
				text = context.getString(R.string.unit_hour);
				break;
			}

			text = context.getString(R.string.unit_minute);
		} while (false);

		return text;
	}

	/**
	 * 格式化时间长度的显示，例如：2d,1h
	 */
	public static String computeDurationText(Context context, long microSec) {
		// Example: 7200000 ms is below a day but at least an hour, giving 2 with the hour format.
		String ret;
		do {
			if (microSec >= TIME_OF_YEAR) {
				int value = (int) (microSec / TIME_OF_YEAR);
				ret = context.getString(R.string.format_n_year, value);
				break;
			}

			if (microSec >= TIME_OF_MONTH) {
				int value = (int) (microSec / TIME_OF_MONTH);
				ret = context.getString(R.string.format_n_month, value);
				break;
			}

			if (microSec >= TIME_OF_DAY) {
				int value = (int) (microSec / TIME_OF_DAY);
				ret = context.getString(R.string.format_n_day, value);
				break;
			}

			if (microSec >= TIME_OF_HOUR) {
				int value = (int) (microSec / TIME_OF_HOUR);
				ret = context.getString(R.string.format_n_hour, value);
				break;
			}

			int value = (int) (microSec / TIME_OF_MINUTE);
			ret = context.getString(R.string.format_n_minute, value);
		} while (false);

		return ret;
	}

	/**
	 * 获得从今年往前100年到往前17年的年份列表
	 */
	public static String[] getDateYears() {// 返回一定范围内的年
		List list = new ArrayList();

		// The current year is the first part of the yyyy/MM/dd text.
		DateFormat df1 = new SimpleDateFormat("yyyy/MM/dd");
		Date nowdate = new Date(System.currentTimeMillis());
		String yearstr = df1.format(nowdate).split("/")[0];
		int i = 0;
		if (null != yearstr && !"".equals(yearstr)) {
			int intyear = Integer.parseInt(yearstr);
			// Both ends are inclusive: for a current year Y the list runs from Y-100 up to Y-17,
			// 84 entries, oldest first.
			for (i = intyear - 100; i <= intyear - 17; i++) {
				list.add(i);
			}
		}

		String[] strs = new String[list.size()];
		for (i = 0; i < list.size(); i++) {
			String s = "" + list.get(i);
			strs[i] = s;
		}

		return strs;
	}

	/**
	 * 返回与string1相等的最后一个元素的下标，找不到时返回0
	 */
	public static int getStringArrayIndex(String[] strings, String string1) {
		int mindex = 0;
		if (null != strings && null != string1) {
			for (int i = 0; i < strings.length; i++) {
				// Scanning continues after a match, so the last equal entry wins; no match returns
				// 0, the same result as a match at index 0.
				if (string1.equals(strings[i]) || string1 == strings[i]) {
					mindex = i;
				}
			}
		}

		return mindex;
	}

	/**
	 * 判断两个日期是否是同一天
	 */
	public static boolean isSameDay(long day1, long day2) {
		// Days are calendar days in the default time zone, so the boundary falls at local midnight.
		Calendar calendar1 = Calendar.getInstance();
		calendar1.setTimeInMillis(day1);
		Calendar calendar2 = Calendar.getInstance();
		calendar2.setTimeInMillis(day2);
		// The year must match as well, since a DAY_OF_YEAR value repeats every year.
		return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
				&& calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Returns today's weekday name in Chinese, taken from the default-zone calendar, with Monday's
	 * text as the fallback.
	 */
	public static String getWeekDay() {
		Calendar calendar = Calendar.getInstance();
		if (null == calendar){
            return "星期一";
        }else if (Calendar.MONDAY == calendar.get(Calendar.DAY_OF_WEEK)){
            return "星期一";
        }else if (Calendar.TUESDAY == calendar.get(Calendar.DAY_OF_WEEK)){
            return "星期二";
        }else if (Calendar.WEDNESDAY == calendar.get(Calendar.DAY_OF_WEEK)){
            return "星期三";
        }else if (Calendar.THURSDAY == calendar.get(Calendar.DAY_OF_WEEK)){
            return "星期四";
        }else if (Calendar.FRIDAY == calendar.get(Calendar.DAY_OF_WEEK)){
            return "星期五";
        }else if (Calendar.SATURDAY == calendar.get(Calendar.DAY_OF_WEEK)){
            return "星期六";
        }else if (Calendar.SUNDAY == calendar.get(Calendar.DAY_OF_WEEK)){
            return "星期日";
        }else {
       		return "星期一";
       	}
	}


}
