package com.lanvato.core.infrastructure.xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Pull reader over an XML stream that may hold several top-level elements one after the other,
 * such as an XMPP socket (UTF-8). Event codes are those of XmlPullParser. Names keep their prefix
 * ("stream:error"); namespaces are not processed, so xmlns is an attribute. Whitespace between
 * top-level elements is skipped. Every character read is kept in a buffer, so a whole element can
 * be returned as text (parseCurrentNode); clearBuffer() empties it.
 */
public class XmlStreamReader
{
	private final Reader in;
	private final StringBuilder buffer = new StringBuilder();
	private final Map<String, String> attributes = new HashMap<String, String>();
	private int type = XmlPullParser.START_DOCUMENT;
	private String name;
	private String text;
	private int depth;
	/** The current start tag closed itself: the next event is its end tag. */
	private boolean pendingEnd;
	/** A text run ended at a '<' that is already read; it starts the next tag. */
	private boolean pendingLt;
	private int ltPos;
	/** Buffer index of the '<' of the current tag. */
	private int tagStart;

	public XmlStreamReader(InputStream in)
	{
		this(new InputStreamReader(in, StandardCharsets.UTF_8));
	}

	public XmlStreamReader(String xml)
	{
		this(new StringReader(xml));
	}

	private XmlStreamReader(Reader in)
	{
		this.in = in;
	}

	public int getType()
	{
		return type;
	}

	/**
	 * @return the tag name of a START_TAG or END_TAG, else null
	 */
	public String getName()
	{
		return type == XmlPullParser.START_TAG || type == XmlPullParser.END_TAG ? name : null;
	}

	/**
	 * @return the attribute of the current start tag, or null
	 */
	public String getAttribute(String attrName)
	{
		return attributes.get(attrName);
	}

	/**
	 * @return the text of a TEXT event, else null
	 */
	public String getText()
	{
		return type == XmlPullParser.TEXT ? text : null;
	}

	public StringBuilder getBuffer()
	{
		return buffer;
	}

	public void clearBuffer()
	{
		buffer.setLength(0);
		if (pendingLt)
		{
			buffer.append('<');
			ltPos = 0;
		}
	}

	public void close()
	{
		try
		{
			in.close();
		}
		catch (IOException e)
		{
			// nothing to release then
		}
	}

	/**
	 * Reads one raw character, outside the event model (stream headers).
	 */
	public int getNextCharacter() throws IOException
	{
		if (pendingLt)
		{
			pendingLt = false;
			return '<';
		}
		int c = read();
		if (c < 0)
		{
			throw new EOFException();
		}
		return c;
	}

	/**
	 * Moves to the next event: START_TAG, END_TAG, TEXT or END_DOCUMENT. Comments, processing
	 * instructions and DOCTYPE are skipped.
	 *
	 * @throws EOFException when called after END_DOCUMENT, or when the input ends inside a tag
	 */
	public int next() throws IOException
	{
		if (pendingEnd)
		{
			pendingEnd = false;
			depth--;
			return type = XmlPullParser.END_TAG;
		}
		if (type == XmlPullParser.END_DOCUMENT)
		{
			throw new EOFException("end of document");
		}
		attributes.clear();
		text = null;
		while (true)
		{
			int c;
			if (pendingLt)
			{
				pendingLt = false;
				c = '<';
				tagStart = ltPos;
			}
			else
			{
				c = read();
				tagStart = buffer.length() - 1;
			}
			if (c < 0)
			{
				name = null;
				return type = XmlPullParser.END_DOCUMENT;
			}
			if (c == '<')
			{
				int event = parseMarkup();
				if (event >= 0)
				{
					return type = event;
				}
				continue;
			}
			StringBuilder raw = new StringBuilder();
			for (; c >= 0 && c != '<'; c = read())
			{
				raw.append((char) c);
			}
			if (c == '<')
			{
				pendingLt = true;
				ltPos = buffer.length() - 1;
			}
			if (depth == 0 && raw.toString().replace('\uFEFF', ' ').trim().isEmpty())
			{
				continue;
			}
			text = decode(raw.toString());
			return type = XmlPullParser.TEXT;
		}
	}

	/**
	 * Moves on to the next START_TAG (or END_DOCUMENT).
	 */
	public void skipToNextStartTag() throws IOException
	{
		do
		{
			next();
		}
		while (type != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT);
	}

	/**
	 * At a START_TAG: reads the element to its end tag and returns its text content ("" when
	 * empty); the reader is then at that END_TAG.
	 */
	public String parseText() throws IOException
	{
		StringBuilder sb = new StringBuilder();
		if (type == XmlPullParser.START_TAG)
		{
			int target = depth - 1;
			while (next() != XmlPullParser.END_TAG || depth != target)
			{
				if (type == XmlPullParser.TEXT)
				{
					sb.append(text);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * At a START_TAG: reads the whole element and returns it as XML text; the reader is then at
	 * its END_TAG.
	 */
	public String parseCurrentNode() throws IOException
	{
		if (type != XmlPullParser.START_TAG)
		{
			return "";
		}
		int start = tagStart;
		int target = depth - 1;
		while (next() != XmlPullParser.END_TAG || depth != target)
		{
			if (type == XmlPullParser.END_DOCUMENT)
			{
				throw new EOFException("element not closed");
			}
		}
		return buffer.substring(start);
	}

	/**
	 * Skips to the next start tag and returns that whole element as XML text.
	 */
	public String parseNextNode() throws IOException
	{
		skipToNextStartTag();
		if (type != XmlPullParser.START_TAG)
		{
			throw new EOFException("no element");
		}
		return parseCurrentNode();
	}

	private int read() throws IOException
	{
		int c = in.read();
		if (c >= 0)
		{
			buffer.append((char) c);
		}
		return c;
	}

	private int readOrFail() throws IOException
	{
		int c = read();
		if (c < 0)
		{
			throw new EOFException("input ends inside markup");
		}
		return c;
	}

	/** After '<': returns the event, or -1 for markup that is skipped. */
	private int parseMarkup() throws IOException
	{
		int c = readOrFail();
		if (c == '/')
		{
			StringBuilder sb = new StringBuilder();
			for (c = readOrFail(); c != '>'; c = readOrFail())
			{
				if (!Character.isWhitespace(c))
				{
					sb.append((char) c);
				}
			}
			name = sb.toString();
			if (depth > 0)
			{
				depth--;
			}
			return XmlPullParser.END_TAG;
		}
		if (c == '?')
		{
			skipPast("?>");
			return -1;
		}
		if (c == '!')
		{
			int from = buffer.length();
			c = readOrFail();
			if (c == '-')
			{
				skipPast("-->");
				return -1;
			}
			if (c == '[')
			{
				skipPast("]]>");
				String cdata = buffer.substring(from + "[CDATA[".length(), buffer.length() - 3);
				text = cdata;
				name = null;
				return XmlPullParser.TEXT;
			}
			skipPast(">");
			return -1;
		}
		StringBuilder sb = new StringBuilder();
		for (; !Character.isWhitespace(c) && c != '>' && c != '/'; c = readOrFail())
		{
			sb.append((char) c);
		}
		name = sb.toString();
		while (true)
		{
			while (Character.isWhitespace(c))
			{
				c = readOrFail();
			}
			if (c == '>')
			{
				break;
			}
			if (c == '/')
			{
				readOrFail();
				pendingEnd = true;
				break;
			}
			StringBuilder attr = new StringBuilder();
			for (; !Character.isWhitespace(c) && c != '=' && c != '>' && c != '/'; c = readOrFail())
			{
				attr.append((char) c);
			}
			while (Character.isWhitespace(c))
			{
				c = readOrFail();
			}
			String value = "";
			if (c == '=')
			{
				int quote = readOrFail();
				while (Character.isWhitespace(quote))
				{
					quote = readOrFail();
				}
				StringBuilder v = new StringBuilder();
				for (c = readOrFail(); c != quote; c = readOrFail())
				{
					v.append((char) c);
				}
				value = decode(v.toString());
				c = readOrFail();
			}
			attributes.put(attr.toString(), value);
		}
		depth++;
		return XmlPullParser.START_TAG;
	}

	private void skipPast(String end) throws IOException
	{
		int from = buffer.length();
		do
		{
			readOrFail();
		}
		while (buffer.length() - from < end.length() || !buffer.substring(buffer.length() - end.length()).equals(end));
	}

	private static String decode(String s)
	{
		if (s.indexOf('&') < 0)
		{
			return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			String ref = semi > i ? s.substring(i + 1, semi) : "";
			String value = ref.equals("lt") ? "<" : ref.equals("gt") ? ">" : ref.equals("amp") ? "&"
			               : ref.equals("apos") ? "'" : ref.equals("quot") ? "\"" : null;
			if (value == null && ref.startsWith("#") && ref.length() > 1)
			{
				try
				{
					int code = ref.charAt(1) == 'x' ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
					value = new String(Character.toChars(code));
				}
				catch (IllegalArgumentException e)
				{
					value = null;
				}
			}
			if (value != null)
			{
				sb.append(value);
				i = semi;
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
