// Stand-in for the JSDT debugger's function reference mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

public interface FunctionReference extends ObjectReference {
	String functionName();

	String functionBody();
}
