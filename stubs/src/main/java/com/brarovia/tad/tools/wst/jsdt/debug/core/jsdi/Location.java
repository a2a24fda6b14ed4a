// Stand-in for the JSDT debugger's script location (line or function) (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface Location {
	ScriptReference scriptReference();

	String functionName();

	int lineNumber();
}
