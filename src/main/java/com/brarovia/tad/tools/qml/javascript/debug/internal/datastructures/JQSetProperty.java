/*
 * Set-property message made of an ASCII id, the 64-bit id of the target object, and UTF property
 * name and value strings. ObjectReferenceImpl.updateProperty fills these fields directly and wraps
 * the message in a CMD_SET_PROPERTY request, while build deserializes one from a buffer.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;
import com.brarovia.tad.tools.qml.declarative.types.JQUTFString;
import com.brarovia.tad.tools.qml.declarative.util.JQUtil;

import java.nio.ByteBuffer;

public class JQSetProperty {
	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString id;

	@JQType(elementType = JQUInt64.class)
	public JQUInt64 objectId;

	@JQType(elementType = JQUTFString.class)
	public JQUTFString property;

	@JQType(elementType = JQUTFString.class)
	public JQUTFString value;

	public static JQSetProperty build(ByteBuffer buf) {
		return JQUtil.deserialize(buf, JQSetProperty.class);
	}
}
