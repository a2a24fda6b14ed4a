// Stand-in for the JSDT debugger's step request (JSDI), members the plug-in implements or calls.
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface StepRequest extends EventRequest {
}
