package com.lanvato.core.infrastructure.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public final class KeyboardUtils
{
	private KeyboardUtils()
	{
	}

	public static void showSoftKeyboard(Context context, View view)
	{
		view.requestFocus();
		getManager(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideSoftKeyboard(Context context, View view)
	{
		getManager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private static InputMethodManager getManager(Context context)
	{
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
