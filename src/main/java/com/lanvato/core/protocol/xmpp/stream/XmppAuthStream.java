/*
 * Performs the authentication step of an XMPP session over the stream context's connection.
 * process sends an auth element built from the verify, resource, uniqueId and type fields, blocks
 * until the reader returns the next complete node, and parses that reply. Only a reply whose root
 * element is named success passes; each jid element inside it is parsed and stored on the session
 * context, and read or parse failures surface as XmppException. The fields are read at send time,
 * so they must be set before process is called.
 */
package com.lanvato.core.protocol.xmpp.stream;

import com.lanvato.core.infrastructure.xml.XmlGenerator;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.XmppSessionContext;
import com.lanvato.core.protocol.xmpp.XmppStreamContext;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.renritor.platform.utils.Logger;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * xmpp 鉴权流
 */
public class XmppAuthStream implements IXmppStream {
    public static final String TAG = XmppAuthStream.class.getSimpleName();

    public enum Type {
        SYSTEM, CUSTOM
    }

    private String verify;
    private String resource;
    private String uniqueId;
    /**
     * Defaults to SYSTEM, so the no-argument constructor sends system unless setType changes it.
     */
    private Type type = Type.SYSTEM;

    public XmppAuthStream() {

    }

    public XmppAuthStream(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getVerify() {
        return verify;
    }

    public void setVerify(String verify) {
        this.verify = verify;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @Override
    public void process(XmppSessionContext sessCtx, XmppStreamContext streamCtx) throws XmppException {
        String snedString = getXml();
        streamCtx.getWriter().sendText(snedString);
        XmlStreamReader reader = streamCtx.getReader();
        String responseXml = null;

        // wait for authentication result
        try {
            // Blocks until the server sends one complete node; an IOException is rethrown as
            // XmppException.
            responseXml = reader.parseNextNode();
        } catch (IOException ioe) {
            throw new XmppException(ioe);
        }

        // Clears the reader's buffer once the reply has been taken, as the handshake also does
        // after extracting its data.
        reader.clearBuffer();
        Logger.i(TAG, String.format("xmpp recv : %s", responseXml));
        this.parseResponse(sessCtx, responseXml);
    }

    /**
     * <auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>
     *   <verify>token</verify>
     *   <resource>Smack</resource>
     *   <uniqueid>123456</uniqueid>
     *   <type>custom</type>
     * </auth>
     */
    private String getXml() {
        XmlGenerator generator = new XmlGenerator();
        generator.startTag("auth");
        generator.attribute("xmlns", "urn:ietf:params:xml:ns:xmpp-sasl");
        generator.attribute("mechanism", "PLAIN");
        generator.startTag("verify");
        generator.text(verify);
        generator.endTag();
        generator.startTag("resource");
        generator.text(resource);
        generator.endTag();
        generator.startTag("uniqueid");
        generator.text(uniqueId);
        generator.endTag();
        generator.startTag("type");
        generator.text(getTypeString(type));
        generator.endTag();
        generator.endTag();
        return generator.getXml();
    }

    private void parseResponse(XmppSessionContext sessCtx, String xml) throws XmppException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int eventType = parser.getEventType();
            // A new pull parser starts at START_DOCUMENT, so one next() moves to the root element
            // before its name is checked; a root named anything but success, such as failure,
            // aborts here.
            if (eventType != XmlPullParser.START_TAG) {
                eventType = parser.next();
            }
            String name = parser.getName();
            if (! "success".equals(name)) {
                throw new XmppException("xmpp auth failed");
            }
            // Walks the rest of the document from the success tag; only start tags named jid are
            // acted on, each read with nextText and passed to setJid in document order.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                name = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("jid".equals(name)) {
                            Jid jid = Jid.parseJID(parser.nextText());
                            sessCtx.setJid(jid);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            Logger.w(TAG, e);
            throw new XmppException(e);
        } catch (IOException e) {
            Logger.w(TAG, e);
            throw new XmppException(e);
        }
    }

    /**
     * Maps the enum to its wire text; the empty-string default is not reached while the enum has
     * only these two constants.
     */
    private static String getTypeString(Type type) {
        switch(type) {
            case SYSTEM:
                return "system";
            case CUSTOM:
                return "custom";
            default:
                return "";
        }
    }
}
