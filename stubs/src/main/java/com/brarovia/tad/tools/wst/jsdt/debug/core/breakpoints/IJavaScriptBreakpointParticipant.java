// Stand-in for the JSDT debugger's breakpoint participant, asked by the debug target at each
// breakpoint hit (extension point com.brarovia.tad.tools.wst.jsdt.debug.core.breakpointParticipants).
package com.brarovia.tad.tools.wst.jsdt.debug.core.breakpoints;

import com.brarovia.tad.tools.wst.jsdt.debug.core.model.IJavaScriptThread;

public interface IJavaScriptBreakpointParticipant {
	int SUSPEND = 1;
	int DONT_SUSPEND = 2;

	/** SUSPEND or DONT_SUSPEND. */
	int breakpointHit(IJavaScriptThread thread, IJavaScriptBreakpoint breakpoint);
}
