/*
 * Tests the declarative debug protocol in two ways. A live session with a device process sets a
 * breakpoint, stops there, then reads frames, locals, expanded objects, evaluated expressions and
 * ping replies. Other tests build raw packets with JQUtil.serialize and pass them to
 * DeclarativeDebugProtocol.messageReceived, checking how each module's bytes decode. reply sends a
 * request and waits for the response with the same sequence number, checking its command before
 * returning the data.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativeSessionManager.DeclarativeSession;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQDeclarativeServerModules;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeEvent;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequest;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeResponse;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;
import com.brarovia.tad.tools.qml.javascript.debug.internal.EquinoxRunner;
import com.brarovia.tad.tools.qml.javascript.debug.internal.TestTarget;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQActivateFrame;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQBreakpoint;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQBreakpoints;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCoverageData;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQDeclarativeTraceData;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQExec;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQExpand;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQExpanded;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQLocals;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQObjectCreated;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQPing;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQResult;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQStack;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatches;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQDeclarativeTraceData.MessageType;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQDeclarativeTraceData.Type;
import com.brarovia.tad.tools.wst.jsdt.debug.transport.DebugSession;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(EquinoxRunner.class)
public class DeclarativeDebugProtocolTest
{
	@Test
	public void readsEachDebuggerMessageTheDeviceWrites() throws Exception
	{
		int port = TestTarget.freePort();
		// The "block" flag matches the participant's argument, so the device waits for the
		// debugger before running scripts.
		try(Closeable device = TestTarget.startDevice("-qmljsdebugger=port:" + port + ",block"))
		{
			DeclarativeSession session = TestTarget.connect(port);
			try
			{
				DebugSession ds = session.getDebugSession();
				JQBreakpoint bp = new JQBreakpoint();
				bp.fileUrl = JQAsciiString.build("asset:///js/logic.js");
				bp.functionName = JQAsciiString.NULL;
				bp.lineNumber = JQUInt32.build(5);
				JQBreakpoints bps = new JQBreakpoints();
				bps.breakpoints = new ArrayList<JQBreakpoint>(List.of(bp));
				// The breakpoint list goes out before CONTINUE, so the target already knows it
				// when the script runs.
				ds.send(new DeclarativeRequest(JQCommands.CMD_BREAKPOINTS, bps));
				ds.send(new DeclarativeRequest(JQCommands.CMD_CONTINUE));

				// The first event within 5000 ms must be the stop at that breakpoint.
				DeclarativeEvent stopped = (DeclarativeEvent) ds.receive(DeclarativeEvent.TYPE, 5000);
				assertEquals(JQCommands.CMD_STOPPED, stopped.getJQCommand());
				JQWatches w = (JQWatches) stopped.getData();
				assertEquals(4, w.backtrace.size());
				JQStack top = w.backtrace.get(0);
				assertEquals("twice", top.functionName.toString());
				assertTrue(top.fileUrl.toString().endsWith("/assets/js/logic.js"));
				assertEquals(5, top.lineNumber.intValue());
				assertEquals(20, w.backtrace.get(1).lineNumber.intValue());
				// text joins name=value pairs, so the top frame's locals read "n=4 result=4".
				assertEquals("n=4 result=4", text(w.locals));
				assertFalse(w.becauseOfException.getBoolean());

				// Activating frame 1 is answered with the locals of that frame, the caller of
				// twice.
				JQLocals locals = reply(ds, JQCommands.CMD_ACTIVATE_FRAME, JQActivateFrame.build(1), JQCommands.CMD_LOCALS);
				assertEquals(1, locals.frameId.intValue());
				assertEquals("this=Rectangle step=4 before=3", text(locals.watches));

				JQExpand expand = new JQExpand();
				// The first watch of frame 1 is its this object, which is expanded next.
				expand.objectId = locals.watches.get(0).objectId;
				JQExpanded expanded = reply(ds, JQCommands.CMD_EXPAND, expand, JQCommands.CMD_EXPANDED);
				assertEquals(expand.requestId, expanded.requestId);
				// Padding with a space lets " title=Demo " match even as the last entry.
				assertTrue(text(expanded.watches), (text(expanded.watches) + " ").contains(" title=Demo "));

				// The expression runs in frame 1, where step is 4, so the result is the Number 4.
				JQExec exec = JQExec.build(null, "step");
				JQResult result = reply(ds, JQCommands.CMD_EXEC, exec, JQCommands.CMD_RESULT);
				assertEquals(exec.requestId, result.requestId);
				assertEquals("4", result.watch.value.toString());
				assertEquals("Number", result.watch.type.toString());

				JQPing ping = JQPing.build();
				JQPing pong = reply(ds, JQCommands.CMD_PING, ping, JQCommands.CMD_PONG);
				assertEquals(ping.requestId, pong.requestId);
			}
			finally
			{
				// The session is disposed in finally before the device closes.
				session.dispose();
			}
		}
	}

	@Test
	public void decodesProfilerTraceDataByMessageType() throws Exception
	{
		// A profiler packet with message type 0 and detail 1 reads as an Event of type Mouse with
		// its time, text and line.
		DeclarativePacket p = profile(JQUInt32.build(20), JQUInt64.build(1234), JQUInt32.build(0), JQUInt32.build(1),
				JQUTFString.build("click"), JQUInt32.build(7));
		assertEquals(DeclarativeEvent.TYPE, p.getType());
		assertEquals(JQCommands.CMD_TRACE_SERVICE, p.getJQCommand());
		JQDeclarativeTraceData t = (JQDeclarativeTraceData) p.getData();
		assertEquals(MessageType.Event, t.getMessageType());
		assertEquals(Type.Mouse, t.getType());
		assertEquals(1234, t.time.longValue());
		assertEquals("click", t.detailData.toString());
		assertEquals(7, t.line.intValue());

		// The same detail code 1 with message type 1 reads as Compiling, so the detail is
		// interpreted per message type.
		assertEquals(Type.Compiling, trace(1, 1).getType());
		// This shorter packet's detail code 5 is not rejected but read as Invalid.
		assertEquals(Type.Invalid, ((JQDeclarativeTraceData) profile(JQUInt32.build(12), JQUInt64.build(1), JQUInt32.build(5)).getData()).getType());
		// Unknown codes do not fail decoding; only getType throws IllegalArgumentException.
		for(JQDeclarativeTraceData bad : new JQDeclarativeTraceData[] { trace(0, 3), trace(9, 0) })
		{
			try
			{
				bad.getType();
				// Reached only if getType returned; the message calls it again to show the wrong
				// value.
				fail("unknown code read as " + bad.getType());
			}
			catch(IllegalArgumentException e)
			{
				// expected
			}
		}
	}

	@Test
	public void injectedObjectCreatedIsAnEvent() throws Exception
	{
		// Injection module packet: the command string, then sequence 3, engine 2 and object 77.
		DeclarativePacket p = DeclarativeDebugProtocol.messageReceived(JQDeclarativeServerModules.INJECTION_MODULE, ByteBuffer.wrap(
				JQUtil.serialize(JQAsciiString.build("OBJECT_CREATED"), JQUInt32.build(3), JQUInt32.build(2), JQUInt32.build(77))));
		assertEquals(DeclarativeEvent.TYPE, p.getType());
		assertEquals(JQCommands.CMD_INJECTION_OBJECT_CREATED, p.getJQCommand());
		assertEquals(3, p.getSequence());
		JQObjectCreated o = (JQObjectCreated) p.getData();
		assertEquals(2, o.engineId.intValue());
		assertEquals(77, o.objectId.intValue());
	}

	@Test
	public void coverageIsAnEventAndUnknownCommandsAreRefused() throws Exception
	{
		// One COVERAGE packet with every field; hasRemaining being false proves the decoder read
		// them all.
		ByteBuffer b = ByteBuffer.wrap(JQUtil.serialize(JQAsciiString.build("COVERAGE"), JQUInt32.build(5), JQAsciiString.build("p"),
				JQUInt64.build(1), JQUInt32.build(2), JQUInt64.build(3), JQUTFString.build("prog"), JQUTFString.build("f.js"),
				JQUInt32.build(1), JQUInt32.build(4), JQUInt32.build(0), JQUTFString.build("rv")));
		DeclarativePacket p = DeclarativeDebugProtocol.messageReceived(JQDeclarativeServerModules.DEBUGGER_MODULE, b);
		assertEquals(DeclarativeEvent.TYPE, p.getType());
		assertEquals(JQCommands.CMD_COVERAGE, p.getJQCommand());
		assertTrue(p.getData() instanceof JQCoverageData);
		assertFalse("all fields read", b.hasRemaining());
		try
		{
			// An unknown command name in the debugger module is refused with an IOException rather
			// than decoded.
			DeclarativeDebugProtocol.messageReceived(JQDeclarativeServerModules.DEBUGGER_MODULE,
					ByteBuffer.wrap(JQUtil.serialize(JQAsciiString.build("NOPE"), JQUInt32.build(1))));
			fail();
		}
		catch(IOException e)
		{
			// expected
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T reply(DebugSession ds, JQCommand command, Object data, JQCommand expected) throws Exception
	{
		DeclarativeRequest r = new DeclarativeRequest(command, data);
		ds.send(r);
		// The response is matched by the request's sequence, waiting up to 2000 ms.
		DeclarativeResponse p = (DeclarativeResponse) ds.receiveResponse(r.getSequence(), 2000);
		assertEquals(expected, p.getJQCommand());
		// Unchecked cast: a wrong data type surfaces as ClassCastException where the caller
		// assigns it.
		return (T) p.getData();
	}

	private static String text(List<JQWatch> watches)
	{
		StringBuilder b = new StringBuilder();
		for(JQWatch w : watches)
		{
			// Each pair gets a leading space, and trim removes the first one.
			b.append(' ').append(w.name).append('=').append(w.value);
		}
		return b.toString().trim();
	}

	private static DeclarativePacket profile(Object... values) throws IOException
	{
		return DeclarativeDebugProtocol.messageReceived(JQDeclarativeServerModules.PROFILER_MODULE, ByteBuffer.wrap(JQUtil.serialize(values)));
	}

	private static JQDeclarativeTraceData trace(int messageType, int detailType) throws IOException
	{
		// A four-field profiler packet carrying the given message and detail codes.
		return (JQDeclarativeTraceData) profile(JQUInt32.build(16), JQUInt64.build(1), JQUInt32.build(messageType),
				JQUInt32.build(detailType)).getData();
	}
}
