/*
 * Checks the first two packets a freshly connected device delivers on the V8 debugger session. The
 * first must be the reply to CONNECT, and the second must be the RESPONSE named "version",
 * numbered one above CONNECT and carrying the V8Version string that the device reports. Both
 * packets are read with receive on DeclarativeResponse.TYPE with a 2 s limit each, so their order
 * is part of the check. The session is disposed in finally, and the device is closed by
 * try-with-resources.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.subscribers;

import static org.junit.Assert.assertEquals;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommandV8;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager.DeclarativeSession;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeResponse;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommandsV8;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.DebugSession;

import java.io.Closeable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class V8DebuggerServerSubscriberTest
{
	@Test
	public void connectsThenAsksTheVersion() throws Exception
	{
		int port = TestTarget.freePort();
		try(Closeable device = TestTarget.startDevice("-qmljsdebugger=port:" + port + ",block"))
		{
			DeclarativeSession session = TestTarget.connect(port);
			try
			{
				DebugSession ds = session.getDebugSession();
				DeclarativePacket connect = (DeclarativePacket) ds.receive(DeclarativeResponse.TYPE, 2000);
				assertEquals(JQCommandsV8.CONNECT, connect.getJQCommand());
				DeclarativePacket version = (DeclarativePacket) ds.receive(DeclarativeResponse.TYPE, 2000);
				assertEquals(JQCommandV8.Type.RESPONSE, ((JQCommandV8) version.getJQCommand()).getType());
				assertEquals("version", version.getJQCommand().getName());
				// each reply answers its request: VERSION was numbered right after CONNECT
				assertEquals(connect.getSequence() + 1, version.getSequence());
				// The data is cast to a JSONObject; a missing "body" or "V8Version" makes
				// org.json's getJSONObject or getString throw a JSONException, which fails the
				// test.
				assertEquals("stand-in 1.0", ((JSONObject) version.getData()).getJSONObject("body").getString("V8Version"));
			}
			finally
			{
				session.dispose();
			}
		}
	}
}
