/*
 * Drives XmlStreamReader over an XMPP-like stream and over a standalone fragment. The reader must
 * collect the unclosed stream header, return each top-level element as its exact source text while
 * exposing its name and decoded attributes, and throw EOFException once input runs out instead of
 * spinning. The chunked stream makes reads stop in the middle of tags and of multi-byte
 * characters, so buffering across reads is exercised.
 */
package com.lanvato.core.infrastructure.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

public class XmlStreamReaderTest {
	/** A socket-like stream: each read returns at most one of the given chunks. */
	private static InputStream chunks(byte[] data, int... cuts) {
		// Each cut is a byte offset and cuts must ascend; the pieces are the spans between
		// successive offsets, plus the tail.
		final Deque<byte[]> parts = new ArrayDeque<byte[]>();
		int from = 0;
		for (int cut : cuts) {
			parts.add(Arrays.copyOfRange(data, from, cut));
			from = cut;
		}
		parts.add(Arrays.copyOfRange(data, from, data.length));
		return new InputStream() {
			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			@Override
			public int read(byte[] b, int off, int len) {
				byte[] part = parts.peek();
				if (part == null) {
					return -1;
				}
				int n = Math.min(len, part.length);
				System.arraycopy(part, 0, b, off, n);
				parts.poll();
				// A piece longer than the read request is split, and its unread rest goes back to
				// the front of the queue so the next read continues from it.
				if (n < part.length) {
					parts.push(Arrays.copyOfRange(part, n, part.length));
				}
				return n;
			}
		};
	}

	@Test
	public void cutsASocketStreamIntoWholeStanzas() throws IOException {
		String header = "<stream:stream id='s1' version='1.0'><stream:features><m/></stream:features>";
		String iq = "<iq type='result' id='a&amp;1'><bind xmlns='b'><jid>u@d/phone</jid></bind></iq>";
		String message = "<message from='u@d' type='chat'><body>你好 &lt;3</body><x/></message>";
		String ping = "<iq type='result' id='p2'/>";
		String all = header + iq + "\n " + message + ping + "</stream:stream>";
		byte[] bytes = all.getBytes(StandardCharsets.UTF_8);
		// Everything before this point is ASCII, so the character index equals the byte offset;
		// the cut falls between "id=" and its quote, inside the iq start tag.
		int inTag = all.indexOf("id='a") + 3;
		// One byte past the body start tag cuts after the first byte of the three-byte UTF-8
		// encoding of the first body character, so that character spans two reads.
		int inChar = (header + iq + "\n " + "<message from='u@d' type='chat'><body>").getBytes(StandardCharsets.UTF_8).length + 1;
		XmlStreamReader reader = new XmlStreamReader(chunks(bytes, 5, inTag, inChar));

		// The stream element never closes here, so the header is read one character at a time
		// until the features element ends.
		while (!reader.getBuffer().toString().endsWith("</stream:features>")) {
			reader.getNextCharacter();
		}
		assertEquals(header, reader.getBuffer().toString());
		reader.clearBuffer();

		assertEquals(XmlPullParser.START_TAG, reader.next());
		assertEquals("iq", reader.getName());
		// Attribute values come back with entities decoded, while parseCurrentNode returns the
		// element exactly as sent, entity included.
		assertEquals("a&1", reader.getAttribute("id"));
		assertNull(reader.getAttribute("to"));
		assertEquals(iq, reader.parseCurrentNode());
		reader.clearBuffer();

		// The whitespace between the stanzas is skipped by next().
		assertEquals(XmlPullParser.START_TAG, reader.next());
		assertEquals("message", reader.getName());
		assertEquals(message, reader.parseCurrentNode());
		reader.clearBuffer();

		assertEquals(XmlPullParser.START_TAG, reader.next());
		assertEquals(ping, reader.parseCurrentNode());
		assertEquals(XmlPullParser.END_TAG, reader.next());
		assertEquals("stream:stream", reader.getName());
		assertEquals(XmlPullParser.END_DOCUMENT, reader.next());
		try {
			reader.next();
			fail("reading past the end must fail, not spin");
		} catch (EOFException expected) {
		}
	}

	@Test
	public void pullsEventsOfAFragment() throws IOException {
		XmlStreamReader reader = new XmlStreamReader(
		    "<?xml version='1.0'?><!-- c --><query xmlns=\"q\" type='x'><nick>a<![CDATA[<b>]]>c</nick><e/>t</query>");
		// The XML declaration and the comment are skipped on the way to the first start tag.
		reader.skipToNextStartTag();
		assertEquals("query", reader.getName());
		assertEquals("q", reader.getAttribute("xmlns"));
		reader.skipToNextStartTag();
		assertEquals("nick", reader.getName());
		// parseText joins the text and CDATA content and leaves the reader on the element's end
		// tag.
		assertEquals("a<b>c", reader.parseText());
		assertEquals(XmlPullParser.END_TAG, reader.getType());
		assertEquals("nick", reader.getName());
		assertEquals(XmlPullParser.START_TAG, reader.next());
		// A self-closing element has empty text and still produces its END_TAG.
		assertEquals("", reader.parseText());
		assertEquals(XmlPullParser.END_TAG, reader.getType());
		assertEquals("e", reader.getName());
		assertEquals(XmlPullParser.TEXT, reader.next());
		assertEquals("t", reader.getText());
		assertNull(reader.getName());
		assertEquals(XmlPullParser.END_TAG, reader.next());
		assertEquals("query", reader.getName());
		reader.skipToNextStartTag();
		// Past the root there is no start tag left, so skipping stops at END_DOCUMENT.
		assertEquals(XmlPullParser.END_DOCUMENT, reader.getType());
	}

	@Test(expected = EOFException.class)
	public void truncatedElementFails() throws IOException {
		XmlStreamReader reader = new XmlStreamReader("<iq id='1'><query>");
		reader.parseNextNode();
	}
}
