// Stand-in for the JSDT debugger's debugger statement request (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface DebuggerStatementRequest extends EventRequest {
}
