// Stand-in for the JSDT debugger's suspend request (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface SuspendRequest extends EventRequest {
}
