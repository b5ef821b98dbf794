package com.lanvato.core.protocol.xmpp.stream;

import com.lanvato.core.protocol.xmpp.XmppSessionContext;
import com.lanvato.core.protocol.xmpp.XmppStreamContext;
import com.lanvato.core.protocol.xmpp.exception.XmppException;

/**
 * xmpp 流
 */
public interface IXmppStream {
    /**
     *  发送流信息
     * @param sessCtx    session
     * @param streamCtx  xmpp reader，writer
     */
    void process(XmppSessionContext sessCtx, XmppStreamContext streamCtx) throws XmppException;
}
