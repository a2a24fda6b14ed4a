// Stand-in for the JSDT debugger's event of a thread at a location (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.Location;
import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.ThreadReference;

public interface LocatableEvent extends Event {
	ThreadReference thread();

	Location location();
}
