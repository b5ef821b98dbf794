/*
 * Checked exception for the XMPP layer that, beside the usual message and cause, can carry an
 * XmppError. No constructor sets that error, so it stays null until setError is called.
 */
package com.lanvato.core.protocol.xmpp.exception;

import com.lanvato.core.protocol.xmpp.XmppError;

public class XmppException extends Exception {

    private static final long serialVersionUID = -8976684195792142957L;

    private XmppError error;

    public XmppError getError() {
        return error;
    }

    public void setError(XmppError error) {
        this.error = error;
    }

    public XmppException() {
        super();
    }

    public XmppException(String message) {
        super(message);
    }

    public XmppException(Throwable throwable) {
        super(throwable);

    }

    public XmppException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
