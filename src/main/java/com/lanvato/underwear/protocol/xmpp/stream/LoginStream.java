/*
 * Logs in over an XMPP stream with SASL PLAIN. `process` sends an `auth` element built from the
 * account's identify and password, reads one reply node, and hands it to `parseResponse`. A
 * `success` reply stores the jid and token in the session context and marks the session
 * authenticated. A `failure` reply becomes an `XmppException` carrying an `XmppError` code. The
 * optional client listener learns the outcome through `onLoginResult`, and the account must be set
 * before `process` runs because `getXml` reads it.
 */
package com.lanvato.underwear.protocol.xmpp.stream;

import com.lanvato.core.infrastructure.crypto.Base64;
import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.XmppError;
import com.lanvato.core.protocol.xmpp.XmppSessionContext;
import com.lanvato.core.protocol.xmpp.XmppStreamContext;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.stream.IXmppStream;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.system.AppInfo;
import com.lanvato.underwear.model.system.DeviceInfo;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;
import com.renritor.platform.utils.Logger;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LoginStream implements IXmppStream {

	public static final String TAG = LoginStream.class.getSimpleName();

	private Account account;
	private String resource;
	private AppInfo appInfo;
	private DeviceInfo deviceInfo;

	/**
	 * Null by default; each callback site checks for null, so a login can run without a listener.
	 */
	private IMXmppClientListener clientListener = null;

	public void setClientListener(IMXmppClientListener clientListener) {
		this.clientListener = clientListener;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	public String getResource() {
		return resource;
	}

	public void setResource(String resource) {
		this.resource = resource;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	@Override
	public void process(XmppSessionContext sessCtx, XmppStreamContext streamCtx) throws XmppException {
		String xml = getXml();
		// The request goes out before the read, because the node read next is taken as the
		// server's answer to it.
		streamCtx.getWriter().sendText(xml);

		String response = null;
		XmlStreamReader reader = streamCtx.getReader();
		try {
			response = reader.parseNextNode();
		} catch (IOException e) {
			if (clientListener != null) {
				// A read failure is reported as -2, apart from server-sent codes and from the -1
				// default used for a failure reply.
				clientListener.onLoginResult(false, -2);
			}
			throw new XmppException(e);
		}
		reader.clearBuffer();
		Logger.i(TAG, String.format("xmpp recv : %s", response));

		try {
			parseResponse(sessCtx, response);
		} catch (XmppException e) {
			if (clientListener != null) {
				XmppError error = e.getError();
				// Only exceptions that carry an `XmppError` reach the listener; parser errors and
				// an unexpected root element are rethrown with no callback.
				if (error != null) {
					clientListener.onLoginResult(false, error.getCode());
				}
			}
			throw e;
		}
	}

	private String getXml() {
		XmlGenerator xmlGen = new XmlGenerator();
		xmlGen.startTag("auth");
		xmlGen.attribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
		xmlGen.attribute("mechanism", "PLAIN");

		// PLAIN message with an empty authorization identity: NUL, identify, NUL, password, then
		// base64-encoded as the element's text.
		String text = "\0" + account.getIdentify() + "\0" + account.getPassword();
		xmlGen.text(Base64.encode(text.getBytes()));
		xmlGen.endTag();
		return xmlGen.getXml();
	}

	private void parseResponse(XmppSessionContext sessCtx, String xml) throws XmppException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));

			int eventType = parser.getEventType();
			// A fresh parser sits at START_DOCUMENT; one `next()` is expected to land on the root
			// element, whose name picks the branch below.
			if (eventType != XmlPullParser.START_TAG) {
				eventType = parser.next();
			}
			String nodeName = parser.getName();
			if ("success".equals(nodeName)) {
				// Walks every event from the root to END_DOCUMENT, so `jid` and `token` are found
				// at any depth; `nextText` leaves the parser on the element's end tag before
				// `next()` moves on.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("jid".equals(nodeName)) {
							Jid jid = Jid.parseJID(parser.nextText());
							sessCtx.setJid(jid);
							// The session is flagged authenticated only where a `jid` element
							// appears, yet the listener is told of success after the loop either
							// way.
							sessCtx.setAuthenticated(true);
						} else if ("token".equals(nodeName)) {
							sessCtx.setToken(parser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}

				if (clientListener != null) {
					clientListener.onLoginResult(true, 0);
				}
			} else if ("failure".equals(nodeName)) {

				// Stays -1 unless an `error` or `not-authorized` element is seen; later elements
				// overwrite earlier ones, e.g. `<error code="7"/>` followed by `<not-authorized/>`
				// yields 10.
				int errCode = -1;

				while (eventType != XmlPullParser.END_DOCUMENT) {
					nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("error".equals(nodeName)) {
							String code = parser.getAttributeValue(null, "code");
							// A code attribute is parsed with -1 passed as the fallback argument.
							errCode = NumericUtils.parseInt(code, -1);
						} else if ("not-authorized".equals(nodeName)) {
							// not-authorized maps to error code 10
							errCode = 10;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}

				XmppException e = new XmppException();
				e.setError(new XmppError(errCode));
				throw e;
			} else {
				// This exception has no `XmppError`, so `process` rethrows it without calling the
				// listener.
				throw new XmppException("xmpp auth failed");
			}

		} catch (XmlPullParserException e) {
			Logger.w(TAG, e);
			// Parser and read errors are wrapped without an `XmppError`, so they too skip the
			// listener callback.
			throw new XmppException(e);
		} catch (IOException e) {
			Logger.w(TAG, e);
			throw new XmppException(e);
		}
	}
}
