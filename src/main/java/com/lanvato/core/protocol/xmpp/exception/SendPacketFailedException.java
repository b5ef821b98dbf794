package com.lanvato.core.protocol.xmpp.exception;

/**
 * A packet could not be written or queued.
 */
public class SendPacketFailedException extends XmppException {
    private static final long serialVersionUID = -3265472839166512381L;

    public SendPacketFailedException(Throwable throwable) {
        super(throwable);
    }
}
