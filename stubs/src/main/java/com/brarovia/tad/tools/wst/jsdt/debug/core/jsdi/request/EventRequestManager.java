// Stand-in for the JSDT debugger's event request manager of a VM (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;

import java.util.List;

public interface EventRequestManager {
	BreakpointRequest createBreakpointRequest(Location location);

	List breakpointRequests();

	/** A null thread means every thread. */
	SuspendRequest createSuspendRequest(ThreadReference thread);

	List suspendRequests();

	void deleteEventRequest(EventRequest request);
}
