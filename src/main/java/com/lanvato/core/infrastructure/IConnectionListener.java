package com.lanvato.core.infrastructure;

/**
 * Callbacks run synchronously, in registration order. Only onConnectionStarting may throw, and the
 * first veto stops later listeners being told and reaches the caller.
 */
public interface IConnectionListener {

	/**
	 * the connection is beginning to start.
	 * 
	 * @throws ConnectionVetoException
	 *             , an Exception
	 */
	void onConnectionStarting(Connection connection)
			throws ConnectionVetoException;

	/**
	 * when it established successfully,the handler be called.
	 */
	void onConnectionEstablished(Connection connection);

	/**
	 * when establise failure,update the listeners .
	 */
	void onConnectionFailed(Connection connection);

	/**
	 * when close the connection , notify the listeners .
	 */
	void onConnectionClosed(Connection connection);

	/**
	 * when network between switched peers or disconnect from peer.notify the
	 * listeners.
	 */
	void onConnectionClosedPassively(Connection connection);

}
