// Stand-in for the declarative debug library's DeclarativeRequest: a command sent to the target, numbered
// from one counter.
package com.brarovia.tad.tools.qml.declarative.transport;

import com.brarovia.tad.tools.qml.declarative.commands.JQCommand;
import com.brarovia.tad.tools.qml.declarative.connection.DeclarativePacket;
import com.brarovia.tad.tools.qml.declarative.datastructures.JQNumberedRequest;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.util.concurrent.atomic.AtomicInteger;

public class DeclarativeRequest extends DeclarativePacket {
	public static final String TYPE = "request";
	private static final AtomicInteger NEXT = new AtomicInteger(1);

	public DeclarativeRequest(JQCommand command) {
		this(command, null);
	}

	/** A JQNumberedRequest payload gets this request's sequence number as its request id. */
	public DeclarativeRequest(JQCommand command, Object data) {
		super(command, NEXT.getAndIncrement(), data);
		if (data instanceof JQNumberedRequest)
			((JQNumberedRequest) data).setRequestId(getSequence());
	}

	public String getType() {
		return TYPE;
	}

	/** The service's bytes: command name, sequence number, then the payload. */
	public byte[] toBytes() {
		Object name = JQAsciiString.build(getJQCommand().getName());
		Object seq = JQUInt32.build(getSequence());
		return getData() == null ? JQUtil.serialize(name, seq) : JQUtil.serialize(name, seq, getData());
	}
}
