// Stand-in for the JSDT debugger's thread start request (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface ThreadEnterRequest extends EventRequest {
}
