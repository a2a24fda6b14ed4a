package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager.DeclarativeSession;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeEvent;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQPing;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.DebugSession;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.DisconnectedException;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.exception.TimeoutException;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class DeclarativeSessionTest
{
	@Test
	public void retriesUntilTheTargetListensThenFiresConnected() throws Exception
	{
		int port = TestTarget.freePort();
		DeclarativeSession session = open(port);
		List<String> events = listen(session);
		try
		{
			// For half a second nothing listens on the port, so there must be no debug session
			// yet; this also shows that open() returned without waiting for a connection.
			Thread.sleep(500);
			assertNull(session.getDebugSession());
			// The device is started only after the session was opened, so the connection can only
			// come from the session trying again after its first attempt found no listener.
			try(Closeable device = TestTarget.startDevice("-qmljsdebugger=port:" + port + ",block"))
			{
				await(() -> !events.isEmpty());
				// The list must hold exactly one entry, "connected"; a repeated event or an extra
				// "disconnected" fails this equality.
				assertEquals(List.of("connected"), events);
				assertTrue(session.getDebugSession() != null);
			}
		}
		finally
		{
			session.dispose();
		}
	}

	@Test
	public void appRunningOutDisconnects() throws Exception
	{
		int port = TestTarget.freePort();
		try(Closeable device = TestTarget.startDevice("-qmljsdebugger=port:" + port + ",block"))
		{
			DeclarativeSession session = TestTarget.connect(port);
			List<String> events = listen(session);
			DebugSession ds = session.getDebugSession();
			// No breakpoint is set, so the app runs to its end and the receive below should end in
			// a DisconnectedException. Any event inside 4000 ms reaches fail(), and a
			// TimeoutException propagates and errors the test.
			ds.send(new DeclarativeRequest(JQCommands.CMD_CONTINUE));
			try
			{
				ds.receive(DeclarativeEvent.TYPE, 4000);
				fail("no breakpoint, yet an event");
			}
			catch(DisconnectedException e)
			{
				// the app ran out and the device closed the connection
			}
			// The property change may arrive after receive has already thrown, so it is polled for
			// rather than checked once.
			await(() -> events.contains("disconnected"));
			try
			{
				// Sending after the disconnect must also throw DisconnectedException; a send that
				// returns normally reaches fail().
				ds.send(new DeclarativeRequest(JQCommands.CMD_PING, JQPing.build()));
				fail();
			}
			catch(DisconnectedException e)
			{
				// expected
			}
		}
	}

	@Test
	public void silentTargetTimesOut() throws Exception
	{
		// Port 0 gives an ephemeral port, the backlog is 1, and the socket is bound to loopback so
		// it matches the host that open() uses.
		try(ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			// accept() gives up with a SocketTimeoutException after 3 s if the session never
			// connects, rather than hanging the test.
			server.setSoTimeout(3000);
			DeclarativeSession session = open(server.getLocalPort());
			try(Socket target = server.accept())
			{
				// The target writes a single frame: the serialized SERVICES name with an empty
				// list, prefixed by its byte length as a 4-byte big-endian int from writeInt.
				// After that frame the session is expected to expose a debug session.
				byte[] services = JQUtil.serialize(DeclarativeSessionManager.SERVICES, List.of());
				DataOutputStream out = new DataOutputStream(target.getOutputStream());
				out.writeInt(services.length);
				out.write(services);
				out.flush();
				await(() -> session.getDebugSession() != null);
				// Nothing on the server side ever reads or answers the ping. receiveResponse for
				// its sequence must therefore throw TimeoutException after 300 ms, and a returned
				// response reaches fail().
				DeclarativeRequest ping = new DeclarativeRequest(JQCommands.CMD_PING, JQPing.build());
				session.getDebugSession().send(ping);
				try
				{
					session.getDebugSession().receiveResponse(ping.getSequence(), 300);
					fail();
				}
				catch(TimeoutException e)
				{
					// expected
				}
			}
			finally
			{
				session.dispose();
			}
		}
	}

	/**
	 * Host and port are passed as strings in a property map. The first test reads a null debug
	 * session right after this returns, which shows that the connection is made later.
	 */
	private static DeclarativeSession open(int port) throws Exception
	{
		return DeclarativeSessionManager.createDeclarativeSession(Map.of("host", "127.0.0.1", "port", String.valueOf(port)));
	}

	private static List<String> listen(DeclarativeSession session)
	{
		// A CopyOnWriteArrayList is used because the listener adds entries while the test thread
		// reads the list through await, and the listener may run on another thread.
		List<String> events = new CopyOnWriteArrayList<String>();
		session.addPropertyChangeListener(e -> events.add(e.getPropertyName()));
		return events;
	}

	private static void await(BooleanSupplier condition) throws InterruptedException
	{
		// Polls at most 50 times at 100 ms intervals, about 5 s in all, and returns at once
		// without sleeping if the condition already holds.
		for(int i = 0; i < 50 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(100);
		}
		// Checks the condition once more after the loop, so a condition that is still false fails
		// with an AssertionError instead of the method returning silently.
		assertTrue(condition.getAsBoolean());
	}
}
