// Stand-in for the JSDT debugger's step request (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface StepRequest extends EventRequest {
}
