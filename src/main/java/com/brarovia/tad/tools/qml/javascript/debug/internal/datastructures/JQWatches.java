/*
 * Message made of a backtrace of JQStack frames, lists of watch and local values as JQWatch
 * entries, a boolean becauseOfException flag and a UTF exception string. build obtains a populated
 * instance by handing the buffer to JQUtil.deserialize.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQBool;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;
import java.util.List;

public final class JQWatches {

	@JQType(elementType = JQStack.class)
	public List<JQStack> backtrace;

	@JQType(elementType = JQWatch.class)
	public List<JQWatch> watches;

	@JQType(elementType = JQWatch.class)
	public List<JQWatch> locals;

	@JQType(elementType = JQBool.class)
	public JQBool becauseOfException;

	@JQType(elementType = JQUTFString.class)
	public JQUTFString exception;

	public static JQWatches build(ByteBuffer buf) {
		return JQUtil.deserialize(buf, JQWatches.class);
	}
}
