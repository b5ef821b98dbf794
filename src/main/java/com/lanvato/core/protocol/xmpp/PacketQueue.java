package com.lanvato.core.protocol.xmpp;

import com.lanvato.core.protocol.xmpp.exception.SendPacketFailedException;
import com.lanvato.core.protocol.xmpp.packet.IStanzaPacket;
import com.renritor.platform.utils.Logger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Outgoing packets of one connection: a sender thread writes them in order through the handler
 * while the queue runs, and keeps them while it is paused. A sender that waits gets the received
 * packet with the same id.
 */
class PacketQueue implements Runnable {
	public static final String TAG = PacketQueue.class.getSimpleName();

	private final XmppConnectionHandler handler;
	private final LinkedBlockingQueue<IStanzaPacket> outgoing = new LinkedBlockingQueue<IStanzaPacket>();
	private final Map<String, BlockingQueue<IStanzaPacket>> waiting = new ConcurrentHashMap<String, BlockingQueue<IStanzaPacket>>();
	private volatile Thread thread;
	private boolean paused;

	PacketQueue(XmppConnectionHandler handler) {
		this.handler = handler;
	}

	/**
	 * Starts the sender thread, held until resume() when paused is true.
	 */
	public synchronized void start(boolean paused) {
		stop();
		this.paused = paused;
		thread = new Thread(this, "xmpp-send");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Ends the sender thread and drops what is still queued.
	 */
	public synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
		outgoing.clear();
		notifyAll();
	}

	public synchronized void pause() {
		paused = true;
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
	}

	/**
	 * @param wait true to block until the answer (same id) arrives or the packet's timeout passes
	 * @return the answer when waiting, else null
	 */
	public IStanzaPacket queuePacket(IStanzaPacket packet, boolean wait) throws SendPacketFailedException {
		if (thread == null) {
			throw new SendPacketFailedException(new IOException("connection is closed"));
		}
		BlockingQueue<IStanzaPacket> answer = null;
		if (wait && packet.getId() != null) {
			answer = new ArrayBlockingQueue<IStanzaPacket>(1);
			waiting.put(packet.getId(), answer);
		}
		outgoing.add(packet);
		if (answer == null) {
			return null;
		}
		try {
			IStanzaPacket result = answer.poll(packet.getTimeout(), TimeUnit.MILLISECONDS);
			if (result == null) {
				throw new SendPacketFailedException(new IOException("no answer to " + packet.getId()));
			}
			return result;
		} catch (InterruptedException e) {
			throw new SendPacketFailedException(e);
		} finally {
			waiting.remove(packet.getId());
		}
	}

	/**
	 * Hands a received packet to the sender waiting for its id.
	 */
	public void packetReceived(IStanzaPacket packet) {
		BlockingQueue<IStanzaPacket> answer = packet.getId() == null ? null : waiting.get(packet.getId());
		if (answer != null) {
			answer.offer(packet);
		}
	}

	@Override
	public void run() {
		try {
			while (thread == Thread.currentThread()) {
				synchronized (this) {
					while (paused && thread == Thread.currentThread()) {
						wait();
					}
				}
				IStanzaPacket packet = outgoing.poll(1, TimeUnit.SECONDS);
				if (packet != null && thread == Thread.currentThread()) {
					try {
						handler.sendPacket(packet);
					} catch (SendPacketFailedException e) {
						Logger.w(TAG, e);
					}
				}
			}
		} catch (InterruptedException e) {
			// stopped
		}
	}
}
