/*
 * Keeps a list of connection listeners and lets subclasses broadcast lifecycle events to them;
 * each fire method calls the matching callback on every registered listener in registration order,
 * passing this connection.
 */
package com.lanvato.core.infrastructure;

import java.util.ArrayList;
import java.util.List;

public abstract class Connection {

	private List<IConnectionListener> listenerList = new ArrayList<IConnectionListener>();

	public Connection() {
	}

	/**
	 * Duplicates are not filtered, so a listener added twice is notified twice for each event.
	 */
	public void addConnectionListener(IConnectionListener listener) {
		listenerList.add(listener);
	}

	public void removeConnectionListener(IConnectionListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * A ConnectionVetoException thrown by a listener ends the loop at once, so later listeners are
	 * not told and the exception reaches the caller.
	 */
	protected void fireConnectionStarting() throws ConnectionVetoException {

		for (IConnectionListener listener : listenerList) {
			listener.onConnectionStarting(this);
		}
	}

	protected void fireConnectionStartingWithoutVeto()
			throws ConnectionVetoException {
		for (IConnectionListener listener : listenerList) {
			listener.onConnectionStarting(this);
		}
	}

	protected void fireConnectionEstablished() {

		for (IConnectionListener listener : listenerList) {
			listener.onConnectionEstablished(this);
		}
	}

	protected void fireConnectionFailed() {

		for (IConnectionListener listener : listenerList) {
			listener.onConnectionFailed(this);
		}
	}

	protected void fireConnectionClosed() {

		for (IConnectionListener listener : listenerList) {
			listener.onConnectionClosed(this);
		}
	}

	protected void fireConnectionClosedPassively() {

		for (IConnectionListener listener : listenerList) {
			listener.onConnectionClosedPassively(this);
		}
	}

}
