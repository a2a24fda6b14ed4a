// Stand-in for the JSDT debugger's JavaScript breakpoint type (a platform breakpoint of its model).
package com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.IBreakpoint;

public interface IJavaScriptBreakpoint extends IBreakpoint {
	/** Hit count, or -1 when there is none. */
	int getHitCount() throws CoreException;
}
