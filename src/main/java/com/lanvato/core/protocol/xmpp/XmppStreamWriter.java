/*
 * Writes XMPP text to a stream as UTF-8, flushing after each write so stanzas leave at once.
 * sendPacket serializes with toPacketXml and uses the same path, and I/O failures surface as
 * SendPacketFailedException. close can be held back: while streamCloseable is false it waits on
 * the writer's monitor until setStreamCloseable(true) notifies it.
 */
package com.lanvato.core.protocol.xmpp;

import com.lanvato.core.protocol.xmpp.exception.SendPacketFailedException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.renritor.platform.utils.Logger;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

public class XmppStreamWriter {

	public static final String TAG = XmppStreamWriter.class.getSimpleName();
	
	private OutputStreamWriter writer;
	private boolean streamCloseable = true;
	
	public XmppStreamWriter(OutputStream out)  throws UnsupportedEncodingException{
		writer = new OutputStreamWriter(out,"UTF-8");
	}
	
	public void reset() {
		streamCloseable  = true;
	}
	
	public void setStreamCloseable(boolean b) {
		synchronized(writer){streamCloseable = b; if(streamCloseable) writer.notify();}
	}
	
	public void close() {
		// A single notify is enough, and an interrupt ends the wait and closes anyway.
		try{synchronized(writer){if(!streamCloseable)writer.wait();}}catch(InterruptedException e){}
		try {
			writer.close();
		} catch (IOException e) {
		}
	}
	
	
	public void sendPacket(IPacket packet) throws SendPacketFailedException {
		String xml = packet.toPacketXml();
		this.sendText(xml);
	}
	
	public void sendText(String text) throws SendPacketFailedException {
		Logger.i(TAG, String.format("Xmpp Send : %s", text));
		try{
			this.write(text);
		}catch(IOException e){
			throw new SendPacketFailedException(e);
		}
	}

	/**
	 * Synchronized on this, not on the writer's monitor, so concurrent sends cannot interleave
	 * partial text.
	 */
	private synchronized void write(String text) throws IOException{
		writer.write(text);
		writer.flush();
	}
	
}
