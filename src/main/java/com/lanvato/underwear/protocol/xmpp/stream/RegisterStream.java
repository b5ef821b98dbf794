/*
 * Registers an account in-band over an XMPP stream. `process` sends an iq of type set that carries
 * the user and account, reads one reply node, and checks it in `parseResponse`. While it builds
 * the request, `getXml` registers an `IqRegisterPacketProcesser` under the iq id with the packet
 * processor manager, so `process` needs the manager and id from the three-argument constructor. A
 * reply rooted at `iq` with no `error` element counts as success; an `error` element becomes an
 * `XmppException` with its code. The optional listener learns the outcome through
 * `onRegisterResult`.
 */
package com.lanvato.underwear.protocol.xmpp.stream;

import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.XmppError;
import com.lanvato.core.protocol.xmpp.XmppPacketProcesserManager;
import com.lanvato.core.protocol.xmpp.XmppSessionContext;
import com.lanvato.core.protocol.xmpp.XmppStreamContext;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.stream.IXmppStream;
import com.lanvato.underwear.model.account.Account;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppClientListener;
import com.lanvato.underwear.protocol.xmpp.packet.account.IqRegisterPacket;
import com.lanvato.underwear.protocol.xmpp.processer.account.IqRegisterPacketProcesser;
import com.renritor.platform.utils.Logger;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RegisterStream implements IXmppStream {

	public static final String TAG = RegisterStream.class.getSimpleName();

	private User user;
	private Account account;
	
	// 包处理管理类
	private XmppPacketProcesserManager packetProcesserMgr;

	// iq的id
	private String iqId;

	// 客户端
	private IMXmppClient client;

	private IMXmppClientListener clientListener = null;
	
	/**
	 * Leaves the manager, iq id and client null; `getXml` calls the manager, so this instance
	 * needs them before `process` can run.
	 */
	public RegisterStream()
	{
	}
	
	public RegisterStream(XmppPacketProcesserManager packetProcesserMgr, String id, IMXmppClient client)
	{
		this.packetProcesserMgr = packetProcesserMgr;
		this.iqId = id;
		this.client = client;
	}

	public void setClientListener(IMXmppClientListener clientListener) {
		this.clientListener = clientListener;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Account getAccount() {
		return account;
	}

	public void setAccount(Account account) {
		this.account = account;
	}

	@Override
	public void process(XmppSessionContext sessCtx, XmppStreamContext streamCtx) throws XmppException {
		String xml = getXml();
		streamCtx.getWriter().sendText(xml);

		String response = null;
		XmlStreamReader reader = streamCtx.getReader();
		try {
			response = reader.parseNextNode();
		} catch (IOException e) {
			if (clientListener != null) {
				// A read failure is reported as -2, apart from codes parsed out of an error reply.
				clientListener.onRegisterResult(false, -2);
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
				// Only exceptions that carry an `XmppError` reach the listener; a non-iq root or a
				// parser error is rethrown without a callback.
				if (error != null) {
					clientListener.onRegisterResult(false, error.getCode());
				}
			}
			throw e;
		}
	}

	private String getXml() {

		IqRegisterPacket.TypeSetData data = new IqRegisterPacket.TypeSetData();
		data.user = user;
		data.account = account;

		IqRegisterPacket packet = new IqRegisterPacket("set");
		packet.setData(data);
		packet.setId(iqId);
		// Registration happens on each `getXml` call, under the same iq id that is set on the
		// packet being sent.
		packetProcesserMgr.registerIqById(iqId, new IqRegisterPacketProcesser(IqRegisterPacket.class, client));
		return packet.toPacketXml();
	}

	private void parseResponse(XmppSessionContext sessCtx, String xml) throws XmppException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(xml));

			int eventType = parser.getEventType();
			if (eventType != XmlPullParser.START_TAG) {
				eventType = parser.next();
			}
			String nodeName = parser.getName();
			if ("iq".equals(nodeName)) {
				// Visits every event down to END_DOCUMENT; the first `error` start tag at any
				// depth throws at once, and the rest of the reply is not read.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					nodeName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("error".equals(nodeName)) {
							// The fallback argument here is 0, where the login flow passes -1.
							int errCode = NumericUtils.parseInt(parser.getAttributeValue(null, "code"), 0);
							XmppException e = new XmppException();
							e.setError(new XmppError(errCode));
							throw e;
						}
						break;
					case XmlPullParser.END_TAG:
						break;
					}
					eventType = parser.next();
				}

				// Success is reported only after the whole reply has been read without an `error`
				// element; the iq type attribute is not checked, so `<iq type="result"/>` passes.
				if (clientListener != null) {
					clientListener.onRegisterResult(true, 0);
				}
			} else {
				// No `XmppError` is attached, so the listener is not called for this case.
				throw new XmppException("xmpp check third part failed");
			}

		} catch (XmlPullParserException e) {
			Logger.w(TAG, e);
			throw new XmppException(e);
		} catch (IOException e) {
			Logger.w(TAG, e);
			throw new XmppException(e);
		}
	}
}
