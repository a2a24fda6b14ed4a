// Stand-in for the declarative debug library's DeclarativeEvent: a message the target sends on its own.
package com.brarovia.tad.tools.qml.declarative.transport;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;

public class DeclarativeEvent extends DeclarativePacket {
	public static final String TYPE = "event";

	public DeclarativeEvent(JQCommand command, int sequence, Object data) {
		super(command, sequence, data);
	}

	public String getType() {
		return TYPE;
	}
}
