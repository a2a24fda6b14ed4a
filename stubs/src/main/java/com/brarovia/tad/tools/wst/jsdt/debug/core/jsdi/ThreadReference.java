// Stand-in for the JSDT debugger's thread mirror (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi;

import java.util.List;

public interface ThreadReference extends Mirror {
	int frameCount();

	StackFrame frame(int index);

	List<? extends StackFrame> frames();

	boolean isSuspended();

	boolean isAtBreakpoint();

	String name();

	void resume();

	void suspend();
}
