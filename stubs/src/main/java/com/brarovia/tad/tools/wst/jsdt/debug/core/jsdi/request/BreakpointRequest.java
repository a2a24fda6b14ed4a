// Stand-in for the JSDT debugger's breakpoint request (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;

public interface BreakpointRequest extends EventRequest {
	Location location();

	/** Only the given hit of the location raises an event. */
	void addHitCountFilter(int hitcount);
}
