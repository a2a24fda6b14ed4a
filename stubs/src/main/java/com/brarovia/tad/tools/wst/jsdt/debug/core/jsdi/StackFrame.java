// Stand-in for the JSDT debugger's stack frame mirror (JSDI), members the plug-in implements or calls.
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

import java.util.List;

public interface StackFrame extends Mirror {
	Location location();

	List<? extends Variable> variables();

	Variable thisObject();

	Value evaluate(String expression);
}
