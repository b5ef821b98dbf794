package com.lanvato.underwear.ui.app.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;

public class AppTextHtmlImageGetter implements Html.ImageGetter {

	private Context context;

	public AppTextHtmlImageGetter(Context context) {
		this.context = context;
	}

	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable = null;

		if (!TextUtils.isEmpty(source) && !source.contains("http://")) {
			// Wraps the source in braces when they are missing, e.g. "abc" becomes "{abc}", before
			// the SmilyUtils lookup; bounds are set to half the intrinsic size.
			source = source.startsWith("{") ? source : "{" + source;
			source = source.endsWith("}") ? source : source + "}";
			int index = SmilyUtils.findSmilyIndex(source);
			drawable = SmilyUtils.getSmilyDrawable(context, index);
			if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2);
			}
		} else {
			return null;
		}

		return drawable;
	}
}
