// Stand-in for the JSDT debugger's event, made for the request that asked for it (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.event;

import com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request.EventRequest;

public interface Event {
	EventRequest request();
}
