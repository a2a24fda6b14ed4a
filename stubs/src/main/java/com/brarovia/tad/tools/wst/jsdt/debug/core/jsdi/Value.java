// Stand-in for the JSDT debugger's value mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface Value extends Mirror {
	String valueString();
}
