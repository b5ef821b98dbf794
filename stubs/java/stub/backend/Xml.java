/*
 * Stand-in (stubs/): part of the backend stand-in that replaces the app's XMPP server. A tiny XML
 * element tree: reads the client's stanzas from a socket and writes stanzas with single-quoted
 * attributes, as the client's own generator does. Not a general XML parser.
 */
package stub.backend;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Xml {
	final String name;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Xml> kids = new ArrayList<Xml>();
	String text = "";

	Xml(String name) {
		this.name = name;
	}

	/** Sets an attribute; a null value removes it. */
	Xml attr(String key, String value) {
		if (value == null) {
			attrs.remove(key);
		} else {
			attrs.put(key, value);
		}
		return this;
	}

	String attr(String key) {
		return attrs.get(key);
	}

	Xml add(Xml kid) {
		kids.add(kid);
		return this;
	}

	Xml text(String text) {
		this.text = text == null ? "" : text;
		return this;
	}

	/** Adds a child element holding only text. */
	Xml add(String name, String text) {
		return add(new Xml(name).text(text));
	}

	Xml child(String name) {
		for (Xml kid : kids) {
			if (kid.name.equals(name)) {
				return kid;
			}
		}
		return null;
	}

	/** Text of the first child with that name, "" when absent. */
	String get(String name) {
		Xml kid = child(name);
		return kid == null ? "" : kid.text.trim();
	}

	Xml copy() {
		Xml copy = new Xml(name);
		copy.attrs.putAll(attrs);
		copy.text = text;
		for (Xml kid : kids) {
			copy.kids.add(kid.copy());
		}
		return copy;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<").append(name);
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("='").append(escape(a.getValue())).append('\'');
		}
		if (kids.isEmpty() && text.isEmpty()) {
			return sb.append("/>").toString();
		}
		sb.append('>').append(escape(text));
		for (Xml kid : kids) {
			sb.append(kid);
		}
		return sb.append("</").append(name).append('>').toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;")
		       .replace("\"", "&quot;");
	}

	static String unescape(String s) {
		if (s.indexOf('&') < 0) {
			return s;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int end = c == '&' ? s.indexOf(';', i) : -1;
			if (end < 0) {
				sb.append(c);
				continue;
			}
			String e = s.substring(i + 1, end);
			String r = e.equals("amp") ? "&" : e.equals("lt") ? "<" : e.equals("gt") ? ">"
			           : e.equals("apos") ? "'" : e.equals("quot") ? "\"" : null;
			if (r == null && e.startsWith("#")) {
				try {
					r = new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16)
					                                 : Integer.parseInt(e.substring(1))));
				} catch (IllegalArgumentException ex) {
					r = null;
				}
			}
			if (r == null) {
				sb.append(c);
			} else {
				sb.append(r);
				i = end;
			}
		}
		return sb.toString();
	}

	/** A character source with one character of look-ahead; EOF throws. */
	static final class In {
		private final Reader reader;
		private int ahead = -2;

		In(Reader reader) {
			this.reader = reader;
		}

		char peek() throws IOException {
			if (ahead == -2) {
				ahead = reader.read();
			}
			if (ahead < 0) {
				throw new EOFException();
			}
			return (char) ahead;
		}

		char next() throws IOException {
			char c = peek();
			ahead = -2;
			return c;
		}

		String until(char stop) throws IOException {
			StringBuilder sb = new StringBuilder();
			for (char c = next(); c != stop; c = next()) {
				sb.append(c);
			}
			return sb.toString();
		}
	}

	/**
	 * Reads the next top-level element. With open = true only its start tag is read (the stream
	 * header). Returns null at a closing tag (the end of the stream).
	 */
	static Xml read(In in, boolean open) throws IOException {
		while (true) {
			in.until('<');
			char c = in.peek();
			if (c == '/') {
				in.until('>');
				return null;
			}
			if (c != '?' && c != '!') {
				return element(in, open);
			}
			in.until('>');
		}
	}

	/** Parses an element whose '<' has been read. */
	private static Xml element(In in, boolean open) throws IOException {
		StringBuilder name = new StringBuilder();
		while (!Character.isWhitespace(in.peek()) && in.peek() != '/' && in.peek() != '>') {
			name.append(in.next());
		}
		Xml xml = new Xml(name.toString());
		while (true) {
			char c = in.next();
			if (c == '>') {
				break;
			}
			if (c == '/') {
				in.until('>');
				return xml;
			}
			if (!Character.isWhitespace(c)) {
				String key = (c + in.until('=')).trim();
				char quote = in.next();
				while (quote != '\'' && quote != '"') {
					quote = in.next();
				}
				xml.attrs.put(key, unescape(in.until(quote)));
			}
		}
		if (open) {
			return xml;
		}
		StringBuilder text = new StringBuilder();
		while (true) {
			char c = in.next();
			if (c != '<') {
				text.append(c);
			} else if (in.peek() == '/') {
				in.until('>');
				String t = text.toString();
				xml.text = xml.kids.isEmpty() || !t.trim().isEmpty() ? unescape(t) : "";
				return xml;
			} else if (in.peek() == '!' || in.peek() == '?') {
				in.until('>');
			} else {
				xml.kids.add(element(in, false));
			}
		}
	}
}
