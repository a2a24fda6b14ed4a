// Stand-in for the declarative debug library's DeclarativeSessionManager: a TCP client to the target's
// debug services that hands each service's messages to the subscriber registered for it (extension point
// com.brarovia.tad.tools.qml.declarative.serverSubscribers) and feeds the packets to a DebugSession.
package com.brarovia.tad.tools.qml.declarative.connection;

import com.brarovia.tad.tools.qml.declarative.extensions.IDeclarativeServerSubscriber;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.DebugSession;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * A frame is its length (32 bits), the service name (JQUTFString) and the service's bytes. The target's
 * first frame, of service {@link #SERVICES}, lists the services it offers (a 32-bit count of JQUTFStrings).
 */
public final class DeclarativeSessionManager {
	public static final String EXTENSION_POINT = "com.brarovia.tad.tools.qml.declarative.serverSubscribers";
	public static final JQUTFString SERVICES = JQUTFString.build("DeclarativeDebugServer");
	private static final int RETRY_MS = 200;

	private DeclarativeSessionManager() {
	}

	/** Connects in the background to "host":"port" of the map, retrying until the target listens. */
	public static DeclarativeSession createDeclarativeSession(Map arguments) throws IOException {
		String host = String.valueOf(arguments.get("host"));
		int port;
		try {
			port = Integer.parseInt(String.valueOf(arguments.get("port")).trim());
		} catch (NumberFormatException e) {
			throw new IOException("Bad port " + arguments.get("port"), e);
		}
		DeclarativeSession session = new DeclarativeSession(host, port);
		Thread t = new Thread(session::run, "Declarative session " + host + ":" + port);
		t.setDaemon(true);
		t.start();
		return session;
	}

	public static final class DeclarativeSession implements IDeclarativeServerSubscriber.IDeclarativeServer {
		private final String host;
		private final int port;
		private final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
		private final Map<JQUTFString, IDeclarativeServerSubscriber> subscribers = new HashMap<JQUTFString, IDeclarativeServerSubscriber>();
		private Socket socket;
		private DataOutputStream out;
		private DebugSession debugSession;
		private boolean connected;
		private boolean disposed;

		DeclarativeSession(String host, int port) {
			this.host = host;
			this.port = port;
		}

		/** Null until connected. */
		public synchronized DebugSession getDebugSession() {
			return debugSession;
		}

		/** Fires "connected" and "disconnected"; a listener added once connected hears "connected" at once. */
		public void addPropertyChangeListener(PropertyChangeListener listener) {
			boolean now;
			synchronized (this) {
				listeners.add(listener);
				now = connected;
			}
			if (now)
				listener.propertyChange(new PropertyChangeEvent(this, "connected", false, true));
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			listeners.remove(listener);
		}

		/** Stops connecting, or closes the connection. */
		public void dispose() {
			synchronized (this) {
				disposed = true;
			}
			close();
		}

		public void sendMessage(DeclarativeRequest request) throws IOException {
			DataOutputStream o;
			synchronized (this) {
				o = out;
			}
			if (o == null)
				throw new IOException("Not connected");
			byte[] service = JQUtil.serialize(request.getJQCommand().getModule());
			byte[] body = request.toBytes();
			synchronized (o) {
				o.writeInt(service.length + body.length);
				o.write(service);
				o.write(body);
				o.flush();
			}
		}

		private synchronized void close() {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
				// closed already
			}
		}

		private void fire(String property, PropertyChangeListener[] to) {
			for (PropertyChangeListener l : to)
				l.propertyChange(new PropertyChangeEvent(this, property, false, true));
		}

		void run() {
			DataInputStream in;
			while (true) {
				try {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(host, port), RETRY_MS * 5);
					synchronized (this) {
						socket = s;
						if (disposed) {
							close();
							return;
						}
						out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
					}
					in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
					break;
				} catch (IOException e) {
					synchronized (this) {
						if (disposed)
							return;
					}
					try {
						Thread.sleep(RETRY_MS);
					} catch (InterruptedException ie) {
						return;
					}
				}
			}
			DebugSession ds = new DebugSession(new DebugSession.Connection() {
				public void send(Object request) throws IOException {
					sendMessage((DeclarativeRequest) request);
				}

				public void close() {
					dispose();
				}
			});
			try {
				while (true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					ByteBuffer buffer = ByteBuffer.wrap(frame);
					JQUTFString service = JQUtil.deserialize(buffer, JQUTFString.class);
					if (SERVICES.equals(service)) {
						activate(buffer);
						PropertyChangeListener[] to;
						synchronized (this) {
							debugSession = ds;
							connected = true;
							to = listeners.toArray(new PropertyChangeListener[0]);
						}
						fire("connected", to);
						continue;
					}
					IDeclarativeServerSubscriber subscriber = subscribers.get(service);
					if (subscriber == null)
						continue;
					try {
						DeclarativePacket packet = subscriber.messageReceived(service, buffer);
						if (packet != null)
							ds.dispatch(packet.getType(), packet.getSequence(), packet);
					} catch (IOException | RuntimeException e) {
						System.err.println("Dropped a message of " + service + ": " + e);
					}
				}
			} catch (IOException e) {
				// connection closed
			} finally {
				ds.disconnected();
				close();
				for (IDeclarativeServerSubscriber s : subscribers.values())
					s.serviceDeactivated();
				PropertyChangeListener[] to;
				synchronized (this) {
					to = connected ? listeners.toArray(new PropertyChangeListener[0]) : new PropertyChangeListener[0];
				}
				fire("disconnected", to);
			}
		}

		/** Creates and activates the registered subscriber of each offered service. */
		private void activate(ByteBuffer buffer) {
			IExtensionRegistry registry = Platform.getExtensionRegistry();
			IConfigurationElement[] elements = registry == null ? new IConfigurationElement[0]
					: registry.getConfigurationElementsFor(EXTENSION_POINT);
			for (int i = buffer.getInt(); i > 0; i--) {
				JQUTFString service = JQUtil.deserialize(buffer, JQUTFString.class);
				for (IConfigurationElement e : elements) {
					if (service.toString().equals(e.getAttribute("service")) && !subscribers.containsKey(service)) {
						try {
							IDeclarativeServerSubscriber s = (IDeclarativeServerSubscriber) e.createExecutableExtension("class");
							subscribers.put(service, s);
							s.serviceActivated(this);
						} catch (CoreException | RuntimeException ex) {
							System.err.println("No subscriber for " + service + ": " + ex);
						}
					}
				}
			}
		}
	}
}
