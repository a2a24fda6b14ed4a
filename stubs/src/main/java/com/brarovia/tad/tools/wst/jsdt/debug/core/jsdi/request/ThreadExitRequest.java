// Stand-in for the JSDT debugger's thread end request (JSDI), members the plug-in implements or calls.
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface ThreadExitRequest extends EventRequest {
}
