/*
 * Subtype of XmppException whose four constructors pass the message and cause straight to the
 * parent. Callers can catch it separately while it still carries the parent's settable XmppError.
 */
package com.lanvato.core.protocol.xmpp.exception;

public class XmppConnectionException extends XmppException {
    
    private static final long serialVersionUID = 5531578384649193591L;

    public XmppConnectionException() {
        super();
    }

    public XmppConnectionException(String message) {
        super(message);

    }

    public XmppConnectionException(String message, Throwable throwable) {
        super(message, throwable);

    }

    public XmppConnectionException(Throwable throwable) {
        super(throwable);

    }

}
