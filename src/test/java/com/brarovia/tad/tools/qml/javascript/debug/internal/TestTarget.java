/*
 * Test helpers for a live target. They pick a free port, start the device program on the example
 * app through the system class loader and reflection, and open a session to it with a polling
 * wait. connect needs a device already listening on the port it is given.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal;

import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager.DeclarativeSession;

import java.io.Closeable;
import java.io.File;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * The device stand-in on the example app, started in this JVM as a separate program would be
 * (through the application class loader, outside OSGi), and a session opened to it.
 */
public final class TestTarget
{
	public static final File APP = new File("example/app").getAbsoluteFile();

	private TestTarget()
	{
	}

	public static int freePort() throws Exception
	{
		// Port 0 lets the operating system choose a port, and the port is released again when the
		// socket closes on return.
		try(ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/**
	 * Starts the device with the application arguments a launch gives it.
	 */
	public static Closeable startDevice(String... args) throws Exception
	{
		// The app directory is always appended last, so for arguments a, b the device gets a, b
		// and then the app path.
		String[] all = new String[args.length + 1];
		System.arraycopy(args, 0, all, 0, args.length);
		all[args.length] = APP.getPath();
		// Loading through the system class loader keeps the device classes outside OSGi; the
		// static start method must return something castable to Closeable.
		return (Closeable) ClassLoader.getSystemClassLoader().loadClass("com.brarovia.tad.tools.qml.device.QmlDevice")
				.getMethod("start", String[].class).invoke(null, (Object) all);
	}

	/**
	 * Opens a session to 127.0.0.1:port and waits up to ten seconds for it to connect.
	 */
	public static DeclarativeSession connect(int port) throws Exception
	{
		Map<String, String> args = new HashMap<String, String>();
		args.put("host", "127.0.0.1");
		args.put("port", Integer.toString(port));
		DeclarativeSession session = DeclarativeSessionManager.createDeclarativeSession(args);
		// 100 polls of 100 ms give the ten-second limit; a session that still has no debug session
		// is disposed before the exception, so nothing is left open.
		for(int i = 0; i < 100 && session.getDebugSession() == null; i++)
		{
			Thread.sleep(100);
		}
		if(session.getDebugSession() == null)
		{
			session.dispose();
			throw new IllegalStateException("no connection to port " + port);
		}
		return session;
	}
}
