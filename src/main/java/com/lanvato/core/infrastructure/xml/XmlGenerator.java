package com.lanvato.core.infrastructure.xml;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * A simple light weighted XML generator tool with the similar look and feel to
 * XmlPullParser. This class can be used to generate a small XML tree as well as
 * lightweight xml file.
 */
public class XmlGenerator
{
	private StringBuffer buffer = new StringBuffer();
	private Stack<String> tagStack = new Stack<String>();
	/**
	 * True while the current start tag still lacks its '>', so attributes can still be added.
	 */
	private boolean insideTag = false;

	public XmlGenerator()
	{
	}

	public void startTag(String name)
	{
		// Closes the parent's start tag before the child opens.
		if (insideTag)
		{
			buffer.append('>');
		}
		buffer.append('<');
		buffer.append(name);
		tagStack.push(name);
		insideTag = true;
	}

	public void endTag()
	{
		try
		{
			// endTag with no open tag is ignored.
			String tagname = tagStack.pop();
			if (insideTag)
			{
				// An element with no content is written self-closed, e.g. "<a/>".
				buffer.append("/>");
				insideTag = false;
			}
			else
			{
				buffer.append("</");
				buffer.append(tagname);
				buffer.append('>');
			}
		}
		catch (EmptyStackException e)
		{
		}
	}

	/**
	 * Only valid directly after startTag, before any text or child. Null values are dropped.
	 */
	public void attribute(String atr, String value)
	{
		// Appending null is silly.
		if (value == null)
			return;

		buffer.append(' ');
		buffer.append(atr);
		buffer.append("='");
		buffer.append(XmlUtils.escapeForXml(value));
		buffer.append('\'');
	}

	public void text(String str)
	{
		if (insideTag)
		{
			buffer.append('>');
			insideTag = false;
		}
		buffer.append(XmlUtils.escapeForXml(str));
	}

	/**
	 * Tags still open are not closed here.
	 */
	public String getXml()
	{
		return buffer.toString();
	}
}
