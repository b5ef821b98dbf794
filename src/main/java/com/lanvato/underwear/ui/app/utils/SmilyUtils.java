package com.lanvato.underwear.ui.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.lanvato.underwear.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The smiley set. In message text a smiley is written as its name in braces, e.g. "{smile}"; the
 * index of a smiley is its place in the set.
 */
public class SmilyUtils {

	private static final String[] NAMES = { "{smile}", "{laugh}", "{wink}", "{love}", "{kiss}", "{shy}", "{cool}",
	                                        "{surprise}", "{sad}", "{cry}", "{angry}", "{sleepy}", "{heart}", "{rose}"
	                                      };

	private static final int[] IMAGES = { R.drawable.smily_smile, R.drawable.smily_laugh, R.drawable.smily_wink,
	                                      R.drawable.smily_love, R.drawable.smily_kiss, R.drawable.smily_shy, R.drawable.smily_cool,
	                                      R.drawable.smily_surprise, R.drawable.smily_sad, R.drawable.smily_cry, R.drawable.smily_angry,
	                                      R.drawable.smily_sleepy, R.drawable.smily_heart, R.drawable.smily_rose
	                                    };

	private static final Pattern CODE = Pattern.compile("\\{[^{}]+\\}");

	public static int getSmilyCount() {
		return NAMES.length;
	}

	public static int getSmilyImageResId(int index) {
		return IMAGES[index];
	}

	/**
	 * The text code of the smiley, braces included.
	 */
	public static String getSmilyName(int index) {
		return NAMES[index];
	}

	/**
	 * Index of the smiley with the given code ("{name}"), or -1.
	 */
	public static int findSmilyIndex(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The smiley's picture, or null for an index outside the set.
	 */
	public static Drawable getSmilyDrawable(Context context, int index) {
		if (index < 0 || index >= IMAGES.length) {
			return null;
		}
		return context.getResources().getDrawable(IMAGES[index]);
	}

	/**
	 * The text with each known smiley code shown as its picture, sized to the line height.
	 */
	public static CharSequence convertSmily(Context context, String text) {
		if (text == null) {
			return "";
		}
		SpannableString result = new SpannableString(text);
		int size = (int) (20 * context.getResources().getDisplayMetrics().scaledDensity);
		Matcher matcher = CODE.matcher(text);
		while (matcher.find()) {
			Drawable drawable = getSmilyDrawable(context, findSmilyIndex(matcher.group()));
			if (drawable != null) {
				drawable.setBounds(0, 0, size, size);
				result.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
				               Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return result;
	}
}
