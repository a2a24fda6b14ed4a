// Stand-in for the JSDT debugger's primitive value mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface PrimitiveValue extends Value {
	int intValue();

	double doubleValue();

	boolean booleanValue();

	String stringValue();
}
