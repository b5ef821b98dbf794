package com.lanvato.core.infrastructure.utils;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class StringUtils
{

	public static boolean isEmpty(String string)
	{
		return string == null || "".equals(string);
	}

	public static String getSubstring(String input, String excerptStart, String excerptEnd, boolean fixEnd)
	{
		return getSubstring(input, excerptStart, excerptEnd, fixEnd, null);
	}

	public static String getSubstring(String input, String excerptStart, String excerptEnd)
	{
		return getSubstring(input, excerptStart, excerptEnd, true, null);
	}

	public static String getSubstring(String input, String excerptStart, String excerptEnd, String defaultValue)
	{
		return getSubstring(input, excerptStart, excerptEnd, true, defaultValue);
	}

	/**
	 * Returns the text after the first excerptStart up to the next excerptEnd. For "a[bc]d" with
	 * "[" and "]", the result is "bc". input and excerptStart must be non-null.
	 */
	public static String getSubstring(String input, String excerptStart, String excerptEnd, boolean fixEnd, String defaultValue)
	{
		int i = input.indexOf(excerptStart);
		if (i >= 0)
		{
			// Start tag found
			final int excerptBegin = i + excerptStart.length();

			// A null or empty end marker returns everything after the start marker.
			if (TextUtils.isEmpty(excerptEnd))
				// return the rest of the string.
				return input.substring(excerptBegin);

			// The search begins one past the excerpt start. For "[]x]", the result is "]x".
			i = input.indexOf(excerptEnd, excerptBegin + 1);
			if (i > 0)
				return input.substring(excerptBegin, i);
			// When fixEnd is true, a missing end marker yields defaultValue instead of the
			// remainder.
			if (fixEnd)
				return defaultValue;
			// End tag not found, return the rest of the string.
			return input.substring(excerptBegin);
		}

		// not found, return the default value.
		return defaultValue;
	}

	/**
	 * Returns the string as is. Empty string will be return if the supplied
	 * string is <code>null</code>.
	 * 
	 * @param str
	 *            source string
	 * @return "" if str==null
	 */
	public static String getNoNullString(String str)
	{
		return str == null ? "" : str;
	}

	/**
	 * Calculate the byte length of the supplied string. Useful for calculating
	 * the number of bytes of a String for SMS (160chars).
	 * 
	 * @param str
	 *            the source string.
	 * @return the bytes length.
	 * @throws java.io.UnsupportedEncodingException
	 */
	public static int calcStringBytesLength(String str, String encoding) throws UnsupportedEncodingException
	{
		// Null or empty input returns 0 before the encoding is looked up.
		if (TextUtils.isEmpty(str))
		{
			return 0;
		}
		// The count depends on the encoding: "é" is 2 bytes in UTF-8 and 1 in ISO-8859-1.
		final byte[] bytes = str.getBytes(encoding);
		return bytes.length;
	}
}
