/*
 * Abstract class that declares no members; subclasses must implement both IPacketProcesser
 * methods.
 */
package com.lanvato.core.protocol.xmpp.processer;

public abstract class StreamErrorPacketProcesser implements IPacketProcesser {

	
}
