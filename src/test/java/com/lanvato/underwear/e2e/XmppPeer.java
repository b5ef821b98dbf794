package com.lanvato.underwear.e2e;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Test helper: another user, or the same user on another device, as a raw XMPP client of the backend stand-in.
 */
public final class XmppPeer implements Closeable {
	private final Socket socket;

	/** Connects to the stand-in's XMPP port; a read gives up after 20 s. */
	public XmppPeer() throws IOException {
		socket = new Socket("test-server.example", 9222);
		socket.setSoTimeout(20000);
	}

	/** Signs in: stream header, SASL PLAIN, bind. */
	public void signIn(String user, String password) throws IOException {
		send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' xml:lang='en'"
		     + " to='test-server.example' version='1.0' >");
		readUntil("</stream:features>");
		send("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>"
		     + Base64.getEncoder().encodeToString(("\0" + user + "\0" + password).getBytes(StandardCharsets.UTF_8)) + "</auth>");
		readUntil("success");
		send("<iq type='set' id='b1'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>phone</resource></bind></iq>");
		readUntil("</iq>");
	}

	public void send(String xml) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Reads up to and with the given text; fails when the server closes first. */
	public String readUntil(String end) throws IOException {
		InputStream in = socket.getInputStream();
		StringBuilder text = new StringBuilder();
		while (text.indexOf(end) < 0) {
			int c = in.read();
			if (c < 0) {
				throw new IllegalStateException("closed after " + text);
			}
			text.append((char) c);
		}
		return text.toString();
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
