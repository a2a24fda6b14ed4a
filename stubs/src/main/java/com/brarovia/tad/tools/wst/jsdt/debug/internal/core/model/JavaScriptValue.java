// Stand-in for the JSDT debugger's debug-model values: a JSDI value, primitive for numbers and booleans.
package com.brarovia.tad.tools.wst.jsdt.debug.internal.core.model;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.PrimitiveValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Value;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.IJavaScriptPrimitiveValue;
import com.brarovia.tad.tools.wst.jsdt.debug.core.model.IJavaScriptValue;

public class JavaScriptValue implements IJavaScriptValue {
	protected final Value value;

	JavaScriptValue(Value value) {
		this.value = value;
	}

	static JavaScriptValue create(Value value) {
		return value instanceof PrimitiveValue ? new Primitive(value) : new JavaScriptValue(value);
	}

	public Value getValue() {
		return value;
	}

	public String getValueString() {
		return value.valueString();
	}

	static class Primitive extends JavaScriptValue implements IJavaScriptPrimitiveValue {
		Primitive(Value value) {
			super(value);
		}

		/**
		 * Only the boolean form is given here; the JSDT primitive value also gives its int, double
		 * and string forms.
		 */
		public boolean booleanValue() {
			return ((PrimitiveValue) value).booleanValue();
		}
	}
}
