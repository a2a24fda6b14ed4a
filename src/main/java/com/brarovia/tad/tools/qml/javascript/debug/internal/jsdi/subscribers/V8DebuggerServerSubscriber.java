/*
 * Plugs the V8 debugger protocol into the declarative server connection. When its service is
 * activated it sends CONNECT and then VERSION, and it turns each incoming buffer into a packet by
 * reading a command from it. JSON parse failures are turned into IOException, so callers of
 * messageReceived handle only that exception type.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi.subscribers;

import com.brarovia.tad.tools.qml.core.internal.QMLLogger;
import com.brarovia.tad.tools.qml.declarative.commands.JQCommandV8;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.extensions.IDeclarativeServerSubscriber;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeRequestV8;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;
import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQCommandsV8;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;

public class V8DebuggerServerSubscriber implements IDeclarativeServerSubscriber {

    public V8DebuggerServerSubscriber() {
        super();
    }

    @Override
    public void serviceActivated(final IDeclarativeServer server) {
        try {
            server.sendMessage(new DeclarativeRequestV8(JQCommandsV8.CONNECT));
            server.sendMessage(new DeclarativeRequestV8(JQCommandsV8.VERSION));
        } catch (IOException e) {
            // A send failure is passed to QMLLogger.error, and whatever that returns is thrown, so
            // activation does not complete silently.
            throw QMLLogger.error(e);
       }
    }

    @Override
    public void serviceDeactivated() {
    }

    @Override
    public DeclarativePacket messageReceived(final JQUTFString module, final ByteBuffer buffer) throws IOException {
        try {
            // JSONException is wrapped with the original as its cause, so the parse detail stays
            // in the stack trace.
            return V8DebuggerServerSubscriber.createPacket(module, buffer);
        } catch (JSONException jse) {
            throw new IOException("Could not parse the JSON payload", jse);
        }
    }

    public static DeclarativePacket createPacket(final JQUTFString module, final ByteBuffer buffer) throws IOException,
            JSONException {
        // The command is read from the buffer first so that its module can be set before it builds
        // the packet from that same buffer.
        JQCommandV8 cmd = JQUtil.deserialize(buffer, JQCommandV8.class);
        cmd.module = module;
        return cmd.createPacket(buffer);
    }

}
