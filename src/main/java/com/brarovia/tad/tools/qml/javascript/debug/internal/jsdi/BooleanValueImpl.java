/*
 * Mirrors a boolean value for the debug model and converts it to other forms on request. True maps
 * to 1 and 1.0, and false maps to 0 and 0.0, while both string forms use Boolean.toString and give
 * "true" or "false".
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.BooleanValue;

public class BooleanValueImpl extends MirrorImpl implements BooleanValue {

	private Boolean value;

	public BooleanValueImpl(VirtualMachineImpl vm, Boolean value) {
		super(vm);
		this.value = value;
	}

	@Override
	public String valueString() {
		return value.toString();
	}

	@Override
	public int intValue() {
		return (this.value.booleanValue() ? 1 : 0);
	}

	@Override
	public double doubleValue() {
		return intValue();
	}

	@Override
	public boolean booleanValue() {
		return this.value.booleanValue();
	}

	@Override
	public String stringValue() {
		return this.value.toString();
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
