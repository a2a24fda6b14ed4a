/*
 * Mirrors a function as an object reference: the superclass constructor takes the id, class name
 * and property handling from the JQWatch. This class only fixes the display string to "Function",
 * returns null as the body, and returns its functionName field, which starts null.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.qml.javascript.debug.internal.datastructures.JQWatch;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.FunctionReference;

public class FunctionReferenceImpl extends ObjectReferenceImpl implements FunctionReference {
	private String functionName = null;

	public FunctionReferenceImpl(VirtualMachineImpl vm, JQWatch value, StackFrameImpl frame) {
		super(vm, value, frame);
	}

	@Override
	public String functionName() {
		return functionName;
	}

	@Override
	public String valueString() {
		return "Function";
	}

	@Override
	public String functionBody() {
		return null;
	}

	@Override
	public String toString() {
		return valueString();
	}
}
