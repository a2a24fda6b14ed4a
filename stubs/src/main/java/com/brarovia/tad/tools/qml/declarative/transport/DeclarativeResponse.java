// Stand-in for the declarative debug library's DeclarativeResponse: the target's reply to a request.
package com.brarovia.tad.tools.qml.declarative.transport;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;

public class DeclarativeResponse extends DeclarativePacket {
	public static final String TYPE = "response";

	public DeclarativeResponse(JQCommand command, int requestSequence, Object data) {
		super(command, requestSequence, data);
	}

	public String getType() {
		return TYPE;
	}
}
