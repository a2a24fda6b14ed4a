/*
 * Describes one watched value as the debugger protocol reports it: expression, name, value text,
 * type name, whether it has children, and a 64-bit object id. The public no-argument constructor
 * leaves every field null, while build wraps plain Java values in the protocol types.
 * ObjectReferenceImpl reads value, objectId, hasChildren and type, and PropertyImpl reads name and
 * objectId.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures;

import com.brarovia.tad.tools.qml.declarative.annotation.JQType;
import com.brarovia.tad.tools.qml.declarative.types.JQAsciiString;
import com.brarovia.tad.tools.qml.declarative.types.JQBool;
import com.brarovia.tad.tools.qml.declarative.types.JQUInt64;

public final class JQWatch {

	public JQWatch() {
	}

	private JQWatch(String exp, String name, String value, String type,
			boolean hasChildren, long objectId) {
		this.exp = JQAsciiString.build(exp);
		this.name = JQAsciiString.build(name);
		this.value = JQAsciiString.build(value);
		this.type = JQAsciiString.build(type);
		this.hasChildren = JQBool.build(hasChildren);
		this.objectId = JQUInt64.build(objectId);
	}

	public static JQWatch build(String exp, String name, String value,
			String type, boolean hasChildren, long objectId) {
		return new JQWatch(exp, name, value, type, hasChildren, objectId);
	}

	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString exp;

	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString name;

	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString value;

	@JQType(elementType = JQAsciiString.class)
	public JQAsciiString type;

	@JQType(elementType = JQBool.class)
	public JQBool hasChildren;

	@JQType(elementType = JQUInt64.class)
	public JQUInt64 objectId;
}
