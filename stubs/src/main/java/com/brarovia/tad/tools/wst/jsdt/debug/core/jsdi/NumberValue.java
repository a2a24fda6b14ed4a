// Stand-in for the JSDT debugger's number value mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface NumberValue extends PrimitiveValue {
	Number value();

	boolean isNaN();
}
