// Stand-in for the JSDT debugger's date value mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface DateValue extends Value {
	long value();
}
