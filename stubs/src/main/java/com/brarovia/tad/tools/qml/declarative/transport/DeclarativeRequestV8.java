// Stand-in for the declarative debug library's DeclarativeRequestV8: a request to the V8 debugger service.
package com.brarovia.tad.tools.qml.declarative.transport;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommandV8;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import org.json.JSONObject;

public class DeclarativeRequestV8 extends DeclarativeRequest {

	public DeclarativeRequestV8(JQCommandV8 command) {
		super(command);
	}

	/** The word and the sequence number; for a JSON command "V8DEBUG" and {"seq", "type":"request", "command"}. */
	public byte[] toBytes() {
		JQCommandV8 cmd = (JQCommandV8) getJQCommand();
		if (!JQCommandV8.V8DEBUG.equals(cmd.command))
			return JQUtil.serialize(cmd.command, JQUInt32.build(getSequence()));
		JSONObject json = new JSONObject().put("seq", getSequence()).put("type", "request").put("command", cmd.getName());
		return JQUtil.serialize(cmd.command, JQUTFString.build(json.toString()));
	}
}
