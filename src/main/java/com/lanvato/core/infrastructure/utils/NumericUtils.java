package com.lanvato.core.infrastructure.utils;

/**
 * Number parsing with a fallback.
 */
public final class NumericUtils
{
	private NumericUtils()
	{
	}

	/**
	 * @return the number in str (surrounding blanks allowed), or defValue for null or other text
	 */
	public static int parseInt(String str, int defValue)
	{
		try
		{
			return Integer.parseInt(str.trim());
		}
		catch (RuntimeException e)
		{
			return defValue;
		}
	}

	public static long parseLong(String str, long defValue)
	{
		try
		{
			return Long.parseLong(str.trim());
		}
		catch (RuntimeException e)
		{
			return defValue;
		}
	}
}
