// Stand-in for the declarative debug library's JQCommandV8: a command of the V8 debugger service, either a
// plain word ("connect", "interrupt") or a JSON message of a type and a name.
package com.brarovia.tad.tools.qml.declarative.commands;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQDeclarativeServerModules;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeEvent;
import com.brarovia.tad.tools.qml.declarative.transport.DeclarativeResponse;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/** On the wire: the word (JQAsciiString) then the sequence number (JQUInt32), or the word "V8DEBUG" then the JSON (JQUTFString). */
public class JQCommandV8 extends JQCommand {
	public static final JQAsciiString V8DEBUG = JQAsciiString.build("V8DEBUG");

	public enum Type {
		REQUEST, RESPONSE, EVENT
	}

	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString command;
	private Type type;

	JQCommandV8() {
		super(JQDeclarativeServerModules.V8_DEBUGGER_MODULE, null);
	}

	public JQCommandV8(JQAsciiString command) {
		super(JQDeclarativeServerModules.V8_DEBUGGER_MODULE, command.toString());
		this.command = command;
	}

	public JQCommandV8(Type type, String name) {
		super(JQDeclarativeServerModules.V8_DEBUGGER_MODULE, name);
		this.command = V8DEBUG;
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Reads the rest of a message whose word was read into this command: a plain word (echoed with the
	 * request's sequence number) and a JSON response become responses to that number ("request_seq"), any
	 * other JSON message an event; the JSONObject is the packet's data.
	 */
	public DeclarativePacket createPacket(ByteBuffer buffer) throws IOException, JSONException {
		if (!V8DEBUG.equals(command)) {
			name = command.toString();
			return new DeclarativeResponse(this, JQUtil.deserialize(buffer, JQUInt32.class).intValue(), null);
		}
		JSONObject json = new JSONObject(JQUtil.deserialize(buffer, JQUTFString.class).toString());
		String t = json.getString("type");
		type = "response".equals(t) ? Type.RESPONSE : "request".equals(t) ? Type.REQUEST : Type.EVENT;
		name = json.optString(type == Type.EVENT ? "event" : "command", null);
		if (type == Type.RESPONSE)
			return new DeclarativeResponse(this, json.getInt("request_seq"), json);
		return new DeclarativeEvent(this, json.optInt("seq"), json);
	}

	public boolean equals(Object o) {
		return super.equals(o) && ((JQCommandV8) o).type == type;
	}

	public int hashCode() {
		return Objects.hash(super.hashCode(), type);
	}
}
