/*
 * Handles add-lover IQs: an incoming request, its cancellation or failure, and the reply that says
 * whether the invited user is online. parseQueryChildElement picks a parser by IQ type. Each
 * parser walks the query XML into a User with nick and JID, plus a status and an error code, and
 * attaches the result with setData. processPacket reads that data back through getData4Set or
 * getData4Result and chooses which listener callback fires. Nothing runs without a client and its
 * Bluetooth module listener.
 */
package com.lanvato.underwear.protocol.xmpp.processer.bluetooth;

import android.text.TextUtils;

import com.lanvato.core.infrastructure.utils.NumericUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.Jid;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IPacket;
import com.lanvato.core.protocol.xmpp.packet.IqPacket;
import com.lanvato.core.protocol.xmpp.processer.IqPacketProcesser;
import com.lanvato.underwear.model.user.User;
import com.lanvato.underwear.protocol.xmpp.IMXmppClient;
import com.lanvato.underwear.protocol.xmpp.listener.IMXmppBluetoothModuleListener;
import com.lanvato.underwear.protocol.xmpp.packet.bluetooth.IqAddLoverPacket;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;

public class IqAddLoverPacketProcesser extends IqPacketProcesser{
	/**
	 * Null when built with the one-argument constructor, which makes processPacket return early
	 * every time.
	 */
	private IMXmppClient client = null;
	public IqAddLoverPacketProcesser(Class<?> clazz) {
		super(clazz);
	}
	
	public IqAddLoverPacketProcesser(Class<?> clazz,IMXmppClient pClient) {
		super(clazz);
		client=pClient;
	}
	@Override
	public void processPacket(IPacket packet) {
		if(client==null)
		{
			return;
		}
		if(packet instanceof IqAddLoverPacket)
		{
			IMXmppBluetoothModuleListener listener=client.getBluetoothModuleListener();
			if(listener==null)
			{
				return;
			}
			IqAddLoverPacket iqPacket = (IqAddLoverPacket)packet;
			//邀请
			if ("set".equals(iqPacket.getType())) {
				IqAddLoverPacket.TypeSetData data=iqPacket.getData4Set();
				// A set packet with no status type and errCode 0 is a new request from the sender.
				// A "cancel" status or any nonzero code goes to onAddloverResult with that code
				// instead.
				if(TextUtils.isEmpty(data.type)&&data.errCode==0)
				{
					listener.onReceivedAddLoverRequest(data.user);
				}
				else if(!TextUtils.isEmpty(data.type)&&data.type.equals("cancel"))
				{
					//取消
					listener.onAddloverResult(data.user, data.errCode);
				}
				else
				{
					listener.onAddloverResult(data.user, data.errCode);
				}
			}
			else if ("result".equals(iqPacket.getType())) {
				IqAddLoverPacket.TypeResultData data=iqPacket.getData4Result();
				// errCode stays 0 unless a success or error child set it. In that case the online
				// flag and user are reported; otherwise the code goes to onAddloverResult.
				if(data.errCode==0){
					listener.onAddloverOnlineStatus(data.online,data.user);
				}
				else
				{
					listener.onAddloverResult(data.user,data.errCode);
				}
			}
			else if ("error".equals(iqPacket.getType())) {
				
			}
		}
		
	}

	@Override
	public IqPacket parseQueryChildElement(IqPacket packet, String xmlContent) throws XmppException {
		if(packet.getType().equals("result"))
		{
			return parseQueryChildElement2Result(packet, xmlContent);
		}
		else if(packet.getType().equals("set"))
		{
			return parseQueryChildElement2Set(packet, xmlContent);
		}
		// Packet types other than result and set, such as error, get null instead of a parsed
		// packet.
		return null;
	}
	

	
	private  IqPacket parseQueryChildElement2Set(IqPacket packet, String xmlContent) throws XmppException {
		IqAddLoverPacket.TypeSetData data=new IqAddLoverPacket.TypeSetData();
		User user=new User();
		// The sender's JID is the user's identity here, because the set parser never reads a jid
		// attribute.
		user.setJid(packet.getFrom());
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xmlContent);
			reader.skipToNextStartTag();
			int type;
			while (true) {
				type = reader.getType();
				String name = reader.getName();
				if (type == XmlPullParser.START_TAG) {
					if("status".equals(name)){
						 data.type = reader.getAttribute("type");
					}
					if("nick".equals(name)){
						user.setNick(reader.parseText());
					}else if("success".equals(name)){
						// Success and error children both set errCode from their code attribute,
						// passing 200 or 400 as the second argument to NumericUtils.parseInt. A
						// later element overwrites an earlier one.
						data.errCode=NumericUtils.parseInt(reader.getAttribute("code"), 200);
					}
					else if("error".equals(name)){
						data.errCode=NumericUtils.parseInt(reader.getAttribute("code"), 400);
					}
				} else if (type == XmlPullParser.END_TAG) {
					if("query".equals(name))
					{
						break;
					}
					
				}
				reader.next();
			}
		}
		catch (IOException ex) {
			throw new XmppException(ex);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		data.user=user;
		((IqAddLoverPacket)packet).setData(data);
		return packet;
	}
	
	private IqPacket parseQueryChildElement2Result(IqPacket packet, String xmlContent) throws XmppException {
		IqAddLoverPacket.TypeResultData data=new IqAddLoverPacket.TypeResultData();
		User user=new User();
		user.setJid(packet.getFrom());
		XmlStreamReader reader = null;
		try {
			reader = new XmlStreamReader(xmlContent);
			reader.skipToNextStartTag();
			int type;
			while (true) {
				type = reader.getType();
				String name = reader.getName();
				if (type == XmlPullParser.START_TAG) {
					if("status".equals(name)){
						String tmpStatus=reader.getAttribute("type");
						// Any type value other than exactly "online" counts as offline. The status
						// element's jid attribute then replaces the sender JID set before parsing,
						// so the reported user is the one named in the status.
						data.online=tmpStatus.equals("online")?true:false;
						user.setJid(Jid.parseJID(reader.getAttribute("jid")));
					}
					if("nick".equals(name)){
						user.setNick(reader.parseText());
					}else if("success".equals(name)){
						data.errCode=NumericUtils.parseInt(reader.getAttribute("code"), 200);
					}
					else if("error".equals(name)){
						data.errCode=NumericUtils.parseInt(reader.getAttribute("code"), 400);
					}
				} else if (type == XmlPullParser.END_TAG) {
					if("query".equals(name))
					{
						break;
					}
					
				}
				reader.next();
			}
		}
		catch (IOException ex) {
			// I/O failures become XmppException, and the finally block closes the reader either
			// way.
			throw new XmppException(ex);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		data.user=user;
		((IqAddLoverPacket)packet).setData(data);
		return packet;
	}


	
	
}
