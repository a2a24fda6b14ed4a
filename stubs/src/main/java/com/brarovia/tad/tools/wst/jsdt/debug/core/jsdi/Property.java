// Stand-in for the JSDT debugger's object property mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface Property extends Mirror {
	String name();

	Number getRef();

	Value value();
}
