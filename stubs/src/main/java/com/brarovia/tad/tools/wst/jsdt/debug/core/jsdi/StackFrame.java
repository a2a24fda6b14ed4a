// Stand-in for the JSDT debugger's stack frame mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

import java.util.List;

public interface StackFrame extends Mirror {
	Location location();

	List<? extends Variable> variables();

	Variable thisObject();

	Value evaluate(String expression);
}
