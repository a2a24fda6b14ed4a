// Stand-in for the JSDT debugger's event request (JSDI), members the plug-in implements or calls.
package com.brarovia.tad.tools.wst.jsdt.debug.core.jsdi.request;

public interface EventRequest {
	boolean isEnabled();

	void setEnabled(boolean enabled);
}
