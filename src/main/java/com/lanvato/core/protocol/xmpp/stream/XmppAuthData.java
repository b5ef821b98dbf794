package com.lanvato.core.protocol.xmpp.stream;

/**
 * Credentials a stream may keep on the stream context while it authenticates; the context clears
 * them when it is reset. The streams of this app keep theirs in their own fields, so it holds
 * nothing yet.
 */
public class XmppAuthData {
    public void clear() {
    }
}
