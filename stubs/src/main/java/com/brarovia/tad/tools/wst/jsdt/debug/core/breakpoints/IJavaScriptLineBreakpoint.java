// Stand-in for the JSDT debugger's JavaScript line breakpoint type.
package com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.model.ILineBreakpoint;

public interface IJavaScriptLineBreakpoint extends IJavaScriptBreakpoint, ILineBreakpoint {
	/** The condition, or null when there is none. */
	String getCondition() throws CoreException;

	/** Whether the condition is in use; a switched-off condition stays stored. */
	boolean isConditionEnabled() throws CoreException;

	boolean isConditionSuspendOnTrue() throws CoreException;
}
