// Stand-in for the JSDT debugger's thread of its debug model: here the suspended JSDI thread that
// the debug target keeps.
package com.brarovia.tad.tools.wst.jsdt.debug.core.model;

import org.eclipse.debug.core.DebugException;

public interface IJavaScriptThread {
	int getFrameCount() throws DebugException;

	/** Evaluates in the top frame. */
	IJavaScriptValue evaluate(String expression) throws DebugException;
}
