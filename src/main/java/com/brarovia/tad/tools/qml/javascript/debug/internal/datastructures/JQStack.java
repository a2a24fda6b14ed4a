/*
 * One backtrace frame holding a function name, a file URL and a line number; it has no build
 * method of its own and serves as the element type of JQWatches.backtrace.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt32;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;

public final class JQStack {
	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString functionName;

	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString fileUrl;

	@JQType(elementType = JQUInt64.class)
	public JQUInt32 lineNumber;
}
