// Stand-in for the JSDT transport's DebugSession: sends requests through a connection and queues what
// arrives, handing out events by type and responses by the request's sequence number.
package com.brarovia.tad.tools.wst.jsdt.debug.transport;

import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.DisconnectedException;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.TimeoutException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DebugSession {

	/** Where requests go. */
	public interface Connection {
		void send(Object request) throws IOException;

		void close();
	}

	private final Connection connection;
	private final List<Object[]> received = new ArrayList<Object[]>(); // {type, sequence, packet}
	private boolean disconnected;

	public DebugSession(Connection connection) {
		this.connection = connection;
	}

	public void send(Object request) throws DisconnectedException {
		synchronized (received) {
			if (disconnected)
				throw new DisconnectedException("Disconnected", null);
		}
		try {
			connection.send(request);
		} catch (IOException e) {
			disconnected();
			throw new DisconnectedException(e.getMessage(), e);
		}
	}

	/** The next packet of the type; a timeout of 0 or less waits for ever. */
	public Object receive(String type, int timeout) throws TimeoutException, DisconnectedException {
		return take(type, null, timeout);
	}

	/** The response (type "response") to the request with this sequence number. */
	public Object receiveResponse(int requestSequence, int timeout) throws TimeoutException, DisconnectedException {
		return take("response", Integer.valueOf(requestSequence), timeout);
	}

	private Object take(String type, Integer sequence, int timeout) throws TimeoutException, DisconnectedException {
		long end = System.currentTimeMillis() + timeout;
		synchronized (received) {
			while (true) {
				for (Iterator<Object[]> it = received.iterator(); it.hasNext();) {
					Object[] p = it.next();
					if (p[0].equals(type) && (sequence == null || sequence.equals(p[1]))) {
						it.remove();
						return p[2];
					}
				}
				if (disconnected)
					throw new DisconnectedException("Disconnected", null);
				long left = end - System.currentTimeMillis();
				if (timeout > 0 && left <= 0)
					throw new TimeoutException("No " + type + (sequence == null ? "" : " to " + sequence) + " in " + timeout + " ms");
				try {
					received.wait(timeout > 0 ? left : 0);
				} catch (InterruptedException e) {
					throw new TimeoutException("Interrupted");
				}
			}
		}
	}

	/** Called by the connection's reader for each packet. */
	public void dispatch(String type, int sequence, Object packet) {
		synchronized (received) {
			received.add(new Object[] { type, Integer.valueOf(sequence), packet });
			received.notifyAll();
		}
	}

	/** Called when the connection is gone: waiting and later calls get DisconnectedException. */
	public void disconnected() {
		synchronized (received) {
			disconnected = true;
			received.notifyAll();
		}
	}

	public void dispose() {
		disconnected();
		connection.close();
	}
}
