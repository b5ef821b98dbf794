/*
 * Opens the XMPP stream by sending the client's stream:stream header and reading back the server's
 * header and feature list. process writes the header with the language, to and version fields,
 * then pulls characters one at a time until the buffered text holds a stream:stream opening and
 * ends with the closing features tag. The stream id and server version are cut out of that text
 * and stored on the session context, and a missing id raises an XmppException.
 */
package com.lanvato.core.protocol.xmpp.stream;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.utils.StringUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.XmppSessionContext;
import com.lanvato.core.protocol.xmpp.XmppStreamContext;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.renritor.platform.utils.Logger;

import java.io.IOException;

/**
 * xmpp 握手流
 */
public class XmppHandshakeStream implements IXmppStream {
    public static final String TAG = XmppHandshakeStream.class.getSimpleName();

    public static final String TAG_STREAM = "stream:stream";

    private String to = "";
    private long timestamp;
    private String deviceId = "";
    private String version = "";
    private String language = "";

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    public void process(XmppSessionContext ctx, XmppStreamContext streamCtx) throws XmppException {
        // The header is sent without a closing tag because an XMPP stream stays open for the
        // session; the string fields default to empty, so unset values give empty attributes such
        // as to=''.
        String snedString = String.format("<%s xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' xml:lang='%s' to='%s' version='%s' >", TAG_STREAM, language, this.to, this.version);

        streamCtx.getWriter().sendText(snedString);

        XmlStreamReader reader = streamCtx.getReader();
        String data;

        // read until the server's stream header and features are complete
        try {
            while (true) {
                int ch = reader.getNextCharacter();

                // The end checks run only when a '>' arrives, since the features element can only
                // be complete at a closing bracket; any text before the server's stream:stream is
                // dropped by the substring from pos.
                if (ch == '>') {
                    int pos = reader.getBuffer().indexOf("<stream:stream");
                    data = reader.getBuffer().toString();
                    if (pos >= 0
                            && data.endsWith("</stream:features>")) {
                        data = reader.getBuffer().substring(pos);
                        reader.clearBuffer();
                        break;
                    }
                }
            }
        } catch (IOException ioe) {
            throw new XmppException(ioe);
        }

        Logger.i(TAG, String.format("xmpp recv : %s", data));

        // Reads the value between id=' and the following quote via StringUtils.getSubstring;
        // TextUtils.isEmpty rejects both a null and an empty result.
        String streamId = StringUtils.getSubstring(data, "id='", "'");

        if (TextUtils.isEmpty(streamId)) {
            throw new XmppException("can't find stream id.");
        }

        String serverVersion = StringUtils.getSubstring(data, "version='", "'");
        ctx.setStreamId(streamId);
        ctx.setVersion(serverVersion);
    }
}
