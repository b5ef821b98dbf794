/*
 * Drives one XMPP connection over a socket. handshake puts a writer and a pull reader on the
 * socket, runs the handshake streams in the order they were added, then switches to RUNNING.
 * handle then runs the post-handshake streams and loops reading top-level stanzas, passing iq,
 * message and stream:error XML to the processer manager and handing returned packets to a
 * PacketQueue. Outgoing packets enter that queue through queuePacket. A RunningState field, a
 * ReentrantLock and a one-permit semaphore coordinate pause, resume and shutdown between the
 * reader loop and other threads. start resets both contexts, so calling it after handshake drops
 * the socket's reader and writer.
 */
package com.lanvato.core.protocol.xmpp;

import com.lanvato.core.infrastructure.socket.ConnectionContext;
import com.lanvato.core.infrastructure.socket.HandshakeFailedException;
import com.lanvato.core.infrastructure.socket.HandshakeableSocketHandler;
import com.lanvato.core.infrastructure.utils.IDGenerator;
import com.lanvato.core.infrastructure.utils.IOCloseUtils;
import com.lanvato.core.infrastructure.xml.XmlStreamReader;
import com.lanvato.core.protocol.xmpp.exception.SendPacketFailedException;
import com.lanvato.core.protocol.xmpp.exception.XmppException;
import com.lanvato.core.protocol.xmpp.packet.IStanzaPacket;
import com.lanvato.core.protocol.xmpp.packet.StanzaPacketBase;
import com.lanvato.core.protocol.xmpp.stream.IXmppStream;
import com.renritor.platform.utils.Logger;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

public class XmppConnectionHandler implements HandshakeableSocketHandler{

	public static final String TAG = XmppConnectionHandler.class.getSimpleName();
	/**
	 * Static, so every handler draws ids from one generator; it is used only to fill missing
	 * stanza ids in queuePacket.
	 */
	private static IDGenerator idGenerator = IDGenerator.createGenerator();
	
	protected XmppSessionContext sessCtx;
	protected XmppStreamContext streamCtx;
	
	private PacketQueue queue;
	private XmppPacketProcesserManager packetProcesserManager;
	private List<IXmppStream> handshakeStreamList = new ArrayList<IXmppStream>();
	private List<IXmppStream> afterHandshakeStreamList = new ArrayList<IXmppStream>();
	/**
	 * Single permit: pause takes it, and the reader loop blocks on it while PAUSED until resume or
	 * shutdown gives it back.
	 */
	private Semaphore pauseLock = new Semaphore(1);
	private Socket mainSocket;
	/**
	 * Guards state transitions and socket writes, so a packet write cannot interleave with the
	 * closing tag that shutdown sends.
	 */
	private ReentrantLock lock;
	/**
	 * Moves UNSTART, then HANDSHAKING, then RUNNING, which can alternate with PAUSED, and ends at
	 * STOPPED.
	 */
	protected RunningState state =RunningState.UNSTART;
	
	public XmppConnectionHandler(XmppPacketProcesserManager xmppService,XmppSessionContext sessCtx,XmppStreamContext streamCtx) {
		this.packetProcesserManager = xmppService;
		this.sessCtx = sessCtx;
		this.streamCtx = streamCtx;
		this.queue = new PacketQueue(this);
		this.lock = new ReentrantLock();
	}
	
	public XmppConnectionHandler() {
		// Leaves the manager null, so setPacketProcesserManager must run before handle reads an
		// iq, message or stream:error; otherwise the NullPointerException reaches the generic
		// catch and ends the read loop.
		this(null,new XmppSessionContext(),new XmppStreamContext());
	}
	
	public XmppConnectionHandler(XmppPacketProcesserManager xmppService) {
		this(xmppService,new XmppSessionContext(),new XmppStreamContext());
	}



	public void addHandshakeStream(IXmppStream stream) {
		this.handshakeStreamList.add(stream);
	}
	
	public void addStream(IXmppStream stream) {
		this.afterHandshakeStreamList.add(stream);
	}

	public XmppSessionContext getSessionContext() {
		return sessCtx;
	}
	
	public XmppStreamContext getStreamContext() {
		return streamCtx;
	}
	
	public void setPacketProcesserManager(XmppPacketProcesserManager packetProcesserMgr) {
		this.packetProcesserManager=packetProcesserMgr;
	}

	@Override
	public boolean isConnected() {
		// HANDSHAKING does not count as connected.
		return state==RunningState.RUNNING||state==RunningState.PAUSED;
	}
	
	@Override
	public void start() {
		Logger.i(TAG, "开始XMPP处理");
		lock.lock();
		try{
			// State stays UNSTART, not RUNNING, so the read loop does no reading until handshake
			// calls resume.
			state = RunningState.UNSTART;
			streamCtx.reset();
			sessCtx.reset();
			queue.start(true);
		}finally{
			lock.unlock();
		}

	}
	
	@Override
	public void shutdown() {
		// Checked outside the lock because shutdown is reached from several paths (handle's
		// finally, failed handshakes, stream errors); later calls return at once.
		if(state!=RunningState.STOPPED){
			Logger.i(TAG, "关闭XMPP处理");
			lock.lock();
			try{
				state = RunningState.STOPPED;
				queue.stop();
				// Sends the closing stream tag before the socket is closed below.
				endStream();
				// Wakes a reader blocked in acquire so it sees STOPPED and leaves the loop.
				pauseLock.release();
				if(mainSocket!=null)IOCloseUtils.closeSocket(mainSocket);
			}finally{
				lock.unlock();
			}
		}
	}

	@Override
	public void handle(Socket socket, ConnectionContext connCtx) throws IOException {
		try {
			for(IXmppStream stream:afterHandshakeStreamList){
				stream.process(sessCtx,streamCtx);
			}
		} catch (XmppException xe) {
			// Returns before the read loop, so the finally below does not run on this path and
			// the handler is shut down here instead.
			shutdown();
			return;
		}
		
		try{
			// While the state is UNSTART or HANDSHAKING, the loop spins through continue without
			// touching the reader.
			while(true&&state!=RunningState.STOPPED){
				if(state==RunningState.PAUSED){
					try {
						// Blocks until resume or shutdown releases; releasing right after keeps
						// the permit free for the next pause. An interrupt is ignored and the
						// state is rechecked.
						pauseLock.acquire();
					} catch (InterruptedException e) {
					} finally{
						pauseLock.release();
					}
					continue;
				}
				else if(state!=RunningState.RUNNING)continue;
				try{
					XmlStreamReader reader = this.streamCtx.getReader();
					// Reads stanza after stanza and stops at the first event that is not a start
					// tag.
					for (int type = reader.next(); type == XmlPullParser.START_TAG; type = reader.next()) {
						IStanzaPacket packet = null;
						String nodeName = reader.getName();
						String respXml = reader.parseCurrentNode();
						Logger.i(TAG, String.format("XMPP recv : %s", respXml));
						// Presence stanzas are read but not dispatched, so they yield no packet.
						if("iq".equals(nodeName)){
							packet = this.packetProcesserManager.processIqPacket(respXml);
						}else if("message".equals(nodeName)){
							packet = this.packetProcesserManager.processMessagePacket(respXml);
						}else if("presence".equals(nodeName)){

						}else if("stream:error".equals(nodeName)){
							this.packetProcesserManager.processStreamErrorPacket(respXml);
						}else{
							Logger.i(TAG, String.format("XMPP忽略解析 : %s", respXml));
						}
						// Cleared after every stanza so the next parseCurrentNode starts fresh.
						reader.clearBuffer();
						// Presence, stream errors and ignored elements leave packet null and are
						// not queued.
						if(packet!=null)this.queue.packetReceived(packet);
					}
					reader.close();
				}catch(XmppException xe){
					// A parse error is logged and the loop carries on with the next read.
					if(state!=RunningState.STOPPED){
						Logger.e(TAG, String.format("XMPP解析出错 : %s",xe.toString()));
						Logger.e(TAG, xe);
					}
				}
				catch(IOException ioe){
					if(state!=RunningState.STOPPED){
						Logger.w(TAG,"链接被关闭了");
						Logger.w(TAG, ioe);
						// Rethrown to the caller after the finally below shuts the handler down;
						// when already STOPPED, continue lets the loop condition end it.
						throw ioe;
					}
					else continue;
				}
				catch(Exception e){
					Logger.e(TAG, "这个Exception貌似很严重哦");
					Logger.e(TAG, e);
					break;
				}
			}
		}finally{
			// Runs on normal exit, rethrow and break alike, shutting down and closing the stream's
			// socket.
			shutdown();
			mainSocket = null;
			IOCloseUtils.closeSocket(this.streamCtx.getSocket());
		}
		Logger.i(TAG, "XMPP解析结束了");
	}

	
	
	@Override
	public void handshake(Socket socket, ConnectionContext connCtx)throws HandshakeFailedException {
		// Set first so the read loop stays idle while the handshake streams use the socket.
		state = RunningState.HANDSHAKING;
		try{
			mainSocket = socket;
			socket.setKeepAlive(true);
			// Writer and reader must be in the context before the handshake streams run, since
			// they read and write through it.
			streamCtx.setWriter(new XmppStreamWriter(socket.getOutputStream()));
			streamCtx.setReader(new XmlStreamReader(socket.getInputStream()));
			streamCtx.setSocket(socket);
			for(IXmppStream stream:this.handshakeStreamList){
				stream.process(sessCtx, streamCtx);
			}
			// Moves to RUNNING and resumes the queue, which lets handle start reading.
			this.resume();
		}catch(IOException e){
			// Shutting down sends the closing tag if the writer was already set, then the cause is
			// wrapped.
			this.shutdown();
			throw new HandshakeFailedException("Socket error during handshake", e);
		}catch(XmppException e){
			this.shutdown();
			throw new HandshakeFailedException("XMPP Exception occurred during handshake",e);
		}
	}
	
	public IStanzaPacket queuePacket(IStanzaPacket packet,boolean wait)throws SendPacketFailedException {
		// Only a StanzaPacketBase can take a generated id; any other type without an id is queued
		// as is.
		if(packet.getId()==null&&packet instanceof StanzaPacketBase){
			((StanzaPacketBase)packet).setId(idGenerator.nextID());
		}
		return this.queue.queuePacket(packet,wait);
	}
	
	void sendPacket(IStanzaPacket packet) throws SendPacketFailedException {
		if(packet!=null){
			lock.lock();
			try{
				this.streamCtx.getWriter().sendPacket(packet);
			}finally{
				lock.unlock();
			}
		}
	}
	
	/**
	 * Nothing here blocks a caller; the reader loop notices PAUSED on its next pass.
	 */
	protected void pause() {
		if(state!=RunningState.PAUSED){
			lock.lock();
			try{
				state = RunningState.PAUSED;
				this.queue.pause();
				// Does not block; if the permit is already gone it simply fails.
				pauseLock.tryAcquire();
			}finally{
				lock.unlock();
			}
		}
	}
	
	protected void resume() {
		if(state!=RunningState.RUNNING){
			lock.lock();
			try{
				state = RunningState.RUNNING;
				this.queue.resume();
				// Releases only at zero permits, so repeated resumes do not grow the permit count
				// above one.
				if(pauseLock.availablePermits()==0){
					pauseLock.release();
				}
			}finally{
				lock.unlock();
			}
		}
	}
	
	protected void endStream() {
		try {
			// Before handshake has set a writer nothing is sent; a send failure is only logged so
			// shutdown continues.
			if(streamCtx!=null && streamCtx.getWriter()!=null)streamCtx.getWriter().sendText(String.format("</%s>", "stream:stream"));
		} catch (SendPacketFailedException e) {
			Logger.w(TAG, e);
		}
	}

    protected enum RunningState {
        UNSTART,
        HANDSHAKING,
        RUNNING,
        PAUSED,
        STOPPED
    }
}
