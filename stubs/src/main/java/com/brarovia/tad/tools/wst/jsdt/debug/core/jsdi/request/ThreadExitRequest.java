// Stand-in for the JSDT debugger's thread end request (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface ThreadExitRequest extends EventRequest {
}
