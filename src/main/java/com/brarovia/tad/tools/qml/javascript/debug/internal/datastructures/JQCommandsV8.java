/*
 * Shared, immutable command descriptors for the V8-style debugger protocol, used when building
 * requests and matching incoming messages. Connect, disconnect and pause are built from a single
 * ASCII name, and the rest pair a request, response or event type with a command name.
 * V8DebuggerServerSubscriber sends CONNECT and then VERSION when its service is activated.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommandV8;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;

public final class JQCommandsV8 {

    private JQCommandsV8() {
    };

    /**
     * These ASCII names are the wire names of the three commands built without a type; PAUSE goes
     * out as "interrupt".
     */
    private static final JQAsciiString V8_V4_CONNECT = JQAsciiString.build("connect");
    private static final JQAsciiString V8_V4_DISCONNECT = JQAsciiString.build("disconnect");
    private static final JQAsciiString V8_V4_BREAK_ON_SIGNAL = JQAsciiString.build("breakonsignal");
    private static final JQAsciiString V8_V4_PAUSE = JQAsciiString.build("interrupt");

    public static final JQCommandV8 CONNECT = new JQCommandV8(V8_V4_CONNECT);

    public static final JQCommandV8 DISCONNECT = new JQCommandV8(V8_V4_DISCONNECT);

    public static final JQCommandV8 PAUSE = new JQCommandV8(V8_V4_PAUSE);

    public static final JQCommandV8 VERSION = new JQCommandV8(JQCommandV8.Type.REQUEST, "version");

    /**
     * The request and response for one command share a name and differ only in their type, so both
     * must be defined to match either direction.
     */
    public static final JQCommandV8 SET_BREAKPOINT_REQUEST =
        new JQCommandV8(JQCommandV8.Type.REQUEST, "setbreakpoint");

    public static final JQCommandV8 SET_BREAKPOINT_RESPONSE =
        new JQCommandV8(JQCommandV8.Type.RESPONSE, "setbreakpoint");

    public static final JQCommandV8 CLEAR_BREAKPOINT_REQUEST =
        new JQCommandV8(JQCommandV8.Type.REQUEST, "clearbreakpoint");

    public static final JQCommandV8 CLEAR_BREAKPOINT_RESPONSE =
        new JQCommandV8(JQCommandV8.Type.RESPONSE, "clearbreakpoint");

    public static final JQCommandV8 BACKTRACE_REQUEST = new JQCommandV8(JQCommandV8.Type.REQUEST, "backtrace");

    public static final JQCommandV8 BACKTRACE_RESPONSE = new JQCommandV8(JQCommandV8.Type.RESPONSE, "backtrace");

    /**
     * Only a request is defined for "continue", with no matching response constant.
     */
    public static final JQCommandV8 CONTINUE_REQUEST = new JQCommandV8(JQCommandV8.Type.REQUEST, "continue");

    public static final JQCommandV8 SCOPE_REQUEST = new JQCommandV8(JQCommandV8.Type.REQUEST, "scope");

    public static final JQCommandV8 SCOPE_RESPONSE = new JQCommandV8(JQCommandV8.Type.RESPONSE, "scope");

    /**
     * A "break" message is an event that the debugger sends on its own, not a reply to any request
     * here.
     */
    public static final JQCommandV8 BREAK_EVENT = new JQCommandV8(JQCommandV8.Type.EVENT, "break");

}
