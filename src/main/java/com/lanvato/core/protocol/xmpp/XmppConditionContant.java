package com.lanvato.core.protocol.xmpp;

/**
 * The Class XmppConditionContant.
 * 
 * @Description XMPP字符串请求错误类型
 */
public class XmppConditionContant {
	/** 错误类型      */
	public static final String ITEM_NOT_FOUND = "item-not-found";
}
