// Stand-in for the declarative debug library's DeclarativePacket: a command with its sequence number and
// its decoded data.
package com.brarovia.tad.tools.qml.declarative.connection;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;

public abstract class DeclarativePacket {
	private final JQCommand command;
	private final int sequence;
	private final Object data;

	protected DeclarativePacket(JQCommand command, int sequence, Object data) {
		this.command = command;
		this.sequence = sequence;
		this.data = data;
	}

	/** "request", "response" or "event". */
	public abstract String getType();

	public JQCommand getJQCommand() {
		return command;
	}

	/** For a response, the sequence number of the request it answers. */
	public int getSequence() {
		return sequence;
	}

	public Object getData() {
		return data;
	}

	public String toString() {
		return getType() + "[" + command + "," + sequence + "]";
	}
}
