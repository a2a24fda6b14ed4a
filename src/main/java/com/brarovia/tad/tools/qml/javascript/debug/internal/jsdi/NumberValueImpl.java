/*
 * Mirrors a numeric value held as a java.lang.Number. Both string forms go through
 * JavaScriptDebugModel.numberToString, and intValue and doubleValue delegate to the Number.
 * booleanValue is true only when intValue() is above zero, so 2.7 truncates to 2 and gives true,
 * while 0.5 truncates to 0 and gives false.
 */
package com.brarovia.tad.tools.qml.javascript.debug.internal.jsdi;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.NumberValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.JavaScriptDebugModel;

public class NumberValueImpl extends MirrorImpl implements NumberValue {

	private Number value;

	public NumberValueImpl(VirtualMachineImpl vm, Number value) {
		super(vm);
		this.value = value;
	}

	@Override
	public Number value() {
		return value;
	}

	@Override
	public boolean isNaN() {
		if (value == null)
			return true;
		else
			return false;
	}

	@Override
	public String valueString() {
		return (JavaScriptDebugModel.numberToString(value));
	}

	@Override
	public int intValue() {
		return value.intValue();
	}

	@Override
	public double doubleValue() {
		return value.doubleValue();
	}

	@Override
	public boolean booleanValue() {
		return this.value.intValue() > 0;
	}

	@Override
	public String stringValue() {
		return JavaScriptDebugModel.numberToString(this.value);
	}

	@Override
	public String toString() {
		return stringValue();
	}
}
