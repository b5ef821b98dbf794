package com.lanvato.core.infrastructure.xml;

/**
 * XML text helpers.
 */
public final class XmlUtils
{
	private XmlUtils()
	{
	}

	/**
	 * Escapes the five XML special characters, so the text fits in an element or in an attribute
	 * in either quotes. null gives "".
	 */
	public static String escapeForXml(String str)
	{
		if (str == null)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
