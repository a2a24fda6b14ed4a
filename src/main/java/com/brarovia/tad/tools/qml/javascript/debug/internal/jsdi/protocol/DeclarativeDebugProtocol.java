/*
 * Turns one received message buffer into a packet. The module decides between a profiler trace and
 * a command message, the command name picks the payload decoder, and the command also decides
 * whether the result is an event or a response tied to a sequence number. The buffer is read
 * strictly in order, so the header must be consumed before a payload builder runs. The class has
 * no state and cannot be instantiated.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.protocol;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQDeclarativeServerModules;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeEvent;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeResponse;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommands;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCoverageData;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQDeclarativeTraceData;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQExpanded;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQLocals;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQObjectCreated;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQPing;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQResult;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatches;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the messages of the debugger, profiler and injection services. A debugger or injection message
 * is the command name (JQAsciiString), the sequence number (JQUInt32) and the command's payload; a
 * profiler message is one JQDeclarativeTraceData. Replies (RESULT, EXPANDED, LOCALS, PONG) become
 * responses to the sequence number they carry, the rest events.
 */
public final class DeclarativeDebugProtocol {

	private DeclarativeDebugProtocol() {
	}

	public static DeclarativePacket messageReceived(JQUTFString module, ByteBuffer buffer) throws IOException {
		// Profiler messages have no name or sequence header, so all of them become trace-service
		// events with sequence 0.
		if (JQDeclarativeServerModules.PROFILER_MODULE.equals(module)) {
			return new DeclarativeEvent(JQCommands.CMD_TRACE_SERVICE, 0, JQDeclarativeTraceData.build(buffer));
		}
		// The name is read first and the sequence number second, matching the wire order; swapping
		// these reads would misparse every message.
		JQCommand cmd = JQCommand.build(module, JQUtil.deserialize(buffer, JQAsciiString.class).toString());
		int seq = JQUtil.deserialize(buffer, JQUInt32.class).intValue();
		// Stops, coverage reports and created-object notices arrive unasked, so they become events
		// that carry the sequence number as read.
		if (cmd.equals(JQCommands.CMD_STOPPED)) {
			return new DeclarativeEvent(cmd, seq, JQWatches.build(buffer));
		}
		if (cmd.equals(JQCommands.CMD_COVERAGE)) {
			return new DeclarativeEvent(cmd, seq, JQCoverageData.build(buffer));
		}
		if (cmd.equals(JQCommands.CMD_INJECTION_OBJECT_CREATED)) {
			return new DeclarativeEvent(cmd, seq, JQObjectCreated.build(buffer));
		}
		// These four commands answer earlier requests, so each becomes a response tied to the
		// sequence number it carries, with its own payload type decoded.
		if (cmd.equals(JQCommands.CMD_RESULT)) {
			return new DeclarativeResponse(cmd, seq, JQResult.build(buffer));
		}
		if (cmd.equals(JQCommands.CMD_EXPANDED)) {
			return new DeclarativeResponse(cmd, seq, JQExpanded.build(buffer));
		}
		if (cmd.equals(JQCommands.CMD_LOCALS)) {
			return new DeclarativeResponse(cmd, seq, JQLocals.build(buffer));
		}
		if (cmd.equals(JQCommands.CMD_PONG)) {
			return new DeclarativeResponse(cmd, seq, JQPing.build(buffer));
		}
		// Any other command fails the whole message with an IOException instead of being skipped,
		// and the buffer is left positioned just after the header.
		throw new IOException("Unknown command " + cmd);
	}
}
