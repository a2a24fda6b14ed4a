// Stand-in for the JSDT debugger's event request (JSDI).
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface EventRequest {
	boolean isEnabled();

	void setEnabled(boolean enabled);
}
