/*
 * Reply message pairing an ASCII request id with one JQWatch; build hands the buffer and this
 * class to JQUtil.deserialize, which yields the populated instance.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public final class JQResult {
	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString requestId;

	@JQType(elementType = JQWatch.class)
	public JQWatch watch;

	public static JQResult build(ByteBuffer buf) {
		return JQUtil.deserialize(buf, JQResult.class);
	}
}
